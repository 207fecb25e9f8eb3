/*
 * Turns a JSON object received from the timeline into typed fields. The constructor copies each
 * known key into its field, the getters then expose them, and the setters allow changing them
 * afterwards. Absent keys and JSON nulls leave the field null. The class also extends JSONObject
 * and hands the received object to the super constructor, while toString prints the typed fields
 * as a pipe-separated line instead of JSON.
 */
package de.dalretra.components.vistimeline.events;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.ajax.json.JSONArray;
import org.apache.wicket.ajax.json.JSONObject;

public class TimeLineEventResponse extends JSONObject implements Serializable {
	/**
	 * Parses timestamps with milliseconds. The literal '.' is required, so a time string without
	 * the fraction throws and ends parsing. The JVM default time zone applies because none is set.
	 */
	private SimpleDateFormat _sdfIn = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.GERMANY );
	
	private static final long serialVersionUID = 1L;
	
	private Integer item;
	private Boolean isCluster;
	private List<String> items;
	private Integer group;
	private String what;
	private Integer pageX;
	private Integer pageY;
	private Double x;
	private Double y;
	private Date time;
	private Date snappedTime;
	
	public TimeLineEventResponse() {
		
	}

	public TimeLineEventResponse(JSONObject json) {
		super(json);
		
		try {
			// Each key is read only when it is present and not JSON null, so missing values stay
			// null instead of throwing. Every array element becomes its toString form, so a
			// numeric array [3, 7] yields "3" and "7".
			if(json.has("items") && !json.isNull("items")) {
				items = new LinkedList<String>();
				JSONArray jsonArray = json.getJSONArray("items");
				for(int i = 0; i < jsonArray.length(); i++) {
					items.add(jsonArray.get(i).toString());
				}
			}
			
			if(json.has("item") && !json.isNull("item")) {
				item = json.getInt("item");
			}
			
			if(json.has("isCluster") && !json.isNull("isCluster")) {
				isCluster = json.getBoolean("isCluster");
			}
			
			if(json.has("group") && !json.isNull("group")) {
				group = json.getInt("group");
			}
			
			if(json.has("what") && !json.isNull("what")) {
				what = json.getString("what");
			}
			
			if(json.has("pageX") && !json.isNull("pageX")) {
				pageX = json.getInt("pageX");
			}
			
			if(json.has("pageY") && !json.isNull("pageY")) {
				pageY = json.getInt("pageY");
			}
			
			if(json.has("x") && !json.isNull("x")) {
				x =  json.getDouble("x");
			}
			
			if(json.has("y") && !json.isNull("y")) {
				y = json.getDouble("y");
			}
			
			if(json.has("time") && !json.isNull("time")) {
				time = _sdfIn.parse(json.getString("time"));
			}
			
			if(json.has("snappedTime") && !json.isNull("snappedTime")) {
				snappedTime = _sdfIn.parse(json.getString("snappedTime"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	public Integer getItem() {
		return item;
	}

	public void setItem( Integer item ) {
		this.item = item;
	}

	/**
	 * A missing isCluster value reads as false.
	 */
	public boolean isCluster() {
		return Boolean.TRUE.equals(isCluster);
	}

	public void setCluster( boolean isCluster ) {
		this.isCluster = isCluster;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems( List<String> items ) {
		this.items = items;
	}

	public Integer getGroup() {
		return group;
	}

	public void setGroup( Integer group ) {
		this.group = group;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat( String what ) {
		this.what = what;
	}

	public Integer getPageX() {
		return pageX;
	}

	public void setPageX( Integer pageX ) {
		this.pageX = pageX;
	}

	public Integer getPageY() {
		return pageY;
	}

	public void setPageY( Integer pageY ) {
		this.pageY = pageY;
	}

	public Double getX() {
		return x;
	}

	public void setX( Double x ) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY( Double y ) {
		this.y = y;
	}

	public Date getTime() {
		return time;
	}

	public void setTime( Date time ) {
		this.time = time;
	}

	public Date getSnappedTime() {
		return snappedTime;
	}

	public void setSnappedTime( Date snappedTime ) {
		this.snappedTime = snappedTime;
	}
	
	@Override
	public String toString() {
		// Each field is followed by "|", including the last one, and null fields print as "null".
		StringBuilder sb = new StringBuilder();
		sb.append(item + "|");
		sb.append(isCluster + "|");
		sb.append(items + "|");
		sb.append(group + "|");
		sb.append(what + "|");
		sb.append(pageX + "|");
		sb.append(pageY + "|");
		sb.append(x + "|");
		sb.append(y + "|");
		sb.append(time + "|");
		sb.append(snappedTime + "|");
		return sb.toString();
	}


}
