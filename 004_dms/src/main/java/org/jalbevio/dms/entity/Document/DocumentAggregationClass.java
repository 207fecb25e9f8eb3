/*
 * Extends Document with aggregation settings: lists of column names to select, to sum and to tile
 * on, plus a tile count, all exposed through IAggregationClass.
 */
package org.jalbevio.dms.entity.Document;

import de.dalretra.entity.helpers.aggregationbuilder.IAggregationClass;

import java.util.LinkedList;
import java.util.List;

public class DocumentAggregationClass extends Document implements IAggregationClass 
{

	private static final long serialVersionUID = 1L;
	
	private List<String> _lstSelectionObjects = new LinkedList<>();
	private List<String> _lstSumObjects = new LinkedList<>();
	private List<String> _lstTileOn = new LinkedList<>();
	
	/**
	 * Stays -1 until setNumberOfTiles runs; clearAll leaves it unchanged.
	 */
	private int numberOfTiles = -1;
	
	@Override
	public void putObjectsForSelect(List<String> objectsForSelect) 
	{
		// Replaces rather than merges, and unlike addObjectForSelect it keeps duplicates from the
		// given list; a null list throws from addAll after the old entries are already cleared.
		_lstSelectionObjects.clear();
		_lstSelectionObjects.addAll(objectsForSelect);
	}

	@Override
	public void addObjectForSelect(String objectForSelect) 
	{
		// Skips names already present, using a linear contains check.
		if(!_lstSelectionObjects.contains(objectForSelect))
			_lstSelectionObjects.add(objectForSelect);
	}

	@Override
	public void putSumObjectsForSelect(List<String> sumObjectsForSelect) 
	{
		_lstSumObjects.clear();
		_lstSumObjects.addAll(sumObjectsForSelect);
	}

	@Override
	public void addSumObjectForSelect(String sumObjectForSelect) 
	{
		if(!_lstSumObjects.contains(sumObjectForSelect))
			_lstSumObjects.add(sumObjectForSelect);
	}

	@Override
	public List<String> getObjectsForSelect() 
	{
		// Returns the live list, so changes made by the caller alter this object.
		return(_lstSelectionObjects);
	}

	@Override
	public List<String> getSumObjectsForSelect() 
	{
		return(_lstSumObjects);
	}

	@Override
	public int getNumberOfTiles() {
		return numberOfTiles;
	}

	@Override
	public void setNumberOfTiles(int numberOfTiles) {
		this.numberOfTiles = numberOfTiles;
	}

	@Override
	public List<String> getTileColumns() {
		// This class has no setter for tile columns; callers fill them by adding to this returned
		// list.
		return _lstTileOn;
	}

	@Override
	public void clearAll() {
		_lstSelectionObjects.clear();
		_lstSumObjects.clear();
		_lstTileOn.clear();
	}

	@Override
	public boolean ignoreCase()
	{
		return (true);
	}

}
