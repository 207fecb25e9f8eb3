package org.jalbevio.dms.web.documents.page.timeline;

import java.io.Serializable;

import org.jalbevio.dms.entity.Tags.Tag;

/**
 * Serializable tag data for the timeline. BG takes the tag's background colour and FG its
 * foreground colour.
 */
public class DmsTimeLineTag implements Serializable {
	private static final long serialVersionUID = 1L;	
	private String BG;
	private String FG;
	private String tag;
	
	public DmsTimeLineTag(){}
	
	/**
	 * Values are copied once, so later changes to tagIn do not show up here.
	 */
	public DmsTimeLineTag(Tag tagIn){
		this.BG = tagIn.getTagBgColor();
		this.FG = tagIn.getTagFgColor();
		this.tag= tagIn.getTagName();
	}
	/**
	 * @return the bG
	 */
	public String getBG() {
		return BG;
	}
	/**
	 * @param bG the bG to set
	 */
	public void setBG(String bG) {
		BG = bG;
	}
	/**
	 * @return the fG
	 */
	public String getFG() {
		return FG;
	}
	/**
	 * @param fG the fG to set
	 */
	public void setFG(String fG) {
		FG = fG;
	}
	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
}
