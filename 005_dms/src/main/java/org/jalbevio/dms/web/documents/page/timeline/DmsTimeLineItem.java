/*
 * Turns a timeline entry into its string form for the client. It adds an image, tags and users to
 * the fields inherited from TimeLineItem. toString copies each non-null property onto the item
 * itself with put, under a fixed key. It then returns the superclass's string, or null if nothing
 * was stored or any step threw.
 */
package org.jalbevio.dms.web.documents.page.timeline;

import de.dalretra.components.vistimeline.TimeLineItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DmsTimeLineItem extends TimeLineItem {
	private static final long serialVersionUID = 1L;	
	/**
	 * One formatter shared by all instances, with the pattern year-month-day, a literal T, then
	 * hours, minutes and seconds. SimpleDateFormat is not thread-safe, so each use below locks on
	 * it.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	private String img;
	/**
	 * Stored and written out as-is under the "tags" key, with no conversion.
	 */
	private Object tags;
	private Object users;
		
	public DmsTimeLineItem(int id, String content, Date start, Date end) {
		super(id, content, start, end);
	}
	
	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}
	
	/**
	 * @return the img
	 */
	public String getImg() {
		return this.img;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(Object tags) {
		this.tags = tags;
	}
	
	/**
	 * @return the tags
	 */
	public Object getTags() {
		return this.tags;
	}
	
	/**
	 * @param users the users to set
	 */
	public void setUsers(Object users) {
		this.users = users;
	}
	
	/**
	 * @return the users
	 */
	public Object getUsers() {
		return this.users;
	}
	@Override
	@SuppressWarnings("rawtypes")
	public String toString(){		
		// Any exception from put, formatting or the superclass is caught and turned into a null
		// result, not thrown to the caller.
		try {			
			if(getClassName()!=null) put("className",getClassName());
			if(getAlign()!=null) put("align",getAlign());
			if(getContent()!=null) put("content",getContent());
			// A single lock per format call keeps two items rendered at once from corrupting the
			// shared formatter's state.
			if(getEnd()!=null) synchronized(sdf) { put("end",sdf.format(getEnd())); } // local time, no zone offset
			if(getGroup()!=null) put("group",getGroup());
			if(getId()!=null) put("id",getId());
			if(getSelectable()!=null) put("selectable",getSelectable());
			if(getStart()!=null) synchronized(sdf) { put("start",sdf.format(getStart())); }
			if(getStyle()!=null) put("style",getStyle());
			if(getSubgroup()!=null) put("subgroup",getSubgroup());
			if(getTitle()!=null) put("title",getTitle());
			if(getType()!=null) put("type",getType());
			if(getLimitSize()!=null) put("limitSize",getLimitSize());
			if(getEditable()!=null) put("editable",getEditable());
			if(getEntityType()!=null) put("entityType",getEntityType());
			if(getEntityId()!=null) put("entityId",getEntityId());
			
			// The added fields go in after the inherited ones, and only when set, so an unset
			// image, tags or users value leaves its key out.
			if(this.img!=null) put("img",this.img);
			if(this.tags!=null) put("tags",this.tags);
			if(this.users!=null) put("users",this.users);
			
			// Nothing was stored, for example when every property is null, so null is returned
			// instead of an empty representation.
			if(length()<=0)
				return null;
			
			return super.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
}
