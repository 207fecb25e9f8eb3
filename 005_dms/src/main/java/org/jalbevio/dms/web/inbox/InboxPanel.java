/*
 * Shows a panel that holds a single label with the fixed text "Inbox".
 */
package org.jalbevio.dms.web.inbox;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;

/**
 * Inbox Panel
 *
 */
public class InboxPanel extends Panel	{
	private static final long serialVersionUID = 1L;

	
	public InboxPanel(String id) {
		super(id);
		add(new Label("lbl","Inbox"));
	}
}
