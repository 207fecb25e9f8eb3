/*
 * Finds invoice lines in raw text with a trained OpenNLP name finder, then splits each confident
 * hit into a MetroPos with a regular expression. init loads the model from a classpath resource
 * and must run before doText. Each doText call first empties both result lists, then fills them.
 * Fragments get one entry per confident span. Data gets an entry only where that span's text also
 * matches the pattern. The getters return these live lists, so the next doText call empties what a
 * caller still holds.
 */
package org.jalbevio.dms.ki.modules.metropostagger;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

@ProcessName(value = "Metro Position Tagger")
@ProcessAuthor(author = "jdoe", url = "www.dms-vendor.example", major = 0, minor = 5)
@Description(value = "Sucht nach Rechnungspositionen innerhalb einer Metro Rechnung, und liefert entsp. die gewünschten Informationen zurück")
public class MetroPosTagger implements IDocumentFragments, Serializable
{
	/**
	 * When true, doText and parsePosition print spans, probabilities and the joined or normalized
	 * text to standard output.
	 */
	public boolean						debug		= false;

	private static final long serialVersionUID = 1L;
	private static final SimpleDateFormat	_sdf		= new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Needs the whole string to match plus a trailing token. Example "12.3 4001234567890 Some Name
	 * ST 1,99 6 11,94 2 23,88 X" gives groups 12.3, 4001234567890, Some Name, ST, 1,99, 6, 11,94,
	 * 2, 23,88.
	 */
	private final String				regExPos	= "(\\d+\\.\\d)\\s(\\d+)\\s(.+)\\s(\\D{2})\\s(\\d+,\\d+)\\s(\\d+)\\s(.*?)\\s(\\d+)\\s(.*?)\\s.+";
	private final Pattern				ptPos		= Pattern.compile(regExPos);

	private List<Fragment>				lstFragments	= new LinkedList<Fragment>();
	private List<IFragmentData>			lstFragmentData	= new LinkedList<IFragmentData>();

	/**
	 * Transient, so both are null after deserialization until init runs again.
	 */
	private transient TokenNameFinderModel	_model;
	private transient NameFinderME			_nameDetector;

	@Override
	public void init() throws Exception
	{
		String s = this.getClass().getPackageName();
		// Turns the package name into a resource path, e.g. org.jalbevio.dms becomes
		// org/jalbevio/dms. Class loader paths take no leading slash.
		s = s.replaceAll("\\.", "/");

		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(s + "/" + "METRO_POS_NAIVEBAYES.bin"))
		{
			_model = new TokenNameFinderModel(in);
		}
		_nameDetector = new NameFinderME(_model);
	}

	@Override
	public boolean doText(String input)
	{
		boolean bFound = false;

		try
		{
			// Clears the results of the previous call first, so the lists only ever reflect the
			// latest input.
			clearAll();
			String contentIn = input;

			// Span start and end values are indices into this token array.
			String[] sentence = WhitespaceTokenizer.INSTANCE.tokenize(contentIn);

			Span[] nameSpans = _nameDetector.find(sentence);

			if ((nameSpans != null) && (nameSpans.length > 0))
			{
				for (int j = 0; j < nameSpans.length; j++)
				{
					Span nameSpan = nameSpans[j];
					int fromWord = nameSpan.getStart();
					int toWord = nameSpan.getEnd();
					StringBuilder sb = new StringBuilder();

					// The span end is exclusive. Each token is followed by a space, so the joined
					// text ends in one.
					for (int i = fromWord; i < toWord; ++i)
					{
						sb.append(sentence[i]);
						sb.append(" ");
					}

					if (debug)
					{
						System.out.println(nameSpan + " " + nameSpan.getProb());
					}
					if (debug)
					{
						System.out.println(sb.toString());
					}

					// Strictly above 0.80: a span at exactly 0.80 is dropped. The fragment is
					// added even when the pattern fails, so fragments and data can differ in
					// count.
					if (nameSpan.getProb() > 0.80)
					{
						parsePosition(sb.toString(), nameSpan);

						Fragment f = new Fragment();
						f.setErstelltVon(this.getClass().getSimpleName());
						f.setGeaendertVon(f.getErstelltVon());
						f.setFragmentname(nameSpan.getType());
						f.setFragmentvalue(sb.toString());
						f.setFragmenttype("IDocumentFragments");
						f.setProbability(nameSpan.getProb());
						f.setPage(-1);
						f.setValid(true);
						lstFragments.add(f);
						bFound = true;
					}
				}
			}

			// Drops the finder's adaptive memory from this text so the next call starts fresh.
			_nameDetector.clearAdaptiveData();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			bFound = false;
		}

		return bFound;
	}

	/**
	 * 
	 * Nimmt mit Hilfe des RegEx Pattern den String auseinander, und setzt entsp. alle Felder im Bean
	 * 
	 * @param strIn
	 */
	private void parsePosition(String strIn, Span span)
	{
		if ((strIn == null) || strIn.isEmpty())
		{
			return;
		}

		String temp = strIn;
		temp = temp.trim();
		// Rejoins split decimals, e.g. "1, 99" becomes "1,99". The next line rejoins only the
		// leading number, e.g. "12. 3" becomes "12.3".
		temp = temp.replaceAll("(\\d+), (\\d+)", "$1,$2");
		temp = temp.replaceAll("^(\\d+)\\. (\\d)", "$1.$2");

		if (debug)
		{
			System.out.println(temp);
		}

		Matcher mt = ptPos.matcher(temp);

		if (mt.matches())
		{
			MetroPos pos = new MetroPos();
			pos.setArtNr(mt.group(1));
			pos.setEan(mt.group(2));
			pos.setArtBez(mt.group(3));
			pos.setPack(mt.group(4));
			pos.setEinzelpreis(mt.group(5));
			pos.setInhaltKoli(mt.group(6));
			pos.setKoliPreis(mt.group(7));
			pos.setMenge(mt.group(8));
			pos.setGesamtPreis(mt.group(9));

			// Added only on a full match. Non-matching spans leave no data entry.
			lstFragmentData.add(pos);
		}
	}

	private void clearAll()
	{
		lstFragments.clear();
		lstFragmentData.clear();
	}

	@Override
	public List<Fragment> getFragments()
	{
		return lstFragments;
	}

	@Override
	public boolean hasFragments()
	{
		if (lstFragments.size() > 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean hasData()
	{
		if (lstFragmentData.size() > 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public List<IFragmentData> getData()
	{
		return lstFragmentData;
	}
}
