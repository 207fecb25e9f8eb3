/*
 * Adds to a Fragment the column lists that describe an aggregation: columns to select, columns to
 * sum and columns to tile on, plus a tile count. The put methods replace a list and the add
 * methods append only names that are not already present. The getters return the live lists, so
 * anything a caller adds to them, including the tile list, which has no setter, goes straight into
 * this object.
 */
package org.jalbevio.dms.entity.Fragments;

import de.dalretra.entity.helpers.aggregationbuilder.IAggregationClass;

import java.util.LinkedList;
import java.util.List;

public class FragmentAggregationClass extends Fragment implements IAggregationClass {

    private static final long serialVersionUID = 1L;

    private List<String> _lstSelectionObjects = new LinkedList<String>();
    private List<String> _lstSumObjects = new LinkedList<String>();
    private List<String> _lstTileOn = new LinkedList<String>();
    /**
     * Starts at -1 and is stored and returned as given.
     */
    private int numberOfTiles = -1;

    public void putObjectsForSelect(List<String> objectsForSelect) {
        this._lstSelectionObjects.clear();
        // Clears first so the call replaces the selection. Duplicates inside the passed list are
        // kept, unlike with addObjectForSelect.
        this._lstSelectionObjects.addAll(objectsForSelect);
    }

    public void addObjectForSelect(String objectForSelect) {
        if (!this._lstSelectionObjects.contains(objectForSelect)) {
            this._lstSelectionObjects.add(objectForSelect);
        }
    }

    public void putSumObjectsForSelect(List<String> sumObjectsForSelect) {
        this._lstSumObjects.clear();
        this._lstSumObjects.addAll(sumObjectsForSelect);
    }

    public void addSumObjectForSelect(String sumObjectForSelect) {
        if (!this._lstSumObjects.contains(sumObjectForSelect)) {
            this._lstSumObjects.add(sumObjectForSelect);
        }
    }

    public List<String> getObjectsForSelect() {
        return this._lstSelectionObjects;
    }

    public List<String> getSumObjectsForSelect() {
        return this._lstSumObjects;
    }

    public int getNumberOfTiles() {
        return this.numberOfTiles;
    }

    public void setNumberOfTiles(int numberOfTiles) {
        this.numberOfTiles = numberOfTiles;

    }

    public List<String> getTileColumns() {
        return this._lstTileOn;
    }

    public void clearAll() {
        // Empties all three lists but leaves numberOfTiles unchanged.
        this._lstSelectionObjects.clear();
        this._lstSumObjects.clear();
        this._lstTileOn.clear();
    }

    public boolean ignoreCase() {
        return true;
    }
}
