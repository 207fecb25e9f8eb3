/*
 * Carries a tag's display data for the select widget and derives a CSS style string from its
 * colours.
 */
package org.jalbevio.dms.components.tagselector;

import org.jalbevio.dms.components.select2.SelectData;

public class TagData extends SelectData{
	private static final long serialVersionUID = 1L;

	private String Titel;
	private String Color;
	private String BackgroundColor;
	private String style;

	public String getTitel() {
		return Titel;
	}
	public void setTitel(String titel) {
		Titel = titel;
	}
	public String getColor() {
		return Color;
	}
	public void setColor(String color) {
		Color = color;
	}
	public String getBackgroundColor() {
		return BackgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		BackgroundColor = backgroundColor;
	}
	
	/**
	 * Rebuilds the style and stores it as a side effect. With colour ffffff and background 336699
	 * it becomes color:#ffffff;background-color:#336699;border: 1px solid #336699;, and a null
	 * colour leaves out its part.
	 */
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		if (Color!=null){
			sb.append("color:#" + Color + ";");
		}
		if (BackgroundColor!=null){
			sb.append( "background-color:#" + BackgroundColor + ";" );
			sb.append("border: 1px solid #" + BackgroundColor + ";");
		}		
		String temp=sb.toString();
		setStyle(temp);
		return super.toString();
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	
	
}
