/*
 * Builds a Wicket panel that shows and edits one import process: its name, description, queue
 * size, import source, option checkboxes, and the users, user groups, tags and modules linked to
 * it. The constructor loads or creates the process and keeps a serialized backup copy. It fills
 * the selection lists from the relation store, builds the form and toolbar, and then binds each
 * component to the process through property models. Toolbar clicks pass through processEvent to
 * save, ok, cancel or edit, which move the toolbar between the view, new and change states and
 * enable or disable the form to match. Saving validates the name and source first, then writes the
 * process variables, and finally replaces the relations.
 */
package org.jalbevio.dms.web.server.importer;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.entity.types.RecordStatusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.core.util.lang.WicketObjects;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.IChoiceRenderer;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.infobox.InfoboxPanel.INFOBOX_STATUS;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.SelectData;
import org.jalbevio.dms.components.tagselector.TagSelector;
import org.jalbevio.dms.dataprovider.config.DPImportServers;
import org.jalbevio.dms.dataprovider.config.DPImportServers.ImportSource;
import org.jalbevio.dms.dataprovider.config.DPImporters;
import org.jalbevio.dms.dataprovider.config.DPModules;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.modules.ModuleSelectorPanel;
import org.jalbevio.dms.web.usergroups.UserGroupSelectorPanel;
import org.jalbevio.dms.web.users.UserSelectorPanel;

public class ImportServerPanel extends Panel
{
	/**
	 * Used as the class name argument of every DmsException this panel creates, so logged messages
	 * point back here.
	 */
	private static final String _className = "ImportServerPanel";
	private static final long serialVersionUID = 1L;
	/**
	 * CSS class given to each toolbar button.
	 */
	private static final String		toolbarCSS = "dataformToolbar";

	private Label _lblTitel;
	private TextField<String> _processname;
	private TextField<String> _queuesize;
	private ErrorLabel _processname_info;
	private ErrorLabel _importsource_info;
	private ErrorLabel _queuesize_info;
	private TextArea<String> _beschreibung;
	private CheckBox _assigntousergroups;
	private CheckBox _assigntousers;
	private CheckBox _assigntags;
	private CheckBox _useki;
	private CheckBox _rebuildpdf;
	private CheckBox _startautomatic;
	private CheckBox _archiveinput;
	private UserGroupSelectorPanel _userGroups;
	private UserSelectorPanel _users;
	private TagSelector _tagSelector;
	private ModuleSelectorPanel _moduleSelector;
	private PanelTitel _panelTitel = new PanelTitel();
	private DropDownChoice<ImportSource> _importsource;
	private Form<?> _form;
	private Toolbar _toolBar;
	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btSave;
	private ToolbarButton _btOK;
	/**
	 * Whatever opened this panel. closeForm chooses how to leave by its runtime type: a Panel
	 * takes this panel's place, and a PageReference becomes the response page.
	 */
	private Object _origin;
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;

	
	/**
	 * The drop-down holds this very list object, so refreshImportSources fills it in place with
	 * addAll instead of assigning a new list.
	 */
	private List<ImportSource> _lstImportSources = new ArrayList<ImportSource>();
	/**
	 * These lists are shared with the selector panels and later passed to addReplaceRelations in
	 * save, where each entry's selected flag decides which relations are written.
	 */
	private List<ISelectData> _lstUserGroups = new LinkedList<ISelectData>();
	private List<ISelectData> _lstUsers = new LinkedList<ISelectData>();
	private List<ISelectData> _lstModules = new LinkedList<ISelectData>();
	
	/**
	 * Bound to the drop-down through the getter and setter below via the "SelectedImportSource"
	 * property model. The validation checks and saveSingleRelation read it.
	 */
	private ImportSource _selectedImportSource;
	private DmsWebSession _session = DmsWebSession.getSession();
	private ImportServerImpl _importProcess;
	/**
	 * Deep copy made by Wicket serialization cloning. It is refreshed after every successful save.
	 */
	private ImportServerImpl _importProcess_Backup;
	/**
	 * True when the process queue reports a process with this name as running. In that case the
	 * Edit button is left off the toolbar and a warning infobox is shown, so the form stays
	 * read-only.
	 */
	private boolean		_isStarted=false;
	
	
	/**
	 * Looks the process up by id and delegates to the main constructor, which treats a null result
	 * as a new process.
	 */
	public ImportServerPanel(final String id,final int idImportProcess, final Object origin)
	{
		this(id,new DPImporters().getImportServerById(idImportProcess),origin);
	}
	
