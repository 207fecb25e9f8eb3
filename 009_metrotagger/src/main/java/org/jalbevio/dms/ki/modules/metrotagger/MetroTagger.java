/*
 * Finds a marker in plain text with an OpenNLP name-finder model, and turns the first match into a
 * fragment and a document date used in the title. init must run before doText: it loads the model
 * from a classpath resource next to this package and builds the detector. Each doText call clears
 * the last result, splits the text on whitespace, and takes only the first span found. It stores
 * that span as a fragment, then reads the date from the span's first slash-separated part. Tags
 * added through addTag persist across calls.
 */
package org.jalbevio.dms.ki.modules.metrotagger;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.tokenize.WhitespaceTokenizer;
import opennlp.tools.util.Span;

import org.jalbevio.dms.api.ConfiguredTag;
import org.jalbevio.dms.api.Description;
import org.jalbevio.dms.api.IDocumentEntity;
import org.jalbevio.dms.api.ProcessAuthor;
import org.jalbevio.dms.api.ProcessName;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Tags.Tag;

@ProcessName("Metro Tagger")
@ProcessAuthor(author = "devuser", url = "www.vendor.example", major = 0, minor = 5)
@Description(value = "Sucht nach einem bestimmten String innerhalb einer Metro Rechnung und liefert entsp. die gewünschten Informationen zurück")
public class MetroTagger implements IDocumentEntity, Serializable {
	private static final long serialVersionUID = 1L;

	@ConfiguredTag(tagvalue = "METRO", bgcolor = "#394d99", fgcolor = "#f8ed07")
	public Tag tag1;

	/**
	 * Static and shared by all instances; every use locks on it because SimpleDateFormat keeps
	 * mutable parse state.
	 */
	private static final SimpleDateFormat _sdf = new SimpleDateFormat("dd.MM.yyyy");

	private String docTitlePattern = "METRO_RECHNUNG_<DocumentDate>";
	private Date documentDatum;
	private String keyWords;

	
	private List<Tag> lstTags = new LinkedList<Tag>();
	private List<Fragment> lstFragments = new LinkedList<Fragment>();
	
	/**
	 * Transient, so a deserialized instance has no model or detector until init runs again.
	 */
	private transient TokenNameFinderModel _model;
	private transient NameFinderME _nameDetector;
	private double score;

	public MetroTagger() {

	}

	public void init() throws Exception {
		// Model laden
		
		String packageName = this.getClass().getPackageName();
		// The package name becomes a resource path, so the model is looked up as
		// org/jalbevio/dms/ki/modules/metrotagger/metro_NAIVEBAYES.bin.
		packageName=packageName.replaceAll("\\.", "/");
		try (InputStream input = this.getClass().getClassLoader().getResourceAsStream(packageName+"/metro_NAIVEBAYES.bin")) {
			_model = new TokenNameFinderModel(input);
		}
		_nameDetector = new NameFinderME(_model);

	}

	@Override
	public String getTitle() {
		String temp = docTitlePattern;
		// With no parsed date, the placeholder <DocumentDate> stays in the returned title.
		if (documentDatum != null) {
			synchronized (_sdf) {
				temp = temp.replaceAll("<DocumentDate>", _sdf.format(getDocumentDatum()));
			}
		}

		return temp;
	}

	
	
	public Date getDocumentDatum() {
		return documentDatum;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public double getScore() {
		return score;
	}

	@Override
	public boolean doText(String input) {
		boolean found = false;
		try {
			clearAll();
			String contentIn = input;

			String[] sentence = WhitespaceTokenizer.INSTANCE.tokenize(contentIn);
			Span[] nameSpans = _nameDetector.find(sentence);

			if (nameSpans != null && nameSpans.length > 0) {
				// es wurde mindestens 1 Aussage gefunden
				Span nameSpan = nameSpans[0];
				score = nameSpan.getProb();
				// The span end is exclusive, so the loop copies tokens start to end-1, each
				// followed by a space.
				int fromWord = nameSpan.getStart();
				int toWord = nameSpan.getEnd();

				StringBuilder sb = new StringBuilder();
				for (int i = fromWord; i < toWord; i++) {
					sb.append(sentence[i]);
					sb.append(" ");
				}

				found=parseTag(sb.toString(),nameSpan);
			}
			// Resets the detector's adaptive memory so one document's matches don't bias the next.
			_nameDetector.clearAdaptiveData();
		} catch (Exception ex) {
		}
		
		return found;

	}

	private boolean parseTag(String strIn,Span nameSpan) {
		if (strIn != null && !strIn.isEmpty()) {

			String temp = strIn.trim();
			// Removing all spaces turns tokens such as "a / b" into "a/b" before splitting.
			temp = temp.replaceAll(" ", "");

			Fragment fragment = new Fragment();
			fragment.setErstelltVon(this.getClass().getSimpleName());
			fragment.setGeaendertVon(fragment.getErstelltVon());
			fragment.setFragmentname(nameSpan.getType());
			fragment.setFragmentvalue(strIn);
			fragment.setValid(true);
			fragment.setFragmenttype("IDocumentFragments");
			fragment.setProbability(nameSpan.getProb());
			fragment.setPage(-1);
			
			// The fragment is added before the format checks, so it stays even when parseTag
			// returns false.
			lstFragments.add(fragment);
			
			
			
			String strArr[] = temp.split("\\/");
			// Only exactly six slash-separated parts are accepted, and the first must parse as
			// dd.MM.yyyy.
			if (strArr.length != 6) {
				return false;
			}

			try {
				synchronized (_sdf) {
					documentDatum = _sdf.parse(strArr[0]);
				}
			} catch (Exception ex) {
				return false;
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Tags in lstTags are kept; only per-text results are reset.
	 */
	private void clearAll() {
		keyWords = null;
		documentDatum = null;
		score = 0d;
		lstFragments.clear();
	}

	@Override
	public List<Tag> getTags() {
		return lstTags;
	}

	@Override
	public void addTag(Tag tagToAdd) {
		lstTags.add(tagToAdd);
	}

	
	@Override
	public boolean hasFragments() {	
		if(lstFragments.size()>0) {
			return true;
		}
		return false;
	}

	@Override
	public List<Fragment> getFragments() {
		return lstFragments;
	}

}
