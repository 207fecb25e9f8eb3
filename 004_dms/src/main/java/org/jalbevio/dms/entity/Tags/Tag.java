/*
 * Holds one tag record: ids, audit fields, display attributes (name, value, group, colours,
 * radius, HTML) and a set of status flags. Each flag is a bit in a BitSet, at the index of its
 * IStatusType's ordinal. equals and hashCode use only id, tag name and tag group, so a tag's other
 * fields can change while it stays in a hash set. Getters are annotated so that the comparing,
 * merging and filter-building helpers skip them. isDifferent delegates to an ObjectCompare made
 * for the runtime class. Several IEntity members are fixed stubs.
 */
package org.jalbevio.dms.entity.Tags;

import de.dalretra.entity.helpers.ObjectCompare;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jalbevio.dms.entity.IEntity;

public class Tag implements Serializable, Cloneable, IEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized Tag has a null comparer until isDifferent makes one.
	 */
	private transient ObjectCompare _objectCompare = null;

	/**
	 * Starts at -1 and takes part in equals, so two unsaved tags with the same name and group
	 * compare equal.
	 */
	private int _id = -1;
	private int _idTenant = -1;
	private String _uuid = null;

	private String _geaendertVon = null;
	private Date _aenderungsDatum = null;
	private String _erstelltVon = null;
	private Date _erstellungsDatum = null;

	private String _tagGroup = null;
	private String _tagName = null;
	private String _tagValue = null;
	private String _beschreibung = null;
	private String _tagHtml = null;
	private String _tagbgcolor = null;
	private String _tagfgcolor = null;
	/**
	 * Defaults to 5; its getter carries FilterObjectMethodToIgnore.
	 */
	private int _tagradius = 5;
	/**
	 * The bit index is only the ordinal, not the enum type, so equal ordinals from different
	 * IStatusType enums address the same bit.
	 */
	private BitSet _statusTypes = new BitSet();
	/**
	 * Not part of toString, equals or hashCode. super.clone still carries it over.
	 */
	private String tagIdList;

	public Tag() {
		// getClass() gives the runtime class, so a TagFilterClass built through this constructor
		// gets a comparer for the subclass.
		_objectCompare = new ObjectCompare(getClass());
	}

	/**
	 * Sets only value and colours. All other fields keep their declared defaults, for example
	 * radius 5 and id -1.
	 */
	public Tag(final String pTagValue, final String pFGColor, final String pBGColor) {
		_objectCompare = new ObjectCompare(getClass());
		_tagValue = pTagValue;
		_tagfgcolor = pFGColor;
		_tagbgcolor = pBGColor;
	}

	/**
	 * @return the id
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public int getId() {
		return _id;
	}

	/**
	 * @param pId
	 *            the id to set
	 */
	@Override
	public void setId(final int pId) {
		_id = pId;
	}

	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public int getIdTenant() {
		return _idTenant;
	}

	public void setIdTenant(final int pIdTenant) {
		_idTenant = pIdTenant;
	}

	/**
	 * @return the idUnique
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public String getUUID() {
		return _uuid;
	}

	/**
	 * @param pIdUnique
	 *            the idUnique to set
	 */
	@Override
	public void setUUID(final String pIdUnique) {
		_uuid = pIdUnique;
	}

	/**
	 * @return the changedFrom
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public String getGeaendertVon() {
		return _geaendertVon;
	}

	/**
	 * @param pChangedFrom
	 *            the changedFrom to set
	 */
	@Override
	public void setGeaendertVon(final String pChangedFrom) {
		_geaendertVon = pChangedFrom;
	}

	/**
	 * @return the aenderungsDatum
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public Date getGeaendertAm() {
		return _aenderungsDatum;
	}

	/**
	 * @param pAenderungsDatum
	 *            the aenderungsDatum to set
	 */
	@Override
	public void setGeaendertAm(final Date pAenderungsDatum) {
		_aenderungsDatum = pAenderungsDatum;
	}

	/**
	 * @return the createdFrom
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public String getErstelltVon() {
		return _erstelltVon;
	}

	/**
	 * @param pCreatedFrom
	 *            the createdFrom to set
	 */
	@Override
	public void setErstelltVon(final String pCreatedFrom) {
		_erstelltVon = pCreatedFrom;
	}

	/**
	 * @return the creationDate
	 */
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	@Override
	public Date getErstelltAm() {
		return _erstellungsDatum;
	}

	/**
	 * @param ersellungsDatum
	 *            the creationDate to set
	 */
	@Override
	public void setErstelltAm(final Date ersellungsDatum) {
		_erstellungsDatum = ersellungsDatum;
	}

	public String getTagGroup() {
		return _tagGroup;
	}

	public void setTagGroup(final String pTagGroup) {
		_tagGroup = pTagGroup;
	}

	public String getTagName() {
		return _tagName;
	}

	public void setTagName(final String pTagName) {
		_tagName = pTagName;
	}

	public String getTagValue() {
		return _tagValue;
	}

	public void setTagValue(final String pTagValue) {
		_tagValue = pTagValue;
	}

	public String getBeschreibung() {
		return _beschreibung;
	}

	public void setBeschreibung(final String _beschreibung) {
		this._beschreibung = _beschreibung;
	}

	public String getTagHtml() {
		return _tagHtml;
	}

	public void setTagHtml(final String pColor) {
		_tagHtml = pColor;
	}

	public String getTagBgColor() {
		return _tagbgcolor;
	}

	public void setTagBgColor(final String pBGColor) {
		_tagbgcolor = pBGColor;
	}

	public String getTagFgColor() {
		return _tagfgcolor;
	}

	public void setTagFgColor(final String pFGColor) {
		_tagfgcolor = pFGColor;
	}

	@FilterObjectMethodToIgnore
	public int getTagRadius() {
		return _tagradius;
	}

	public void setTagRadius(final int pRadius) {
		_tagradius = pRadius;
	}

	@FilterObjectMethodToIgnore
	@ObjectCompareMethodToIgnore
	@ObjectMergeMethodToIgnore
	public String getTagIdList() {
		return tagIdList;
	}

	public void setTagIdList(final String tagIdList) {
		this.tagIdList = tagIdList;
	}

	@Override
	public String toString() {
		// The output is pipe-separated with a trailing pipe, and null fields print as "null". A
		// new Tag("x", "a", "b") gives "-1|null|null|null|null|x|b|a|5|null|null|null|null|",
		// background before foreground. Tenant, HTML, id list and status bits are left out.
		StringBuilder sbRC = new StringBuilder();
		sbRC.append(_id + "|");
		sbRC.append(_uuid + "|");
		sbRC.append(_beschreibung + "|");
		sbRC.append(_tagGroup + "|");
		sbRC.append(_tagName + "|");
		sbRC.append(_tagValue + "|");
		sbRC.append(_tagbgcolor + "|");
		sbRC.append(_tagfgcolor + "|");
		sbRC.append(_tagradius + "|");
		sbRC.append(_erstellungsDatum + "|");
		sbRC.append(_erstelltVon + "|");
		sbRC.append(_aenderungsDatum + "|");
		sbRC.append(_geaendertVon + "|");
		return sbRC.toString();
	}

	/**
	 * Two tags are equal when id, tag name and tag group are equal.
	 * 
	 * @param pObject
	 * @return boolean
	 */
	@Override
	public boolean equals(final Object pObject) {
		// instanceof rather than a class check, so a TagFilterClass can equal a plain Tag with the
		// same id, name and group. Objects.equals treats two null names, or two null groups, as
		// equal.
		if (pObject == this) { // gleiche Java Objektreferenz
			return true;
		} else if (pObject == null) {
			return false;
		} else {
			if (pObject instanceof Tag) {
				final Tag pOther = (Tag) pObject;
				if (pOther.getId() == getId() && Objects.equals(pOther.getTagName(), getTagName()) && Objects.equals(pOther.getTagGroup(), getTagGroup())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Tag clone() throws CloneNotSupportedException {
		// super.clone already copies every field, including _idTenant, tagIdList and the comparer
		// reference. The assignments below only restate that, except for the status bits, which
		// the clone gets as its own copy.
		final Tag temp = (Tag) super.clone();
		temp._id = this._id;
		temp._uuid = _uuid;
		temp._geaendertVon = _geaendertVon;
		temp._aenderungsDatum = _aenderungsDatum;

		temp._erstelltVon = _erstelltVon;
		temp._erstellungsDatum = _erstellungsDatum;
		temp._tagGroup = _tagGroup;
		temp._tagName = _tagName;
		temp._tagValue = _tagValue;
		temp._tagHtml = _tagHtml;
		temp._tagbgcolor = _tagbgcolor;
		temp._tagfgcolor = _tagfgcolor;
		temp._tagradius = _tagradius;
		temp._statusTypes = (BitSet) _statusTypes.clone();
		return temp;
	}

	/**
	 * Returns true when compareObject reports a mismatch. Any exception from the comparer passes
	 * to the caller.
	 */
	public boolean isDifferent(final Tag pToCompare) throws Exception {
		if (_objectCompare == null)
			_objectCompare = new ObjectCompare(getClass());
		return !_objectCompare.compareObject(this, pToCompare);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Mixes the same three fields as equals, which keeps the two consistent. For id 7 with
		// null name and group: (31+7)*31*31 = 36518.
		final int prime = 31;
		int result = 1;
		result = prime * result + _id;
		result = prime * result + (_tagName == null ? 0 : _tagName.hashCode());
		result = prime * result + (_tagGroup == null ? 0 : _tagGroup.hashCode());
		return result;
	}

	/**
	 * Calling this getter changes the tag: bit 63 stays set afterwards, so hasStatusTypes returns
	 * true from then on.
	 */
	@FilterObjectMethodToIgnore
	@Override
	public byte[] getStatusTypes() {
		// highest bit of the first 8 bytes is always set, so the byte array keeps a fixed length
		_statusTypes.set(63, true);
		return _statusTypes.toByteArray();
	}

	@Override
	public void setStatusTypes(final byte[] pStatusTypes) {
		// Null leaves the current flags as they are. A non-null array replaces the whole set, read
		// little-endian, so bit 0 of byte 0 becomes index 0.
		if (pStatusTypes != null) {
			_statusTypes = BitSet.valueOf(pStatusTypes);
		}
	}

	@FilterObjectMethodToIgnore
	@Override
	public boolean getObjectStatusType(final IStatusType pObjectType) {
		return _statusTypes.get(pObjectType.ordinal());
	}

	@Override
	public void setObjectStatusType(final IStatusType pObjectType, final Boolean pValue) {
		// pValue is unboxed, so a null Boolean throws NullPointerException.
		_statusTypes.set(pObjectType.ordinal(), pValue);
	}

	@Override
	public void replaceObjectStatusType(final IStatusType pReplace, final IStatusType pWith) {
		// Changes nothing unless pReplace is set. If both arguments are the same type, that flag
		// ends up set.
		if (hasObjectStatusTypes(pReplace)) {
			setObjectStatusType(pReplace, false);
			setObjectStatusType(pWith, true);
		}
	}

	@Override
	public boolean hasObjectStatusTypes(final IStatusType... pStreamInStatusType) {
		// True as soon as any given type is set; no arguments gives false.
		for (IStatusType mst : pStreamInStatusType) {
			if (getObjectStatusType(mst)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasStatusTypes() {
		// Any set bit counts, including bit 63 added by getStatusTypes.
		if (_statusTypes.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Process id, record status, changeable and retrievable are not stored: the getters return 0
	 * or null, and the setters discard their argument.
	 */
	@FilterObjectMethodToIgnore
	@Override
	public int getProcessId() {
		return 0;
	}

	@Override
	public void setProcessId(final int pProcessId) {
		// not used
	}

	@Override
	public RecordStatusType getRecordStatus() {
		return null;
	}

	@Override
	public void setRecordStatus(final RecordStatusType pRecordStatusType) {
		// not used
	}

	@Override
	public Boolean isChangeable() {
		return null;
	}

	@Override
	public void setChangeable(final Boolean pChangeable) {
		// not used
	}

	@Override
	public Boolean isRetrievable() {
		return null;
	}

	@Override
	public void setRetrievable(final Boolean pRetrievable) {
		// not used
	}

	/**
	 * Both merge overloads always return false and change neither object. The change list passed
	 * in gets no entries.
	 */
	@Override
	public boolean merge(final Object pMergeObject, final boolean pCompareObjects) throws ObjectMergeException {
		return false;
	}

	@Override
	public boolean merge(final Object pMergeObject, final boolean pCompareObjects, final boolean pHonorNullValue, final List<ObjectMergeChange> pContainer)
			throws ObjectMergeException {
		return false;
	}
}
