/*
 * Declares the filter that the converter reads by reflection, together with the flags and raw SQL
 * fragments that steer it; each value a getter here returns can become a condition, while the
 * temporary ignore list names getters to skip for one conversion.
 */
package de.dalretra.entity.helpers.filterbuilder;

import java.util.Date;
import java.util.List;

/**
 * Interface für das Bearbeiten von Filtern die in Datenbank-Queries eingebaut werden. 
 */
public interface IFilterClass {

	public String getSearchString();

	public void setSearchString(String searchString);

	/**
	 * When true, the converter returns getLinkedWhere as the whole condition.
	 */
	public boolean isLinkedWhereOnly();

	public void setLinkedWhereOnly(boolean linkedWhereOnly);

	public boolean isFuzzy();

	public void setFuzzy(boolean fuzzy);

	public String getLinkedWhere();

	public void setLinkedWhere(String linkedWhere);

	/**
	 * ConditionBuilder uses this only when it begins with left or right followed by whitespace.
	 */
	public String getJoinedWhere();

	public void setJoinedWhere(String joinedWhere);

	public void putTempMethodsToIgnore(List<String> methodNames);

	public List<String> retrieveTempMethodsToIgnore();

	public void removeTempMethodsToIgnore();

	public int getIdFrom();

	public void setIdFrom(int idFrom);

	public int getIdTo();

	public void setIdTo(int idTo);

	public void addListID(int id);

	public void removeListID(int id);

	public List<Object> getIDList();

	public Date getAenderungsDatumFrom();

	public void setAenderungsDatumFrom(Date aenderungsDatumFrom);

	public Date getAenderungsDatumTo();

	public void setAenderungsDatumTo(Date aenderungsDatumTo);

	public Object getFilterObject();

	public void setFilterObject(Object filterObject);

}
