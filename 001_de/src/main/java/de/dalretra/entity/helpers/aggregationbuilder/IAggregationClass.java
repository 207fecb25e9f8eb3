/*
 * Contract for an aggregation request. AggregationBuilder_BAC reads the first list as group-by
 * names, the sum list as aggregate names and ignoreCase for name matching; it does not read the
 * tile count or tile columns.
 */
package de.dalretra.entity.helpers.aggregationbuilder;

import java.util.List;

public interface IAggregationClass
{
	public void putObjectsForSelect(List<String> objectsForSelect);
	
	public void addObjectForSelect(String objectForSelect);
	
	public List<String> getObjectsForSelect();
	
	public void putSumObjectsForSelect(List<String> sumObjectsForSelect);
	
	public void addSumObjectForSelect(String sumObjectForSelect);
	
	public List<String> getSumObjectsForSelect();
	
	public int getNumberOfTiles();
	
	public void setNumberOfTiles(int numberOfTiles);
	
	public List<String> getTileColumns();
	
	/**
	 * Empties the selection, sum and tile column lists.
	 */
	public void clearAll();
	
	public boolean ignoreCase();
}
