/*
 * Integration tests for the IBAN tagger module. One test uploads the built jar, checks the stored
 * module record, loads it through its own class loader and applies it to an imported PDF,
 * expecting exactly one IBAN fragment. The other test packs a class without module annotations
 * into a jar and expects the upload to be refused.
 */
package org.jalbevio.dms.ki.modules.ibantagger;

import static org.jalbevio.dms.DmsTestEnvironment.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsTestEnvironment;
import org.jalbevio.dms.api.IDocumentEntity;
import org.jalbevio.dms.api.IDocumentFragments;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.junit.Test;

/** The built jar uploaded, loaded and applied to a document through the app's module classes. */
public class IbanTaggerIT {
	/**
	 * Fully qualified module class name, used as the key when reading the stored module record.
	 */
	private static final String CLASS = "org.jalbevio.dms.ki.modules.ibantagger.IbanTagger";

	@Test
	public void uploadLoadAndApply() throws Exception {
		DmsTestEnvironment env = DmsTestEnvironment.get();
		// The jar path comes from the module.jar system property, so the build must set it.
		env.uploadModule(new File(System.getProperty("module.jar")));
		ApiModuleImpl module = env.storedModule(CLASS);
		assertEquals("DocumentFragments", module.getType());
		assertEquals("007_ibantagger-1.0.0.jar", module.getJar());
		assertEquals("jdoe", module.getAuthor());
		assertEquals("0.1", module.getVersion());

		IDocumentFragments tagger = env.loadModule(module).getDocumentFragmentsFromModule();
		// A class loader different from the test's shows the module class came from the uploaded
		// jar.
		assertNotSame(getClass().getClassLoader(), tagger.getClass().getClassLoader());
		// Loading the module must also place its iban library jar under lib in the module folder.
		assertTrue(new File(env.moduleFolder, "lib/iban-1.14.0.jar").isFile());

		env.writePdf("iban.pdf", "Bitte überweisen Sie den Betrag auf unser Konto\n"
				+ "IBAN: DE23 7209 6654 2870 7229 71 BIC: MUSTDEFFXXX\n" + page("iban"));
		Document document = env.importFile("iban.pdf");
		env.applyModules(document, module.getId());

		List<Fragment> fragments = env.fragments(document.getId());
		// Exactly one fragment is expected, the IBAN with its spaces kept, on page 1; the BIC on
		// the same line yields nothing.
		assertEquals(1, fragments.size());
		assertEquals("DE23 7209 6654 2870 7229 71", fragments.get(0).getFragmentvalue());
		assertEquals(1, fragments.get(0).getPage());
	}

	/** Implements the interface but carries none of the module annotations. */
	public abstract static class Unannotated implements IDocumentEntity {
	}

	@Test
	public void classWithoutAnnotationsIsRefused() throws Exception {
		DmsTestEnvironment env = DmsTestEnvironment.get();
		// The binary name with slashes, for example .../ibantagger/IbanTaggerIT$Unannotated.class,
		// serves both as the classpath resource and as the jar entry.
		String entry = Unannotated.class.getName().replace('.', '/') + ".class";
		File jar = new File(env.root, "unannotated.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = getClass().getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		try {
			env.uploadModule(jar);
			// This line is reached only if the upload does not throw.
			fail();
		} catch (DmsException e) {
			// Refusal must surface as a DmsException with code 453.
			assertEquals(453, e.getCode());
		}
		// The refused class must leave no stored module type.
		assertNull(env.storedModule(Unannotated.class.getName()).getType());
	}
}
