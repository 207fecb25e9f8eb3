/*
 * Finds IBAN candidates in plain text with an OpenNLP name-finder model and records each one as a
 * Fragment with a check-digit validity flag. init loads the model from the classpath and must run
 * before doText. Each doText call clears the previous results, splits the text on whitespace,
 * joins the tokens of each found span and validates the joined text. hasFragments and getFragments
 * then expose the list built by the last doText call.
 */
package org.jalbevio.dms.ki.modules.ibantagger;

import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import nl.garvelink.iban.IBAN;
import nl.garvelink.iban.Modulo97;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.tokenize.WhitespaceTokenizer;
import opennlp.tools.util.Span;

import org.jalbevio.dms.api.Description;
import org.jalbevio.dms.api.IDocumentFragments;
import org.jalbevio.dms.api.IFragmentData;
import org.jalbevio.dms.api.ProcessAuthor;
import org.jalbevio.dms.api.ProcessName;
import org.jalbevio.dms.entity.Fragments.Fragment;

@ProcessName(value = "IBAN Tagger")
@ProcessAuthor(author = "jdoe", url = "www.vendor.example", major = 0, minor = 1)
@Description(value = "Sucht innerhalb des übergebenen Texts nach einer IBAN und überprüft diese mittles einer weiteren LIB auf deren Gültigkeit")
public class IbanTagger implements IDocumentFragments, Serializable 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so after deserialization both fields are null until init runs again.
	 */
	transient private TokenNameFinderModel _model;
	transient private NameFinderME _nameDetector;
	private List<Fragment> lstFragments = new LinkedList<Fragment>();



	public void init() throws Exception {
		String packageName = this.getClass().getPackageName();
		packageName = packageName.replaceAll("\\.", "/");
		// The model is read from the class's own package folder, e.g.
		// org/jalbevio/dms/ki/modules/ibantagger/IBAN_NAIVEBAYES.bin, and the stream closes once
		// the finder is built.
		try (InputStream input = this.getClass().getClassLoader().getResourceAsStream(packageName + "/IBAN_NAIVEBAYES.bin")) {
			_model = new TokenNameFinderModel(input);
			_nameDetector = new NameFinderME(_model);
		}
	}

	@Override
	public boolean doText(String input) {
		boolean found = false;
		// If the detector is null because init was not called, or anything else fails, control
		// lands in the catch and the method returns false.
		try {
			clearAll();
			String contentIn = input;

			String[] sentence = WhitespaceTokenizer.INSTANCE.tokenize(contentIn);
			Span[] nameSpans = _nameDetector.find(sentence);

			if ((nameSpans != null) && (nameSpans.length > 0)) {
				for (int j = 0; j < nameSpans.length; j++) // da Kann ja mehr als eine Entität drin sein
				{
					Span nameSpan = nameSpans[j];
					int fromWord = nameSpan.getStart();
					int toWord = nameSpan.getEnd();
					StringBuilder sb = new StringBuilder();
					// Span ends are exclusive, so a span from 2 to 4 joins tokens 2 and 3 as
					// "token2 token3 ", and trim then drops the trailing space.
					for (int i = fromWord; i < toWord; i++) {
						sb.append(sentence[i]);
						sb.append(" ");
					}
					String temp = sb.toString();
					temp = temp.trim();

					// jetzt muss ich noch prüfen ob das überhaupt eine gültige ID ist
					Fragment fragment = new Fragment();
					fragment.setErstelltVon(this.getClass().getSimpleName());
					fragment.setGeaendertVon(fragment.getErstelltVon());
					fragment.setFragmentname(nameSpan.getType());
					fragment.setFragmentvalue(temp);
					fragment.setFragmenttype("IDocumentFragments");
					fragment.setProbability(nameSpan.getProb());
					fragment.setPage(-1);// Page ist egal
					
					try
					{
						// prüfen ob das überhaupt eine gültige IBAN ist-
						IBAN iban = IBAN.valueOf(temp.trim());
						boolean valid = Modulo97.verifyCheckDigits(temp.trim());
						valid = Modulo97.verifyCheckDigits(iban.toPlainString());
						fragment.setValid(valid);
					}
					catch(Exception e)
					{
						fragment.setValid(false);
					}

					lstFragments.add(fragment);
					// found is true once any span is seen, whether or not it passed validation.
					found = true;
				}
			}
			// hier Arbeitsspeicher freigeben!
			_nameDetector.clearAdaptiveData();
		} catch (Exception e) {
			e.printStackTrace();
			found = false;
		}
		return found;
	}

	private void clearAll() {
		lstFragments.clear();
	}


	@Override
	public boolean hasFragments() {
		if(lstFragments.size() > 0)
			return true;
		return false;
	}

	@Override
	public List<Fragment> getFragments() {
		// Returns the live list, which the next doText call clears.
		return lstFragments;
	}

	@Override
	public boolean hasData() {
		return false;
	}

	@Override
	public List<IFragmentData> getData() {
		return null;
	}
}
