package org.jalbevio.dms;

import static org.junit.Assert.assertNotNull;

import de.dalretra.components.toolbar.Toolbar;

import java.util.function.Predicate;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.tester.WicketTester;
import org.apache.wicket.util.visit.IVisit;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.web.documents.DocumentsListAjaxBehavior;

/**
 * Finds the parts of the last rendered page the web tests click (rows of the data tables, toolbars,
 * tag boxes) by their type and content rather than by repeater indexes, and does the clicks a
 * browser does through the page's own scripts.
 */
final class PageParts {
	private PageParts() {
	}

	/** The first component of type below root (the last rendered page when null) that matches. */
	static <C extends Component> C find(WicketTester tester, MarkupContainer root, Class<C> type, Predicate<C> match) {
		MarkupContainer start = root != null ? root : tester.getLastRenderedPage();
		C found = start.visitChildren(type, (C c, IVisit<C> visit) -> {
			if (match.test(c))
				visit.stop(c);
		});
		assertNotNull("no " + type.getSimpleName() + " found", found);
		return found;
	}

	/** Path of the first Toolbar below root that has a button for event. */
	static String toolbar(WicketTester tester, MarkupContainer root, String event) {
		return find(tester, root, Toolbar.class, t -> t.getButtons().stream().anyMatch(b -> event.equals(b.getEventName())))
				.getPageRelativePath();
	}

	/** The table row (data table Item) whose row object matches. */
	static Item<?> row(WicketTester tester, Predicate<Object> rowObject) {
		return find(tester, null, Item.class, i -> i.getDefaultModelObject() != null && rowObject.test(i.getDefaultModelObject())
				&& i.getParent() != null && "rows".equals(i.getParent().getId()));
	}

	/** Ticks the check box of a row (its Ajax onclick sends the new state). */
	static void tick(WicketTester tester, Item<?> row) {
		CheckBox box = find(tester, row, CheckBox.class, c -> true);
		tester.getRequest().setParameter(box.getInputName(), "true");
		tester.executeAjaxEvent(box, "click");
	}

	/** The OK link of the confirm dialog of the list panel at panelPath. */
	static void confirm(WicketTester tester, String panelPath) {
		CustomModalWindow modal = (CustomModalWindow) tester.getComponentFromLastRenderedPage(panelPath + ":modalDefault");
		tester.executeAjaxEvent(modal.get("content:ok"), "click");
	}

	/** A click on a document of a documents list (dslpClick in the page's script). */
	static void clickDocument(WicketTester tester, int documentId) {
		DocumentsListAjaxBehavior behavior = find(tester, null, Component.class,
				c -> !c.getBehaviors(DocumentsListAjaxBehavior.class).isEmpty()).getBehaviors(DocumentsListAjaxBehavior.class).get(0);
		tester.getRequest().setParameter("event", "click");
		tester.getRequest().setParameter("value", String.valueOf(documentId));
		tester.executeBehavior(behavior);
	}

	/** The Ajax callback of a component (e.g. the ColorPicker's change) with the given parameters. */
	static void callback(WicketTester tester, Component component, String... nameValues) {
		for (int i = 0; i < nameValues.length; i += 2)
			tester.getRequest().setParameter(nameValues[i], nameValues[i + 1]);
		tester.executeBehavior(component.getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
	}
}
