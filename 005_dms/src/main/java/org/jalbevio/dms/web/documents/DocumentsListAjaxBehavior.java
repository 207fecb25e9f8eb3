/*
 * Connects a client-side document list to the server. It emits JavaScript functions that the list
 * markup calls on click, double click, fragment double click and container resize. Each function
 * sends an Ajax GET with an 'event' name and values to this behavior's callback URL. respond
 * parses those values and dispatches to one of four empty hooks, which a subclass overrides.
 */
package org.jalbevio.dms.web.documents;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.request.cycle.RequestCycle;

public class DocumentsListAjaxBehavior extends AbstractDefaultAjaxBehavior {
	private static final long serialVersionUID = 1L;

	/**
	 * DOM id of the element whose offset size dslpResize reports; if no element has this id, no
	 * resize request is sent.
	 */
	private final String containerMarkup;

	public DocumentsListAjaxBehavior(String containermarkup) {
		containerMarkup = containermarkup;
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);
		String callbackURL = this.getCallbackUrl().toString();
		// Global JS variable that every generated function reads at call time; for example, markup
		// id docs1 gives cbdocs1.
		String reference = "cb" + component.getMarkupId();
		response.render(OnDomReadyHeaderItem.forScript(reference + " = '" + callbackURL + "';"));

		StringBuilder sb = new StringBuilder();
		// Registered on load and on each window resize, so the server learns the container size
		// after loading and again after every resize.
		sb.append("window.addEventListener('load', function(event) {dslpResize();}, true);");
		sb.append("window.addEventListener('resize', function(event) {dslpResize();}, true);");
		sb.append("function dslpResize() {");
		sb.append("var box = document.getElementById('" + containerMarkup + "');");
		sb.append("if(box==null) return;");
		sb.append("const height = box.offsetHeight;");
		sb.append("const width = box.offsetWidth;");
		sb.append("Wicket.Ajax.get({ u: cb" + component.getMarkupId() + ", ep: {'event': 'resize', 'width': width, 'height': height }});");
		sb.append("};");

		sb.append("function dslpClick(event, id) {\n");
		// A click whose target id contains 'imag' sends nothing and stops propagating.
		sb.append("if(event.target.id.includes('imag')) {");
		sb.append("event.stopPropagation();");
		sb.append("return;");
		sb.append("}");
		sb.append("Wicket.Ajax.get({ u: cb" + component.getMarkupId() + ", ep: {'event': 'click', 'value': id }});");
		sb.append("};\n");

		sb.append("function dslpDblClick(event, id) {");
		sb.append("Wicket.Ajax.get({ u: cb" + component.getMarkupId() + ", ep: {'event': 'dblclick', 'value': id }});");
		sb.append("};");

		sb.append("function dslpDblClickFragment(event, idDocument, idFragment) {");
		sb.append("Wicket.Ajax.get({ u: cb" + component.getMarkupId() + ", ep: {'event': 'dblclickfragment', 'value': idDocument, 'fragment':idFragment }});");
		sb.append("};");

		response.render(JavaScriptReferenceHeaderItem.forScript(sb.toString(), component.getMarkupId()));
	}

	@Override
	protected void respond(final AjaxRequestTarget target) {
		RequestCycle requestCycle = RequestCycle.get();
		// A missing 'event' gives null and an unknown name matches no branch; in both cases no
		// hook is called.
		String event = requestCycle.getRequest().getRequestParameters().getParameterValue("event").toString(null);
		if (event != null) {
			if (event.equals("click")) {
				// A missing value falls back to -1; a non-numeric one makes Integer.valueOf throw
				// NumberFormatException.
				int documentid = Integer.valueOf(requestCycle.getRequest().getRequestParameters().getParameterValue("value").toString("-1"));
				OnDocumentClick(documentid, target);
			} else if (event.equals("dblclick")) {
				int documentid = Integer.valueOf(requestCycle.getRequest().getRequestParameters().getParameterValue("value").toString("-1"));
				OnDocumentDblClick(documentid, target);
			} else if (event.equals("resize")) {
				// Missing sizes default to 1; note that the hook takes height before width.
				int width = Integer.valueOf(requestCycle.getRequest().getRequestParameters().getParameterValue("width").toString("1"));
				int height = Integer.valueOf(requestCycle.getRequest().getRequestParameters().getParameterValue("height").toString("1"));
				OnResizeView(target, height, width);
			} else if (event.equals("dblclickfragment")) {
				int documentid = Integer.valueOf(requestCycle.getRequest().getRequestParameters().getParameterValue("value").toString("-1"));
				int fragmentid = Integer.valueOf(requestCycle.getRequest().getRequestParameters().getParameterValue("fragment").toString("-1"));
				OnFragmentDblClick(documentid, fragmentid, target);
			}
		}
	}

	/**
	 * Empty hooks; a subclass overrides the ones it needs and can add components to the target for
	 * repaint.
	 */
	protected void OnDocumentClick(int documentid, AjaxRequestTarget target) {
	}

	protected void OnDocumentDblClick(int documentid, AjaxRequestTarget target) {
	}

	protected void OnFragmentDblClick(int documentid, int fragmentid, AjaxRequestTarget target) {
	}

	protected void OnResizeView(AjaxRequestTarget target, int height, int width) {
	}
}
