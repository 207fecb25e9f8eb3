/*
 * Supplies fixed German day and month names, date formats and the week start to the session's
 * locale handling; every method returns a constant value.
 */
package org.jalbevio.dms.session;

import java.util.Arrays;
import java.util.List;

/**
 * Deutsche Tages- und Monatsnamen und Datumsformate. Die Formate gehen an SimpleDateFormat und an
 * den Datepicker (dd, MM, yyyy).
 */
public class de_DE implements ILocale
{
	@Override
	public String getLocaleCode()
	{
		return "de";
	}

	@Override
	public List<Object> getDaysMin()
	{
		// The day lists begin with Sunday (So), so index 0 is Sunday in all three.
		return Arrays.asList((Object) "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa");
	}

	@Override
	public List<Object> getDays()
	{
		return Arrays.asList((Object) "Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag");
	}

	@Override
	public List<Object> getDaysShort()
	{
		return Arrays.asList((Object) "Son", "Mon", "Die", "Mit", "Don", "Fre", "Sam");
	}

	@Override
	public String getDateFormat()
	{
		// Day and month take two digits each, so day 5 of month 3 shows as 05.03. followed by the
		// four-digit year.
		return "dd.MM.yyyy";
	}

	@Override
	public String getDateFormatLong()
	{
		// HH is the 24-hour clock, so 3 pm shows as 15.
		return "dd.MM.yyyy HH:mm:ss";
	}

	@Override
	public int getWeekStart()
	{
		// Read as an index into the day lists, which begin with Sunday, 1 is Monday.
		return 1;
	}

	@Override
	public List<Object> getMonths()
	{
		// Twelve entries in calendar order, Januar first.
		return Arrays.asList((Object) "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September",
				"Oktober", "November", "Dezember");
	}

	@Override
	public List<Object> getMonthsShort()
	{
		return Arrays.asList((Object) "Jan", "Feb", "Mär", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez");
	}
}
