/*
 * Holds one format string per time unit, from millisecond up to year, each set through a chainable
 * setter. toString writes the non-null ones into this JSONObject under the unit's name and returns
 * the JSON text. When no unit is set, it returns null instead of "{}".
 */
package de.dalretra.components.vistimeline.options;

import java.io.Serializable;

import org.apache.wicket.ajax.json.JSONObject;

/**
 * Objekt für TimeLine, welches Datum-Format Eigenschaften enthält.
 *
 *
 */
public class TimeLineFormat extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field is independent and may stay null. The strings are passed through unchanged, with
	 * no check of their pattern.
	 */
	private String millisecond;
	private String second;
	private String minute;
	private String hour;
	private String weekday;
	private String day;
	private String week;
	private String month;
	private String year;

	public String getMillisecond() {
		return millisecond;
	}

	public TimeLineFormat setMillisecond(String millisecond) {
		this.millisecond = millisecond;
		return this;
	}

	public String getSecond() {
		return second;
	}

	public TimeLineFormat setSecond(String second) {
		this.second = second;
		return this;
	}

	public String getMinute() {
		return minute;
	}

	public TimeLineFormat setMinute(String minute) {
		this.minute = minute;
		return this;
	}

	public String getHour() {
		return hour;
	}

	public TimeLineFormat setHour(String hour) {
		this.hour = hour;
		return this;
	}

	public String getWeekday() {
		return weekday;
	}

	public TimeLineFormat setWeekday(String weekday) {
		this.weekday = weekday;
		return this;
	}

	public String getDay() {
		return day;
	}

	public TimeLineFormat setDay(String day) {
		this.day = day;
		return this;
	}

	public String getWeek() {
		return week;
	}

	public TimeLineFormat setWeek(String week) {
		this.week = week;
		return this;
	}

	public String getMonth() {
		return month;
	}

	public TimeLineFormat setMonth(String month) {
		this.month = month;
		return this;
	}

	public String getYear() {
		return year;
	}

	public TimeLineFormat setYear(String year) {
		this.year = year;
		return this;
	}

	@Override
	public String toString() {
		try	{
			// Keys are only put, never removed, so a unit cleared to null after an earlier call
			// keeps its previous value in the output.
			if(millisecond != null) {
				this.put("millisecond", millisecond);
			}
			
			if(second != null) {
				this.put("second", second);
			}
			
			if(minute != null) {
				this.put("minute", minute);
			}
			
			if(hour != null) {
				this.put("hour", hour);
			}
			
			if(weekday != null) {
				this.put("weekday", weekday);
			}
			
			if(day != null) {
				this.put("day", day);
			}
			
			if(week != null) {
				this.put("week", week);
			}
			
			if(month != null) {
				this.put("month", month);
			}
			
			if(year != null) {
				this.put("year", year);
			}

			// Because put writes into this object, repeated calls give the same keys as long as no
			// field changes. Any exception yields null.
			return (length() > 0) ? super.toString() : null;
		} catch	(Exception _e) {
			return null;
		}
	}
}
