/*
 * Extends Variable into a query filter: the inherited fields give the values to match, and extra
 * fields add id ranges, an explicit id list, a change-date range, free condition strings, a search
 * string and a fuzzy flag. Getters marked FilterObjectMethodToIgnore are held back from filter
 * building. The enum getters expose the type codes as nullable Integers, and a temporary list
 * collects method names to skip for a single use.
 */
package org.jalbevio.dms.entity.Variables;

import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class VariableFilterClass extends Variable implements IFilterClass {

  private static final long serialVersionUID = 1L;
  private Object _filterObject;
  /**
   * Holds boxed Integer ids without duplicates, in insertion order.
   */
  private List<Object> _lstIds = new LinkedList<>();
  /**
   * Both range bounds default to -1.
   */
  private int idFrom = -1;
  private int idTo = -1;
  private Date _aenderungsDatumFrom;
  private Date _aenderungsDatumTo;
  private String _additonalCondition;
  private String _searchString;
  private String _joinedWhere;
  private boolean _linkedWhereOnly;
  private boolean _fuzzy = false;
  private List<String> _tempMethodsToIgnore = new LinkedList<>();

  public VariableFilterClass() {
    super();
  }

  public int getIdFrom() {
    return this.idFrom;
  }

  public void setIdFrom(int idFrom) {
    this.idFrom = idFrom;
  }

  public int getIdTo() {
    return this.idTo;
  }

  public void setIdTo(int idTo) {
    this.idTo = idTo;
  }

  public Date getAenderungsDatumFrom() {
    return this._aenderungsDatumFrom;
  }

  public void setAenderungsDatumFrom(Date datum) {
    this._aenderungsDatumFrom = datum;
  }

  public Date getAenderungsDatumTo() {
    return this._aenderungsDatumTo;
  }

  public void setAenderungsDatumTo(Date datum) {
    this._aenderungsDatumTo = datum;
  }

  /**
   * The contains check prevents the same id from being listed twice.
   */
  public void addListID(int id) {
    if (!this._lstIds.contains(id)) {
      this._lstIds.add(id);
    }
  }

  /**
   * Removes by the position found through indexOf; passing the int straight to remove would treat
   * it as an index.
   */
  public void removeListID(int id) {
    if (this._lstIds.contains(id)) {
      this._lstIds.remove(this._lstIds.indexOf(id));
    }
  }

  public List<Object> getIDList() {
    return this._lstIds;
  }

  /**
   * Backed by the _additonalCondition field, not by _joinedWhere.
   */
  public String getLinkedWhere() {
    return this._additonalCondition;
  }

  public void setLinkedWhere(String additionalWhere) {
    this._additonalCondition = additionalWhere;

  }

  @FilterObjectMethodToIgnore
  public Object getFilterObject() {
    return this._filterObject;
  }

  public void setFilterObject(Object filterObject) {
    this._filterObject = filterObject;
  }

  @FilterObjectMethodToIgnore
  public boolean isLinkedWhereOnly() {
    return this._linkedWhereOnly;
  }

  public void setLinkedWhereOnly(boolean flag) {
    this._linkedWhereOnly = flag;
  }

  public void setSearchString(String search) {
    this._searchString = search;
  }

  public String getSearchString() {
    return this._searchString;
  }

  /**
   * Turns the enum into its stored code, e.g. STRING gives 1, and gives null when no type is set
   * so the criterion can be left out.
   */
  public Integer getVariableTypeEnum() {
    if (getVariableType() == null)
      return null;
    return this.getVariableType().getCode();
  }

  public Integer getVariableGroupTypeEnum() {
    if (getVariableGroupType() == null)
      return null;
    return this.getVariableGroupType().getCode();
  }

  /**
   * Appends to the current list, so repeated calls keep earlier names and can add duplicates.
   */
  public void putTempMethodsToIgnore(List<String> temp) {
    this._tempMethodsToIgnore.addAll(temp);

  }

  /**
   * Replaces the list instead of clearing it, so a list returned earlier by
   * retrieveTempMethodsToIgnore keeps its contents.
   */
  public void removeTempMethodsToIgnore() {
    this._tempMethodsToIgnore = new LinkedList<>();

  }

  public List<String> retrieveTempMethodsToIgnore() {
    return this._tempMethodsToIgnore;
  }

  @FilterObjectMethodToIgnore
  public boolean isFuzzy() {
    return this._fuzzy;
  }

  public void setFuzzy(boolean flag) {
    this._fuzzy = flag;
  }

  public String getJoinedWhere() {
    return this._joinedWhere;
  }

  public void setJoinedWhere(String joinedWhere) {
    this._joinedWhere = joinedWhere;
  }

  /**
   * Stores the value as given, null included; the retrievable setter below works the same way.
   */
  @Override
  public void setChangeable(Boolean changeable) {
    if (changeable == null) {
      this._changeable = null;
    } else {
      this._changeable = changeable;
    }
  }

  @Override
  public void setRetrievable(Boolean retrieveable) {
    if (retrieveable == null) {
      this._retrievable = null;
    } else {
      this._retrievable = retrieveable;
    }
  }

}