	public ImportServerPanel(final String id, final ImportServerImpl importProcess,final Object origin)
	{
		super(id);
		_origin = origin;

		_importProcess = importProcess;
		// The copy is taken from the object exactly as passed in, before the null substitution
		// below and before any user edits.
		_importProcess_Backup = (ImportServerImpl) WicketObjects.cloneObject(importProcess);
		if (null == _importProcess)
		{
			// Neu anlegen
			_importProcess = new ImportServerImpl();
		}
		else
		{
			// Only an existing process can be running, so the queue is asked by process name only
			// in this branch.
			_isStarted=DmsWebApplication.getProcessQueue().isRunning(_importProcess.getProcessName());
		}

		// The lists are filled before the components are created because addAdditionalControls
		// hands these same list objects to the selector panels. Preselection depends on the
		// process id being known already.
		refreshUsergroupsList();
		refreshUsersList();
		refreshModulesList();
	
		// The form is created before the toolbar because the OK and Save buttons are built with it
		// and the toolbar is added to it.
		_form = new Form<Object>("form");
		_form.setOutputMarkupId(true);
		add(_form);
		
		addToolBar();
		
		addInfobox();
		
		
		addDropDownBoxen();
		addCheckBoxen();
		addAdditionalControls();
		addTagSelector();
		
		addTextFields();
		
		// Everything starts read-only. An id of -1 marks a process that has not been stored yet;
		// for that case the block below switches the toolbar to the new state and enables the
		// form.
		setFormComponentsEditable(false);
		setOutputMarkupId(true);
		
		if (-1 == _importProcess.getId())
		{
			_importProcess = new ImportServerImpl();
			_panelTitel.setTitel(ResourceText.getText("titImporter_New", this));
			_toolBar.setViewState(ToolbarState.STATE_NEW);
			setFormComponentsEditable(true);
		}
		else
		{
			_panelTitel.setTitel(ResourceText.getText("titImporter_Edit", this));
		}
	
		// refreshFormObjects runs last, so the property models hold the _importProcess instance
		// the constructor finally settled on. Models keep the object they were created with.
		refreshImportSources();
		refreshFormObjects();
	}

