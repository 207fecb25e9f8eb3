package de.dalretra.components.vistimeline;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Holds a TimeLineGroup to be shown
 */
public class TimeLineGroup extends JSONObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String className;
	private String content;
	private Integer id;
	private String style;
	private String title;
	private String subgroupOrder;
	private String subgroupStack;
	private String subgroupVisibility;
	private Boolean visible;
	private Boolean showNested;
	private List<Integer> nestedGroups=new LinkedList<Integer>();
	private Integer entityType;
	private Integer entityId;
	
	
	public TimeLineGroup() { }

	/**
	 * Init the group with the basic values - ID and Content.
	 * @param id
	 * @param content
	 */
	public TimeLineGroup(int id, String content) {
		this.id=id;
		this.content=content;
	}

	/**
	 * The custom CSS class name of the group.
	 */
	public String getClassName() {
		return className;
	}

	public TimeLineGroup setClassName(String className) {
		this.className = className;
		return this;
	}

	/**
	 * Individual ID
	 */
	public Integer getId() {
		return id;
	}

	public TimeLineGroup setId(int id) {
		this.id = id;
		return this;
	}

	/**
	 * Direct css styling rows.
	 * The style can be specified with a string containing valid CSS syntax, 
	 * for example "background: red;".
	 */
	public String getStyle() {
		return style;
	}

	public TimeLineGroup setStyle(String style) {
		this.style = style;
		return this;
	}

	/**
	 * Order groups within the stack.
	 * For example 
	 * function(a, b) {return a.x - b.x;} 
	 * alphabetically "function(a, b) {return a.content.localeCompare(b.content);}"
	 */
	public String getSubgroupOrder() {
		return subgroupOrder;
	}

	public TimeLineGroup setSubgroupOrder(String subgroupOrder) {
		this.subgroupOrder = subgroupOrder;
		return this;
	}


	/**
	 * Enable or disable vertical stacking of subgroups of a timeline group. 
	 * Options: true|false
	 */
	public String getSubgroupStack() {
		return subgroupStack;
	}

	public TimeLineGroup setSubgroupStack(String subgroupStack) {
		this.subgroupStack = subgroupStack;
		return this;
	}

	/**
	 * Visibility of subgroups and their items, a mapping object <key1,value1, key2,value2, ...> 
	 * where key is a subgroup and value is a boolean visible or hidden. 
	 * A third option is auto: no visible subgroups will be displayed, but the group itself can be expanded to view the items of subgroups. 
	 * All subgroups not specified in the object will use the value of subgroupVisibility[__default__] 
	 * and by default be visible
	 */
	public String getSubgroupVisibility() {
		return subgroupVisibility;
	}

	public TimeLineGroup setSubgroupVisibility(String subgroupVisibility) {
		this.subgroupVisibility = subgroupVisibility;
		return this;
	}

	/**
	 * Popup-Text if mouse hover the group
	 */
	public String getTitle() {
		return title;
	}

	public TimeLineGroup setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Groups are hidden or not in the group set. By default it is true.
	 */
	public boolean getVisible() {
		return visible == null || visible;
	}

	public TimeLineGroup setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/**
	 * This method hold if the nested groups are shown or not.
	 * If the nested group is not shown, the nested entries are shown everytime.
	 */
	public boolean getShowNested() {
		return showNested == null || showNested; // vis-timeline shows nested groups unless showNested is false
	}

	public TimeLineGroup setShowNested(boolean showNested) {
		this.showNested = showNested;
		return this;
	}

	/**
	 * The Content-Text of the Group - could also be set as HTML
	 */
	public String getContent() {
		return content;
	}

	public TimeLineGroup setContent(String content) {
		this.content = content;
		return this;
	}
	
	/**
	 * Nested Groups to show if Nested Group is not shown
	 */
	public List<Integer> getNestedGroups() {
		return nestedGroups;
	}

	public TimeLineGroup setNestedGroups(List<Integer> nestedGroups) {
		this.nestedGroups = nestedGroups;
		return this;
	}

	/**
	 * Informations and GroupID to link to an item-group of your application
	 */
	public Integer getEntityType() {
		return entityType;
	}

	public TimeLineGroup setEntityType(int entityType) {
		this.entityType = entityType;
		return this;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public TimeLineGroup setEntityId(int entityId) {
		this.entityId = entityId;
		return this;
	}

	@Override
	public String toString() {
		try {
			if (className!=null) put("className", className);
			if (content!=null)  put("content", content);
			if (id!=null)  put("id", id);
			if (style!=null)   put("style", style);
			if (title!=null)   put("title", title);
			if (subgroupOrder!=null)   put("subgroupOrder", subgroupOrder);
			if (subgroupStack!=null)   put("subgroupStack", subgroupStack);
			if (subgroupVisibility!=null)   put("subgroupVisibility", subgroupVisibility);
			if (visible!=null)  put("visible", visible);
			if (showNested!=null)  put("showNested", showNested);
			if (nestedGroups!=null && nestedGroups.size()>0)   put("nestedGroups", nestedGroups);
			if (entityType!=null)  put("entityType", entityType);
			if (entityId!=null)  put("entityId", entityId);
			if (length()>0)  {
				return super.toString();
			}
		} catch (Exception e) {
			return null;
		}
		
		
		return null;
	}

}
