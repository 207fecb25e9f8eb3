/*
 * Holds one named, grouped configuration variable with its text value, type, group type, audit
 * data and tenant id. Change detection and merging are delegated to ObjectCompare and ObjectMerge
 * helpers, built from the runtime class so that subclasses get helpers for their own type.
 * Identity for equals and hashCode rests on id, name and group only. The status-type, process and
 * record-status members required by IEntity are inert here: they return fixed values and their
 * setters store nothing.
 */
package org.jalbevio.dms.entity.Variables;

import de.dalretra.entity.helpers.ObjectCompare;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.objectmerge.ObjectMerge;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jalbevio.dms.entity.IEntity;

public class Variable implements IEntity, Serializable{

  private static final long serialVersionUID = 1L;
  /**
   * Transient, so both helpers are null after deserialization; isDifferent rebuilds its compare
   * helper when needed.
   */
  private transient ObjectCompare _objectCompare = null;
  private transient ObjectMerge _objMerge = null;
  /**
   * Stays at -1 until setId is called; the same default applies to the tenant id.
   */
  private int _id = -1;
  private int _idTenant = -1;
  private String _uuid;
  private String _geaendertVon;
  private Date _aenderungsDatum;
  private String _erstelltVon;
  private Date _erstellungsDatum;
  private String _variableGroup;
  private String _variableName;
  private String _variableValue;
  private String _beschreibung;
  /**
   * Boxed so that null can stand as a third state next to true and false; VariableFilterClass
   * inherits these fields directly.
   */
  protected Boolean _changeable = null;
  protected Boolean _retrievable = null;
  protected VariableGroupType _variableGroupType = null;
  protected VariableType _variableType = null;

  /**
   * Uses getClass() rather than Variable.class, so a VariableFilterClass instance gets helpers
   * bound to VariableFilterClass.
   */
  public Variable() {
    _objectCompare = new ObjectCompare(this.getClass());
    _objMerge = new ObjectMerge(this.getClass());
  }

  /**
   * Id and UUID getters carry both ignore annotations, keeping them out of comparison and merging.
   */
  @Override
  @ObjectCompareMethodToIgnore
  @ObjectMergeMethodToIgnore
  public int getId() {
    return this._id;
  }

  @Override
  public void setId(int id) {
    this._id = id;
  }

  @ObjectCompareMethodToIgnore
  @ObjectMergeMethodToIgnore
  public int getIdTenant() {
    return this._idTenant;
  }

  /**
   * Setters that return this allow chained calls such as new
   * Variable().setVariableName(n).setVariableValue(v).
   */
  public Variable setIdTenant(int idTenant) {
    this._idTenant = idTenant;
    return this;
  }

  @Override
  @ObjectCompareMethodToIgnore
  @ObjectMergeMethodToIgnore
  public String getUUID() {
    return this._uuid;
  }

  @Override
  public void setUUID(String uuid) {
    this._uuid = uuid;
  }

  @Override
  @ObjectCompareMethodToIgnore
  public String getGeaendertVon() {
    return _geaendertVon;
  }

  @Override
  public void setGeaendertVon(String username) {
    this._geaendertVon = username;
  }

  @Override
  @ObjectCompareMethodToIgnore
  public Date getGeaendertAm() {
    return _aenderungsDatum;
  }

  @Override
  public void setGeaendertAm(Date andDate) {

    this._aenderungsDatum = andDate;
  }

  @Override
  public String getErstelltVon() {
    return _erstelltVon;
  }

  @Override
  public void setErstelltVon(String username) {
    this._erstelltVon = username;
  }

  @Override
  @ObjectCompareMethodToIgnore
  public Date getErstelltAm() {
    return _erstellungsDatum;
  }

  @Override
  public void setErstelltAm(Date errstelltAm) {
    this._erstellungsDatum = errstelltAm;
  }

  @FilterObjectMethodToIgnore
  public VariableType getVariableType() {
    return this._variableType;
  }

  public Variable setVariableType(VariableType type) {
    this._variableType = type;
    return this;
  }

  @FilterObjectMethodToIgnore
  public VariableGroupType getVariableGroupType() {
    return this._variableGroupType;
  }

  public Variable setVariableGroupType(VariableGroupType type) {
    this._variableGroupType = type;
    return this;
  }

  public String getVariableGroup() {
    return this._variableGroup;
  }

  public Variable setVariableGroup(String group) {
    this._variableGroup = group;
    return this;
  }

  public String getVariableName() {
    return this._variableName;
  }

  public Variable setVariableName(String name) {
    this._variableName = name;
    return this;
  }

  public String getVariableValue() {
    return this._variableValue;
  }

  public Variable setVariableValue(String value) {
    this._variableValue = value;
    return this;
  }

  public String getBeschreibung() {
    return this._beschreibung;
  }

  public Variable setBeschreibung(String beschreibung) {
    this._beschreibung = beschreibung;
    return this;
  }

