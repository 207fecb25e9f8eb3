/*
 * Shows a sign-in form whose username and password boxes write into this page's own fields through
 * a compound property model, and submits it by Ajax. The stateless form's onSubmit asks the
 * session to sign in, then either redirects to the home page or keeps the session's error code.
 * The submit link's onAfterSubmit, which Wicket runs after the form's onSubmit, calls
 * checkShowError to fill the two error labels and redraws the form. Empty fields are reported only
 * there, after the sign-in attempt, not by Wicket validation.
 */
package org.jalbevio.dms.auth;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.StatelessForm;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class SignInPage extends WebPage {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled by the compound property model from the components with ids username and password;
	 * null when the box was left empty.
	 */
	private String username;
	private String password;
	
	private TextField<String> txtUsername;
	private PasswordTextField txtPpassword;
	
    private ErrorLabel _username_info;
    private ErrorLabel _password_info;
    
    /**
     * Zero means no error. It is reset at each submit, set from the session after a failed
     * sign-in, and read afterwards by checkShowError.
     */
    private int _errorCode;

	public SignInPage() {
	}

	public SignInPage(final PageParameters parameters) {
		super(parameters);
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		setVersioned(false);
		setOutputMarkupId(true);

		StatelessForm<Void> form = new StatelessForm<Void>("form") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit() {
				// Cleared first so that a code left from an earlier failed attempt is not shown
				// after this one.
				_errorCode = 0;
				
				boolean authResult = DmsWebSession.getSession().signIn(username, password);
				if (authResult) {
					setResponsePage(DmsWebApplication.get().getHomePage());
				} else {
					_errorCode=DmsWebSession.getSession().getErrorCode();
				}
			}
		};

		// The model wraps the page itself, so each child id resolves to the page field of the same
		// name and receives the typed value.
		form.setDefaultModel(new CompoundPropertyModel<>(this));
				
		txtUsername = new TextField<>("username");
		txtUsername.setOutputMarkupId(true);
		// Not required, so an empty box still reaches onSubmit and is reported through the error
		// labels instead of Wicket's feedback.
		txtUsername.setRequired(false);
		txtUsername.add(new AttributeModifier("autofocus", ""));
		form.add(txtUsername);

		_username_info=new ErrorLabel("username_info");
		form.add(_username_info);
		
		txtPpassword = new PasswordTextField("password");
		txtPpassword.setRequired(false);
		txtPpassword.setOutputMarkupId(true);
		form.add(txtPpassword);
		
		_password_info=new ErrorLabel("password_info");
		form.add(_password_info);

		AjaxSubmitLink submit = new AjaxSubmitLink("submit", form) {
			private static final long serialVersionUID = 1L;
			
			@Override
		    protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
		      super.onSubmit(target, form);
		    }
			
			@Override
		    protected void onAfterSubmit(AjaxRequestTarget target, Form<?> form) {
		      // Runs after the form's onSubmit, so _errorCode already holds this attempt's result.
		      // Adding the form redraws the fields and labels, and focus goes back to the username
		      // box.
		      checkShowError(target);
		      target.add(form);
		      target.focusComponent(txtUsername);
		    }
		};

		form.add(submit);

		form.setDefaultButton(submit);
		
		// For an application version 2.1 the label reads v2.1.
		Label lblVersion=new Label("version", new StringBuilder().append("v").append(DmsWebApplication.getApplication().getApplicationVersion()).toString());
		form.add(lblVersion);

		add(form);
	}

	/**
	 * Sets each label's text and visibility from the current field values and error code, adds
	 * both labels to the Ajax response, and returns true if any message is shown.
	 */
	private boolean checkShowError(AjaxRequestTarget target) {
		boolean error = false;

		if (Strings.isEmpty(username)) {
			_username_info.setErrorText(ResourceText.getText("errorValueUsername", this));
			_username_info.setVisible(true);
			error = true;
	    } else {
	    	_username_info.setVisible(false);
	    }
		
		if (Strings.isEmpty(password)) {
			_password_info.setErrorText(ResourceText.getText("errorValuePassword", this));
			_password_info.setVisible(true);
			error = true;
	    } else {
	    	_password_info.setVisible(false);
	    }

		// code 3009 shows no message; code 3011 is reported at the password field
		if(_errorCode!=0 && _errorCode!=3009) {
			if(_errorCode == 3011) {
				// The resource key is the code as decimal text, so 3011 looks up the key "3011".
				_password_info.setErrorText(ResourceText.getText(String.valueOf(_errorCode),	this));
				_password_info.setVisible(true);
			} else {
				// Any other nonzero code goes to the username label, replacing the empty-username
				// text set above on the same label.
				_username_info.setErrorText(ResourceText.getText(String.valueOf(_errorCode),	this));
				_username_info.setVisible(true);
			}
			error = true;
		}

		// Both labels are added whether shown or hidden, so each pass refreshes both.
		target.add(_username_info);
		target.add(_password_info);

		return error;
	}
}
