package org.jalbevio.dms.web.htmlhelpers;

import org.apache.wicket.MarkupContainer;
import org.apache.wicket.markup.IMarkupCacheKeyProvider;
import org.apache.wicket.markup.IMarkupResourceStreamProvider;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.StringResourceStream;

/**
 * A panel whose markup is the string getHtml() returns, built per instance and never cached. The
 * subclass adds a child for every wicket:id in that string.
 */
public abstract class HtmlFragment extends Panel implements IMarkupResourceStreamProvider, IMarkupCacheKeyProvider {
	private static final long serialVersionUID = 1L;

	public HtmlFragment(String id) {
		super(id);
	}

	protected abstract String getHtml();

	@Override
	public IResourceStream getMarkupResourceStream(MarkupContainer container, Class<?> containerClass) {
		return new StringResourceStream("<wicket:panel>" + getHtml() + "</wicket:panel>");
	}

	@Override
	public String getCacheKey(MarkupContainer container, Class<?> containerClass) {
		return null;
	}
}
