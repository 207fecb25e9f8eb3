/*
 * Shows the stored modules in a paged, sortable Wicket table and lets the user load, unload, test,
 * upload and delete them. All row checkboxes, the toolbar and the per-row server controls feed one
 * shared selection set and one `processEvent` dispatcher. Delete opens a confirmation modal whose
 * OK handler does the removal, and uploads run as a `ModuleUploadTask` inside the processing
 * panel. The current page number and sort are written back to session parameters so the list
 * reopens where it was. The constructor must call `initParameters` before building the table,
 * because the table's page restore and page-change hook both read `_thisParameters`.
 */
package org.jalbevio.dms.web.modules;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.NavigationToolbar;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.extensions.model.AbstractCheckBoxModel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.upload.FileUpload;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.lang.Bytes;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.components.tagbox.TagsBoxPanel;
import org.jalbevio.dms.components.upload.UploadField;
import org.jalbevio.dms.components.upload.UploadFieldFile;
import org.jalbevio.dms.dataprovider.config.DPModules;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.ModuleTagHelper;
import org.jalbevio.dms.processQueue.tasks.ModuleUploadTask;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.helpers.processing.ProcessingPanel;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;
import org.jalbevio.dms.web.server.ServerControlPanel;

public class ModulesListPanel extends Panel {
	private static final String _className="ModulesListPanel";
	private static final long serialVersionUID = 1L;
	private static final String toolbarCSS ="viewListToolbar";
	/* ---------------- Variablen -------------------- */
	private DPModules _qtdp = new DPModules();
	
	/**
	 * Selected module rows across all pages. As a `HashSet`, its add, contains and remove rely on
	 * `ApiModuleImpl` equality. Delete, start and stop replace it with a new empty set rather than
	 * clearing it, and the checkbox models read the field afresh each time, so they see the new
	 * set.
	 */
	private Set<ApiModuleImpl> _selectionList = new HashSet<ApiModuleImpl>();
	private DefaultDataTable<?,?> _ddt;
	private Form<?> _form;
	
	private Toolbar _toolBar;
	private ToolbarButton _btAll; 
	private ToolbarButton _btNone;
	private ToolbarButton _btRefresh;
	private ToolbarButton _btAdd;
	private ToolbarButton _btDelete;
	private ToolbarButton _btStart;
	private ToolbarButton _btStop;

	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	private DmsPagingNavigator _dpn;
	private DmsWebSession _session ;

	/**
	 * Session-held list parameters of type `MODULES`, so the page number and sort outlive this
	 * panel instance when it is rebuilt or replaced.
	 */
	private StandardListParameters _thisParameters;
	
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");
	private ProcessingPanel _processingPanel;
	/* Dummy Submit für Upload Dialog */
	private AjaxSubmitLink _alDummySubmit;
	private UploadField _uploadField;
	/**
	 * Filled by the upload field through a `PropertyModel` that names this field as "uploads", so
	 * renaming the field breaks that binding without a compile error.
	 */
	private ArrayList<FileUpload> uploads = new ArrayList<FileUpload>();
	

