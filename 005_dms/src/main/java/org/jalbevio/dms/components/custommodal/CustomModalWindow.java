package org.jalbevio.dms.components.custommodal;

import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;

/**
 * The application's modal window; uses the markup of ModalWindow.
 */
public class CustomModalWindow extends ModalWindow {
	private static final long serialVersionUID = 1L;

	public CustomModalWindow(String id) {
		super(id);
	}
}
