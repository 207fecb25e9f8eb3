/*
 * Base Wicket page that assembles the shared layout: a toolbar, a header panel, a menu panel
 * marked with the active application page, and a placeholder label in the content slot that
 * subclasses swap for their own content. Before rendering, it checks that the session is signed in
 * and otherwise calls the application's restartResponseAtSignInPage.
 */
package org.jalbevio.dms.web.template;

import de.dalretra.components.toolbar.Toolbar;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.web.header.HeaderPanel;
import org.jalbevio.dms.web.menu.MenuPanel;

/**
 * General page example.
 * 
 */
public class DmsTemplate extends WebPage
{
	private static final long serialVersionUID = 1L;
	/**
	 * Wicket id of the content slot; subclasses call replace with a component carrying this same
	 * id to swap out the placeholder label.
	 */
	public static final String CONTENT_ID = "contentComponent";
	
	private Component headerPanel,menuPanel;

	public DmsTemplate()
	{
		add(new Toolbar("toolbar"));
		add(headerPanel = new HeaderPanel("headerPanel"));
		// The no-argument constructor always marks HOME as the active menu entry.
		add(menuPanel = new MenuPanel("menuPanel",DmsWebApplicationPages.ApplicationPage.HOME));
		add(new Label(CONTENT_ID, "Put your content here"));
	}
	
	public DmsTemplate(DmsWebApplicationPages.ApplicationPage acctPage){
		add(new Toolbar("toolbar"));
		add(headerPanel = new HeaderPanel("headerPanel"));
		add(menuPanel = new MenuPanel("menuPanel",acctPage));
		add(new Label(CONTENT_ID, "Put your content here"));
	}

	public Component getHeaderPanel(){
		return headerPanel;
	}
	
	public Component getMenuPanel(){
		return menuPanel;
	}

	@Override
	protected void onConfigure(){
		super.onConfigure();
		if (!DmsWebSession.get().isSignedIn()){
			DmsWebApplication.getApplication().restartResponseAtSignInPage();	
		}
	}
	
}
