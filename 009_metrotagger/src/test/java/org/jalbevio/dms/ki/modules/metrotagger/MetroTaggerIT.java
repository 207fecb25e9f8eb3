/*
 * Integration test for the Metro document tagger. It uploads and loads the module, then adds the
 * METRO tag by hand, since applying the module only assigns tags that already exist. Applying it
 * to a receipt PDF must set the document title and date from the receipt and link the tag to the
 * document.
 */
package org.jalbevio.dms.ki.modules.metrotagger;

import static org.jalbevio.dms.DmsTestEnvironment.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jalbevio.dms.DmsTestEnvironment;
import org.jalbevio.dms.api.IDocumentEntity;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.junit.Test;

/** The built jar uploaded, loaded and applied to a document through the app's module classes. */
public class MetroTaggerIT {
	private static final String CLASS = "org.jalbevio.dms.ki.modules.metrotagger.MetroTagger";

	@Test
	public void uploadLoadAndApply() throws Exception {
		DmsTestEnvironment env = DmsTestEnvironment.get();
		env.uploadModule(new File(System.getProperty("module.jar")));
		ApiModuleImpl module = env.storedModule(CLASS);
		assertEquals("DocumentEntity", module.getType());
		// The stored tags string holds the name and two colours separated by '|'; the tag built
		// below repeats these parts, with the colours written without '#'.
		assertEquals("METRO|#f8ed07|#394d99", module.getTags());

		IDocumentEntity tagger = env.loadModule(module).getDocumentEntityFromModule();
		assertNotSame(getClass().getClassLoader(), tagger.getClass().getClassLoader());

		// the module list creates the module's tags (ModuleTagHelper); ModuleProcessing assigns existing ones
		Tag tag = new Tag();
		tag.setTagValue("METRO");
		tag.setTagName("METRO");
		tag.setTagGroup("NA");
		tag.setTagFgColor("f8ed07");
		tag.setTagBgColor("394d99");
		EntityUUID.createTagUUID(tag);
		tag.setGeaendertAm(new Date());
		tag.setGeaendertVon("admin");
		tag.setErstelltAm(tag.getGeaendertAm());
		tag.setErstelltVon("admin");
		// The new tag's id is kept so the relation check at the end can compare against it.
		int tagId = env.dmp.getTagsDB().addEntity(tag);

		env.writePdf("metro.pdf", "Datum Uhrzeit Markt Kasse Beleg Bediener\n14.06.2024/09:15/017/03/0456/2207\n" + page("metro"));
		Document imported = env.importFile("metro.pdf");
		env.applyModules(imported, module.getId());

		Document row = env.load(imported.getId());
		// The date 14.06.2024 is the first slash-separated field under the Datum heading. It must
		// appear in the title after METRO_RECHNUNG_ and also be stored as the document date.
		assertEquals("METRO_RECHNUNG_14.06.2024", row.getTitle());
		assertEquals("14.06.2024", new SimpleDateFormat("dd.MM.yyyy").format(row.getDocumentDatum()));
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
		rfc.setIdrelation2(row.getId());
		// The first TAG_TO_DOCUMENT relation whose second id is this document must have the
		// created tag as its first id.
		assertEquals(tagId, env.dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc).get(0).getIdrelation1());
	}
}
