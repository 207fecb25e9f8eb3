/*
 * Builds a form holding an Ajax tabbed panel with a tab for each TabContent constant, and creates
 * each tab's panel by reflection when the tab is shown. Each tab link submits the form, then
 * switches the selected tab and re-renders the tabbed panel through Ajax. In add mode, the tab
 * named by actualTabContent is preselected and shows its edit panel, built with -1 and the origin
 * object. When the application reports no configuration, only the position-0 tab is offered.
 */
package org.jalbevio.dms.web.config;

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
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.web.variables.VariablePanel;
import org.jalbevio.dms.web.variables.VariablesPanelViewList;

public class ConfigTabedPanel extends Panel
{
	private static final long serialVersionUID = 1L;

	/**
	 * _pos is also passed to setSelectedTab as a list index, so positions must follow declaration
	 * order.
	 */
	public static enum TabContent{
		POSTGRESSDB(0, "PostgreSQL", null, DBConfigPanel.class),
		OPENSEARCH(1, "Opensearch", null, OSConfigPanel.class),
		DMSCONFIG(2, "DmsConfig", null, DmsConfigPanel.class),
		TESSERACT(3, "Tesseract-OCR", null, TesseractConfigPanel.class),
		/**
		 * Only VARIABLES has a view class, so every other tab always builds its edit class.
		 */
		VARIABLES(4, "Variables",VariablesPanelViewList.class , VariablePanel.class);

		private final int _pos;
		private final String _description;
		private final Class<?> _viewClass;
		private final Class<?> _newClass;

		TabContent(int pos,String description, Class<?> viewClazz, Class<?> newClazz)
		{
			this._pos = pos;
			this._description = description;
			this._viewClass = viewClazz;
			this._newClass = newClazz;
		}
		
		public int getPos() {
			return _pos;
		}
		
		public String getDescription() {
			return _description;
		}

		public Class<?> getWebPanelViewClass() {
			return _viewClass;
		}

		public Class<?> getWebPanelEditClass() {
			return _newClass;
		}
	};

	private final List<ITab> _lstPanels = new ArrayList<ITab>();
	final AjaxTabbedPanel<ITab> _tabedPanel;
	final Form<?> _form;
	private TabContent _actualTabContent;
	private boolean _add = false;
	/**
	 * Passed unchanged as the third constructor argument to every edit panel built in getPanel.
	 */
	private Object _origin;

	public ConfigTabedPanel(final String id) {
		this(id, null, false, null);
	}

	/**
	 * actualTabContent is read only when add is true, and it must then be non-null for
	 * setSelectedTab.
	 */
	public ConfigTabedPanel(final String id, TabContent actualTabContent, boolean add, Object origin) {
		super(id);
		this._origin = origin;
		this._actualTabContent = actualTabContent;
		this._add = add;
		_form = new Form<>("form");

		// Fills _lstPanels, the list the tabbed panel is given below.
		addPanels();

		_tabedPanel = new AjaxTabbedPanel<ITab>("tabs", _lstPanels){

			private static final long serialVersionUID = 1L;

			@Override
			protected WebMarkupContainer newLink(String linkId, int index) {
				// tab links submit the surrounding form before switching tabs
	            return new AjaxSubmitLink(linkId,_form) {

					private static final long serialVersionUID = 1L;

					@Override
	                protected void onSubmit(AjaxRequestTarget target, Form<?> form) { 
	                    // Runs only after a successful submit; onError does nothing, so a failed
	                    // validation keeps the current tab.
	                    setSelectedTab(index);
	                    if (target != null) {
	                        // This re-render relies on setOutputMarkupId(true) being set on the
	                        // tabbed panel below.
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
		_tabedPanel.setOutputMarkupId(true);
		_tabedPanel.add(AttributeModifier.replace("class", "adminpanel"));
		
		// The tabs sit inside the form so that their submit links can submit it.
		_form.add(this._tabedPanel);
		
		// For example, with add true and TESSERACT, index 3 is selected and getPanel builds
		// TesseractConfigPanel.
		if(_add) 
			_tabedPanel.setSelectedTab(_actualTabContent._pos);
		add(_form);
	}
	
	private void addPanels() {
		boolean noconfig = DmsWebApplication.getApplication().isNoConfig();
			
		for(final TabContent tabContent:TabContent.values()) {
			AbstractTab tabToAdd = new AbstractTab(new Model<String>(tabContent.getDescription())) {
				private static final long serialVersionUID = 1L;

				@Override
				public Panel getPanel(final String panelId) {
					// View classes need a (String) constructor and edit classes need a (String,
					// int, Object) constructor.
					try {
						Panel panel = null;
						// the edit panel is shown for tabs without a view panel and for the tab opened in add mode
						if( tabContent.getWebPanelViewClass() != null && (!_add || !tabContent.equals(_actualTabContent))) 
							panel = (Panel) tabContent.getWebPanelViewClass().getDeclaredConstructor(String.class).newInstance(panelId);
						else
							panel = (Panel) tabContent.getWebPanelEditClass().getDeclaredConstructor(String.class, int.class, Object.class).newInstance(panelId, -1,_origin);
						panel.setOutputMarkupId(true);
						return panel;
					} catch (Exception e) {
						// A failed construction is rethrown as an unchecked exception with its
						// cause.
						e.printStackTrace();
						throw new RuntimeException("Could not create panel for tab " + tabContent.getDescription(), e);
					}
				}
			};
			
			// without a configuration only the first tab is offered
			if(!noconfig)
				_lstPanels.add(tabToAdd);
			else {
				if(tabContent.getPos()==0)
					_lstPanels.add(tabToAdd);
			}
				
		}
	}
}
