/*
 * Shows one fragment as an Ajax link labelled with the fragment's value. Clicking the link passes
 * the fragment to the overridable OnFragmentViewClicked hook.
 */
package org.jalbevio.dms.web.documents.page.view;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.entity.Fragments.Fragment;

public class FragmentPanel extends Panel {

	private static final long serialVersionUID = 1L;

	public FragmentPanel(String id, final Fragment fragment) {
		super(id);
		AjaxLink<String> alFragmentlink = new AjaxLink<String>("fragmentlink") {
			private static final long serialVersionUID = 1L;

			public void onClick(AjaxRequestTarget target) {
				FragmentPanel.this.OnFragmentViewClicked(target,fragment);
				
			};
		
		};
		alFragmentlink.setOutputMarkupId(true);
		Label fragmentlinklabel = new Label("fragmentlinklabel",fragment.getFragmentvalue());
		alFragmentlink.add(fragmentlinklabel);
		add(alFragmentlink);
		
		
	}

	/**
	 * Does nothing by default; subclasses override it to act on the clicked fragment.
	 */
	protected void OnFragmentViewClicked(AjaxRequestTarget target, Fragment fragment) {
		
		
	}

}
