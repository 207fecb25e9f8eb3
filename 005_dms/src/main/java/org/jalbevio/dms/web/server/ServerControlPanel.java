/*
 * Shows a toolbar of start, stop and sync buttons, plus a test button, for one server process or
 * API module. Button captions come from different resource keys depending on whether the process
 * is an ApiModuleImpl. Which buttons are visible is decided once, while the panel is built, from
 * isServerActive(). A click is routed by its event name to a protected hook method that receives
 * the same process object. The hooks do nothing in this class; a subclass overrides them to act on
 * the click.
 */
package org.jalbevio.dms.web.server;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.web.helpers.ResourceText;

public class ServerControlPanel extends Panel {
    private static final long serialVersionUID = 1L;

    private Toolbar _toolBar;
    /**
     * The process this panel controls, handed unchanged to every hook method.
     */
    private IVariablesImpl importProcess;
    
    private ToolbarButton _btStart;
    private ToolbarButton _btStop;
    private ToolbarButton _btSync;
    private ToolbarButton _btTest;
    
    /**
     * Decides which caption keys the buttons use and whether the test button is created at all.
     */
    private boolean isModule = false;
    
    public ServerControlPanel(String id, IVariablesImpl importProcess) {
        super(id);
        this.importProcess = importProcess;
        // Must be set before addToolBar runs, because the captions and the test button depend on
        // it.
        if (importProcess instanceof ApiModuleImpl) {
            isModule=true;
        }
        addToolBar();
    }    
    
    private void addToolBar(){
        _toolBar = new Toolbar("toolbar") {
            private static final long serialVersionUID = 1L;

            // The event names here match the setEventName values given to the buttons below; any
            // other event is ignored.
            protected void OnButtonClick(String event, AjaxRequestTarget target) {
                if (event.equals("start")) { 
                    OnServerStart(target, importProcess);
                } else if (event.equals("stop")) {
                    OnServerStop(target, importProcess);
                } else if (event.equals("sync")) {
                    OnServerSync(target, importProcess);
                } else if (event.equals("test")) {
                    OnModuleTest(target, importProcess);
                }
            }
        };
        
        // Each button is tied to STATE_VIEW, the state the toolbar is put into further down, so it
        // can appear in that state.
        _btStart = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
        _btStart.setCssClass("servercontrolpanel green");
        if (isModule){
            _btStart.setAlternate(ResourceText.getText("tbAltModuleStart", this));
        }else{
            _btStart.setAlternate(ResourceText.getText("tbAltProcessStart", this));
        }
        _btStart.setUtf8Code("xf0d1");
        _btStart.setEventName("start");
        _toolBar.add(_btStart);
        
        _btStop = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
        _btStop.setCssClass("servercontrolpanel red");
        if (isModule){
            _btStop.setAlternate(ResourceText.getText("tbAltModuleStop", this));
        }else{
            _btStop.setAlternate(ResourceText.getText("tbAltProcessStop", this));
        }
        _btStop.setUtf8Code("xef71");
        _btStop.setEventName("stop");
        _toolBar.add(_btStop);
        
        _btSync = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
        _btSync.setCssClass("servercontrolpanel blue");
        if (isModule){
            _btSync.setAlternate(ResourceText.getText("tbAltModuleSync", this));
        }else{
            _btSync.setAlternate(ResourceText.getText("tbAltProcessSync", this));
        }
        _btSync.setUtf8Code("xe627");
        _btSync.setEventName("sync");
        _toolBar.add(_btSync);

        // The test button exists only for modules; otherwise _btTest stays null, which is why
        // every later use is guarded by isModule.
        if (isModule){
            _btTest = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
            _btTest.setCssClass("servercontrolpanel");
            _btTest.setUtf8Code("xf8a3");
            _btTest.setAlternate(ResourceText.getText("tbAltModuleTest", this));
            _btTest.setEventName("test");
            _toolBar.add(_btTest);
        }
        
        _toolBar.setOutputMarkupId(true);
        _toolBar.setViewState(ToolbarState.STATE_VIEW);
        
        // An active server shows stop, sync and, for modules, test; an inactive one shows only
        // start. Nothing in this class changes this visibility after a click.
        if (importProcess.isServerActive()){
            _btStart.setVisible(false);
            _btStop.setVisible(true);
            _btSync.setVisible(true);
            if (isModule){
                _btTest.setVisible(true);
            }
        }else{
            _btStart.setVisible(true);
            _btStop.setVisible(false);
            _btSync.setVisible(false);
            if (isModule){
                _btTest.setVisible(false);
            }
        }
        
        add(_toolBar);
    }

    /**
     * Empty hook for the start button; override it in a subclass to start the process.
     */
    protected void OnServerStart(AjaxRequestTarget target, IVariablesImpl importProcess) {
    }

    protected void OnServerStop(AjaxRequestTarget target, IVariablesImpl importProcess) {
    }

    protected void OnServerSync(AjaxRequestTarget target, IVariablesImpl importProcess) {
    }

    protected void OnModuleTest(AjaxRequestTarget target, IVariablesImpl importProcess) {
    }


}
