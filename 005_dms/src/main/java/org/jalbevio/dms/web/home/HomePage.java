/*
 * Home page built on the shared template, with HomePanel replacing the template's contentComponent
 * placeholder.
 */
package org.jalbevio.dms.web.home;

import org.jalbevio.dms.web.template.DmsTemplate;

public class HomePage extends DmsTemplate {

	private static final long serialVersionUID = 1L;

	public HomePage() {
		super();

		HomePanel homePanel = new HomePanel("contentComponent");
		replace(homePanel);
	}
}
