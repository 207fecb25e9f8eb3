/*
 * Builds a document view or edit panel: a form with tabs that are only built when first shown, a
 * PDF viewer, an infobox for messages, and a processing-dialogs component. Callbacks from the
 * options tab and the viewer pass save, re-PDF, unarchive, undelete and split requests to the
 * dialogs component. Its finish and error callbacks show a message and point the tab panels at a
 * new document model. The latest viewer state is kept in viewerResponse and passed on save.
 * Closing goes back to the stored origin, which may be a panel, a page or a page reference.
 */
package org.jalbevio.dms.web.documents.page.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.extensions.ajax.markup.html.tabs.AjaxTabbedPanel;
import org.apache.wicket.extensions.markup.html.tabs.AbstractTab;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pdfviewer.PdfViewerPanel;
import org.jalbevio.dms.documents.pdf.PdfViewerResponse;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.helpers.DmsDBHelpersFragment;
import org.jalbevio.dms.helpers.SearchHelper;
import org.jalbevio.dms.models.DocumentModel;
import org.jalbevio.dms.session.parameters.DocumentViewParameters;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.web.documents.DocumentStateType;
import org.jalbevio.dms.web.documents.DocumentsProcessingDialogs;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class DocumentPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Visibility comes from the session's view parameters, except in edit mode, where it is forced
	 * on; the viewer's hide and show callbacks toggle it.
	 */
	final AjaxTabbedPanel<ITab> _documentTabbedPanel;
	private final List<ITab> _lstPanels = new ArrayList<ITab>();
	final Form<?> _form;
	
	/**
	 * Tab panels are built the first time their tab is shown, so each stays null until then; null
	 * checks in onBeforeRender and refreshPanelContent depend on that.
	 */
	private DefaultPanel _defaultPanel;
	private ContentPanel _contentPanel;
	private MetadataPanel _metadataPanel;
	private FragmentsPanel _fragmentsPanel;
	private PdfViewerPanel _pvp;
	private WebMarkupContainer wmcInfo;
	private WebMarkupContainer _wmcDocumentInfo;
	private InfoboxPanel infobox;
	private Label _lblTitel;
	private PanelTitel _panelTitel =   new PanelTitel();


	private Object _origin;
	private DocumentModel _documentModel;
	private int _documentId;
	/**
	 * Last state reported by the PDF viewer; it is passed to processSave and cleared on cancel, so
	 * a save after cancel carries no viewer edits.
	 */
	private PdfViewerResponse viewerResponse;
	private DmsWebSession _session = DmsWebSession.getSession();
	private DocumentViewParameters _thisParameters;
	private DocumentsProcessingDialogs _dpd;


	@Override
	protected void onBeforeRender() {
		// Tag and user lists are reloaded before every render, but only once the options tab has
		// been built.
		if (_defaultPanel!=null){
			_defaultPanel.refreshTagList(true);
			_defaultPanel.refreshUsersList();
		}
		super.onBeforeRender();
	}
	@Override
	protected void onRender() {
		
		super.onRender();
	}
	

	public DocumentPanel(String id, int documentId,
			Object origin) {
		this(id, documentId, origin,DocumentStateType.VIEW);
	}

	public DocumentPanel(String id, int documentId,  Object origin,
		DocumentStateType viewState) {
		this(id, documentId,  origin, viewState,null);
	}
	
	public DocumentPanel(String id, int documentId,  Object origin,
		DocumentStateType viewState,SearchHelper searchHelper) {
		super(id);

		initParameters();
		addProcessingDialogs();
	

		_origin = origin;
		// A page reference is kept as it is and is resolved to its page only when closing.
	
		_documentId = documentId;
		// _documentId must be set before addPanels, which uses it to decide whether a fragments
		// tab exists.
		_documentModel = new DocumentModel(_documentId);
		_wmcDocumentInfo = new WebMarkupContainer("documentinfo");
		_wmcDocumentInfo.setOutputMarkupId(true);
		add(_wmcDocumentInfo);

		_form = new Form<Void>("form");
		_form.setOutputMarkupId(true);
		_wmcDocumentInfo.add(_form);

		addPanels(viewState);
		// Tab links submit the surrounding form when switching tabs
		_documentTabbedPanel = new AjaxTabbedPanel<ITab>("tabs", _lstPanels) {
			private static final long serialVersionUID = 1L;

			protected WebMarkupContainer newLink(String linkId, final int index) {
				return new AjaxSubmitLink(linkId, _form) {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
						setSelectedTab(index);
						if (target != null) {
							target.add(_documentTabbedPanel);
						}
						onAjaxUpdate(target);
					}

					protected void onError(AjaxRequestTarget target, Form<?> form) {
					}
				};
			}
		};
		_documentTabbedPanel.setOutputMarkupId(true);
		
		_documentTabbedPanel.setVisible(_thisParameters.isDocInfoVisible());

		_form.add(_documentTabbedPanel);

		addDefaultTextFields();
		addAdditionalControls();

		addInfobox();
		if (viewState == DocumentStateType.VIEW) {
			// Archived is tested before deleted, so a document with both statuses gets the
			// archived title.
			if (_documentModel.getObject().hasObjectStatusTypes(DocumentStatusType.ARCHIVED)){
				_panelTitel.setTitel(ResourceText.getText("titViewDocument_Archived", this));
			}  else if (_documentModel.getObject().hasObjectStatusTypes(DocumentStatusType.DELETED)){
				_panelTitel.setTitel(ResourceText.getText("titViewDocument_Deleted", this));
			} else {
				_panelTitel.setTitel(ResourceText.getText("titViewDocument", this));
			}
		} else {
			_panelTitel.setTitel(ResourceText.getText("titEditDocument", this));
			_documentTabbedPanel.setVisible(true);
		}

		// The viewer's callbacks keep viewerResponse current, report split errors in the infobox,
		// and resize the viewer when the tabs are hidden or shown.
		_pvp = new PdfViewerPanel("pdfx",_documentModel, searchHelper)	{

			private static final long serialVersionUID = 1L;
			protected void OnChange(AjaxRequestTarget target, PdfViewerResponse viewerResponse){

				DocumentPanel.this.viewerResponse = viewerResponse;
			};

			protected void OnSplitt(AjaxRequestTarget target, PdfViewerResponse viewerResponse)
			{
				super.OnSplitt(target, viewerResponse);
				DocumentPanel.this.viewerResponse = viewerResponse;
				try {
					_dpd.processSplitt(target,_documentModel,viewerResponse);
				} catch (Exception e) {
					infobox.refresh(target, e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
				}

			}
			protected void OnHide(AjaxRequestTarget target){
				if (_documentTabbedPanel.isVisible()){
					_documentTabbedPanel.setVisible(false);
				}
				_pvp.add(new AttributeModifier("class", "pdfViewerFull"));
				// The tabbed panel sits inside _wmcDocumentInfo through the form, so the container
				// is repainted to show or hide the tabs.
				target.add(_wmcDocumentInfo);
				target.add(_pvp);
			};
			protected void OnShow(AjaxRequestTarget target){
				if (!_documentTabbedPanel.isVisible()){
					_documentTabbedPanel.setVisible(true);
				}
				_pvp.add(new AttributeModifier("class", "pdfViewerNormal"));
				target.add(_wmcDocumentInfo);
				target.add(_pvp);
			};

			protected void OnClose(AjaxRequestTarget target){
				super.OnClose(target);
				closeForm(target);
			};

		};

		
		
		_pvp.setOutputMarkupId(true);
		// The starting CSS class matches the tabs' starting visibility, so the viewer is full
		// width when the tabs are hidden.
		if (_documentTabbedPanel.isVisible()){
			_pvp.add(new AttributeModifier("class", "pdfViewerNormal"));
		} else {
			_pvp.add(new AttributeModifier("class", "pdfViewerFull"));
		}
		
		add(_pvp);
	}


	private void addDefaultTextFields(){
		
	}

	private void addAdditionalControls(){
		_lblTitel = new Label("paneltitel", new PropertyModel(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
		
	}
	
	private void closeForm(AjaxRequestTarget target) {
		// For a panel origin, this panel is swapped back for it and the parent is repainted;
		// without an Ajax target the swap is not done at all, and an origin of any other type does
		// nothing.
		if (_origin instanceof Panel) {
			if (target!=null){
				target.add(replaceWith((Panel) _origin).getParent());
				
				
			}
		} else if (_origin instanceof Page) {
			setResponsePage((Page) _origin);
		} else if (_origin instanceof PageReference) {
			PageReference pg = (PageReference) _origin;
			setResponsePage(pg.getPage());
		} 
	}
	private void addPanels(final DocumentStateType viewState) {
		// Every tab keeps its panel in a field and returns that same instance on later switches,
		// so its state lasts across tab changes.
		_lstPanels.add(new AbstractTab(new Model(ResourceText.getText("panOptions", this))) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(String panelId) {
				if (_defaultPanel == null) {
					// getPanel reads _documentModel when it builds the panel, so a tab first
					// opened after refreshPanelContent gets the current model.
					_defaultPanel = new DefaultPanel(panelId, _documentModel,viewState) {
						
						private static final long serialVersionUID = 1L;
						@Override
						protected void OnViewStateChange(AjaxRequestTarget target,
								DocumentStateType viewState) {
							// Switching between view and edit updates the title label and the
							// viewer's editable mode, and repaints the label.
							if (viewState == DocumentStateType.VIEW){
								_panelTitel.setTitel(ResourceText.getText("titViewDocument", this));
								_pvp.setEditable(target, false);
							} else {
								_panelTitel.setTitel(ResourceText.getText("titEditDocument", this));
								_pvp.setEditable(target, true);
							}
							target.add(_lblTitel);
							
						}
						@Override
						protected void OnClose(AjaxRequestTarget target) {
							closeForm(target);
							
						}
						@Override
						protected void OnSave(AjaxRequestTarget target, 
								int[] selectedTagIds, int[] selectedUsers,
								int[] selectedUserGroups) {
							
							
							_dpd.processSave(target, _documentModel,viewerResponse, selectedTagIds, selectedUsers, selectedUserGroups);


						}
						@Override
						protected void OnRePdf(AjaxRequestTarget target, int[] selectedTagIds,int[] selectedUsers, int[] selectedUserGroups){
							_dpd.processRepdf(target, _documentModel,selectedTagIds, selectedUsers, selectedUserGroups);
						}
						@Override
						protected void OnUnarchive(AjaxRequestTarget target){
							_dpd.processUnarchive(target, _documentModel);
						}
						protected void OnError(AjaxRequestTarget target, Exception e){
							infobox.refresh(target, e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
							infobox.setVisible(true);
							target.add(wmcInfo);
						};
						@Override
						protected void OnCancel(AjaxRequestTarget target) {
							// Reloads the document into the viewer and drops the stored viewer
							// state, so unsaved page edits in the viewer are thrown away.
							_pvp.setDocument(_documentModel.getObject());
							DocumentPanel.this.viewerResponse = null;
							target.add(_pvp);
							
							
						}
						
						@Override
						protected void OnUndelete(AjaxRequestTarget target){
							// processUndelete takes a set of ids; here it holds only this
							// document.
							HashSet<Integer> selection = new HashSet<Integer>();
							selection.add(_documentId);
							_dpd.processUndelete(target,selection);
						}

					};
					_defaultPanel.setOutputMarkupId(true);

				}
				
				return _defaultPanel;
			}
		});

		_lstPanels.add(new AbstractTab(new Model(ResourceText.getText("panContent", this))) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(String panelId) {
				if (_contentPanel == null) {
					_contentPanel = new ContentPanel(panelId, _documentModel);
					_contentPanel.setOutputMarkupId(true);
				}
				return _contentPanel;
			}
		});
		_lstPanels.add(new AbstractTab(new Model(ResourceText.getText("panMetadata", this))) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(String panelId) {
				if (_metadataPanel == null) {
					_metadataPanel = new MetadataPanel(panelId, _documentModel);
					_metadataPanel.setOutputMarkupId(true);
				}
				return _metadataPanel;
			}

		});
		if (DmsDBHelpersFragment.hasFragments(_documentId, _session.getCurrentTenantId())){
				// The tab exists only when the document has fragments for the current tenant; its
				// title is a fixed string, not resource text.
				_lstPanels.add(new AbstractTab(new Model("Fragments")) {

				private static final long serialVersionUID = 1L;
				@Override
				public Panel getPanel(String panelId) {
					if (_fragmentsPanel == null) {
						_fragmentsPanel = new FragmentsPanel(panelId, _documentModel){
							private static final long serialVersionUID = 1L;
							protected void OnFragmentViewClicked(AjaxRequestTarget target, Fragment fragment){
								// A click on a fragment in this tab highlights it in the PDF
								// viewer.
								_pvp.highlightFragment(target, fragment);
							};							
						};
						_fragmentsPanel.setOutputMarkupId(true);
					}
					return _fragmentsPanel;
				};
			});
		}
		
	}
	
	private void addInfobox() {
		// The infobox starts hidden inside wmcInfo; callbacks repaint wmcInfo rather than the
		// infobox, so it can become visible.
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
	
	private void refreshPanelContent(AjaxRequestTarget target, ProcessType processType, int targetDocumentId) {
		// OVERWRITE and VERSIONING switch the panel to targetDocumentId with a fresh model, e.g. a
		// versioned save of document 12 that produces 13 moves to 13; other types keep the current
		// model.
		if (processType == ProcessType.OVERWRITE){
			_documentId = targetDocumentId;
			_documentModel = new DocumentModel(_documentId);
		
		} else if (processType == ProcessType.VERSIONING){
			_documentId = targetDocumentId;
			_documentModel = new DocumentModel(_documentId);
			
		} else if (processType == ProcessType.UNDELETE){
			
		}
		// Only tabs that have already been built are rebound and refreshed; the rest pick up the
		// new model when first opened.
		if (_defaultPanel != null) {
			_defaultPanel.setDefaultModel(_documentModel);
			_defaultPanel.refreshFormObjects(target);
		}
		if (_contentPanel != null) {
			_contentPanel.setDefaultModel(_documentModel);
			_contentPanel.refreshFormObjects();
		}
		if (_metadataPanel != null) {
			_metadataPanel.setDefaultModel(_documentModel);
			_metadataPanel.refreshFormObjects();
		}			
	}
	private void initParameters(){
		// Gets the parameters stored in the session under DOCUMENT_PDF_VIEW and casts them to
		// DocumentViewParameters.
		_thisParameters = (DocumentViewParameters)_session.getSessionParameters().getParametersByType(SessionParameterTypes.DOCUMENT_PDF_VIEW);

	}
	private void addProcessingDialogs(){
		_dpd = new DocumentsProcessingDialogs("processingdialogs") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnProcessError(AjaxRequestTarget target,
					ProcessType processType, String message) {
				infobox.refresh(target, message, InfoboxPanel.INFOBOX_STATUS.error);
				infobox.setVisible(true);
				target.add(wmcInfo);
				// On error the current _documentId is passed, so for overwrite or versioning the
				// model is rebuilt for the same document and reloaded.
				refreshPanelContent(target, processType, _documentId);
			}
			
			@Override
			protected void OnProcessFinished(AjaxRequestTarget target,ProcessType processType, String message,
					int sourceDocumentId, int targetDocumentId) {
				infobox.refresh(target, message, InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);
				// On success the target id is used, so the panel follows a new version or an
				// overwritten document.
				refreshPanelContent(target, processType, targetDocumentId);
				// the viewer still holds the pages of the PDF before the save: load the saved one
				if (processType == ProcessType.OVERWRITE || processType == ProcessType.VERSIONING) {
					_pvp.setDocument(_documentModel.getObject());
					_pvp.setEditable(target, true);
					target.add(_pvp);
				}
			}
		};
		_dpd.setOutputMarkupId(true);
		add(_dpd);
		
		
	}
	
}
