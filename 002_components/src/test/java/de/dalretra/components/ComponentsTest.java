/*
 * Renders ComponentsTestPage with WicketTester and checks the Toolbar and TimeLine from the
 * outside: the rendered markup, the packaged script, stylesheet and font resources, and that a
 * button click and a timeline select callback reach the page's overridden handlers. A fresh tester
 * and page are made before each test, and the tester is destroyed after it.
 */
package de.dalretra.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.request.Url;
import org.apache.wicket.request.resource.PackageResourceReference;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.vistimeline.TimeLine;

public class ComponentsTest {
	private WicketTester tester;
	private ComponentsTestPage page;

	@Before
	public void setUp() {
		tester = new WicketTester();
		page = tester.startPage(new ComponentsTestPage());
		tester.assertRenderedPage(ComponentsTestPage.class);
	}

	@After
	public void tearDown() {
		tester.destroy();
	}

	@Test
	public void rendersToolbarAndTimeLineWithTheirResources() throws Exception {
		String html = tester.getLastResponseAsString();
		assertTrue(html, html.contains("&#xf88d;")); // EDIT glyph of the toolbar button
		assertTrue(html, html.contains("vistimeline.TimeLine/js/vis-timeline-graph2d.min.js"));
		assertTrue(html, html.contains("vistimeline.TimeLine/css/vis-timeline-graph2d.min.css"));
		assertTrue(html, html.contains("toolbar.Toolbar/css/fonts.css"));
		// These JSON fragments mirror the options the page sets: top orientation, remove editing,
		// and the order function written as raw script rather than a quoted string.
		assertTrue(html, html.contains("\"orientation\":\"top\""));
		assertTrue(html, html.contains("\"editable\":{\"remove\":true}"));
		assertTrue(html, html.contains("\"order\":function (a, b) { return b.id - a.id; }"));
		assertFalse(html, html.contains("\"cluster\"")); // the default cluster has no keys
		assertTrue(html, html.contains("new vis.Timeline(" + page.timeLine.getComponentId() + ")"));
		assertTrue(html, html.contains("id=\"" + page.timeLine.getComponentId() + "\""));

		// Serves the script through Wicket's resource handling to prove it is packaged next to
		// TimeLine.
		tester.startResource(new PackageResourceReference(TimeLine.class, "js/vis-timeline-graph2d.min.js").getResource());
		assertEquals(200, tester.getLastResponse().getStatus());
		assertTrue(tester.getLastResponseAsString().contains("Timeline"));
		// the font file that fonts.css names for the .material-icons glyphs
		String css = new String(Toolbar.class.getResourceAsStream("css/fonts.css").readAllBytes(), StandardCharsets.UTF_8);
		// Takes the first woff2 path from a url(...) in the stylesheet. The path is relative to
		// css/, hence the prefix in the lookup below.
		Matcher font = Pattern.compile("url\\((fonts/[^)]+\\.woff2)\\)").matcher(css);
		assertTrue(css, font.find());
		assertNotNull(font.group(1), Toolbar.class.getResource("css/" + font.group(1)));
	}

	@Test
	public void toolbarButtonClickReachesOnButtonClick() {
		// The true argument makes the tester fire the link as an Ajax request.
		tester.clickLink(page.toolbar.getButtons().get(0).getPageRelativePath(), true);
		assertEquals(Arrays.asList("Edit"), page.buttonEvents);
	}

	@Test
	public void timeLineSelectReachesOnTimeLineEvent() {
		AbstractDefaultAjaxBehavior behavior = page.timeLine.get("timeline").getBehaviors(AbstractDefaultAjaxBehavior.class).get(0);
		// The callback URL gets the event name and a JSON payload as query parameters. The page
		// then records "select:" followed by the item ids in List.toString form.
		Url url = Url.parse(behavior.getCallbackUrl().toString());
		url.addQueryParameter("event", "select");
		url.addQueryParameter("data", "{\"items\":[5,7]}");
		tester.executeAjaxUrl(url);
		assertEquals(Arrays.asList("select:[5, 7]"), page.timeLineEvents);
	}
}
