package org.jalbevio.dms.session;

import java.util.List;

/**
 * Supplies each language's day and month names, date formats and first weekday. The name lists are
 * typed List<Object>, so callers get their elements without a String type.
 */
public interface ILocale
{
	/**
	 * The language code of this locale
	 * 
	 * @return
	 */
	public String getLocaleCode();

	/**
	 * String for the days as shortBig ("Mo")
	 * 
	 * @return
	 */
	public List<Object> getDaysMin();

	/**
	 * Strings for the days
	 * 
	 * @return
	 */
	public List<Object> getDays();

	/**
	 * String for the days shortSmall("Mon")
	 * 
	 * @return
	 */
	public List<Object> getDaysShort();

	/**
	 * Dateformat for the date, i.e. "{month}/{day}/{year}" (must surrounding {3} {2} or {1})
	 * 
	 * @return
	 */
	public String getDateFormat();

	/**
	 * Getdateformat for the date, i.e. "{month}/{day}/{year}" (must surrounding {3} {2} or {1})
	 * 
	 * @return
	 */
	public String getDateFormatLong();

	/**
	 * First day of week 0 = sunday etc
	 * 
	 * @return
	 */
	public int getWeekStart();

	/**
	 * All months in this language
	 * 
	 * @return
	 */
	public List<Object> getMonths();

	/**
	 * All months short in this language ("Jan","Feb"...etc)
	 * 
	 * @return
	 */
	public List<Object> getMonthsShort();
}
