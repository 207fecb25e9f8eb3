/*
 * Hosts the confirmation dialogs for document operations (delete, undelete, full delete, merge,
 * split, save, unarchive and re-PDF) together with one shared processing panel that runs the
 * resulting task. A caller invokes one of the process* methods, which stores that operation's
 * inputs in fields and shows the matching modal. When the user confirms, the modal's handler
 * builds a task from those stored fields and starts it on the processing panel, which later calls
 * back onFinished or onError. Those callbacks choose a localized message by process type, reset
 * the selection set and pass the outcome to the overridable OnProcessFinished and OnProcessError
 * hooks. Because the fields carry state from the show call to the confirm click, the process*
 * method has to run before its dialog can act on the right data.
 */
package org.jalbevio.dms.web.documents;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentException;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.models.DocumentModel;
import org.jalbevio.dms.processQueue.tasks.DocumentDeleteTask;
import org.jalbevio.dms.processQueue.tasks.DocumentFullDeleteTask;
import org.jalbevio.dms.processQueue.tasks.DocumentMergeTask;
import org.jalbevio.dms.processQueue.tasks.DocumentRePdfTask;
import org.jalbevio.dms.processQueue.tasks.DocumentSplittTask;
import org.jalbevio.dms.processQueue.tasks.DocumentUnarchiveTask;
import org.jalbevio.dms.processQueue.tasks.DocumentUndeleteTask;
import org.jalbevio.dms.processQueue.tasks.DocumentWriteTask;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.helpers.processing.ProcessingPanel;
import org.jalbevio.dms.web.modals.AbstractModalDeletePanel;
import org.jalbevio.dms.web.modals.AbstractModalFullDeletePanel;
import org.jalbevio.dms.web.modals.AbstractModalMergePanel;
import org.jalbevio.dms.web.modals.AbstractModalRePDFPanel;
import org.jalbevio.dms.web.modals.AbstractModalSavePanel;
import org.jalbevio.dms.web.modals.AbstractModalSplittPanel;
import org.jalbevio.dms.web.modals.AbstractModalUnarchivePanel;
import org.jalbevio.dms.web.modals.AbstractModalUndeletePanel;

public class DocumentsProcessingDialogs extends Panel {
	/**
	 * Passed to every DmsException built here so that reported errors name this panel as their
	 * source.
	 */
	private static final String _className = "DocumentsProcessingDialogs";
	private static final long serialVersionUID = 1L;

	/**
	 * Captured once at construction; every error message created by these dialogs is sent to this
	 * session.
	 */
	private DmsWebSession _session;

	/**
	 * Shared by all dialogs: each confirm handler starts its task here, and this panel's callbacks
	 * report how the task ended.
	 */
	private ProcessingPanel processing;
	private CustomModalWindow modalDelete;
	private CustomModalWindow modalMerge;
	private CustomModalWindow modalUndelete;
	private CustomModalWindow modalFullDelete;
	private CustomModalWindow modalSplitt;
	private CustomModalWindow modalSave;
	private CustomModalWindow modalUnarchive;
	private CustomModalWindow modalRepdf;

	/**
	 * Document for the single-document dialogs (re-PDF, save, unarchive, split), assigned by the
	 * matching process* method before its modal is shown; the re-PDF and save panels read it when
	 * they render.
	 */
	private DocumentModel _documentModel;
	/**
	 * Viewer state handed to the write and split tasks; set only by processSave and processSplitt.
	 */
	private PdfViewerResponse _viewerResponse;
	/**
	 * Tag, user and user-group ids are stored as given, without copying, and passed through
	 * unchanged to the re-PDF and write tasks.
	 */
	private int[] _selectedTagIds;
	private int[] _selectedUsers;
	private int[] _selectedUserGroups;

	/**
	 * Ids of the documents chosen for the batch dialogs (delete, undelete, full delete, merge).
	 * Being a set, an id selected twice yields one document. It is replaced by a new empty set
	 * whenever a process finishes or fails.
	 */
	private HashSet<Integer> _selectionList;

