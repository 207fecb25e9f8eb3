/*
 * Holds one named value with its type, probability, page, description, audit data (creator,
 * modifier and their dates), tenant and owning document id, plus a set of status flags kept as
 * bits in a BitSet. The flags are addressed by each status type's ordinal() and exchanged as a
 * byte array, so they can be stored and reloaded in a single field. Merging and field-by-field
 * comparison go to ObjectMerge and ObjectCompare2 helpers built for the runtime class. These
 * helpers are transient, so readObject rebuilds them after deserialization. Equality uses only id,
 * name, value and page, and the hash uses only the id.
 */
package org.jalbevio.dms.entity.Fragments;

import de.dalretra.entity.helpers.aggregationbuilder.FieldType;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ReportField;
import de.dalretra.entity.helpers.objectmerge.ObjectMerge;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jalbevio.dms.entity.Helpers.ObjectCompare2;
import org.jalbevio.dms.entity.IEntity;

public class Fragment implements IFragment, IEntity, Serializable {
    /**
     * The serialized form is tied to this value, so streams written earlier deserialize only while
     * it stays unchanged.
     */
    private static final long serialVersionUID = -1;

    //Fields
    private transient ObjectCompare2 _objectCompare = new ObjectCompare2(this.getClass());
    private transient ObjectMerge _objMerge = new ObjectMerge(this.getClass());

    /**
     * Starts at -1 and is the only input to hashCode. equals also checks it.
     */
    private int _id = -1;
    @ReportField(description = "iddocument",
            fieldtypes = {FieldType.count, FieldType.groupby})
    private int iddocument = -1;
    private int _idTenant = -1;
    private String _uuid;
    private String _geaendertVon;
    private Date _aenderungsDatum;
    private String _erstelltVon;
    private Date _erstellungsDatum;
    @ReportField(description = "Fragmentname",
            fieldtypes = {FieldType.count, FieldType.groupby})
    private String fragmentname;
    @ReportField(description = "Fragmentvalue",
            fieldtypes = {FieldType.groupby})
    private String fragmentvalue;
    private String fragmenttype;  //String, date, bool
    private boolean valid;
    private double probability; // 0 bis 1
    private double score = 0; // hilfsvariable
    /**
     * Starts at -1. Unlike score, page takes part in equals, so two fragments that differ only in
     * page are not equal.
     */
    private int page = -1;  // hilfsvariable
    private String  Description;
    /**
     * Bit n holds the flag of the status type whose ordinal() is n. getStatusTypes and
     * setStatusTypes turn the whole set into bytes and back.
     */
    private BitSet _statusTypes = new BitSet();
    private int _processId = -1;
    private boolean _changeable = true;
    private boolean _retrievable = true;

    @ReportField(description = "idDocument_list",
            fieldtypes = FieldType.string_aggregation)
    private String iddocument_list;

    public Fragment() {

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields first. The helpers are then recreated because
        // deserialization skips field initializers for this Serializable class.
        in.defaultReadObject();
        _objectCompare = new ObjectCompare2(this.getClass());
        _objMerge = new ObjectMerge(this.getClass());
    }


    @Override
    public String getFragmentname() {
        return this.fragmentname;
    }

    @Override
    public void setFragmentname(final String fragmentname) {
        this.fragmentname = fragmentname;
    }

    @Override
    public String getFragmentvalue() {
        return this.fragmentvalue;
    }

    @Override
    public void setFragmentvalue(final String fragmentvalue) {
        this.fragmentvalue = fragmentvalue;
    }

    @Override
    public String getFragmenttype() {
        return this.fragmenttype;
    }

    @Override
    public void setFragmenttype(final String fragmenttype) {
        this.fragmenttype = fragmenttype;
    }

    @Override
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @FilterObjectMethodToIgnore
    public Boolean isValid() {
        return this.valid;
    }

    @Override
    public void setValid(final Boolean valid) {
        // The Boolean parameter is unboxed into the primitive field, so passing null throws a
        // NullPointerException.
        this.valid = valid;
    }

    @Override
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @FilterObjectMethodToIgnore
    public double getProbability() {
        return this.probability;
    }

