/*
 * Label whose text is bound by a property model to its own errorText field, so setErrorText
 * changes what the next render shows. The markup id is output so Ajax requests can re-render the
 * label.
 */
package org.jalbevio.dms.web.helpers;

import java.io.Serializable;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.PropertyModel;

public class ErrorLabel extends Label implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean error = false;

	private String errorText = "";

	public ErrorLabel(String id) {
		super(id);

		setDefaultModel(new PropertyModel(this, "errorText"));

		this.setOutputMarkupId(true);

		// With escaping off, the error text is rendered as HTML markup.
		this.setEscapeModelStrings(false);
	}

	public boolean isError() {
		return error;
	}

	public void clear() {
		errorText = null;
		error = false;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

}
