/*
 * Shows user groups as a paged, sortable table with a checkbox column and a toolbar for selecting,
 * deleting, refreshing and adding groups. The checkboxes feed a set of selected groups held by the
 * panel, so a selection made on one page stays when the user pages away. Deleting opens a
 * confirmation dialog, and only its OK handler removes the selected groups and reports the result
 * in an info box. The current page number and sort order are read from the session's user-group
 * list parameters on construction and written back on each page change, so a rebuilt list reopens
 * where the user left it.
 */
package org.jalbevio.dms.web.usergroups;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.model.AbstractCheckBoxModel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.users.DPUserGroups;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;

public class UserGroupsPanelViewList extends Panel {

	private static final String _className = "UserGroupsPanelViewList";
	
	private static final long serialVersionUID = 1L;
	
	private static final String toolbarCSS = "viewListToolbar";
	
	private static final SimpleDateFormat _sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	/**
	 * Data provider behind the table; its sort is set from the session parameters before the table
	 * is built.
	 */
	private DPUserGroups _qtdp = new DPUserGroups();
	
	/**
	 * Selected rows across all pages; membership is decided by UserGroup's equals and hashCode, as
	 * in any HashSet.
	 */
	private Set<UserGroup> _selectionList = new HashSet<UserGroup>();
	
	private DefaultDataTable<?,?> _ddt;
	private Toolbar _toolBar;
	private ToolbarButton _btAll, _btNone, _btRefresh, _btAdd, _btDelete;

	private Form<?> _form;
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	
	private DmsPagingNavigator _dpn;
	
	private DmsWebSession _session = DmsWebSession.getSession();
	
	private StandardListParameters _thisParameters;
	
	private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault");
	
