/*
 * Holds date-picker settings in nullable fields and turns them into a JSON object string when
 * toString is called. Because the class is itself a JSONObject, toString puts each non-null field
 * into this instance and then delegates to the inherited serialization. The date key is always
 * written, as a bare JavaScript null when unset. The list setters append to lazily created lists
 * and return this, so calls can be chained.
 */
package org.jalbevio.dms.components.datepicker;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.json.JSONObject;
import org.apache.wicket.ajax.json.JsonFunction;

public class DatePickerOptions extends JSONObject implements Serializable {
	private static final long serialVersionUID = 1L;
	// ===============================================================
	// options type: boolean
	// ---------------------------------------------------------------
	private Boolean autoShow;
	private Boolean autoHide;
	private Boolean inline;
	private Boolean autoPick;
	private String language;
	// ============================================================
	// options type: string
	// ------------------------------------------------------------
	private String format;
	private String date;
	private String startDate;
	private String endDate;
	// ============================================================
	// options type: number
	// ------------------------------------------------------------
	private Integer startView;
	private Integer weekStart;
	private Boolean yearFirst;
	private String yearSuffix;
	/**
	 * The name lists stay null until their setter is first called, and a null list is left out of
	 * the JSON.
	 */
	private List<Object> days;
	private List<Object> daysShort;
	private List<Object> daysMin;
	private List<Object> months;
	private List<Object> monthsShort;
	public Boolean getAutoShow() {
		return this.autoShow;
	}
	public void setAutoShow(Boolean autoShow) {
		this.autoShow = autoShow;
	}
	public Boolean getAutoHide() {
		return this.autoHide;
	}
	public void setAutoHide(Boolean autoHide) {
		this.autoHide = autoHide;
	}
	public Boolean getInline() {
		return this.inline;
	}
	public void setInline(Boolean inline) {
		this.inline = inline;
	}
	public Boolean getAutoPick() {
		return this.autoPick;
	}
	public void setAutoPick(Boolean autoPick) {
		this.autoPick = autoPick;
	}
	public String getLanguage() {
		return this.language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getFormat() {
		return this.format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getDate() {
		return this.date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getStartDate() {
		return this.startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return this.endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public Integer getStartView() {
		return this.startView;
	}
	public void setStartView(Integer startView) {
		this.startView = startView;
	}
	public Integer getWeekStart() {
		return this.weekStart;
	}
	public void setWeekStart(Integer weekStart) {
		this.weekStart = weekStart;
	}
	public Boolean getYearFirst() {
		return this.yearFirst;
	}
	public void setYearFirst(Boolean yearFirst) {
		this.yearFirst = yearFirst;
	}
	public String getYearSuffix() {
		return this.yearSuffix;
	}
	public void setYearSuffix(String yearSuffix) {
		this.yearSuffix = yearSuffix;
	}
	public List<Object> getDays() {
		return days;
	}
	/**
	 * Appends rather than replaces: setDays([a,b]) followed by setDays([c]) leaves [a,b,c]. A null
	 * argument makes addAll throw a NullPointerException.
	 */
	public DatePickerOptions setDays(List<Object> days) {
		if (this.days == null) {
			this.days = new LinkedList<Object>();
		}
		this.days.addAll(days);
		return this;
	}
	public List<Object> getDaysShort() {
		return daysShort;
	}
	public DatePickerOptions setDaysShort(List<Object> daysShort) {
		if (this.daysShort == null) {
			this.daysShort = new LinkedList<Object>();
		}
		this.daysShort.addAll(daysShort);
		return this;
	}
	public List<Object> getDaysMin() {
		return daysMin;
	}
	public DatePickerOptions setDaysMin(List<Object> daysMin) {
		if (this.daysMin == null) {
			this.daysMin = new LinkedList<Object>();
		}
		this.daysMin.addAll(daysMin);
		return this;
	}
	public List<Object> getMonths() {
		return months;
	}
	public DatePickerOptions setMonths(List<Object> months) {
		if (this.months == null) {
			this.months = new LinkedList<Object>();
		}
		this.months.addAll(months);
		return this;
	}
	public List<Object> getMonthsShort() {
		return monthsShort;
	}
	public DatePickerOptions setMonthsShort(List<Object> monthsShort) {
		if (this.monthsShort == null) {
			this.monthsShort = new LinkedList<Object>();
		}
		this.monthsShort.addAll(monthsShort);
		return this;
	}
	@SuppressWarnings("deprecation")
	@Override
	public String toString() {
		// Each call puts the keys again into this same object, and put overwrites an existing key,
		// so repeated calls yield the same keys rather than duplicates.
		try {
			// JsonFunction writes its text unquoted, so the output holds a literal null and not
			// the string "null". The date key is therefore present on every call.
			if (date == null) {
				put("date", new JsonFunction("null"));
			} else {
				put("date", date);
			}
			// put options type: boolean
			if (autoShow != null) {
				put("autoShow", autoShow);
			}
			if (autoHide != null) {
				put("autoHide", autoHide);
			}
			if (inline != null) {
				put("inline", inline);
			}
			if (autoPick != null) {
				put("autoPick", autoPick);
			}
			// put options type: string
			if (language != null) {
				put("language", language);
			}
			// put options type: string
			if (format != null) {
				// The format is lower-cased before output, so "DD.MM.YYYY" is sent as
				// "dd.mm.yyyy".
				put("format", format.toLowerCase());
			}
			if (startDate != null) {
				put("startDate", startDate);
			}
			if (endDate != null) {
				put("endDate", endDate);
			}
			// put options type: number
			if (startView != null) {
				put("startView", startView);
			}
			if (weekStart != null) {
				put("weekStart", weekStart);
			}
			if (yearFirst != null) {
				put("yearFirst", yearFirst);
			}
			if (yearSuffix != null) {
				put("yearSuffix", yearSuffix);
			}
			// Lists are written as JSON arrays in their insertion order.
			if (days != null) {
				put("days", days);
			}
			if (daysShort != null) {
				put("daysShort", daysShort);
			}
			if (daysMin != null) {
				put("daysMin", daysMin);
			}
			if (months != null) {
				put("months", months);
			}
			if (monthsShort != null) {
				put("monthsShort", monthsShort);
			}
			if (length() <= 0) {
				return null;
			}
			return super.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