    @Override
    public void setProbability(final double probability) {
        this.probability = probability;
    }

    @FilterObjectMethodToIgnore
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @Override
    public double getScore() {
        return score;
    }

    @Override
    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public String getDescription() {
        return Description;
    }

    @Override
    public void setDescription(final String Description) {
        this.Description = Description;
    }
    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @Override
    public int getId() {
        return _id;
    }
    @Override
    public void setId(int id) {
        this._id = id;
    }


    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @Override
    public int getIdDocument() {
        return this.iddocument;
    }

    @Override
    public void setIdDocument(final int idDocument) {
        this.iddocument = idDocument;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public int getIdTenant() {
        return _idTenant;
    }

    public void setIdTenant(final int idTenant) {
        this._idTenant = idTenant;
    }

    public String getIdDocument_list() {
        return this.iddocument_list;
    }

    public void setIdDocument_list(final String idDocumentlist) {
        this.iddocument_list = idDocumentlist;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @Override
    public String getUUID() {
        return _uuid;
    }
    @Override
    public void setUUID(String uuid) {
        this._uuid = uuid;
    }

    @ObjectCompareMethodToIgnore
    @Override
    public String getGeaendertVon() {
        return _geaendertVon;
    }

    @Override
    public void setGeaendertVon(String geaendertVon) {
        this._geaendertVon = geaendertVon;
    }

    @ObjectCompareMethodToIgnore
    @Override
    public Date getGeaendertAm() {
        return _aenderungsDatum;
    }

    @Override
    public void setGeaendertAm(Date aenderungsDatum) {
        this._aenderungsDatum = aenderungsDatum;
    }

    @Override
    public String getErstelltVon() {
        return _erstelltVon;
    }

    @Override
    public void setErstelltVon(String erstelltVon) {
        this._erstelltVon = erstelltVon;
    }

    @ObjectCompareMethodToIgnore
    @Override
    public Date getErstelltAm() {
        return _erstellungsDatum;
    }

    @Override
    public void setErstelltAm(Date erstellungsDatum) {
        this._erstellungsDatum = erstellungsDatum;

    }

    @FilterObjectMethodToIgnore
    @Override
    public byte[] getStatusTypes() {
        // Setting bit 63 makes toByteArray return at least 8 bytes. For example, a set with only
        // bit 2 would otherwise give a single byte. The bit stays set afterwards, so
        // hasStatusTypes reports true after any call to this getter.
        _statusTypes.set(63, true);
        return _statusTypes.toByteArray();
    }

    @Override
    public void setStatusTypes(byte[] statusTypes) {
        // A null array leaves the current flags untouched instead of clearing them.
        if (statusTypes != null) {
            // BitSet.valueOf reads bytes in the same little-endian order that toByteArray writes,
            // so the output of getStatusTypes round-trips through here.
            _statusTypes = BitSet.valueOf(statusTypes);
        }
    }

    @FilterObjectMethodToIgnore
    @Override
    public boolean getObjectStatusType(IStatusType statusType) {
        // A status type whose ordinal is beyond any set bit simply reads as false.
        return _statusTypes.get(statusType.ordinal());
    }


    @Override
    public void setObjectStatusType(IStatusType statusType, Boolean b) {
        // b is unboxed for BitSet.set, so a null value throws a NullPointerException.
        _statusTypes.set(statusType.ordinal(), b);
    }

    @Override
    public void replaceObjectStatusType(IStatusType replace, IStatusType with) {
        // Nothing changes unless replace is currently set. If replace and with are the same type,
        // the bit is cleared and then set again, so it stays true.
        if (hasObjectStatusTypes(replace)) {
            setObjectStatusType(replace, false);
            setObjectStatusType(with, true);
        }
    }

    @Override
    public boolean hasObjectStatusTypes(IStatusType... statusTypes) {
        // Returns true as soon as one given type is set. Calling it with no arguments returns
        // false.
        for (IStatusType mst : statusTypes) {
            if (getObjectStatusType(mst)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasStatusTypes() {
        // False only when no bit is set at all, which includes bit 63 once getStatusTypes has run.
        if (_statusTypes.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @Override
    public int getProcessId() {
        return _processId;
    }

    @Override
    public void setProcessId(int processId) {
        this._processId = processId;
    }

    @Override
    public RecordStatusType getRecordStatus() {
        return null;
    }

    @Override
    public void setRecordStatus(RecordStatusType recordStatusType) {
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @FilterObjectMethodToIgnore
    @Override
    public Boolean isChangeable() {
        return _changeable;
    }

    @Override
    public void setChangeable(Boolean changeable) {
        // Unboxed on assignment, so null throws a NullPointerException. The same holds for
        // setRetrievable.
        this._changeable = changeable;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    @FilterObjectMethodToIgnore
    @Override
    public Boolean isRetrievable() {
        return _retrievable;
    }

    @Override
    public void setRetrievable(Boolean retrievable) {
        this._retrievable = retrievable;
    }


    @Override
    public boolean merge(final Object source, boolean full) throws ObjectMergeException {
        // Defaults to not overwriting non-empty values and to recording no change list.
        return this.merge(source, full, false, null);
    }

    @Override
    public boolean merge(final Object source, boolean full, boolean overwriteNonEmpty, final List<ObjectMergeChange> lstChanges) throws ObjectMergeException {
        // A null source merges nothing and reports false.
        if (source == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance is rejected as a source even
        // though equals would accept it.
        if (this.getClass() != source.getClass()) {
            throw new ObjectMergeException("Source wrong Class Type. Expected " + this.getClass() + " Provided " + source.getClass());
        } else {
            // Copies values from source into this object through the helper built for this class.
            // The result is whatever the helper reports.
            return _objMerge.mergeObject(this, source, full, overwriteNonEmpty, false, lstChanges);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof also admits subclasses, so a Fragment and a FragmentFilterClass with the same
        // id, name, value and page compare equal.
        if (obj instanceof Fragment) {
            Fragment other = (Fragment) obj;

            if (other.getId() != this.getId()) {
                return false;
            }
            if (!Objects.equals(other.getFragmentname(), this.getFragmentname())) {
                return false;
            }
            if (!Objects.equals(other.getFragmentvalue(), this.getFragmentvalue())) {
                return false;
            }
            if (other.getPage() != this.getPage()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the id, which keeps it consistent with equals. For example, the
        // default id -1 gives 71 * 7 - 1 = 496.
        int hash = 7;
        hash = 71 * hash + this._id;
        return hash;
    }

    public ObjectCompare2.Differences getDiffereces(Fragment other) throws Exception {
        // Runs the field-by-field comparison of this object against other through the
        // class-specific helper.
        return _objectCompare.compareObjectValues(this, other);
    }

    public boolean isDifferent(Fragment other) throws Exception {
        ObjectCompare2.Differences differences = _objectCompare.compareObjectValues(this, other);
        // Any count of differing values above zero makes the two fragments different.
        if (differences.getDifferentValues() > 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Writes fourteen fields in a fixed order, each followed by "|", so the string ends with a
        // pipe and null fields appear as "null". Validity, score, status flags and process id are
        // left out.
        StringBuilder sbRC = new StringBuilder();
        sbRC.append(this._id + "|");
        sbRC.append(this.iddocument + "|");
        sbRC.append(this._idTenant + "|");
        sbRC.append(this._uuid + "|");
        sbRC.append(this.fragmentname + "|");
        sbRC.append(this.fragmentvalue + "|");
        sbRC.append(this.fragmenttype + "|");
        sbRC.append(this.probability + "|");
        sbRC.append(this.page + "|");
        sbRC.append(this.Description + "|");
        sbRC.append(this._erstellungsDatum + "|");
        sbRC.append(this._erstelltVon + "|");
        sbRC.append(this._aenderungsDatum + "|");
        sbRC.append(this._geaendertVon + "|");
        return sbRC.toString();
    }


    /**
     * @return the page
     */
    public int getPage() {
        return page;
    }

    /**
     * @param page the page to set
     */
    public void setPage(int page) {
        this.page = page;
    }
}