	public DocumentsProcessingDialogs(String id) {
		super(id);

		_session = DmsWebSession.getSession();

		// These strings are Wicket component ids and must match the wicket:id values in this
		// panel's markup, including the lowercase spelling of "modalFulldelete".
		modalDelete = new CustomModalWindow("modalDelete");
		modalMerge = new CustomModalWindow("modalMerge");
		modalUndelete = new CustomModalWindow("modalUndelete");
		modalFullDelete = new CustomModalWindow("modalFulldelete");
		modalSplitt = new CustomModalWindow("modalSplitt");
		modalSave = new CustomModalWindow("modalSave");
		modalUnarchive = new CustomModalWindow("modalUnarchive");
		modalRepdf = new CustomModalWindow("modalRepdf");

		// Created before any process* method can run, because each of those methods clears it
		// first.
		_selectionList = new HashSet<Integer>();

		// Each modal is configured and added as a child here but stays hidden until the matching
		// process* method calls show.
		addProcessingPanel();
		addModalDelete();
		addModalUndelete();
		addModalMerge();
		addModalFullDelete();
		addModalSplitt();
		addModalUnarchive();
		addModalSave();
		addModalRepdf();
	}

	/**
	 * Builds the processing panel whose callbacks translate a task's outcome into a user message
	 * and forward it to the hooks at the end of this class.
	 */
	private void addProcessingPanel() {
		processing = new ProcessingPanel("modalprocess") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onFinished(final AjaxRequestTarget target, ProcessType processType, int sourceDocumentId,
					int targetDocumentId, int processId) {

				String infoMessage = "";
				Document documentTarget = null;

				// An id of zero or less means the process produced no target document, so no
				// lookup is made. A failed lookup is reported to the session and leaves
				// documentTarget null.
				if (targetDocumentId > 0) {
					try {
						documentTarget = StaticLocators.getDocuments().getEntityById(targetDocumentId);
					} catch (DocumentException e) {
						DmsException dmsException = new DmsException(1000,
								"E", _className, "onFinished",
								null, e);
						StaticLocators.getMessageHandler().createMessage(dmsException, _session);
					}
				}

				// Only the message text depends on the process type; a type not listed here leaves
				// the message empty, and the hook is still called.
				switch (processType) {
				case OVERWRITE:
					infoMessage = ResourceText.getText("infoDocumentSaved", DocumentsProcessingDialogs.this);
					break;

				case VERSIONING:
					infoMessage = ResourceText.getText("infoDocumentVersion", DocumentsProcessingDialogs.this);
					break;

				case UNARCHIVE:
					// With a loaded target, the unarchive text receives the document's name and
					// version as parameters; without one, it falls back to the same key with no
					// parameters.
					if (documentTarget != null)
						infoMessage = ResourceText.getText("infoDocumentUnarchived", DocumentsProcessingDialogs.this,
								documentTarget.getDocName(), documentTarget.getVersion());
					else
						infoMessage = ResourceText.getText("infoDocumentUnarchived", DocumentsProcessingDialogs.this);
					break;

				case DELETE:
					infoMessage = ResourceText.getText("infoDocumentDelete", DocumentsProcessingDialogs.this);
					break;

				case FULLDELETE:
					infoMessage = ResourceText.getText("infoDocumentFulldelete", DocumentsProcessingDialogs.this);
					break;

				case UNDELETE:
					infoMessage = ResourceText.getText("infoDocumentRestored", DocumentsProcessingDialogs.this);
					break;

				case MERGE:
					infoMessage = ResourceText.getText("infoDocumentGrouped", DocumentsProcessingDialogs.this);
					break;

				case SPLITT:
					infoMessage = ResourceText.getText("infoDocumentSplitted", DocumentsProcessingDialogs.this);
					break;

				case REPDF:
					infoMessage = ResourceText.getText("infoDocumentRepdf", DocumentsProcessingDialogs.this);
					break;

				case APPLY_MODULE:
					infoMessage = ResourceText.getText("infoDocumentModule", DocumentsProcessingDialogs.this);
					break;

				default:
					break;
				}

				// A fresh set, so the next batch dialog starts with no leftover ids from the
				// operation that just ended.
				_selectionList = new HashSet<Integer>();

				// Forwards both document ids unchanged, including non-positive target ids for
				// which no lookup was done.
				OnProcessFinished(target, processType, infoMessage, sourceDocumentId, targetDocumentId);
			}

			@Override
			protected void onError(AjaxRequestTarget target, ProcessType processType, int processId, Exception e) {
				String infoMessage = "";

				switch (processType) {
				case OVERWRITE:
					// Each error text is the localized prefix, a newline, and the exception's own
					// message.
					infoMessage = ResourceText.getText("errDocumentSaved", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				case VERSIONING:
					infoMessage = ResourceText.getText("errDocumentVersion", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				case UNARCHIVE:
					infoMessage = ResourceText.getText("errDocumentUnarchived", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;
				// Plain delete and full delete share one error text.
				case DELETE:
				case FULLDELETE:
					infoMessage = ResourceText.getText("errDocumentDelete", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				case UNDELETE:
					infoMessage = ResourceText.getText("errDocumentRestored", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				case MERGE:
					infoMessage = ResourceText.getText("errDocumentGrouped", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				case SPLITT:
					infoMessage = ResourceText.getText("errDocumentSplitted", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				case REPDF:
					infoMessage = ResourceText.getText("errDocumentRepdf", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				case APPLY_MODULE:
					infoMessage = ResourceText.getText("errDocumentModule", DocumentsProcessingDialogs.this) + "\n" + e.getMessage();
					break;

				default:
					break;
				}

				// Cleared on failure as well, so a failed batch does not carry its ids into the
				// next dialog.
				_selectionList = new HashSet<Integer>();

				OnProcessError(target, processType, infoMessage);
			}
		};

		// Gives the panel a markup id in the page, which Wicket needs in order to re-render it
		// through an Ajax target.
		processing.setOutputMarkupId(true);
		add(processing);
	}

	/**
	 * Sizes and locks the re-PDF dialog, then supplies handlers that start a DocumentRePdfTask.
	 */
	private void addModalRepdf() {
		modalRepdf.setAutoSize(false);
		modalRepdf.setHeightUnit("px");
		modalRepdf.setInitialHeight(75);
		modalRepdf.setInitialWidth(600);
		modalRepdf.setResizable(false);
		modalRepdf.showUnloadConfirmation(false);

		modalRepdf.setContent(new AbstractModalRePDFPanel(modalRepdf) {
			private static final long serialVersionUID = 1L;
			// Snapshot of the model's document, refreshed on each render of this panel.
			private Document document;

			@Override
			public void onRePDF(AjaxRequestTarget target) {
				// The modal is closed before the task starts, so both changes go back in the same
				// Ajax response.
				modalRepdf.close(target);

				try {
					// Combines the document read at render time with the id arrays stored by
					// processRepdf. A failure while starting is reported to the session, and no
					// process callback follows.
					processing.start(target, new DocumentRePdfTask(document, _selectedTagIds, _selectedUsers,
							_selectedUserGroups));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "onRePDF",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalRepdf.close(target);
			}

			@Override
			protected void onBeforeRender() {
				// Reading the model at render time means the document reflects the model passed to
				// the latest processRepdf before the modal was shown.
				document = _documentModel.getObject();
				super.onBeforeRender();
			}
		});

		add(modalRepdf);
	}

	private void addModalDelete() {
		modalDelete.setAutoSize(false);
		modalDelete.setHeightUnit("px");
		modalDelete.setInitialHeight(75);
		modalDelete.setInitialWidth(600);
		modalDelete.setResizable(false);
		modalDelete.showUnloadConfirmation(false);

		modalDelete.setContent(new AbstractModalDeletePanel(modalDelete) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onDelete(AjaxRequestTarget target) {
				// Each selected id is loaded into a list. A failed lookup ends the loop, but the
				// documents loaded before it stay in the list; for ids {3, 7, 9}, a failure on 7
				// can leave only the documents fetched earlier in the set's unspecified iteration
				// order.
				List<Document> lstDocuments = new LinkedList<Document>();

				try {
					for (Integer entityToDelete : _selectionList)
						lstDocuments.add(StaticLocators.getDocuments().getEntityById(entityToDelete));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalDelete.onDelete",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}

				modalDelete.close(target);

				try {
					// An empty list starts no task. The dialog has already closed, so the user
					// sees only any lookup error.
					if (lstDocuments.size() > 0)
						processing.start(target, new DocumentDeleteTask(lstDocuments));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalDelete.onDelete",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDelete.close(target);
			}
		});

		add(modalDelete);
	}

	private void addModalMerge() {
		modalMerge.setAutoSize(false);
		modalMerge.setHeightUnit("px");
		modalMerge.setInitialHeight(75);
		modalMerge.setInitialWidth(600);
		modalMerge.setResizable(false);
		modalMerge.showUnloadConfirmation(false);

		modalMerge.setContent(new AbstractModalMergePanel(modalMerge) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onMerge(AjaxRequestTarget target) {
				// Lookups follow the same pattern as delete, except that a failure discards the
				// whole list.
				List<Document> lstDocuments = new LinkedList<Document>();

				try {
					for (Integer entityToMerge : _selectionList)
						lstDocuments.add(StaticLocators.getDocuments().getEntityById(entityToMerge));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalMerge.onMerge",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
					// Clearing the list means a lookup error leaves nothing to merge, so no
					// partial merge is started.
					lstDocuments.clear();
				}

				modalMerge.close(target);

				try {
					// A merge needs at least two documents. A single selection, or one emptied by
					// a lookup failure, only closes the dialog.
					if (lstDocuments.size() > 1)
						processing.start(target, new DocumentMergeTask(lstDocuments));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalMerge.onMerge",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalMerge.close(target);
			}
		});

		add(modalMerge);
	}

	private void addModalUndelete() {
		modalUndelete.setAutoSize(false);
		modalUndelete.setHeightUnit("px");
		modalUndelete.setInitialHeight(75);
		modalUndelete.setInitialWidth(600);
		modalUndelete.setResizable(false);
		modalUndelete.showUnloadConfirmation(false);

		modalUndelete.setContent(new AbstractModalUndeletePanel(modalUndelete) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onUndelete(AjaxRequestTarget target) {
				List<Document> lstDocuments = new LinkedList<Document>();

				try {
					// Loads the selected documents as delete does; documents loaded before a
					// failed lookup are still restored.
					for (Integer entityToRestore : _selectionList)
						lstDocuments.add(StaticLocators.getDocuments().getEntityById(entityToRestore));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalUndelete.onUndelete",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}

				modalUndelete.close(target);

				try {
					if (lstDocuments.size() > 0)
						processing.start(target, new DocumentUndeleteTask(lstDocuments));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalUndelete.onUndelete",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalUndelete.close(target);
			}
		});

		add(modalUndelete);
	}

	private void addModalFullDelete() {
		modalFullDelete.setAutoSize(false);
		modalFullDelete.setHeightUnit("px");
		modalFullDelete.setInitialHeight(75);
		modalFullDelete.setInitialWidth(600);
		modalFullDelete.setResizable(false);
		modalFullDelete.showUnloadConfirmation(false);

		modalFullDelete.setContent(new AbstractModalFullDeletePanel(modalFullDelete) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onDelete(AjaxRequestTarget target) {
				List<Document> lstDocuments = new LinkedList<Document>();

				try {
					// Same loading rule as the plain delete dialog, but the list is given to
					// DocumentFullDeleteTask.
					for (Integer entityToDelete : _selectionList)
						lstDocuments.add(StaticLocators.getDocuments().getEntityById(entityToDelete));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalFullDelete.onDelete",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}

				modalFullDelete.close(target);

				try {
					if (lstDocuments.size() > 0)
						processing.start(target, new DocumentFullDeleteTask(lstDocuments));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalFullDelete.onDelete",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalFullDelete.close(target);
			}
		});

		add(modalFullDelete);
	}

	private void addModalSave() {
		modalSave.setAutoSize(false);
		modalSave.setHeightUnit("px");
		modalSave.setInitialHeight(75);
		modalSave.setInitialWidth(600);
		modalSave.setResizable(false);
		modalSave.showUnloadConfirmation(false);

		modalSave.setContent(new AbstractModalSavePanel(modalSave) {
			private static final long serialVersionUID = 1L;
			// Snapshot of the model's document at render time, used by both overwrite and
			// versioning.
			private Document document;

			@Override
			public void onOverwrite(AjaxRequestTarget target) {
				// Overwrite and versioning build the same DocumentWriteTask from the stored
				// fields. The last argument is true here and false in onVersioning, and that is
				// the only difference.
				modalSave.close(target);

				try {
					processing.start(target, new DocumentWriteTask(document, _viewerResponse, _selectedTagIds,
							_selectedUsers, _selectedUserGroups, true));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalSave.onOverwrite",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}

			}

			@Override
			public void onVersioning(AjaxRequestTarget target) {
				modalSave.close(target);

				try {
					processing.start(target, new DocumentWriteTask(document, _viewerResponse, _selectedTagIds,
							_selectedUsers, _selectedUserGroups, false));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalSave.onVersioning",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalSave.close(target);
			}

			@Override
			protected void onBeforeRender() {
				// Refreshes the document from the model passed to the latest processSave before
				// the panel renders.
				document = _documentModel.getObject();
				super.onBeforeRender();
			}
		});

		add(modalSave);
	}

	private void addModalUnarchive() {
		modalUnarchive.setAutoSize(false);
		modalUnarchive.setHeightUnit("px");
		modalUnarchive.setInitialHeight(75);
		modalUnarchive.setInitialWidth(700);
		modalUnarchive.setResizable(false);
		modalUnarchive.showUnloadConfirmation(false);

		modalUnarchive.setContent(new AbstractModalUnarchivePanel(modalUnarchive) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onUnarchive(AjaxRequestTarget target) {
				modalUnarchive.close(target);

				try {
					// Unlike re-PDF and save, the model is read at click time rather than captured
					// at render.
					processing.start(target, new DocumentUnarchiveTask(_documentModel.getObject()));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalUnarchive.onUnarchive",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalUnarchive.close(target);
			}

			@Override
			protected void onBeforeRender() {
				// Only delegates to the parent; no document snapshot is taken for unarchive.
				super.onBeforeRender();
			}
		});

		add(modalUnarchive);
	}

	private void addModalSplitt() {
		modalSplitt.setAutoSize(false);
		modalSplitt.setHeightUnit("px");
		// The split dialog is slightly larger than the others, at 80 px high and 650 wide.
		modalSplitt.setInitialHeight(80);
		modalSplitt.setInitialWidth(650);
		modalSplitt.setResizable(false);

		modalSplitt.setContent(new AbstractModalSplittPanel(modalSplitt) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSplittSingle(AjaxRequestTarget target) {
				modalSplitt.close(target);

				try {
					// The boolean passed to DocumentSplittTask is false for the single split and
					// true in onSplittMulti; document and viewer state come from processSplitt.
					processing.start(target, new DocumentSplittTask(_documentModel.getObject(),
							_viewerResponse, false));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalSplitt.onSplittSingle",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onSplittMulti(AjaxRequestTarget target) {
				modalSplitt.close(target);

				try {
					processing.start(target, new DocumentSplittTask(_documentModel.getObject(),
							_viewerResponse, true));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", _className, "addModalSplitt.onSplittMulti",
							null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);
				}
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalSplitt.close(target);
			}
		});

		add(modalSplitt);
	}

	/**
	 * Clears the batch selection and stores the document model and id arrays that the re-PDF
	 * handler reads, then opens that dialog.
	 */
	public void processRepdf(AjaxRequestTarget target, DocumentModel documentModel, int[] selectedTagIds,
			int[] selectedUsers, int[] selectedUserGroups) {
		_selectionList.clear();
		_documentModel = documentModel;

		_selectedTagIds = selectedTagIds;
		_selectedUsers = selectedUsers;
		_selectedUserGroups = selectedUserGroups;

		modalRepdf.show(target);
	}

	/**
	 * Copies the caller's ids into this panel's own set after clearing it. Later changes to the
	 * caller's set therefore do not affect the dialog, and ids from an earlier dialog are dropped.
	 */
	public void processDelete(AjaxRequestTarget target, HashSet<Integer> selectionList) {
		_selectionList.clear();
		_selectionList.addAll(selectionList);

		modalDelete.show(target);
	}

	/**
	 * Same selection handling as processDelete, but opens the undelete dialog.
	 */
	public void processUndelete(AjaxRequestTarget target, HashSet<Integer> selectionList) {
		_selectionList.clear();
		_selectionList.addAll(selectionList);

		modalUndelete.show(target);
	}

	/**
	 * Same selection handling as processDelete. The merge handler starts a task only if the set
	 * holds at least two ids.
	 */
	public void processMerge(AjaxRequestTarget target, HashSet<Integer> selectionList) {
		_selectionList.clear();
		_selectionList.addAll(selectionList);

		modalMerge.show(target);
	}

	/**
	 * Same selection handling as processDelete, but opens the full delete dialog.
	 */
	public void processFullDelete(AjaxRequestTarget target, HashSet<Integer> selectionList) {
		_selectionList.clear();
		_selectionList.addAll(selectionList);

		modalFullDelete.show(target);
	}

	/**
	 * Only the document model is stored; the unarchive handler reads it when the user confirms.
	 */
	public void processUnarchive(AjaxRequestTarget target, DocumentModel documentModel) {
		_selectionList.clear();
		_documentModel = documentModel;

		modalUnarchive.show(target);
	}

	/**
	 * Stores everything the write task needs, so both onOverwrite and onVersioning can build it
	 * without further input.
	 */
	public void processSave(AjaxRequestTarget target, DocumentModel documentModel, PdfViewerResponse viewerResponse,
			int[] selectedTagIds, int[] selectedUsers, int[] selectedUserGroups) {
		_selectionList.clear();
		_documentModel = documentModel;
		_viewerResponse = viewerResponse;

		_selectedTagIds = selectedTagIds;
		_selectedUsers = selectedUsers;
		_selectedUserGroups = selectedUserGroups;

		modalSave.show(target);
	}

	/**
	 * Stores the document model and viewer state that both split handlers pass to
	 * DocumentSplittTask.
	 */
	public void processSplitt(AjaxRequestTarget target, DocumentModel documentModel,
			PdfViewerResponse viewerResponse) {
		_selectionList.clear();
		_documentModel = documentModel;
		_viewerResponse = viewerResponse;

		modalSplitt.show(target);
	}

	/**
	 * Empty by default. An overriding class receives the localized success message and both
	 * document ids after the selection set has been reset.
	 */
	protected void OnProcessFinished(AjaxRequestTarget target, ProcessType processType, String message,
			int sourceDocumentId, int targetDocumentId) {
	}

	/**
	 * Empty by default. It receives the error text built in onError, which may be empty for an
	 * unlisted process type.
	 */
	protected void OnProcessError(AjaxRequestTarget target, ProcessType processType, String message) {
	}
}
