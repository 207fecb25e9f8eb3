/*
 * Holds cluster options. toString copies each non-null field into this JSONObject under its own
 * name and returns the JSON text, or null when no key is set or a put fails. The setters return
 * nothing, so calls cannot be chained, unlike the setters of the axis, editable and format option
 * classes.
 */
package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Objekt für TimeLine, welches speziel für die Cluster-Einstellungen benötigt wird.
 *
 *
 */
public class TimeLineCluster extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer maxItems;
	private String titleTemplate;
	private String clusterCriteria;
	private Boolean showStipes;
	private Boolean fitOnDoubleClick;

	public Integer getMaxItems() {
		return maxItems;
	}

	
	public void setMaxItems( Integer maxItems ) {
		this.maxItems = maxItems;
	}

	
	public String getTitleTemplate() {
		return titleTemplate;
	}

	
	public void setTitleTemplate( String titleTemplate ) {
		this.titleTemplate = titleTemplate;
	}

	
	public String getClusterCriteria() {
		return clusterCriteria;
	}

	
	public void setClusterCriteria( String clusterCriteria ) {
		this.clusterCriteria = clusterCriteria;
	}

	
	public Boolean getShowStipes() {
		return showStipes;
	}

	
	public void setShowStipes( Boolean showStipes ) {
		this.showStipes = showStipes;
	}

	
	public Boolean getFitOnDoubleClick() {
		return fitOnDoubleClick;
	}

	
	public void setFitOnDoubleClick( Boolean fitOnDoubleClick ) {
		this.fitOnDoubleClick = fitOnDoubleClick;
	}
	
	/**
	 * Erzeugt einen JSON String welcher von der TimeLine verarbeitet und angezeigt werden kann.
	 */
	@Override
	public String toString() {
		// Keys are only added or overwritten, never removed, so a field set back to null after an
		// earlier toString call still appears in the output.
		try	{
			if(maxItems != null) {
				this.put("maxItems", maxItems);
			}

			if(titleTemplate != null) {
				this.put("titleTemplate", titleTemplate);
			}

			if(clusterCriteria != null) {
				this.put("clusterCriteria", clusterCriteria);
			}

			if(showStipes != null) {
				this.put("showStipes", showStipes);
			}
			
			if(fitOnDoubleClick != null) {
				this.put("fitOnDoubleClick", fitOnDoubleClick);
			}
			
			// Any exception thrown by put is swallowed and reported as null, the same result as an
			// empty object.
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
}