	public UserGroupsPanelViewList(String id) {
		super(id);
		// Must run first: the table setup below reads _thisParameters, and the provider's sort
		// must be set before the table asks for data.
		initParameters();
		addInfobox();
		addModalDefault();
		setOutputMarkupId(true);		
		_form=new Form<Object>("dataform");
		List<IColumn<?,?>> columns = new ArrayList<IColumn<?,?>>();
		columns.add(new CheckBoxColumn<UserGroup>(Model.of("")) {
			private static final long serialVersionUID = 1L;
			@Override
			protected IModel<Boolean> newCheckBoxModel(final IModel<UserGroup> rowModel) {
				// The checkbox state lives only in _selectionList, so a checked row stays checked
				// when its page is rendered again.
				return new AbstractCheckBoxModel() {
					private static final long serialVersionUID = 1L;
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
		columns.add(new LinkColumn(ResourceText.getModelText("colUserGroupsName", this), "Name", "Name") {
			private static final long serialVersionUID = 1L;
			@Override
			public void onClick(Item item, String componentId, IModel model) {
				UserGroup fn = (UserGroup) model.getObject();
				// Swaps this list for the detail panel under the same component id, passing the
				// list panel along to the new panel.
				UserGroupPanel panel = new UserGroupPanel(UserGroupsPanelViewList.this.getId(),fn.getId(),UserGroupsPanelViewList.this);
				UserGroupsPanelViewList.this.replaceWith(panel);
			}
		});
		columns.add(new AbstractColumn<UserGroup, String>(ResourceText.getModelText("colUserGroupsBeschreibung", this), "Beschreibung") {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<UserGroup>> item, String componentId, IModel<UserGroup> rowModel) {
				// A null description, or any exception while reading it, shows NA; a description
				// of 55 characters is cut to its first 40.
				String temp="NA";
				try {
					temp = rowModel.getObject().getBeschreibung();
					if (temp!=null) {
						if (temp.length()>40) {
							temp=temp.substring(0,40);						
						}
					} else {
						temp="NA";
					}
				} catch (Exception e) {					
				}
				item.add(new Component[] {new Label(componentId,temp)});
			}
		});
		columns.add(new AbstractColumn<UserGroup, String>(ResourceText.getModelText("colUserGroupsAenderungsDatum", this), "AenderungsDatum") {
			private static final long serialVersionUID = 1L;
			@Override
			public void populateItem(Item<ICellPopulator<UserGroup>> item, String componentId, IModel<UserGroup> rowModel) {
				String label="NA";
				try {
					// The formatter is one static instance shared by every panel, and
					// SimpleDateFormat keeps mutable state, so formatting is serialized on it; any
					// exception leaves the label at NA.
					synchronized (_sdf2) {
						label = _sdf2.format(rowModel.getObject().getAenderungsDatum());
					}
				} catch (Exception e) {
				}
				Label lbl = new Label(componentId, label);
				item.add(new Component[] {lbl});
			}
		});
		_ddt = new DefaultDataTable("datatable", columns, _qtdp, 10) {
			private static final long serialVersionUID = 1L;
			@Override
			protected void onPageChanged() {
				super.onPageChanged();
				
				// Stores the new page and the provider's current sort in the session parameters,
				// which initParameters reads back for the next instance of this list.
				_thisParameters.setCurrentPageNumber(_ddt.getCurrentPage());
				_thisParameters.setSortParam(_qtdp.getSort());
								
			}
			
		};
		// Restores the page saved in the session parameters.
		_ddt.setCurrentPage(_thisParameters.getCurrentPageNumber());
		_ddt.setOutputMarkupId(true);
		_form.add(new Component[] {_ddt});
		_form.setOutputMarkupId(true);
		addToolBar();		
		add(new Component[] {_form});
		
		_dpn = new DmsPagingNavigator("navigation", _ddt, false, false, false, false);
		_dpn.setOutputMarkupId(true);
		add(new Component[] {_dpn});
	}

	private void addToolBar() {
		_toolBar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;
			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				// Every toolbar click is routed by its event name to processEvent.
				processEvent(event, target);
			}
		};
		_btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btAll.setAlternate(ResourceText.getText("tbAltAll", this));
		_toolBar.add(_btAll);
		_btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btNone.setAlternate(ResourceText.getText("tbAltNone", this));
		_toolBar.add(_btNone);
		_btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD).setToolbarState(ToolbarState.STATE_VIEW|ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
		_btAdd.setAlternate(ResourceText.getText("tbAltAdd", this));
		_toolBar.add(_btAdd);
		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbAltDelete", this));
		_toolBar.add(_btDelete);
		_btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh", this));
		_toolBar.add(_btRefresh);
		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(new Component[] {_toolBar});		
	}
	
	private void deleteEntities(AjaxRequestTarget target){
		try {
			// Each group is deleted by id and then reported through the message handler as an info
			// message that names the group.
			Iterator<?> iter = _selectionList.iterator();
			while (iter.hasNext()) {
				UserGroup ql = (UserGroup) iter.next();
				StaticLocators.getUserGroups().deleteEntityById(ql.getId());
				
				DmsException dmsInfo = new DmsException(2000,"I", _className, "deleteEntities",ResourceText.getText("dmsInfoDeleted", this,   ql.getName()),null,ql);
				StaticLocators.getMessageHandler().createMessage(dmsInfo,_session);
				
			}
			// The selection is reset only after every delete succeeded; if one throws, the loop
			// stops, groups deleted before it stay deleted, the selection is kept and the error
			// text is shown instead.
			_selectionList = new HashSet<UserGroup>();
			infobox.refresh(target, ResourceText.getText("infUsergroupsDeleted", this), InfoboxPanel.INFOBOX_STATUS.success);
			infobox.setVisible(true);
			target.add(new Component[] {wmcInfo});
		} catch (Exception e) {
			// The exception message is appended on a new line after the localized error text.
			infobox.refresh(target, ResourceText.getText("errUsergroupsDeleted", this)+"\n"+e.getMessage(), InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(new Component[] {wmcInfo});		
		}
	}

	private void fselectAll(boolean select) {
		// Works only on the rows of the current page, not on every group.
		long itemsPerPage = _ddt.getItemsPerPage();
		// With fewer groups than one page, only page 0 exists, so the count is cut to the total: 7
		// groups and 10 per page read 7 rows from offset 0.
		if (_qtdp.size()<itemsPerPage) {
			itemsPerPage=_qtdp.size();
		}
		long currentPage = _ddt.getCurrentPage();
		@SuppressWarnings("unchecked")
		Iterator<UserGroup> iter = (Iterator<UserGroup>) _ddt.getDataProvider().iterator(itemsPerPage*currentPage, itemsPerPage);
		while (iter.hasNext()) {
			UserGroup ql = iter.next();
			if (select) {
				if (!_selectionList.contains(ql)) {
					_selectionList.add(ql);
				}
			} else {
				if (_selectionList.contains(ql)) {
					_selectionList.remove(ql);
				}
			}
		}
	}
	
	private void processEvent(String event, AjaxRequestTarget target) {
		// Event names must match the toolbar button events exactly.
		if (event.equals("All")) {
			fselectAll(true);
			target.add(new Component[] {_ddt});
		} else if (event.equals("None")) {
			fselectAll(false);
			target.add(new Component[] {_ddt});
		} else if (event.equals("Delete")) {
			// With nothing selected the Delete click does nothing; otherwise the actual delete
			// waits for OK in the confirmation dialog.
			if (_selectionList.size()>0) {
				modalDefault.show(target);
			}		
		} else if (event.equals("Refresh")) {
			// Re-renders both the navigator and the table so the page links match the current
			// data.
			_ddt.size();
			target.add(new Component[] {_dpn});
			target.add(new Component[] {_ddt});
		} else if (event.equals("Add")) {
			// Replaces the whole page and opens UserGroupPanel with group id -1 through
			// UserGroupsPage, as the tag list opens a new tag.
			setResponsePage(new UserGroupsPage(getPage().getPageReference(), -1));
		}
	}
	
	private void addInfobox() {
		wmcInfo = new WebMarkupContainer("info");
		wmcInfo.setOutputMarkupId(true);
		add(new Component[] {wmcInfo});
		infobox = new InfoboxPanel("infobox");
		infobox.setVisible(false);
		infobox.setOutputMarkupId(true);
		wmcInfo.add(new Component[] {infobox});
	}
	
	private void initParameters(){
		// The cast assumes the session stores StandardListParameters under the user-group type; a
		// stored sort overrides the provider's own default.
		_thisParameters = (StandardListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.USERGROUPS);
		if(_thisParameters.getSortParam()!=null){
			_qtdp.setSort(_thisParameters.getSortParam());
		}		
	}
	
	private void addModalDefault() {
		// Fixed 400 by 80 pixel dialog that the user cannot resize.
		modalDefault.setAutoSize(false);
		modalDefault.setHeightUnit("px");
		modalDefault.setInitialHeight(80);
		modalDefault.setInitialWidth(400);
		modalDefault.setResizable(false);
		modalDefault.showUnloadConfirmation(false);
		AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void onOk(AjaxRequestTarget target) {
				// Deletes the selection, closes the dialog, then re-renders navigator and table so
				// removed rows and page counts update in the same request.
				deleteEntities(target);
				modalDefault.close(target);
				_ddt.size();
				target.add(new Component[] {_dpn});
				target.add(new Component[] {_ddt});
			}
			
			@Override
			public void onCancel(AjaxRequestTarget target) {
				modalDefault.close(target);
				// Cancelling clears the selection only for the rows on the current page; groups
				// checked on other pages stay selected.
				fselectAll(false);
				target.add(new Component[] {_dpn});
				target.add(new Component[] {_ddt});
			}
		};
		_amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
		_amdp.setModalText(ResourceText.getText("titDialogDelete", this));
		modalDefault.setContent(_amdp);
		add(new Component[] {modalDefault});
	}	
}
