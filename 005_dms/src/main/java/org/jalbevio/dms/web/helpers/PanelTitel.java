package org.jalbevio.dms.web.helpers;

import java.io.Serializable;

/**
 * Der Titel eines Panels, gebunden über PropertyModel(..., "Titel").
 */
public class PanelTitel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _titel;

	public String getTitel() {
		return _titel;
	}

	public void setTitel(String titel) {
		_titel = titel;
	}
}
