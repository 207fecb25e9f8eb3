/*
 * Lets the user pick modules in a ModulesBoxPanel and hand the selection to onAdd through a
 * toolbar. Before each render, all modules are reloaded from DPModules and sorted by server name
 * without regard to case. They are then pushed into the box, and the apply button is disabled.
 * Toolbar clicks reach processEvent as the event names "All", "None" or "ApplyModules". Selection
 * changes in the box or through the toolbar enable the apply button when at least one module stays
 * selected. Subclasses receive the chosen modules by overriding onAdd.
 */
package org.jalbevio.dms.web.components.modules;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.modulebox.ModulesBoxPanel;
import org.jalbevio.dms.dataprovider.config.DPModules;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.web.helpers.ResourceText;

public class ModulesSelectionPanel extends Panel
{

	/**
	 * Passed as the class name in error reports.
	 */
	private final static String	_className			= "ModulesSelectionPanel";
	private DmsWebSession				_session					= DmsWebSession.getSession();

	private static final long		serialVersionUID	= 1L;
	private static final String	toolbarCSS				= "modulePanelToolbar";

	private ModulesBoxPanel	_mbbp;
	private Toolbar					_toolBar;
	private ToolbarButton		_btnAll;
	private ToolbarButton		_btnNone;

	
	private ToolbarButton _btnApplyModuleOnDocument;

	public ModulesSelectionPanel(String id)
	{
		super(id);
		addComponents();
		// The apply button starts disabled because nothing is selected yet.
		setButtonsActive(null, false);
	}

	private void addComponents()
	{
		_mbbp = new ModulesBoxPanel("modules", ModulesBoxPanel.DnDType.DRAG)
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void onModuleSelect(ApiModuleImpl module, boolean selection, AjaxRequestTarget target)
			{
				// The super call runs first, so the box's selection is updated before its size is
				// checked.
				super.onModuleSelect(module, selection, target);
				
				if (_mbbp.getSelection().size() > 0)
				{
					setButtonsActive(target, true);
				} else
				{
					setButtonsActive(target, false);
				}
			};
		};
		_mbbp.setOutputMarkupId(true);
		add(_mbbp);
		addToolBar();
	}

	@Override
	protected void onBeforeRender()
	{
		// The module list is rebuilt on every render, so newly configured modules appear without
		// recreating the panel.
		refreshModulesList();
		super.onBeforeRender();
	}

	public void refreshModulesList()
	{
		List<ApiModuleImpl> lstModules = new LinkedList<ApiModuleImpl>();
		try
		{
			DPModules dpModules = new DPModules();
			long size = dpModules.size();
			// Reads every row in one range, from 0 to the provider's size.
			Iterator<? extends ApiModuleImpl> itt = dpModules.iterator(0, size);
			while (itt.hasNext())
			{
				lstModules.add(itt.next());
			}
			Collections.sort(lstModules, new Comparator<ApiModuleImpl>()
			{
				@Override
				public int compare(ApiModuleImpl o1, ApiModuleImpl o2)
				{
					// For example, "alpha", "Beta" and "gamma" sort in that order whatever their
					// case.
					return o1.getServerName().compareToIgnoreCase(o2.getServerName());
				}
			});

			_mbbp.setModules(lstModules);
		} catch (Exception e)
		{
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshModulesList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
		// Disables the apply button even when loading failed or the box still holds a selection.
		setButtonsActive(null, false);
	}

	private void addToolBar()
	{
		_toolBar = new Toolbar("toolbar")
		{
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target)
			{
				processEvent(event, target);
			}
		};
		_btnApplyModuleOnDocument = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btnApplyModuleOnDocument.setUtf8Code("xe39d");
		// processEvent matches this name to call onAdd.
		_btnApplyModuleOnDocument.setEventName("ApplyModules");
		_btnApplyModuleOnDocument.setAlternate(ResourceText.getText("btnApplyModuleOnDocument", this));
		_btnApplyModuleOnDocument.setCssClass(toolbarCSS);
		_toolBar.add(_btnApplyModuleOnDocument);

		
		// processEvent expects the event names "All" and "None" from this button and the next one.
		_btnAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btnAll.setAlternate(ResourceText.getText("btnAll", this));
		_toolBar.add(_btnAll);
		
		_btnNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btnNone.setAlternate(ResourceText.getText("btnNone", this));
		_toolBar.add(_btnNone);

		_toolBar.setOutputMarkupId(true);
		_toolBar.setViewState(ToolbarState.STATE_VIEW);
		add(_toolBar);
	}

	private void processEvent(String event, AjaxRequestTarget target)
	{
		if (event.equals("All"))
		{
			_mbbp.selectAll();
			// selectAll may select nothing when the box is empty, so the button follows the
			// resulting size.
			if (_mbbp.getSelection().size() > 0)
			{
				setButtonsActive(target, true);
			} else
			{
				setButtonsActive(target, false);
			}
		} else if (event.equals("None"))
		{
			_mbbp.clearSelection();
			setButtonsActive(target, false);
		}
		else if (event.equals("ApplyModules"))
		{
			// onAdd runs before clearSelection, so the subclass is handed the selection while it
			// still holds the chosen modules.
			onAdd(target, _mbbp.getSelection());
			_mbbp.clearSelection();
			setButtonsActive(target, false);
		}
		// The box is repainted for every event, including names that match no branch.
		target.add(_mbbp);

	}

	private void setButtonsActive(AjaxRequestTarget target, boolean active)
	{
		// Only the apply button is toggled; the All and None buttons stay as they are.
		_btnApplyModuleOnDocument.setEnabled(active);
		if(target!=null)
		{
			// Without a target the change is only picked up by the next full render.
			target.add(_btnApplyModuleOnDocument);
		}
	}

	/**
	 * Called with the selected modules when the apply button is clicked. The default does nothing,
	 * so subclasses override it to use the selection.
	 */
	protected void onAdd(AjaxRequestTarget target, HashSet<ApiModuleImpl> moduleslist)
	{

	}

}