  /**
   * Joins the fields with a pipe, including one after the last field; null fields print as the
   * text "null".
   */
  @Override
  public String toString() {
    StringBuilder sbRC = new StringBuilder();
    sbRC.append(this._id + "|");
    sbRC.append(this._uuid + "|");
    sbRC.append(this._beschreibung + "|");
    sbRC.append(this._variableGroup + "|");
    sbRC.append(this._variableName + "|");
    sbRC.append(this._variableType + "|");
    sbRC.append(this._variableGroupType + "|");
    sbRC.append(this._variableValue + "|");
    sbRC.append(this._erstellungsDatum + "|");
    sbRC.append(this._erstelltVon + "|");
    sbRC.append(this._aenderungsDatum + "|");
    sbRC.append(this._geaendertVon + "|");
    sbRC.append(this._changeable + "|");
    sbRC.append(this._retrievable + "|");
    return sbRC.toString();
  }

  /**
   * Two variables are equal when id, name and group match, with null names or groups matching only
   * null. The instanceof test means a VariableFilterClass can equal a plain Variable. For example,
   * two fresh objects with id -1, name "a" and group null are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null)
      return false;
    if (obj instanceof Variable) {
      Variable other = (Variable) obj;
      if (other.getId() == this.getId() && Objects.equals(other.getVariableName(), this.getVariableName()) && Objects.equals(other.getVariableGroup(), this.getVariableGroup()))
        return true;
      else
        return false;
    } else
      return false;
  }

  /**
   * Returns the negated result of compareObject, so true means the helper found a difference. The
   * helper is recreated here if it was lost through deserialization.
   */
  public boolean isDifferent(Variable var) throws Exception {
    if (this._objectCompare == null)
      this._objectCompare = new ObjectCompare(this.getClass());
    return !this._objectCompare.compareObject(this, var);
  }

  /**
   * Uses the same three fields as equals, so equal objects always hash alike; null name or group
   * contributes 0.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + this._id;
    result = prime * result + ((this._variableName == null) ? 0 : this._variableName.hashCode());
    result = prime * result + ((this._variableGroup == null) ? 0 : this._variableGroup.hashCode());
    return result;
  }

  /**
   * Status types are not stored: this getter returns null and the matching setter ignores its
   * input.
   */
  @Override
  @FilterObjectMethodToIgnore
  public byte[] getStatusTypes() {
    return null;
  }

  @Override
  public void setStatusTypes(byte[] statusTypeBytes) {

  }

  @Override
  @FilterObjectMethodToIgnore
  public boolean getObjectStatusType(IStatusType statusType) {
    return false;
  }

  @Override
  public void setObjectStatusType(IStatusType statusType, Boolean flag) {
  }

  /**
   * As implemented here, getObjectStatusType always returns false, so this swap never takes place.
   */
  @Override
  public void replaceObjectStatusType(IStatusType replace, IStatusType with) {
    if (this.hasObjectStatusTypes(replace)) {
      this.setObjectStatusType(replace, false);
      this.setObjectStatusType(with, true);
    }
  }

  /**
   * Returns true on the first status type found set; with no arguments, or with the stub getter
   * here, the result is false.
   */
  @Override
  public boolean hasObjectStatusTypes(IStatusType... statusTypes) {
    for (IStatusType mst : statusTypes) {
      if (this.getObjectStatusType(mst)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasStatusTypes() {
    return false;
  }

  /**
   * The process id is fixed at -1 and setProcessId discards its argument.
   */
  @Override
  @ObjectCompareMethodToIgnore
  @ObjectMergeMethodToIgnore
  public int getProcessId() {
    return -1;
  }

  @Override
  public void setProcessId(int processId) {
  }

  @Override
  public RecordStatusType getRecordStatus() {
    return null;
  }

  @Override
  public void setRecordStatus(RecordStatusType status) {

  }

  @Override
  @ObjectCompareMethodToIgnore
  @ObjectMergeMethodToIgnore
  public Boolean isChangeable() {
    return this._changeable;
  }

  @Override
  public void setChangeable(Boolean changeable) {
    this._changeable = changeable;
  }

  @Override
  @ObjectCompareMethodToIgnore
  @ObjectMergeMethodToIgnore
  public Boolean isRetrievable() {
    return this._retrievable;
  }

  @Override
  public void setRetrievable(Boolean retrieveable) {
    this._retrievable = retrieveable;
  }

  /**
   * This overload performs no merge and always reports false.
   */
  @Override
  public boolean merge(Object source, boolean isCallFromResponse) throws ObjectMergeException {
    return false;
  }

  /**
   * Returns false for a null source and throws when the runtime classes differ, so a Variable and
   * a VariableFilterClass cannot be merged into each other. Otherwise the result and the collected
   * changes come from ObjectMerge, with the fixed false argument passed along.
   */
  @Override
  public boolean merge(Object source, boolean isCallFromResponse, boolean overwriteSourceWithEmptyStrings, List<ObjectMergeChange> lstChanges) throws ObjectMergeException {
    if (source == null)
      return false;
    if (this.getClass() != source.getClass()) {
      throw new ObjectMergeException("Source wrong Class Type. Expected " + this.getClass() + " Provided " + source.getClass());
    }

    return this._objMerge.mergeObject(this, source, isCallFromResponse, overwriteSourceWithEmptyStrings, false, lstChanges);
  }
}