	/**
	 * `_session` has to be set before `initParameters`, which reads the session parameters. The
	 * infobox, modal and processing panel are created before the columns so that event handlers
	 * can use them.
	 */
	public ModulesListPanel(String id) {
		super(id);
		this._session = DmsWebSession.getSession();

		initParameters();
		addInfobox();
		addModalDefault();
		addProcessingPanel();

		List<IColumn<?,?>> columns = new ArrayList<IColumn<?,?>>();
		
		/**
		 * Selektieren
		 */
		columns.add(
				new CheckBoxColumn<ApiModuleImpl>(Model.of("")) {
					@Override
					protected IModel<Boolean> newCheckBoxModel(
							final IModel<ApiModuleImpl> rowModel) {
						// The checkbox state lives only in `_selectionList`, not in the row
						// objects, so ticks survive paging and are kept until a delete, start or
						// stop replaces the set.
						return new AbstractCheckBoxModel() {
							
							@Override
							public void unselect() {
								_selectionList.remove(rowModel.getObject());
							}
							
							@Override
							public void select() {
								_selectionList.add(rowModel.getObject());
							}

							@Override
							public boolean isSelected() {
								return _selectionList.contains(rowModel.getObject());
							}

							@Override
							public void detach() {
								rowModel.detach();
							}
						};
					}
				});
		// The second "Id" is the sort property handed to the data provider, and the third is the
		// property expression read from each row.
		columns.add(
				new PropertyColumn(
						ResourceText.getModelText("colId", this),
						"Id", 
						"Id"));
		columns.add(new LinkColumn(ResourceText.getModelText("colClassname", this),"Classname","Classname")
		{
			@Override
			public void onClick(Item item, String componentId,IModel model) {
				ApiModuleImpl fn = (ApiModuleImpl)model.getObject();
				// Swaps this list for the detail panel in place, under the same component id. It
				// passes this panel along so the detail panel holds a reference to the list.
				ModulePanel panel = new ModulePanel(getId(),fn,ModulesListPanel.this);
				replaceWith(panel);
			}
		});
		/*
		 * Server Settings mit Views
		 */
		columns.add(new AbstractColumn<ApiModuleImpl, String>(new Model("")){

			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<ApiModuleImpl>> item,
					String componentId, IModel<ApiModuleImpl> rowModel) {
				ApiModuleImpl fn = rowModel.getObject();
				
				// The server-active flag on the row object is recomputed from the module registry
				// on every render, so the control panel reflects whether the module is loaded
				// right now.
				if (DmsWebApplication.getModules().isLoaded(fn)) {
					rowModel.getObject().setServerActive(true);
				} else {
					rowModel.getObject().setServerActive(false);
				}

				// Each control callback passes the row's module as `importProcess`, so single-row
				// start and stop act on that module whatever the checkbox selection is.
				ServerControlPanel controlPanel = new ServerControlPanel(componentId, fn) {

					private static final long serialVersionUID = 1L;

					@Override
					protected void OnServerStart(AjaxRequestTarget target, IVariablesImpl importProcess) {
						processEvent("start", target,importProcess);
					}
					
					@Override
					protected void OnServerStop(AjaxRequestTarget target, IVariablesImpl importProcess) {
						processEvent("stop", target,importProcess);						
					}

					@Override
					protected void OnServerSync(AjaxRequestTarget target, IVariablesImpl importProcess) {
						processEvent("sync", target,importProcess);	
					}
					
					@Override
					protected void OnModuleTest(AjaxRequestTarget target, IVariablesImpl importProcess) {
						processEvent("test", target,importProcess);	
					}
					
				};
				controlPanel.setOutputMarkupId(true);
				item.add(controlPanel);
			}
			
		});
		
