/*
 * Integration test for the Metro position tagger. It uploads the built jar named by the module.jar
 * property and checks the stored type and version. It then loads the module through its own class
 * loader and applies it to a PDF holding one receipt position line, expecting that line back as
 * the only fragment.
 */
package org.jalbevio.dms.ki.modules.metropostagger;

import static org.jalbevio.dms.DmsTestEnvironment.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.util.List;

import org.jalbevio.dms.DmsTestEnvironment;
import org.jalbevio.dms.api.IDocumentFragments;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.junit.Test;

/** The built jar uploaded, loaded and applied to a document through the app's module classes. */
public class MetroPosTaggerIT {
	private static final String CLASS = "org.jalbevio.dms.ki.modules.metropostagger.MetroPosTagger";

	@Test
	public void uploadLoadAndApply() throws Exception {
		DmsTestEnvironment env = DmsTestEnvironment.get();
		env.uploadModule(new File(System.getProperty("module.jar")));
		ApiModuleImpl module = env.storedModule(CLASS);
		assertEquals("DocumentFragments", module.getType());
		assertEquals("0.5", module.getVersion());

		IDocumentFragments tagger = env.loadModule(module).getDocumentFragmentsFromModule();
		// The module class must come from a class loader other than the test's.
		assertNotSame(getClass().getClassLoader(), tagger.getClass().getClassLoader());

		env.writePdf("metro_pos.pdf", "2345.6 4012345678901 Apfelsaft naturtrüb 1L KI 1,25 6 7,50 3 22,50 A\n" + page("pos"));
		Document document = env.importFile("metro_pos.pdf");
		env.applyModules(document, module.getId());

		List<Fragment> fragments = env.fragments(document.getId());
		assertEquals(1, fragments.size());
		// Trimming means only the line's content is compared, so whitespace the tagger keeps
		// around it does not fail the test.
		assertEquals("2345.6 4012345678901 Apfelsaft naturtrüb 1L KI 1,25 6 7,50 3 22,50 A", fragments.get(0).getFragmentvalue().trim());
	}
}
