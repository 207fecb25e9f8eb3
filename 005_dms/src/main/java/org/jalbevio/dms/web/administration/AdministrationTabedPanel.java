/*
 * Builds an Ajax tabbed panel with one tab per TabContent constant, placed inside a form so that
 * clicking a tab link submits the form before switching. Each tab creates its panel by reflection
 * when it is shown. By default that is the list class; for the tab chosen with add set, it is the
 * edit class, given -1 and the caller's origin. The constructor arguments are kept in fields that
 * getPanel reads at render time.
 */
package org.jalbevio.dms.web.administration;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.extensions.ajax.markup.html.tabs.AjaxTabbedPanel;
import org.apache.wicket.extensions.markup.html.tabs.AbstractTab;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.server.folder.FolderServerPanel;
import org.jalbevio.dms.web.server.folder.FolderServersPanelViewList;
import org.jalbevio.dms.web.server.ftp.FTPServerPanel;
import org.jalbevio.dms.web.server.ftp.FTPServersPanelViewList;
import org.jalbevio.dms.web.server.importer.ImportServerPanel;
import org.jalbevio.dms.web.server.importer.ImportServerPanelViewList;
import org.jalbevio.dms.web.server.sftp.SFTPServerPanel;
import org.jalbevio.dms.web.server.sftp.SFTPServersPanelViewList;
import org.jalbevio.dms.web.server.smtp.SMTPServerPanel;
import org.jalbevio.dms.web.server.smtp.SMTPServersPanelViewList;
import org.jalbevio.dms.web.users.UserPanel;
import org.jalbevio.dms.web.users.UsersPanelViewList;

public class AdministrationTabedPanel extends Panel{
	
	private static final long serialVersionUID = 1L;
	final AjaxTabbedPanel<ITab> _tabedPanel;
	/**
	 * pos must match the constant's index in values(): addPanels adds tabs in values() order and
	 * setSelectedTab is given pos. For example, SMTP has pos 3, which is the fourth tab.
	 */
	public static enum TabContent{
		USERS(
			0, 
			"Benutzer", 
			UsersPanelViewList.class, 
			UserPanel.class),
		FTP(
			1,
			"FTP-Server",
			FTPServersPanelViewList.class,
			FTPServerPanel.class),

		SFTP(
				2,
				"SFTP-Server",
				SFTPServersPanelViewList.class,
				SFTPServerPanel.class),
		
		SMTP(
				3,
				"SMTP-Server",
				SMTPServersPanelViewList.class,
				SMTPServerPanel.class),

		FOLDER(
				4,
				"Folder-Server",
				FolderServersPanelViewList.class,
				FolderServerPanel.class),
				
		IMPORTERS(
				5, 
				"Importers", 
				ImportServerPanelViewList.class, 
				ImportServerPanel.class);
		
		/**
		 * The view class needs a (String) constructor and the edit class a (String, int, Object)
		 * constructor, because getPanel looks them up by exactly those signatures.
		 */
		private final Class<?> _viewClass;
		private final Class<?> _newClass;
		private final int _pos;
		private final String _description;
		
		private TabContent(
				int pos, 
				String description,
				Class<?> viewClazz,
				Class<?> newClazz){
			_pos = pos;
			_description = description;
			_viewClass = viewClazz;
			_newClass = newClazz;
		}
		
		public int getPos() {
			return _pos;
		}

		public String getDescription() {
			return _description;
		}
		
		public Class<?> getWebPanelViewClass(){
			return _viewClass;
		}
		
		public Class<?> getWebPanelEditClass(){
			return _newClass;
		}
	}
	
	private final List<ITab> _lstPanels = new ArrayList<ITab>();	
	final Form<?> _form;
	private TabContent _actualTabContent;
	private boolean _add = false;
	private Object _origin;

//*********** Constructors
	public AdministrationTabedPanel(String id) {
		// No preselection, no edit mode and no origin, so the first tab opens with its list panel.
		this(id, null, false, null);
	}
	
	public AdministrationTabedPanel(
			String id, 
			TabContent actualTabContent,
			boolean add,
			Object origin) {
		
		super(id);
		_origin = origin;
		_actualTabContent = actualTabContent;
		_add = add;
		
		// The form is created before the tabbed panel because each tab link submits _form.
		_form = new Form<Void>("form");
		addPanels();
		
		_tabedPanel = new AjaxTabbedPanel<ITab>("tabs", _lstPanels) {
			private static final long serialVersionUID = 1L;

			// Each link submits the form, then selects its tab and re-renders the tabbed panel.
			// onError does nothing, so when validation fails the current tab stays selected.
			@Override protected WebMarkupContainer newLink(String linkId, final int index) {
					// Tab links submit the surrounding form before switching
					return new AjaxSubmitLink(linkId, _form) {
						private static final long serialVersionUID = 1L;

						@Override
						protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
							setSelectedTab(index);
							if (target != null) {
								target.add(_tabedPanel);
							}
							onAjaxUpdate(target);
						}

						@Override
						protected void onError(AjaxRequestTarget target, Form<?> form) {
						}
					};
				}
			
		
		};
			
		// Needed so that target.add(_tabedPanel) in the link handler can replace the panel in the
		// page.
		_tabedPanel.setOutputMarkupId(true);
		_tabedPanel.add(AttributeModifier.replace("class", "adminpanel"));
		
		//Add the whole stuff to the page
		_form.add(_tabedPanel);
		
		// When add is true, _actualTabContent must be non-null, since its pos is read here; with
		// add false, the tab passed in is not preselected.
		if(_add){
			_tabedPanel.setSelectedTab(_actualTabContent._pos);
		}
		add(_form);
	}
	
	private void addPanels(){
		
		//Walk through the tab-enumeration and add one tab per entry
		for(final TabContent tabContent : TabContent.values()){
			// The title comes from the resource key "tabTxt" plus the constant name, e.g.
			// "tabTxtFTP", not from the enum's description.
			_lstPanels.add(new AbstractTab(
					ResourceText.getModelText(
							"tabTxt" + tabContent, 
							this)){
				private static final long serialVersionUID = 1L;
				
				@Override
				public Panel getPanel (String panelId){
					try{
						Panel panel = null;
						
						// _add is not reset after construction, so this tab builds the edit panel
						// each time its panel is requested.
						if(_add && tabContent.equals(_actualTabContent)){
							panel = 
								(Panel) tabContent.getWebPanelEditClass()
								.getDeclaredConstructor(
										String.class, 
										Integer.TYPE, 
										Object.class)
								.newInstance(
										panelId, 
										-1, 
										_origin);
							panel.setOutputMarkupId(true);
						}
						else{
							panel = 
								(Panel) tabContent.getWebPanelViewClass()
								.getDeclaredConstructor(String.class)
								.newInstance(panelId);
							panel.setOutputMarkupId(true);
						}
						return panel;

					} catch (Exception e) {
						// A missing constructor, a failing constructor or a class that is not a
						// Panel all end up here, wrapped with the tab name.
						throw new IllegalStateException("Could not create tab panel for " + tabContent, e);
					}
				 }
			 });
		}
	}
}
