package de.dalretra.components.vistimeline;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Objekt für die TimeLine, welches die anzuzeigenden Ereignisse enthält.
 * 
 * Gast-Objekt für die Timeline welches Daten enthält, die in der Timeline angezeigt werden sollen wie z.B.: Titel, Daten, Typ(Image oder Box)
 *
 *
 */
public class TimeLineItem extends JSONObject implements Serializable {
	/**
	 * Dates go out without milliseconds or zone, e.g. 2015-03-01T14:05:00, in the JVM default time
	 * zone. This one format instance is shared by all items.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
	private static final long serialVersionUID = 1L;
	
	private String className;
	private String align;
	private Object content;
	private Date end;
	private Integer group;
	private Integer id;
	private Boolean selectable;
	private Date start;
	private String style;
	private String subgroup;
	private String title;
	private String type;
	private Boolean limitSize;
	private Boolean editable;
	
	/**
	 * entityType and entityId are written into the item's JSON under the same names, next to the
	 * display fields.
	 */
	private Integer entityType;
	private Integer entityId;

	/**
	 * erzeugt ein leeres Objekt, welches in der Timeline dargestellt werden muss
	 */
	public TimeLineItem () {
	
	}

	/**
	 * erzeugt eine neue Instanz des TimeLineItems mit den angegebenen Parametern
	 * 
	 * @param id
	 * 		- id jedes einzelnen Items innerhalb der Timeline
	 * @param content
	 * 		- Text für das Item
	 * @param start
	 * 		- Datum des Beginns der Aufgabe
	 * @param end
	 * 		- Datum des Endes der Aufgabe
	 */
	public TimeLineItem (int id, String content, Date start, Date end) {
		// Only id, content, start and end are set here. All other fields stay null and are left
		// out of the JSON.
		this.id = id;
		this.content = content;
		this.start = start;
		this.end = end;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Setters return this, so calls can be chained, e.g. new TimeLineItem(1, "A", s,
	 * e).setGroup(2).setType("range").
	 */
	public TimeLineItem setClassName(String className) {
		this.className = className;
		return this;
	}

	public String getAlign() {
		return align;
	}

	public TimeLineItem setAlign(String align) {
		this.align = align;
		return this;
	}

	public Object getContent() {
		return content;
	}

	public TimeLineItem setContent(Object content) {
		this.content = content;
		return this;
	}

	public Date getEnd() {
		return end;
	}

	public TimeLineItem setEnd(Date end) {
		this.end = end;
		return this;
	}

	public Integer getGroup() {
		return group;
	}

	/**
	 * The int setters store a boxed value, so once set, these fields cannot be cleared back to
	 * null through them.
	 */
	public TimeLineItem setGroup(int group) {
		this.group = group;
		return this;
	}

	public Integer getId() {
		return id;
	}

	public TimeLineItem setId(int id) {
		this.id = id;
		return this;
	}

	public Boolean getSelectable() {
		return selectable;
	}

	public TimeLineItem setSelectable(boolean selectable) {
		this.selectable = selectable;
		return this;
	}

	public Date getStart() {
		return start;
	}

	public TimeLineItem setStart(Date start) {
		this.start = start;
		return this;
	}

	public String getStyle() {
		return style;
	}

	public TimeLineItem setStyle(String style) {
		this.style = style;
		return this;
	}

	public String getSubgroup() {
		return subgroup;
	}

	public TimeLineItem setSubgroup(String subgroup) {
		this.subgroup = subgroup;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public TimeLineItem setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Vis supports four types: 'box' (a box with the start date on the left side, optionally having an end date as well), 
	 * 'point' (a box with the start date in the center), 
	 * 'range' (a box with start and end date, without any content and borders), 
	 * and 'background' (a highlighted period without any content).
	 *  Default value: 'box'
	 */
	public String getType() {
		return type;
	}

	public TimeLineItem setType(String type) {
		this.type = type;
		return this;
	}

	public Boolean getLimitSize() {
		return limitSize;
	}

	public TimeLineItem setLimitSize(boolean limitSize) {
		this.limitSize = limitSize;
		return this;
	}

	public Boolean getEditable() {
		return editable;
	}

	public TimeLineItem setEditable(boolean editable) {
		this.editable = editable;
		return this;
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
	
	/**
	 * prüft ob die Daten vom TimeLineItem die gleichen wie in einem anderen Objekt sind
	 * 
	 * @param other
	 * 		anderes Item welches auf Übereinstimmungen konttgt werden soll
	 * 
	 * @return
	 * 		true wenn beide identische Daten haben 
	 * 		false sobald ein Unterschied besteht
	 */
	public boolean equals (Object other) {
		//wenn Objekte die gleiche Reverenz haben true
		if(other == this)
			return true;
		//wenn other null false
		if(other == null)
			return false;
		//wenn other nicht von der TimeLineItem Klasse ist false
		if(other instanceof TimeLineItem) {
			//Item unter neuer Variable abspeichern
			TimeLineItem _other = (TimeLineItem)other;
			//wenn einer null ist anderer nicht -> false
			if(_other.getStart() == null && start != null)
				return false;
			// Only start and end are compared. id, content and all other fields are ignored, so
			// two items with different ids but equal dates are equal.
			if(_other.getStart() != null && start == null)
				return false;
			//methode um zeit zu vergleichen
			if(_other.getStart() != null && !_other.getStart().equals(start))
				return false;
			//wenn einer null ist anderer nicht -> false
			if(_other.getEnd() == null && end != null)
				return false;
			if(_other.getEnd() != null && end == null)
				return false;
			//methode um zeit zu vergleichen
			if(_other.getEnd() != null && !_other.getEnd().equals(end))
				return false;
			//true wenn alles bisher identisch
			return true;
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		return 31 * (start == null ? 0 : start.hashCode()) + (end == null ? 0 : end.hashCode());
	}
	
	/**
	 * Erzeugt einen JSON String welcher von der TimeLine verarbeitet und angezeigt werden kann.
	 */
	public String toString() {
		// Non-null fields are written into this JSONObject itself, so entries stay between calls
		// and a later non-null value replaces the earlier one. Null fields are skipped, not sent
		// as null.
		try	{
			if (className != null) {
				this.put("className", className);
			}
			
			if (align != null) {
				this.put("align", align);
			}
			
			if (content != null) {
				// content is put as the given Object, not turned into a String first.
				this.put("content", content);
			}

			if (end != null) {
				// start and end both use the shared pattern, so milliseconds are dropped, e.g.
				// 14:05:00.999 goes out as 14:05:00.
				synchronized (sdf) {
					this.put("end", sdf.format(end));
				}
			}
			
			if (group != null) {
				this.put("group", group);
			}

			if (id != null) {
				this.put("id", id);
			}
			
			if (selectable != null) {
				this.put("selectable", selectable);
			}

			if (start != null) {
				synchronized (sdf) {
					this.put("start", sdf.format(start));
				}
			}

			if (style != null) {
				this.put("style", style);
			}

			if (subgroup != null) {
				this.put("subgroup", subgroup);
			}

			if (title != null) {
				this.put("title", title);
			}

			if (type != null) {
				this.put("type", type);
			}
			
			if (limitSize != null) {
				this.put("limitSize", limitSize);
			}

			if (editable != null) {
				this.put("editable", editable);
			}
			
			if (entityType != null) {
				this.put("entityType", entityType);
			}
			
			if (entityId != null) {
				this.put("entityId", entityId);
			}
			
			// An item with no field set gives null instead of "{}". Any exception while building
			// also gives null, so callers must handle a null string.
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
}
