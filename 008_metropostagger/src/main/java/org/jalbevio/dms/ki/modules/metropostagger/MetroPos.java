/*
 * Holds one parsed invoice line as nine text fields, filled in from the capture groups of the line
 * pattern in MetroPosTagger. Values stay exactly as matched, so prices keep their comma decimals
 * and nothing is converted to numbers. Objects are built empty, filled through the setters, and
 * handed out as IFragmentData. Serializable lets them travel with the tagger's result list.
 */
package org.jalbevio.dms.ki.modules.metropostagger;

import java.io.Serializable;

import org.jalbevio.dms.api.IFragmentData;

public class MetroPos implements IFragmentData, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Matched by a digits-dot-digit group, e.g. "12.3", and stored with its dot.
	 */
	private String artNr;
	private String ean;
	private String artBez;
	private String pack;
	/**
	 * Comma decimal string such as "1,99", never parsed to a number here.
	 */
	private String einzelpreis;
	private String inhaltKoli;
	/**
	 * Free text matched lazily, so it may be empty or hold several tokens.
	 */
	private String koliPreis;
	private String menge;
	/**
	 * Free text matched lazily between the quantity digits and the trailing token.
	 */
	private String gesamtPreis;

	public String getArtNr()
	{
		return artNr;
	}

	public void setArtNr(String artNr)
	{
		this.artNr = artNr;
	}

	public String getEan()
	{
		return ean;
	}

	public void setEan(String ean)
	{
		this.ean = ean;
	}

	public String getArtBez()
	{
		return artBez;
	}

	public void setArtBez(String artBez)
	{
		this.artBez = artBez;
	}

	public String getPack()
	{
		return pack;
	}

	public void setPack(String pack)
	{
		this.pack = pack;
	}

	public String getEinzelpreis()
	{
		return einzelpreis;
	}

	public void setEinzelpreis(String einzelpreis)
	{
		this.einzelpreis = einzelpreis;
	}

	public String getInhaltKoli()
	{
		return inhaltKoli;
	}

	public void setInhaltKoli(String inhaltKoli)
	{
		this.inhaltKoli = inhaltKoli;
	}

	public String getKoliPreis()
	{
		return koliPreis;
	}

	public void setKoliPreis(String koliPreis)
	{
		this.koliPreis = koliPreis;
	}

	public String getMenge()
	{
		return menge;
	}

	public void setMenge(String menge)
	{
		this.menge = menge;
	}

	public String getGesamtPreis()
	{
		return gesamtPreis;
	}

	public void setGesamtPreis(String gesamtPreis)
	{
		this.gesamtPreis = gesamtPreis;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("MetroPos [artNr=");
		sb.append(artNr);
		sb.append(", ean=");
		sb.append(ean);
		sb.append(", artBez=");
		sb.append(artBez);
		sb.append(", pack=");
		sb.append(pack);
		sb.append(", einzelpreis=");
		sb.append(einzelpreis);
		sb.append(", inhaltKoli=");
		sb.append(inhaltKoli);
		sb.append(", koliPres=");
		sb.append(koliPreis);
		sb.append(", menge=");
		sb.append(menge);
		sb.append(", gesamtPreis=");
		sb.append(gesamtPreis);
		sb.append("]");
		return sb.toString();
	}
}
