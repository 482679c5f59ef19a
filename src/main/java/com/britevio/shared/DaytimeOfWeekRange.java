/*
 * Holds a weekly time window parsed from a "days;start;end" string and tests whether a millisecond
 * timestamp falls inside it. The constructor splits the text into a string of day digits and two
 * HH:MM times stored as HHMM integers. matched reads the timestamp through a Calendar in the
 * default time zone and maps the day to Monday=1 numbering with getDayOfWeekForEurope. It then
 * compares hour*100+minute against the two bounds. getDayOfWeekForAmerica does the reverse day
 * mapping.
 */
package com.britevio.shared;

import java.util.Calendar;

public class DaytimeOfWeekRange {
	// MONDAY=1 ... SUNDAY=7

	public String m_doyOfweek = "1234567";

	public String m_startStr = null;

	public String m_endStr = null;

	int m_startTime = 0;

	int m_endTime = 0;

	public DaytimeOfWeekRange(String conf) {
		// Splits on semicolons and any whitespace around them, so "12345 ; 22:00 ; 06:00" yields
		// three parts; any other count throws.
		final String[] arr = conf.split("\\s*\\Q;\\E\\s*");
		if (arr.length != 3) {
			throw new RuntimeException("Wrong format. Expected 3 elements");
		} else {
			m_doyOfweek = arr[0];
			m_startStr = arr[1];
			m_endStr = arr[2];
			// Removing the colon turns "08:30" into 830, the same HHMM encoding that matched
			// builds; non-numeric text throws NumberFormatException.
			m_startTime = Integer.parseInt(arr[1].replace(":", ""));
			m_endTime = Integer.parseInt(arr[2].replace(":", ""));
		}

	}

	/**
	 * 
	 * @param ms
	 * @return true if times matched
	 */
	public boolean matched(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		final int dowAmerican = c.get(Calendar.DAY_OF_WEEK);
		final int dow = getDayOfWeekForEurope(dowAmerican);
		// The day set is a plain digit string, so membership is a substring test on the single
		// digit.
		if (m_doyOfweek.contains("" + dow)) {
			final int h = c.get(Calendar.HOUR_OF_DAY);
			final int m = c.get(Calendar.MINUTE);
			final int res = h * 100 + m;

			// An end below the start means the window wraps past midnight: with 22:00 and 06:00,
			// both 23:15 (2315) and 05:30 (530) match. The day check uses the timestamp's own day,
			// not the day on which the window opened.
			if (m_endTime < m_startTime)
				if ((res > m_startTime && res <= 2400) || res < m_endTime)
					return true;
				else
					return false;
			if (res > m_startTime && res < m_endTime)
				return true;
		}
		return false;
	}

	/**
	 * Converts the European order of days <br>
	 * monday=1,tuesday=2, .. saturday=6, anything else is sunday<br>
	 * to Calendar.DAY_OF_WEEK: <br>
	 * sunday=1,monday=2,..,saturday=7 <br>
	 */
	public static int getDayOfWeekForAmerica(int europe) {
		int americnsuc;
		// Both 0 and any value outside 1 to 6, including 7, map to Calendar.SUNDAY.
		switch (europe) {
		case 0:
			americnsuc = Calendar.SUNDAY;
			break;
		case 1:
			americnsuc = Calendar.MONDAY;
			break;
		case 2:
			americnsuc = Calendar.TUESDAY;
			break;
		case 3:
			americnsuc = Calendar.WEDNESDAY;
			break;
		case 4:
			americnsuc = Calendar.THURSDAY;
			break;
		case 5:
			americnsuc = Calendar.FRIDAY;
			break;
		case 6:
			americnsuc = Calendar.SATURDAY;
			break;
		default:
			americnsuc = Calendar.SUNDAY;
			break;
		}
		return americnsuc;

	}

	/**
	 * <br>
	 * Converts Calendar.DAY_OF_WEEK: <br>
	 * sunday=1,monday=2,..,saturday=7 <br>
	 * to the European order of days: <br>
	 * monday=1,tuesday=2, .. sunday=7<br>
	 */
	public static int getDayOfWeekForEurope(int american) {
		int europeanSuc;
		switch (american) {
		case Calendar.SUNDAY:
			europeanSuc = 7;
			break;
		case Calendar.MONDAY:
			europeanSuc = 1;
			break;
		case Calendar.TUESDAY:
			europeanSuc = 2;
			break;
		case Calendar.WEDNESDAY:
			europeanSuc = 3;
			break;
		case Calendar.THURSDAY:
			europeanSuc = 4;
			break;
		case Calendar.FRIDAY:
			europeanSuc = 5;
			break;
		case Calendar.SATURDAY:
			europeanSuc = 6;
			break;
		default:
			europeanSuc = 7;
			break;
		}

		return europeanSuc;
	}

}