	/**
	 * Each input has a matching ErrorLabel that checkShowError shows or hides. Models are attached
	 * later in refreshFormObjects.
	 */
	private void addTextFields()
	{
		_processname = new TextField<String>("processname");
		_processname.setOutputMarkupId(true);
		_form.add(_processname);

		_processname_info = new ErrorLabel("processname_info");
		_form.add(_processname_info);
		
		_beschreibung = new TextArea<String>("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
		
		_queuesize = new TextField<String>("queuesize");
		_queuesize.setOutputMarkupId(true);
		_form.add(_queuesize);
		
		_queuesize_info = new ErrorLabel("queuesize_info");
		_form.add(_queuesize_info);
		
	}

	private void addDropDownBoxen()
	{
		// Options show as name plus type in brackets and submit the source id as a string. For
		// example, a source with id 3, name Inbox and type Folder shows as "Inbox (Folder)" with
		// the value "3".
		_importsource = new DropDownChoice<ImportSource>("importsource", _lstImportSources, new IChoiceRenderer<ImportSource>()
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			public Object getDisplayValue(ImportSource importsource)
			{
				return new StringBuilder(String.valueOf(importsource.getName())).append(" (").append(importsource.getType()).append(")").toString();
			}

			@Override
			public String getIdValue(ImportSource importsource, int index)
			{
				return new StringBuilder().append(importsource.getId()).toString();
			}
		});
		// On change, the new choice is written into the bound model at once and only the drop-down
		// is re-rendered.
		_importsource.add(new AjaxFormComponentUpdatingBehavior("onchange")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				target.add(_importsource);
			}
		});
		_importsource.setOutputMarkupId(true);
		_form.add(_importsource);

		_importsource_info = new ErrorLabel("importsource_info");
		_form.add(_importsource_info);
	}
	
	
	/**
	 * Each checkbox posts its value by ajax on click, so the bound property on _importProcess
	 * already holds the new value when onUpdate runs. The users, tags and KI checkboxes each gate
	 * a selector and re-render both the checkbox and that selector.
	 */
	private void addCheckBoxen()
	{
		_assigntousers = new CheckBox("assigntousers");
		_assigntousers.setOutputMarkupId(true);
		_assigntousers.add(new AjaxFormComponentUpdatingBehavior("onclick")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				// Reads the freshly updated model value, so ticking the box enables the user
				// selector and unticking it disables the selector again.
				if (_importProcess.isAssignToUsers() )
				{
					_users.setDisabled(false);
				}
				else
				{
					_users.setDisabled(true);
				}
				target.add(_assigntousers);
				target.add(_users);
			}
		});
		_form.add(_assigntousers);

		
		_assigntags = new CheckBox("assigntags");
		_assigntags.setOutputMarkupId(true);
		_assigntags.add(new AjaxFormComponentUpdatingBehavior("onclick")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				// Same gating as for users, applied to the tag selector through the AssignTags
				// property.
				if (_importProcess.isAssignTags() )
				{
					_tagSelector.setDisabled(false);
				}
				else
				{
					_tagSelector.setDisabled(true);
				}
				target.add(_assigntags);
				target.add(_tagSelector);
			}
		});
		_form.add(_assigntags);

		_startautomatic = new CheckBox("startautomatic");
		_startautomatic.setOutputMarkupId(true);
		_startautomatic.add(new AjaxFormComponentUpdatingBehavior("onclick")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				target.add(_startautomatic);
			}
		});
		_form.add(_startautomatic);

		_useki = new CheckBox("useki");
		_useki.setOutputMarkupId(true);
		_useki.add(new AjaxFormComponentUpdatingBehavior("onclick")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				// The module selector is enabled only while the UseKi property is true.
				if (_importProcess.isUseKi() )
				{
					_moduleSelector.setDisabled(false);
				}
				else
				{
					_moduleSelector.setDisabled(true);
				}
				target.add(_useki);
				target.add(_moduleSelector);
			}
		});
		_form.add(_useki);

		_rebuildpdf = new CheckBox("rebuildpdf");
		_rebuildpdf.setOutputMarkupId(true);
		_rebuildpdf.add(new AjaxFormComponentUpdatingBehavior("onclick")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				target.add(_rebuildpdf);
			}
		});
		_form.add(_rebuildpdf);

		_archiveinput = new CheckBox("archiveinput");
		_archiveinput.setOutputMarkupId(true);
		_archiveinput.add(new AjaxFormComponentUpdatingBehavior("onclick")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				target.add(_archiveinput);
			}
		});
		_form.add(_archiveinput);
	}
	
	/**
	 * Both selectors start disabled, and setFormComponentsEditable sets their real state
	 * afterwards. The title label is added to the panel rather than the form and reads
	 * _panelTitel's Titel property, so a title set later shows on the next render.
	 */
	private void addAdditionalControls()
	{
		_users = new UserSelectorPanel("users", _lstUsers);
		_users.setOutputMarkupId(true);
		_users.setDisabled(true);
		_form.add(_users);

		_moduleSelector = new ModuleSelectorPanel("moduleselector", _lstModules);
		_moduleSelector.setOutputMarkupId(true);
		_moduleSelector.setDisabled(true);
		_form.add(_moduleSelector);

		_lblTitel = new Label("paneltitel", new PropertyModel<String>(_panelTitel, "Titel"));
		_lblTitel.setOutputMarkupId(true);
		add(_lblTitel);
	}
	
	
	/**
	 * The tag selector is created before refreshTagList runs because that method writes the
	 * preselected tags into it.
	 */
	private void addTagSelector()
	{
		_tagSelector = new TagSelector("tagselector");
		_tagSelector.setOutputMarkupId(true);
		_tagSelector.setDisabled(true);
		refreshTagList();
		_form.add(_tagSelector);
	}

	/**
	 * Finds tag relations whose idrelation2 is this process id, loads each tag by idrelation1, and
	 * sorts the tags by name ignoring case. The selection is set only for a stored process. Errors
	 * go to the session message handler instead of propagating, so the panel still builds.
	 */
	private void refreshTagList()
	{
		try
		{
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(_importProcess.getId());
			rfc.setRelationType(RelationType.TAG_TO_IMPORT_PROCESS);
			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1, -1, "", rfc));
			List<Tag> lstTags = new LinkedList<Tag>();
			for (Relation relation : alRelations)
			{
				lstTags.add(StaticLocators.getTags().getEntityById(relation.getIdrelation1()));
			}
			Collections.sort(lstTags, new Comparator<Tag>() {
				@Override
				public int compare(Tag o1, Tag o2) {
					return o1.getTagName().compareToIgnoreCase(o2.getTagName());
				}
			});

			if (_importProcess.getId() != -1)
			{
				_tagSelector.setSelectedTags(lstTags);
			}
		}
		catch (Exception e)
		{
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshTagList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}
	
	
	/**
	 * Reads the active import-folder relation of this process. Only when exactly one exists is its
	 * idrelation1 used; with none, or for example two, the id falls back to 1. Then all sources
	 * are loaded and the first one with a matching id is chosen. If no source matches,
	 * _selectedImportSource stays null.
	 */
	private void refreshImportSources()
	{
		try
		{
			int selectedImportSourceID = 1;
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(_importProcess.getId());
			rfc.setRecordStatus(RecordStatusType.ACTIVE);
			rfc.setRelationStatus(RelationStatusType.ACTIVE);
			rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
			
			List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			if ((entities != null) && (entities.size() == 1))
			{
				selectedImportSourceID = entities.get(0).getIdrelation1();
			}
			
			DPImportServers dpImportSources = new DPImportServers();
			_lstImportSources.addAll(dpImportSources.getImportSources());
			for (ImportSource importSource : _lstImportSources)
			{
				if (importSource.getId() == selectedImportSourceID)
				{
					_selectedImportSource = importSource;
					break;
				}
			}
			
		}
		catch (Exception e)
		{
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshImportSources", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}
	
	/**
	 * Offers only users whose access type is ADMIN or USER, sorted by user name. An entry already
	 * in the list is reset to unselected instead of being added twice; new entries start
	 * unselected. For a stored process, the active user relations then mark the matching entries
	 * selected, and no relations means an early return with nothing selected.
	 */
	private void refreshUsersList()
	{
		try
		{
			List<User> availabelUsers = StaticLocators.getUsers().getEntities(-1L, -1L, " order by benutzername ", null);
			
			for (User us : availabelUsers)
			{
				if ((us.getAccessType() != UsersAccessType.ADMIN) && (us.getAccessType() != UsersAccessType.USER))
				{
					continue;
				}
				boolean found = false;
				for (ISelectData data : _lstUsers)
				{
					if (data.getId() == us.getId())
					{
						data.setSelected(false);
						found = true;
					}
				}
				if (found == false)
				{
					_lstUsers.add(new SelectData(us.getId(), us.getBenutzerName(), false,false));
				}
			}

			if (_importProcess.getId() != -1)
			{
				// User selection
				RelationFilterClass rfc = new RelationFilterClass();
				rfc.setIdrelation2(_importProcess.getId());
				rfc.setRecordStatus(RecordStatusType.ACTIVE);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
				rfc.setRelationType(RelationType.USER_TO_IMPORT_PROCESS);
				List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
				if ((entities == null) || (entities.size() <= 0))
				{
					return;
				}

				for (Relation entity : entities)
				{
					for (ISelectData data : _lstUsers)
					{
						if (data.getId() == entity.getIdrelation1())
						{
							data.setSelected(true);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshUsersList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}		
		
	}

	/**
	 * Walks every module from index 0 up to the provider's size and labels each entry with its
	 * class name. Existing entries are reset and new ones are appended, as in the user list. For a
	 * stored process, the active module relations then mark the matching entries selected.
	 */
	private void refreshModulesList()
	{
		try
		{
			DPModules dpModules = new DPModules();
			long numberOfModules = dpModules.size();
			Iterator<? extends ApiModuleImpl> itt = dpModules.iterator(0, numberOfModules);
			while (itt.hasNext())
			{
				ApiModuleImpl module = itt.next();
				boolean found = false;
				for (ISelectData data : _lstModules)
				{
					if (data.getId() == module.getId())
					{
						data.setSelected(false);
						found = true;
					}
				}
				if (found == false)
				{
					_lstModules.add(new SelectData(module.getId(),  module.getClassname(), false, false));
				}
			}
			
			
			if (_importProcess.getId() != -1)
			{
				// Module selection
				RelationFilterClass rfc = new RelationFilterClass();
				rfc.setIdrelation2(_importProcess.getId());
				rfc.setRecordStatus(RecordStatusType.ACTIVE);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
				rfc.setRelationType(RelationType.MODULE_TO_IMPORT_PROCESS);
				List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
				if ((entities == null) || (entities.size() <= 0))
				{
					return;
				}

				for (Relation entity : entities)
				{
					for (ISelectData data : _lstModules)
					{
						if (data.getId() == entity.getIdrelation1())
						{
							data.setSelected(true);
						}
					}
				}
			}			
		}
		catch (Exception e)
		{
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshModulesList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}		
		
	}
	
	
	/**
	 * Same pattern as the user list, but with all user groups ordered by name and no access-type
	 * filter. For a stored process, the active user-group relations set the selected flags.
	 */
	private void refreshUsergroupsList()
	{
		try
		{
			List<UserGroup> availabelUserGroups = StaticLocators.getUserGroups().getEntities(-1, -1, " order by name",null);
			for (UserGroup ug : availabelUserGroups)
			{
				boolean found=false;
				for (ISelectData data : _lstUserGroups)
				{
					if (data.getId() == ug.getId())
					{
						data.setSelected(false);
						found = true;
					}
				}
				if (found == false)
				{
					_lstUserGroups.add(new SelectData(ug.getId(), ug.getName(), false, false));
				}
			}
			if (_importProcess.getId() != -1)
			{
				// Usergroup selection
				RelationFilterClass rfc = new RelationFilterClass();
				rfc.setIdrelation2(_importProcess.getId());
				rfc.setRecordStatus(RecordStatusType.ACTIVE);
				rfc.setRelationStatus(RelationStatusType.ACTIVE);
				rfc.setRelationType(RelationType.USERGROUP_TO_IMPORT_PROCESS);
				List<Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
				if ((entities == null) || (entities.size() <= 0))
				{
					return;
				}

				for (Relation entity : entities)
				{
					for (ISelectData data : _lstUserGroups)
					{
						if (data.getId() == entity.getIdrelation1())
						{
							data.setSelected(true);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshUsergroupsList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}

	}

	/**
	 * Public so that the "SelectedImportSource" property model can read and write the chosen
	 * source through reflection.
	 */
	public ImportSource getSelectedImportSource()
	{
		return _selectedImportSource;
	}

	public void setSelectedImportSource(ImportSource importSource)
	{
		_selectedImportSource = importSource;
	}
	
	/**
	 * Rebinds each component to the matching property of the current _importProcess; Wicket
	 * resolves names like "ProcessName" to the bean getter and setter. The method has to run again
	 * whenever _importProcess is replaced, as cancel does after restoring the backup. The queue
	 * size is bound as a String.
	 */
	private void refreshFormObjects()
	{
		_processname.setDefaultModel(new PropertyModel<String>(_importProcess, "ProcessName"));
		_startautomatic.setDefaultModel(new PropertyModel<Boolean>(_importProcess, "ServerAutostart"));
		_beschreibung.setDefaultModel(new PropertyModel<String>(_importProcess, "Description"));
		_assigntousers.setDefaultModel(new PropertyModel<Boolean>(_importProcess, "AssignToUsers"));
		_assigntags.setDefaultModel(new PropertyModel<Boolean>(_importProcess, "AssignTags"));
		_useki.setDefaultModel(new PropertyModel<Boolean>(_importProcess, "UseKi"));
		_rebuildpdf.setDefaultModel(new PropertyModel<Boolean>(_importProcess, "RebuildPdf"));
		_archiveinput.setDefaultModel(new PropertyModel<Boolean>(_importProcess, "ArchiveafterImport"));
		_queuesize.setDefaultModel(new PropertyModel<String>(_importProcess, "Queuesize"));
		_importsource.setDefaultModel(new PropertyModel<ImportSource>(this, "SelectedImportSource"));
	}

	
	private void addToolBar()
	{
		// Forwards every button click to processEvent together with its event name.
		_toolBar = new Toolbar("toolbar")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target)
			{
				processEvent(event, target);
			}
		};

		// Each button's state mask decides when it is shown. Edit appears only in view, Cancel in
		// view, new and change, and OK and Save in change and new, where they also carry
		// WITH_EVENT and are built with the form.
		_btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
		// Edit is left out while the process runs, so the panel can never reach the change state
		// for a running process.
		if (_isStarted==false)
		{
			_toolBar.add(_btEdit);
		}

		_btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW |ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
		_btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
		_toolBar.add(_btCancel);

		_btOK = new ToolbarButton((Form<?>) _form).setButtonType(ToolbarButtonType.OK).setToolbarState(ToolbarState.STATE_CHANGE|ToolbarState.STATE_NEW| ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btOK.setAlternate(ResourceText.getText("tbAltOk", this));
		_toolBar.add(_btOK);

		_btSave = new ToolbarButton((Form<?>) _form).setButtonType(ToolbarButtonType.SAVE).setToolbarState(ToolbarState.STATE_CHANGE|ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btSave.setAlternate(ResourceText.getText("tbAltSave", this));
		_toolBar.add(_btSave);

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		_form.add(_toolBar);
	}	
	
	/**
	 * Event names are matched exactly. An unknown name calls no handler, but the form and toolbar
	 * are still re-rendered, which makes each handler's state changes visible.
	 */
	private void processEvent(String event, AjaxRequestTarget target) {
	  	// Ereigniss wurde ausgelöst
	
		if (event.equals("Save"))
	    { // Speichern gewählt
			save(target,true);
		}
		else if (event.equals("Ok"))
		{ // Speichern und Formular schließen
			ok(target);
		}
		else if (event.equals("Cancel"))
	    { // Veränderungen verworfen
			cancel(target);
		}
		else if (event.equals("Edit"))
		{ // Objekt change
			edit(target);
		}
		target.add(_form);
		target.add(_toolBar);
	}

	/**
	 * The infobox sits in wmcInfo outside the form, so handlers refresh it by adding wmcInfo to
	 * the ajax target. It starts as a warning for a running process and is hidden otherwise until
	 * a handler reports something.
	 */
	private void addInfobox()
	{
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
	
		if (_isStarted==true)
		{
			infobox= new InfoboxPanel("infobox", ResourceText.getText("warProcessStarted", this),INFOBOX_STATUS.warning);
			infobox.setVisible(true);
		}
		else
		{
			infobox= new InfoboxPanel("infobox");
			infobox.setVisible(false);
		}
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}	
	
	/**
	 * Plain inputs simply follow the flag. The three if blocks below decide the selectors' final
	 * state: a selector is enabled only when the form is editable and its checkbox property is
	 * true. For example, editable with AssignTags false leaves the tag selector disabled.
	 * Exceptions are swallowed, so a failure leaves the components in whatever state they reached.
	 */
	private void setFormComponentsEditable(boolean editable)
	{
		try
		{
			_processname.setEnabled(editable);
			_beschreibung.setEnabled(editable);
			_queuesize.setEnabled(editable);
			_assigntousers.setEnabled(editable);
			_assigntags.setEnabled(editable);
			_useki.setEnabled(editable);
			_rebuildpdf.setEnabled(editable);
			_startautomatic.setEnabled(editable);
			_archiveinput.setEnabled(editable);
			_importsource.setEnabled(editable);
			_users.setDisabled(!editable);
			_tagSelector.setDisabled(!editable);
			_moduleSelector.setDisabled(!editable);
			if ((editable) && (_importProcess.isAssignTags()))
			{
				_tagSelector.setDisabled(false);
			}
			else
			{
				_tagSelector.setDisabled(true);
			}
			if ((editable) && (_importProcess.isAssignToUsers()))
			{
				_users.setDisabled(false);
			}
			else
			{
				_users.setDisabled(true);
			}
			if ((editable) && (_importProcess.isUseKi()))
			{
				_moduleSelector.setDisabled(false);
			}
			else
			{
				_moduleSelector.setDisabled(true);
			}
		}
		catch (Exception e)
		{}
	}

	
	/**
	 * Returns true when a problem was found and false otherwise, including when the process is
	 * null. The name must be non-empty and must not belong to another process. The source is
	 * checked only when its type is not "Default". Both info labels are re-rendered so their new
	 * visibility shows.
	 */
	private boolean checkShowError(final ImportServerImpl importProcess,final AjaxRequestTarget target)
	{
		boolean error = false;

		if (null == importProcess)
		{
			return false;
		}

		if (Strings.isEmpty(importProcess.getProcessName()))
		{
			_processname_info.setErrorText(ResourceText.getText("errProcessName_NoName", this));
			_processname_info.setVisible(true);
			error = true;
		}
		else
		{
			if (checkProcessNameExists())
			{
				_processname_info.setErrorText(ResourceText.getText("errProcessName_Dublicate", this));
				_processname_info.setVisible(true);
				error = true;
			}
			else
			{
				_processname_info.setVisible(false);
			}
		}
		
		if (!_selectedImportSource.getType().equals("Default"))
		{
			ImportServerImpl tempImportServer = checkImportSourceAllreadyUsed();
			// The source counts as taken only when the owning process has a different id. If this
			// process has id 7 and the relation names process 7, there is no error.
			if ((tempImportServer != null) && (tempImportServer.getId() != _importProcess.getId()))
			{
				_importsource_info.setErrorText (ResourceText.getText("errImportSource_Used", this,tempImportServer.getProcessName()) );
				_importsource_info.setVisible(true);
				error = true;
			}
			else
			{
				_importsource_info.setVisible(false);
			}
			
		}
		else
		{
			_importsource_info.setVisible(false);
		}
		target.add(_importsource_info);
		target.add(_processname_info);
		
		return error;
	}
	
	/**
	 * Looks for any import-folder relation whose idrelation1 is the selected source and returns
	 * the process named by its idrelation2, or null if there is none.
	 */
	private ImportServerImpl checkImportSourceAllreadyUsed()
	{
		try
		{
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
			rfc.setIdrelation1(_selectedImportSource.getId());
			
			List<Relation> lstRelations = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
			// The first relation found names the owning process; a failed lookup throws, so saving
			// is stopped.
			if ((lstRelations == null) || (lstRelations.size() == 0))
			{
				return null;
			}
			DPImporters dpImporters = new DPImporters();
			return dpImporters.getImportServerById(lstRelations.get(0).getIdrelation2());
			
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Looks up the "processname" variable in the IMPORT_PROCESS group named after the process
	 * name. A new process takes its id from this variable in save, so a match with the same id is
	 * this process's own record, while a different id means the name is taken. Any lookup
	 * exception counts as taken, which refuses the save.
	 */
	private boolean checkProcessNameExists()
	{
		try
		{
			VariableFilterClass vfc = new VariableFilterClass();
			vfc.setVariableGroupType(VariableGroupType.IMPORT_PROCESS);
			vfc.setVariableGroup(_importProcess.getProcessName());
			vfc.setVariableName("processname");
			Variable variable=StaticLocators.getVariables().getEntity(vfc);
			if (variable==null)
			{
				return false;
			}
			else if (variable.getId() != _importProcess.getId())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return true;
		}
	}
	
	/**
	 * Validates first and returns false with the error labels shown. A stored process has its
	 * variables stamped and updated; a new one has them created. After that the relations are
	 * replaced and the backup is refreshed. withMessage is false when called from ok, which closes
	 * the panel instead of showing the success box. Any exception is shown in the infobox, and the
	 * method returns false.
	 */
	private boolean save(AjaxRequestTarget target, boolean withMessage)
	{
		try
		{
			if (checkShowError(_importProcess, target) == true)
			{
				return false;
			}
			HashMap<String, Variable> hmVariables = _importProcess.getVariables();
			Set<String> keys = hmVariables.keySet();
			if (_importProcess.getId() != -1)
			{
				// One Date is shared so that every variable of this save carries the same change
				// time.
				Date aenderungsDatum=new Date();
				for (String key : keys)
				{
					Variable variable = hmVariables.get(key);

					variable.setGeaendertAm(aenderungsDatum);
					variable.setGeaendertVon(_session.getCurrentUser());
					variable.setUUID(EntityUUID.createVariableUUID(variable));
					if (variable.getId() == -1)
					{
						// A variable without an id gets its map key as its group before the
						// update.
						variable.setVariableGroup(key);
					}
					StaticLocators.getVariables().updateEntity(variable, true);
				}
				DmsException dmsInfo =new DmsException (2000,"I",_className,"save",ResourceText.getText("dmsInfoImportProcessChanged", this,_importProcess.getServerName()),null,_importProcess);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			}
			else
			{ // Neuer Importprozess
				// Creation and change stamps are set to the same moment and user for a new
				// process.
				Date erstellungsDatum = new Date();
				int varID = -1;
				for (String key : keys)
				{
					Variable variable = hmVariables.get(key);
					variable.setErstelltAm(erstellungsDatum);
					variable.setGeaendertAm(variable.getErstelltAm());
					variable.setErstelltVon(_session.getCurrentUser());
					variable.setGeaendertVon(variable.getErstelltVon());
					variable.setUUID(EntityUUID.createVariableUUID(variable));
					// A variable that already exists is updated rather than inserted a second
					// time.
					varID = StaticLocators.getVariables().getEntityId(variable);
					if (-1 == varID)
					{
						varID = StaticLocators.getVariables().addEntity(variable);
						if (variable.getVariableName().equals("processname"))
						{
							// The id of the newly added processname variable becomes the process
							// id. The relation writes below need it as idrelation2, and
							// checkProcessNameExists relies on the two ids being equal.
							_importProcess.setId(varID);
						}
					}
					else
					{
						StaticLocators.getVariables().updateEntity(variable, true);
					}
				}
				DmsException dmsInfo =new DmsException (2000,"I",_className,"save",ResourceText.getText("dmsInfoImportProcessCreated", this,_importProcess.getServerName()),null,_importProcess);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			}
			// The source relation is written first, then the four list-based relation sets; tags
			// come from the tag selector's current selection.
			saveSingleRelation(_importProcess,RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
			DmsDBHelpersTag.addReplaceRelations(_importProcess, _lstUserGroups, RelationType.USERGROUP_TO_IMPORT_PROCESS, _session.getCurrentUser());
			DmsDBHelpersTag.addReplaceRelations(_importProcess, _lstUsers, RelationType.USER_TO_IMPORT_PROCESS, _session.getCurrentUser());
			DmsDBHelpersTag.addReplaceRelations(_importProcess, _tagSelector.getDataSelection(true), RelationType.TAG_TO_IMPORT_PROCESS, _session.getCurrentUser());
			DmsDBHelpersTag.addReplaceRelations(_importProcess, _lstModules, RelationType.MODULE_TO_IMPORT_PROCESS, _session.getCurrentUser());
			
			// A later cancel in change mode restores from this copy.
			_importProcess_Backup = (ImportServerImpl) WicketObjects.cloneObject(_importProcess);
			if (withMessage)
			{
				infobox.refresh(target, ResourceText.getText("infoProcessSaved", this),INFOBOX_STATUS.success);
				infobox.setVisible(true);
				
				target.add(wmcInfo);
				target.add(_lblTitel);
			}
			return true;
		}
		catch (Exception e)
		{
			infobox.refresh(target, ResourceText.getText("errProcessNotSaved", this)+ ".\n" + e.getMessage(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			return false;
		}
	}
	
	/**
	 * Deletes the active import-folder relations of this process and then adds one from the
	 * selected source to the process, unless getEntityId reports that an identical relation
	 * already exists (anything but -1). This keeps the single relation that refreshImportSources
	 * needs to preselect the source.
	 */
	private void saveSingleRelation(ImportServerImpl importProcess, RelationType relationType) throws Exception
	{
		Relation relation;
		List<Relation> lstRealtions;
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setIdrelation2(importProcess.getId());
		rfc.setRecordStatus(RecordStatusType.ACTIVE);
		rfc.setRelationStatus(RelationStatusType.ACTIVE);
		rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
		lstRealtions = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
		for (Relation tempRelation : lstRealtions)
		{
			StaticLocators.getRelations().deleteEntityById(tempRelation.getId());
		}
		
		relation=new Relation();
		relation.setErstelltVon(_session.getCurrentUser());
		relation.setErstelltAm(new Date());
		relation.setRecordStatus(RecordStatusType.ACTIVE);
		relation.setRelationStatus(RelationStatusType.ACTIVE);
		relation.setGeaendertVon(relation.getErstelltVon());
		relation.setGeaendertAm(relation.getErstelltAm());
		relation.setIdrelation1(_selectedImportSource.getId());
		relation.setIdrelation2(_importProcess.getId());
		relation.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
		int idTemp = StaticLocators.getRelations().getEntityId(relation);
		if (idTemp == -1)
		{
			StaticLocators.getRelations().addEntity(relation);
		}

	}
	
	/**
	 * In view or new state, Cancel leaves the panel through closeForm. In change state, it
	 * restores _importProcess from the backup, rebinds the models, returns to view and makes the
	 * form read-only. Failures in either path are shown in the infobox.
	 */
	private void cancel(AjaxRequestTarget target)
	{
		try
		{
			if (_toolBar.getViewState() == ToolbarState.STATE_VIEW  || _toolBar.getViewState() ==  ToolbarState.STATE_NEW)
			{
				closeForm(target);
			}
			else
			{
				try
				{
					_importProcess = (ImportServerImpl) WicketObjects.cloneObject(_importProcess_Backup);
					
					refreshFormObjects();
					_toolBar.setViewState(ToolbarState.STATE_VIEW);
					setFormComponentsEditable(false);
					
					target.add(_form);
					target.add(_toolBar);
				}
				catch (Exception cancelException)
				{
					infobox.refresh(target, ResourceText.getText("errChangeCancel", this)+ ".\n" + cancelException.getMessage(), INFOBOX_STATUS.error);
					infobox.setVisible(true);
					target.add(wmcInfo);
					return;
				}
			}
		}
		catch (Exception e)
		{
			infobox.refresh(target, ResourceText.getText("errChangeCancel", this)+ ".\n" + e.getMessage(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}

	/**
	 * Only a stored process can enter change state; a new one is already editable from the
	 * constructor.
	 */
	private void edit(AjaxRequestTarget target)
	{
		try
		{
			if (_importProcess.getId() != -1)
			{
				_toolBar.setViewState( ToolbarState.STATE_CHANGE);
				setFormComponentsEditable(true);
			}
		}
		catch (Exception e)
		{
			infobox.refresh(target, ResourceText.getText("errChangeEditMode", this)+ ".\n" + e.getMessage(), INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}

	/**
	 * Saves without the success message. Setting the view state before calling cancel makes cancel
	 * take the close branch instead of restoring the backup, so a successful OK leaves the panel.
	 */
	private boolean ok(AjaxRequestTarget target)
	{
		if (save(target,false) == true)
		{
			_toolBar.setViewState(ToolbarState.STATE_VIEW);
			cancel(target);
			return true;
		}
		return false;
	}

	
	/**
	 * A Panel origin replaces this panel and its parent is re-rendered, because the replaced
	 * component's own markup is gone. A PageReference origin becomes the response page.
	 */
	private void closeForm(AjaxRequestTarget target)
	{
		if (_origin instanceof Panel)
		{
			target.add(replaceWith((Panel)_origin).getParent());

		}
		else if (_origin instanceof Page)
		{
			// Fehler muss noch abgefanvgen werden!
		} 
		else if (_origin instanceof PageReference)
		{
			PageReference pg = (PageReference) _origin;
			setResponsePage(pg.getPage());
		}
	}
}
