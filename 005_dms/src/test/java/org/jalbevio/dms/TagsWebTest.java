/*
 * Works the Tags page in the order a user would. A tag gets a background colour through the colour
 * picker's Ajax callback, an empty or already used name is refused, and the colours are edited,
 * with a Cancel that drops the change and a lock shown on LocksPage while editing. The tag is then
 * put on an uploaded document through the documents page's tagging panel, and deleting it also
 * removes that relation. The tests run in NAME_ASCENDING order on one app, and each relies on the
 * tag row and relations the earlier ones left in dms_tags and dms_relations.
 */
package org.jalbevio.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.wicket.Page;
import org.apache.wicket.core.util.lang.WicketObjects;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DataTable;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.jalbevio.dms.DmsWebApplicationPages.ApplicationPage;
import org.jalbevio.dms.components.tagbox.TagBoxPanel;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Tags.TagType;
import org.jalbevio.dms.web.components.tags.TaggingPanel;
import org.jalbevio.dms.web.documents.page.small.DocumentSmallPanel;
import org.jalbevio.dms.web.locks.LocksPage;
import org.jalbevio.dms.web.tags.TagPanel;
import org.jalbevio.dms.web.tags.TagsListPanel;
import org.jalbevio.dms.web.tags.TagsPage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Tags page as a user works it: a tag created with its colours, refused without a name, edited
 * (its colours, under the tag's lock), put on a document from the documents page and deleted.
 * The tests run in name order on one app and build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TagsWebTest {
	private static final String PANEL = "contentComponent";
	private static final String FORM = PANEL + ":form";
	private static WebTestEnvironment env;
	private static WicketTester tester;

	@BeforeClass
	public static void setUp() throws Exception {
		env = WebTestEnvironment.configured("dms_test_tags");
		tester = env.tester;
	}

	/**
	 * Counts the rows of the tag Rechnung that also meet condition, which is pasted into the WHERE
	 * clause as is, and returns the count as a string for comparison with "1".
	 */
	private static String tagRow(String condition) throws Exception {
		return String.valueOf(env.count("SELECT count(*) FROM dms_tags WHERE tagname = 'Rechnung' AND " + condition));
	}

	@Test
	public void a1_newTagWithItsColoursIsStored() throws Exception {
		env.openPage(ApplicationPage.TAGS);
		env.clickToolbar(PANEL + ":toolbar", "Add");
		tester.assertComponent(PANEL, TagPanel.class);
		tester.assertContains("Neuer Tag");
		// the colour wheel's change event, as the picker sends it
		PageParts.callback(tester, tester.getComponentFromLastRenderedPage(FORM + ":colorpickerbg"), "event", "change", "value", "a93133");
		FormTester form = tester.newFormTester(FORM, false);
		form.setValue("tagname", "Rechnung");
		form.setValue("beschreibung", "Eingangsrechnungen");
		env.clickToolbar(FORM + ":toolbar", "Ok");

		tester.assertRenderedPage(TagsPage.class);
		tester.assertComponent(PANEL, TagsListPanel.class);
		tester.assertContains("Eingangsrechnungen");
		// Only the background was picked, yet the stored foreground is expected to be ffffff.
		assertEquals("1", tagRow("tagvalue = 'Rechnung' AND beschreibung = 'Eingangsrechnungen' AND tagbgcolor = 'a93133' AND tagfgcolor = 'ffffff'"));
	}

	@Test
	public void a2_tagWithoutNameOrWithATakenNameIsRefused() throws Exception {
		env.openPage(ApplicationPage.TAGS);
		env.clickToolbar(PANEL + ":toolbar", "Add");
		// First an empty name, then the name created in a1: each Save shows its own message, and
		// the table still holds just the one tag, so neither Save wrote a row.
		tester.newFormTester(FORM, false).setValue("tagname", "");
		env.clickToolbar(FORM + ":toolbar", "Save");
		tester.assertContains("Bitte den Tag angeben.");
		tester.newFormTester(FORM, false).setValue("tagname", "Rechnung");
		env.clickToolbar(FORM + ":toolbar", "Save");
		tester.assertContains("Dieser Tag existiert bereits.");
		assertEquals(1, env.count("SELECT count(*) FROM dms_tags"));
	}

	@Test
	public void a3_editedColoursAreStoredUnderTheTagsLock() throws Exception {
		env.openPage(ApplicationPage.TAGS);
		// The first Link in the Rechnung row opens that tag's TagPanel.
		tester.clickLink(PageParts.find(tester, PageParts.row(tester, o -> o instanceof Tag && "Rechnung".equals(((Tag) o).getTagName())),
				Link.class, l -> true));
		tester.assertComponent(PANEL, TagPanel.class);
		assertEquals("a93133", tester.getTagByWicketId("colorpickerbg").getAttribute("value"));
		env.clickToolbar(FORM + ":toolbar", "Edit");
		PageParts.callback(tester, tester.getComponentFromLastRenderedPage(FORM + ":colorpickerbg"), "event", "change", "value", "000000");
		// Cancel drops the picked 000000, so the rendered value goes back to the stored a93133.
		env.clickToolbar(FORM + ":toolbar", "Cancel");
		assertEquals("a93133", tester.getTagByWicketId("colorpickerbg").getAttribute("value"));
		env.clickToolbar(FORM + ":toolbar", "Edit");
		// The edit page is kept because locksShown renders LocksPage; while the tag is in Edit,
		// exactly one lock row is shown.
		Page tagPage = tester.getLastRenderedPage();
		assertEquals(1, locksShown());

		// Restarting the kept page resumes the same edit, so the foreground change and Ok act on
		// the locked tag; after Ok the lock is gone and LocksPage shows zero rows.
		tester.startPage(tagPage);
		PageParts.callback(tester, tester.getComponentFromLastRenderedPage(FORM + ":colorpickerfg"), "event", "change", "value", "0d0d0d");
		env.clickToolbar(FORM + ":toolbar", "Ok");
		tester.assertComponent(PANEL, TagsListPanel.class);
		assertEquals("1", tagRow("tagbgcolor = 'a93133' AND tagfgcolor = '0d0d0d'"));
		assertEquals(0, locksShown());

		// a copy's type bits are its own
		Tag tag = new Tag();
		// Setting the USER bit on a clone must leave the original's bit unset.
		tag.clone().setObjectStatusType(TagType.USER, true);
		assertFalse(tag.getObjectStatusType(TagType.USER));
		// and a tag read back from the page store compares with its original
		assertFalse(((Tag) WicketObjects.cloneObject(tag)).isDifferent(tag));
	}

	/** Rows of the LocksPage (no menu entry; reached by its page class). */
	private static long locksShown() {
		tester.startPage(LocksPage.class);
		// LocksPage has a single data table, so the first DataTable found gives the number of
		// locks.
		return PageParts.find(tester, null, DataTable.class, t -> true).getRowCount();
	}

	@Test
	public void a4_tagPutOnADocumentShowsOnIt() throws Exception {
		env.uploadPdf(env.writePdf("rechnung.pdf", "Rechnung Nr 4711"));
		int documentId = (int) env.count("SELECT max(id) FROM dms_documents");
		env.openPage(ApplicationPage.DOCUMENTS);
		// The tagging panel may start hidden, and the TAGS toolbar button shows it; the document
		// is then selected through the list's Ajax behavior with event=click and the document's
		// id.
		if (!PageParts.find(tester, null, TaggingPanel.class, t -> true).isVisible())
			env.clickToolbar(PageParts.toolbar(tester, null, "TAGS"), "TAGS");
		PageParts.clickDocument(tester, documentId);
		TaggingPanel tagging = PageParts.find(tester, null, TaggingPanel.class, t -> true);
		// Clicking the TagBoxPanel of Rechnung selects it, and AddTags, taken from the tagging
		// panel's own toolbar, writes the relation.
		tester.executeAjaxEvent(PageParts.find(tester, tagging, TagBoxPanel.class, b -> "Rechnung".equals(b.getTag().getTagValue())), "click");
		env.clickToolbar(PageParts.toolbar(tester, tagging, "AddTags"), "AddTags");

		// A tag-to-document relation stores the tag's id in idrelation1 and the document's id in
		// idrelation2.
		assertEquals(1, env.count("SELECT count(*) FROM dms_relations WHERE relationtype = " + RelationType.TAG_TO_DOCUMENT.getCode()
				+ " AND idrelation2 = " + documentId + " AND idrelation1 = (SELECT id FROM dms_tags WHERE tagname = 'Rechnung')"));
		env.openPage(ApplicationPage.DOCUMENTS);
		// find fails through its assertNotNull unless a tagvalue label inside a DocumentSmallPanel
		// shows Rechnung.
		PageParts.find(tester, null, Label.class, l -> "tagvalue".equals(l.getId()) && "Rechnung".equals(l.getDefaultModelObjectAsString())
				&& l.findParent(DocumentSmallPanel.class) != null);
	}

	@Test
	public void a5_deletedTagLeavesNoTraceOnDocuments() throws Exception {
		env.openPage(ApplicationPage.TAGS);
		PageParts.tick(tester, PageParts.row(tester, o -> o instanceof Tag && "Rechnung".equals(((Tag) o).getTagName())));
		env.clickToolbar(PANEL + ":toolbar", "Delete");
		// Delete only opens the confirm dialog; its OK link does the deletion.
		PageParts.confirm(tester, PANEL);
		// Only the start of the success message is matched.
		tester.assertContains("Die Tags wurden gel");
		assertEquals(0, env.count("SELECT count(*) FROM dms_tags"));
		// Deleting the tag also removed the relation made in a4, so no tag-to-document relation is
		// left.
		assertEquals(0, env.count("SELECT count(*) FROM dms_relations WHERE relationtype = " + RelationType.TAG_TO_DOCUMENT.getCode()));
	}
}
