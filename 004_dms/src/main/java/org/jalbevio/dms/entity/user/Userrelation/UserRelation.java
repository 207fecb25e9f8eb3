package org.jalbevio.dms.entity.user.Userrelation;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class UserRelation is used to create a relation between two entities.
 * 
 */
public class UserRelation implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private int _id = -1;
	private String _geaendertVon = null;
	private Date _aenderungsDatum = null;
	private String _erstelltVon = null;
	private Date _erstellungsDatum = null;
	private UserRelationType _userRelationType;
	private int _idrelation1 = -1;
	private int _idrelation2 = -1;

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getId() {
		return _id;
	}
	
	/**
	 * Sets the id.
	 * 
	 * @param id the new id
	 */
	public void setId(int id) {
		_id = id;
	}

	/**
	 * Gets the geaendert von.
	 * 
	 * @return geaendert von
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getGeaendertVon() {
		return _geaendertVon;
	}

	/**
	 * Sets the geandert von.
	 * 
	 * @param geaendertVon
	 *            the new geandert von
	 */
	public void setGeaendertVon(String geaendertVon) {
		this._geaendertVon = geaendertVon;
	}

	/**
	 * Gets the aenderungs datum.
	 * 
	 * @return Aenderungs datum
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public Date getAenderungsDatum() {
		return _aenderungsDatum;
	}

	/**
	 * Sets the aenderungs datum.
	 * 
	 * @param aenderungsDatum
	 *            the new aenderungs datum
	 */
	public void setAenderungsDatum(Date aenderungsDatum) {
		this._aenderungsDatum = aenderungsDatum;
	}

	/**
	 * Gets the erstellt von.
	 * 
	 * @return erstellt von
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getErstelltVon() {
		return _erstelltVon;
	}

	/**
	 * Sets the erstellt von.
	 * 
	 * @param erstelltVon
	 *            the new erstellt von
	 */
	public void setErstelltVon(String erstelltVon) {
		this._erstelltVon = erstelltVon;
	}

	/**
	 * Gets the erstellungs datum.
	 * 
	 * @return erstellungs datum
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public Date getErstellungsDatum() {
		return _erstellungsDatum;
	}

	/**
	 * Sets the erstellungs datum.
	 * 
	 * @param erstellungsDatum
	 *            the new erstellungs datum
	 */
	public void setErstellungsDatum(Date erstellungsDatum) {
		this._erstellungsDatum = erstellungsDatum;
	}

	/**
	 * User relation type.
	 * 
	 * @return userRelationType
	 */
	@FilterObjectMethodToIgnore
	public UserRelationType getUserRelationType() {
		return _userRelationType;
	}

	/**
	 * Sets the user relation type.
	 * 
	 * @param userRelationType
	 *            the new user relation type
	 */
	public void setUserRelationType(UserRelationType userRelationType) {
		this._userRelationType = userRelationType;
	}

	/**
	 * Idrelation1.
	 * 
	 * @return idrelation1
	 */
	public int getIdrelation1() {
		return _idrelation1;
	}

	/**
	 * Sets the idrelation1.
	 * 
	 * @param idrelation1
	 *            the new idrelation1
	 */
	public void setIdrelation1(int idrelation1) {
		this._idrelation1 = idrelation1;
	}

	/**
	 * Idrelation2.
	 * 
	 * @return idrelation2
	 */
	public int getIdrelation2() {
		return _idrelation2;
	}

	/**
	 * Sets the idrelation2.
	 * 
	 * @param idrelation2
	 *            the new idrelation2
	 */
	public void setIdrelation2(int idrelation2) {
		this._idrelation2 = idrelation2;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder sbRC = new StringBuilder();

		sbRC.append(_id + "|");
		sbRC.append(_userRelationType + "|");
		sbRC.append(_idrelation1 + "|");
		sbRC.append(_idrelation2 + "|");
		sbRC.append(_aenderungsDatum + "|");
		sbRC.append(_geaendertVon + "|");
		sbRC.append(_erstellungsDatum + "|");
		sbRC.append(_erstelltVon + "|");

		return sbRC.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