		columns.add(new PropertyColumn(
						ResourceText.getModelText("colJar", this),
						"Jar","Jar"));
		columns.add(new PropertyColumn(
						ResourceText.getModelText("colType", this),
						"Type","Type"));
		columns.add(new PropertyColumn(
						ResourceText.getModelText("colVersion", this),
						"Version","Version"));
		columns.add(new PropertyColumn(
						ResourceText.getModelText("colAuthor", this),
						"Author","Author"));

		
		columns.add(new AbstractColumn<ApiModuleImpl,String>(ResourceText.getModelText("colBeschreibung", this),"Description"){

			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<ApiModuleImpl>> item, String componentId,IModel<ApiModuleImpl> rowModel) {
				// Starts as "NA" so that a null description, or an exception thrown while reading
				// it, still renders a label. A 50-character description becomes its first 40
				// characters followed by " ...", while one of exactly 40 is kept whole.
				String temp ="NA";
				try {
					temp =rowModel.getObject().getDescription();
					if (null !=temp){
						if (temp.length()>40){
							temp = temp.substring(0,40)+" ...";
						}				
					} else {
						temp ="NA";
					}
				} catch (Exception e){
					
				}
				item.add(new Label(componentId,temp));
			}			
		});

		/* Tags anzeigen */
		columns.add(new AbstractColumn<ApiModuleImpl, String>(ResourceText.getModelText("colServerTags", this)){
			
			private static final long serialVersionUID = 1L;

			@Override
			public void populateItem(Item<ICellPopulator<ApiModuleImpl>> item,
					String componentId, IModel<ApiModuleImpl> rowModel) {
				// Tags are looked up for every rendered row. A cell with no tags still needs a
				// component under `componentId`, hence the empty label.
				List<Tag>lstTags = ModuleTagHelper.getTagListFromModule(rowModel.getObject(),_session);
				if (null != lstTags && lstTags.size()>0){
					TagsBoxPanel tagsBox = new TagsBoxPanel(componentId);
					tagsBox.setTagsBoxClassName("associatedtags");
					tagsBox.setTagClassName("associatedtag");
					tagsBox.setTags(lstTags);
					tagsBox.setOutputMarkupId(true);
					item.add(tagsBox);
				} else {
					item.add(new Label(componentId,""));
				}
			}
			
		});
		
		/* ----- Datatable ----------- */
		_ddt = new DefaultDataTable(
				"datatable", columns,_qtdp,10){
			@Override
			protected void onPageChanged() {
				super.onPageChanged();
				_thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
				_thisParameters.setSortParam(_qtdp.getSort());
			}
		};
		// Restores the page last stored in the session.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
		
		_form = new Form<Object>("dataform");

		_ddt.addBottomToolbar(new NavigationToolbar(_ddt));
		_ddt.setOutputMarkupId(true);
		_form.add(_ddt);
		_form.setOutputMarkupId(true);
		addToolBar();
		this.add(_form);
		// Its flags are passed as false. When the items-per-page count changes, only the navigator
		// itself is re-rendered through Ajax.
		_dpn =new DmsPagingNavigator("navigation", _ddt,false,false,false,false){

			private static final long serialVersionUID = 1L;

			@Override
			protected void OnNbOfItemsChanged(AjaxRequestTarget target,long itemPerPage) {
				target.add(_dpn);				
			}
			
		};
		_dpn.setOutputMarkupId(true);
		this.add(_dpn);
		addModuleUpload();
	}

	/**
	 * Choosing or dropping files in the upload field appends JavaScript that clicks the hidden
	 * submit link. That Ajax-submits the upload form, which fills `uploads`, and `onSubmit` then
	 * hands the files to the processing panel.
	 */
	private void addModuleUpload() {
		/* MODULE UPLOAD */
		Form<?> _uploadform = new Form<Object>("uploadform");
		_uploadform.setOutputMarkupId(true);

		_uploadField = new UploadField("fileInput",
				new PropertyModel(this, "uploads")) {
			
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnSelect(AjaxRequestTarget target,List<UploadFieldFile> uploadFiles) {
				super.OnSelect(target, uploadFiles);
				// The script finds the link by its markup id, which only exists in the page
				// because of `setOutputMarkupId(true)` on the link further down.
				String submit = "document.getElementById('"
						+ _alDummySubmit.getMarkupId() + "').click();";
				target.appendJavaScript(submit);
			}
			
			@Override
			protected void OnDrop(AjaxRequestTarget target,List<UploadFieldFile> uploadFiles) {
				super.OnDrop(target, uploadFiles);
				String submit = "document.getElementById('"
						+ _alDummySubmit.getMarkupId() + "').click();";
				target.appendJavaScript(submit);
			}
			
			@Override
			protected void OnClear(AjaxRequestTarget target) {
				super.OnClear(target);
			}
		};
		_uploadField.setOutputMarkupId(true);
		_uploadField.setLabelVisible(false);
		_uploadform.add(_uploadField);
		// Both the request-size limit and the per-file limit are raised to `Bytes.MAX`, so form
		// size does not reject module archives.
		_uploadform.setMaxSize(Bytes.MAX);
		_uploadform.setFileMaxSize(Bytes.MAX);

		_alDummySubmit = new AjaxSubmitLink("submit",(Form) _uploadform) {

			private static final long serialVersionUID = 1L;
			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				try {
					// An empty or null upload list starts no task, so a submit without files does
					// nothing.
					if (null != uploads
							&& uploads.size() > 0) {
						/* Abarbeiten */
						_processingPanel.start(target,
								new ModuleUploadTask(uploads, -1));
					}
				} catch (Exception e) {
					// Any failure while starting the task is reported through the message handler
					// as error code 1000 instead of reaching the request cycle.
					DmsException dmsException = new DmsException(1000, "E", _className, "onSubmit", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
				}
			}
		};
		_alDummySubmit.setOutputMarkupId(true);
		add(_alDummySubmit);
		add(_uploadform);
	
	}
	
	/* -----------------------------------------------------------------------
	 * privateMethods zum Selectieren / Deleteieren von Entities
	 * ----------------------------------------------------------------------- 
	 */
	/*
	 * (de-)selectieren einer ganzen Page
	 */
	private void fselectAll(boolean select){
		// Only the rows of the page currently shown are (de)selected. With 4 modules in total and
		// 10 per page, the count becomes 4 and page 0 gives `iterator(0, 4)`. With 10 per page on
		// page 2, the offset is 20.
		long itemsPerPage =_ddt.getItemsPerPage(); 
		if (_qtdp.size()<itemsPerPage){
			itemsPerPage =_qtdp.size();
		}
		long currentPage =_ddt.getCurrentPage();
		// Reads through the table's data provider, so the current sort order decides which rows
		// fall on this page.
		Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage*currentPage, itemsPerPage);
		while (iter.hasNext())
		{
			ApiModuleImpl ql = (ApiModuleImpl)iter.next();
			/* Wird gefuellt */
			if (select){
				if (!_selectionList.contains(ql)){
					_selectionList.add(ql);
				}
			} else {
				if (_selectionList.contains(ql)){
					_selectionList.remove(ql);
				}				
			}
		}
	}

	/**
	 * For each selected module, in turn: unload it if it is loaded, delete its
	 * module-to-import-process relations for the current tenant, delete its jar, delete its
	 * variables, then log an info message. A failed jar delete is only logged and the loop
	 * continues. Any other exception ends the loop, leaves the remaining modules untouched and
	 * shows the error infobox. The selection is reset and the view refreshed in both cases.
	 */
	private void deleteEntities(AjaxRequestTarget target){
		try {
			for (ApiModuleImpl entityToDelete : _selectionList) {
				
				/* Löschen modulImplements */
				if (DmsWebApplication.getModules().isLoaded(entityToDelete)){
					DmsWebApplication.getModules().unloadModule(entityToDelete);
				}
				/* Relations entfernen */
				ArrayList<Relation> relationsForDelete = new ArrayList<Relation>();
				// Relations are gathered first and then deleted one at a time by id through the
				// relations locator.
				relationsForDelete.addAll(DmsDBHelpersTag.getRelatedRelations(entityToDelete.getId(), RelationType.MODULE_TO_IMPORT_PROCESS, _session.getCurrentTenantId()));
				/* Löschen Relations dieses Moduls */
				for (Relation relation : relationsForDelete) {
					StaticLocators.getRelations().deleteEntityById(relation.getId());
				}		
				/* Löschen Jar File */
				try {
					// The jar path is the configured module folder, a "/" and the module's jar
					// name, e.g. folder "mods" and jar "x.jar" give "mods/x.jar".
					String temp = StaticLocators.getDmsProcessingMapper().getDmsConfig().getModuleFolder()+"/"+entityToDelete.getJar();
					Files.delete(Paths.get(temp));
				} catch (Exception e) {
					DmsException dmsInfo = new DmsException(1000, "E",_className, "deleteEntities", ResourceText.getText("dmsErrDeleteFileModule", this, entityToDelete.getJar()), e, entityToDelete);
					StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
				}
				/* Löchen Variables des Moduls */
				Set<String> keys = entityToDelete.getVariables().keySet();
				for (String key : keys) {
					StaticLocators.getVariables().deleteEntityById(entityToDelete.getVariables().get(key).getId());
				}
				
				/* Info Speichern */
				DmsException dmsInfo = new DmsException(2000, "I",_className, "deleteEntities", ResourceText.getText("dmsInfoModuleDeleted", this, entityToDelete.getJar()), null, entityToDelete);
				StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			}
			infobox.refresh(target, ResourceText.getText("infModuleDeleted", this),
					InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
			
		} catch (Exception e){
			infobox.refresh(target,ResourceText.getText("errModuleDeleted", this)+"\n"+e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
		}
		/* Selection und View refreshen */
		_selectionList = new HashSet<ApiModuleImpl>();
		// `wmcInfo` is re-rendered instead of the infobox alone because the infobox starts
		// invisible. An invisible Wicket component without a placeholder tag writes no markup that
		// an Ajax update could replace.
		target.add(wmcInfo);
		// Refreshing the provider before re-rendering `_form` makes the table show the list
		// without the deleted modules.
		_qtdp.refresh();
		target.add(_form);
		target.add(_dpn);
	}
	
	/*
	 * Flag Fuer abarbeitung
	 */
	public Set<ApiModuleImpl> getSelection() {
		return _selectionList;
	}

	private void addToolBar()
	{
		// Every toolbar click is forwarded to `processEvent` with a null module, so toolbar start
		// and stop always act on the checkbox selection.
		_toolBar = new Toolbar("toolbar")
	     {
	          

			private static final long serialVersionUID = 1L;

			@Override
	          protected void OnButtonClick(String event,AjaxRequestTarget target)
	          {
					processEvent(event,target,null);
	          }
	     };
	     _btAll =new ToolbarButton()
	          .setButtonType(ToolbarButtonType.ALL)
	          .setToolbarState(ToolbarState.STATE_VIEW)
	          .setCssClass(toolbarCSS);
	     _btAll.setAlternate(ResourceText.getText("tbAltAll", this));
	     _toolBar.add(_btAll);
	          
	     _btNone =new ToolbarButton()
	          .setButtonType(ToolbarButtonType.NONE)
	          .setToolbarState(ToolbarState.STATE_VIEW)
	          .setCssClass(toolbarCSS);
	     _btNone.setAlternate(ResourceText.getText("tbAltNone", this));
	     _toolBar.add(_btNone);

	     _btAdd =new ToolbarButton()
	          .setButtonType(ToolbarButtonType.ADD)
	          .setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT)
	          .setCssClass(toolbarCSS);
	     _btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
	     _toolBar.add(_btAdd);
	     
	     _btDelete =new ToolbarButton()
	          .setButtonType(ToolbarButtonType.DELETE)
	          .setToolbarState(ToolbarState.STATE_VIEW)
	          .setCssClass(toolbarCSS);
	     _btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
	     _toolBar.add(_btDelete);
	     
	     _btRefresh =new ToolbarButton()
	          .setButtonType(ToolbarButtonType.REFRESH)
	          .setToolbarState(ToolbarState.STATE_VIEW)
	          .setCssClass(toolbarCSS);
	     _btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
	     _toolBar.add(_btRefresh);

	     _btStart =new ToolbarButton()
	          .setButtonType(ToolbarButtonType.USER_DEFINED)
	          .setToolbarState(ToolbarState.STATE_VIEW)
	          .setCssClass(toolbarCSS);
	     _btStart.setUtf8Code("xf0d1");
	     // The event name must match the "start" branch in `processEvent`. The stop button
	     // likewise must match "stop".
	     _btStart.setEventName("start");
	     _btStart.setAlternate(ResourceText.getText("tbAltStart", this));
	     _toolBar.add(_btStart);
	     
	     _btStop =new ToolbarButton()
	          .setButtonType(ToolbarButtonType.USER_DEFINED)
	          .setToolbarState(ToolbarState.STATE_VIEW)
	          .setCssClass(toolbarCSS);
	     _btStop.setUtf8Code("xef71");
	     _btStop.setEventName("stop");
	     _btStop.setAlternate(ResourceText.getText("tbAltStop", this));
	     _toolBar.add(_btStop);

	     
	     _toolBar.setOutputMarkupId(true);
	     // Puts the toolbar in view state, matching the `STATE_VIEW` given to each button.
	     _toolBar.setViewState(ToolbarState.STATE_VIEW);
	     add(_toolBar);
	}
	
	/**
	 * Dispatches by exact, case-sensitive event string. `serverImpl` is non-null only when the
	 * call comes from a row's control panel. Events with no branch here, such as "sync", have no
	 * effect.
	 */
	private void processEvent(String event,AjaxRequestTarget target,IVariablesImpl serverImpl){
		if (event.equals("All")){
			fselectAll(true);
			target.add(_form);
		} else if (event.equals("None")){
			fselectAll(false);
			target.add(_form);
		} else if (event.equals("Delete")){
			// Delete with an empty selection does nothing. Otherwise it only opens the
			// confirmation modal, and the actual deletion happens in that modal's OK handler.
			if (_selectionList.size()>0){
				/*
				 * Modal anzeigen
				 */
				modalDefault.show(target);
			}
		} else if (event.equals("Refresh")){
			_qtdp.refresh();
			target.add(_dpn);
			target.add(_form);
		} else if (event.equals("Add")){
			_uploadField.showUploadDialog(target);
		} else if (event.equals("start")){
			// A row-level start works even when nothing is ticked, because a non-null `serverImpl`
			// satisfies the condition on its own.
			if (_selectionList.size()>0 || serverImpl !=null){
				startModules(target,serverImpl);
				target.add(_ddt);
				target.add(_dpn);
			}
		} else if (event.equals("stop")){
			if (_selectionList.size()>0|| serverImpl !=null){
				stopModules(target,serverImpl);
				target.add(_ddt);
				target.add(_dpn);
			}
		} else if (event.equals("test")){
			if (serverImpl !=null){
				ApiModuleImpl fn = (ApiModuleImpl)serverImpl;
				// "test" leaves this page for a `ModulesPage` built for that module, passing a
				// reference back to the current page.
				ModulesPage mp = new ModulesPage(getPage().getPageReference(),fn);
				setResponsePage(mp);				
			}
		} 
	}

	/**
	 * With a null argument, every selected module is loaded. Otherwise only the given one is. The
	 * first `DmsException` stops the loop, so modules after the failing one stay unloaded, and its
	 * message is shown in the error infobox. The selection is reset afterwards in both cases.
	 */
	private void startModules(AjaxRequestTarget target,IVariablesImpl variableImpl){
		try {
			/* Von der Liste */
			if (variableImpl ==null){
				for (ApiModuleImpl module : _selectionList) {
					startModule(target,module);
				}
			/* Einzeln */
			} else {
				this.startModule(target, variableImpl);
			}
			infobox.refresh(target, ResourceText.getText("infModuleStarted", this),
					InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
		} catch (DmsException e){
			infobox.refresh(target,ResourceText.getText("errModuleStarted", this,e.getExceptionobject().getMessage()), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
		}
		/* Selection und View refreshen */
		_selectionList = new HashSet<ApiModuleImpl>();
		target.add(wmcInfo);
		target.add(_form);
	}
	
	/**
	 * Mirrors `startModules`, but unloads. A failure likewise leaves later selected modules
	 * loaded.
	 */
	private void stopModules(AjaxRequestTarget target,IVariablesImpl variableImpl){
		try {
			/* Von der Liste */
			if (variableImpl ==null){
				for (ApiModuleImpl module : _selectionList) {
					stopModule(target,module);
				}
			/* Einzeln */
			} else {
				this.stopModule(target, variableImpl);
			}
			infobox.refresh(target, ResourceText.getText("infModuleStopped", this),
					InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
		} catch (DmsException e){
			infobox.refresh(target,ResourceText.getText("errModuleStopped", this,e.getExceptionobject().getMessage()), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
		}
		/* Selection und View refreshen */
		_selectionList = new HashSet<ApiModuleImpl>();
		target.add(wmcInfo);
		target.add(_form);
	}
	
	private void startModule(AjaxRequestTarget target,IVariablesImpl variableImpl) throws DmsException{
			// The cast assumes every `IVariablesImpl` reaching here is an `ApiModuleImpl`. Any
			// other type throws a `ClassCastException`, which the callers' `DmsException` handlers
			// do not catch.
			ApiModuleImpl fn = (ApiModuleImpl)variableImpl;
			DmsWebApplication.getModules().loadModule(fn);
	}

	private void stopModule(AjaxRequestTarget target,IVariablesImpl variableImpl) throws DmsException{
			ApiModuleImpl fn = (ApiModuleImpl)variableImpl;
			DmsWebApplication.getModules().unloadModule(fn);
	}

	/**
	 * Unloads and then reloads the module. If the unload throws, the load is not attempted.
	 */
	private void refreshModule(AjaxRequestTarget target,IVariablesImpl variableImpl) throws DmsException{
			stopModule(target, variableImpl);
			startModule(target, variableImpl);
	}

	private void addInfobox() {
		/* Fuer Infobox */
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(wmcInfo);
		// Starts hidden and becomes visible on the first success or error refresh.
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(infobox);
	}
	
	private void initParameters() {
		/* Parameter abrufen */
		this._thisParameters = (StandardListParameters) _session.getSessionParameters().
				getParametersByType(SessionParameterTypes.MODULES);
		
		/* in das dataprovider übernehmen */
		if (_thisParameters.getSortParam()!=null){
			// A stored sort is applied only when one exists, otherwise the data provider keeps its
			// own default.
			_qtdp.setSort(_thisParameters.getSortParam());
		}
	}
	
	private void addProcessingPanel(){
		/*
		 * Panel zum Modal Upload
		 */
		_processingPanel = new ProcessingPanel("modalprocess") {

			private static final long serialVersionUID = 1L;

			// Runs when a processing task such as the module upload finishes. It refreshes the
			// provider and re-renders the table, form and navigator, so the new modules appear.
			protected void onFinished(AjaxRequestTarget target,ProcessType processType, int documentSourceId,
					int documentTargetId, int processId) {
				super.onFinished(target, processType, documentSourceId,
						documentTargetId, processId);
				_qtdp.refresh();
				@SuppressWarnings("unused")
				long temp =_qtdp.size();
				target.add(_ddt);
				target.add(_form);
				target.add(_dpn);
			}
			
		};
		_processingPanel.setOutputMarkupId(true);
		add(_processingPanel);

	}
	
	
	private void addModalDefault(){
		// A fixed 400 × 80 pixel dialog that cannot be resized and shows no unload confirmation.
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400);
		modalDefault.setResizable(false);
		modalDefault.showUnloadConfirmation(false);
		AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault){

			private static final long serialVersionUID = 1L;

			@Override
			public void onOk(AjaxRequestTarget target) {
				/* Objekte löschen */
				deleteEntities(target);
				modalDefault.close(target);
				@SuppressWarnings("unused")
				long temp =_ddt.size();
				target.add(_dpn);
				target.add(_form);
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDefault.close(target);
				// Cancelling deselects only the rows on the current page. Ticks made on other
				// pages stay in the selection.
				fselectAll(false);
				target.add(_dpn);
				target.add(_form);				
			}
			
		};
		// Marks the dialog as a delete confirmation, with its text taken from the
		// "titDialogDelete" resource.
		_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
		_amdp.setModalText(ResourceText.getText("titDialogDelete", this));
		modalDefault.setContent(_amdp);
		add(modalDefault);
	}
	
	
}
