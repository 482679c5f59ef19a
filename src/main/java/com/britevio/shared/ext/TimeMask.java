package com.britevio.shared.ext;

import com.britevio.shared.PatternB;
import com.britevio.shared.PatternMatchResult;
import com.britevio.shared.exceptions.PolicyException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time mask of the form <code>y/m/d_dow(dowMod)_hh:mm:ss</code>.
 *<PRE>
 * 
 * !!!!BE CAREFUL: very sensitive code!!!
 * 
 * String presentation (see getTimeString):
 * yyyy/MON/dd DOW(#) HH:mm:ss TZ  D2ME:n WDME:n
 * 
 *</PRE> 
 */
public class TimeMask {

	// T I M E
	/**
	 * current time 
	 */
	public long m_time = System.currentTimeMillis();

	// F I L T E R S
	/**
	 * YEAR
	 */
	List<Integer> filterYear = null;

	/**
	 * MONTH
	 */
	List<Integer> filterMonth = null;

	/**
	 * DAY
	 */
	List<Integer> filterDay = null;

	/**
	 * HOUR
	 */
	List<Integer> filterHour = null;

	/**
	 * MINUTE
	 */
	List<Integer> filterMin = null;

	/**
	 * SECOND
	 */
	List<Integer> filterSec = null;

	/**
	 * DOW
	 */
	List<Integer> filterDOW = null;

	/**
	 * DOW MOD
	 */
	List<Integer> filterDOWMOD = null;

	/**
	 * Group 1 is the separator (',', '-' or none), group 2 the number and group 3 an optional L.
	 * find() skips any other text, so "*" alone yields no values.
	 */
	private Pattern m_splitArray = Pattern.compile("\\s*([,-]?)\\s*(\\d+)([Ll]?)\\s*");

	/**
	 * After names are replaced with numbers, month and weekday fields may hold only these
	 * characters, so a leftover letter such as the "e" in "june" → "6e" is rejected.
	 */
	private Pattern m_checkDigitsAndPunkt = Pattern.compile("[\\d\\,\\-\\ \\*L]+");

	protected String m_mask = null;

	/**
	 * Cached result of getNextTime. The value -1 forces a recomputation, and both setTime and init
	 * reset it.
	 */
	protected long m_nextTime = -1;

	/**
	 * c'tor: create mask and set current time
	 * @param mask
	 * @param time
	 * @throws Exception
	 */
	public TimeMask(String mask, long time) throws Exception {
		setTime(time);
		setMask(mask);
	}

	public TimeMask(String mask) throws Exception {
		this(mask, System.currentTimeMillis());
	}

	/**
	 * setTime
	 * @param time
	 */
	public void setTime(long time) {
		m_time = time;
		// Drop the cached next time so that getNextTime recomputes from the new base.
		m_nextTime = -1;
	}

	/**
	 * @return returns time zone (offset, name)
	 */
	public TimeZone getTimeZone() {
		// All calendar work uses the JVM default zone, so results shift when that default changes.
		return TimeZone.getDefault();
	}

	/**
	 * @param time
	 * @return string presentation of time at current time zone
	 */
	public String getTimeString(long time) {

		// For day 5 of a 31-day month that is its first Friday, the output holds "FRI(1)",
		// "D2ME:-27" (5-31-1) and "WDME:-4".
		Calendar cal = Calendar.getInstance(getTimeZone(), Locale.ENGLISH);
		cal.setTimeInMillis(time);

		StringBuffer sb = new StringBuffer();

		// SimpleDateFormat also formats in the default zone, which agrees with getTimeZone.
		String year = new SimpleDateFormat("yyyy").format(cal.getTime());

		String day = new SimpleDateFormat("dd").format(cal.getTime());

		String mon = getMonth(cal.get(Calendar.MONTH) + 1);
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		dow = getOurDayOfWeek(dow);
		String dayOfWeek = getDayOfWeek(dow);

		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		String timeStr = sdf2.format(cal.getTime());

		int days2mothEnd = getDayNumberFromEnd(cal);
		int countofDayOfWeekWithinMonth = getDOWnumber(cal);
		int countofDayOfWeekWithinMonthNegative = getDOWnumberFromEnd(cal);

		sb.append(year).append('/').append(mon).append('/').append(day);
		sb.append(' ').append(dayOfWeek).append('(').append(countofDayOfWeekWithinMonth).append(") ");
		sb.append(timeStr);
		sb.append(" ").append(cal.getTimeZone().getID()).append(" ");
		sb.append(" D2ME:").append(days2mothEnd);
		sb.append(" WDME:").append(countofDayOfWeekWithinMonthNegative);

		return sb.toString();
	}

	/**
	 * @param cal
	 * @return number of day from the month end. -1 means the last day of month
	 */
	public int getDayNumberFromEnd(Calendar cal) {
		// Counts back from the month end, where the last day is -1. For example, day 30 of 31
		// gives 30-31-1 = -2. These values match day entries written with L.
		int days2mothEnd = cal.get(Calendar.DAY_OF_MONTH) - cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		return days2mothEnd;
	}

	/**
	 * @param current - current time
	 * @return number of week within month. Means number of week of selected DOW from current month end. - 1 means last
	 */
	public int getDOWnumberFromEnd(Calendar current) {
		// Steps forward a week at a time until the month changes. In a 31-day month, day 25 gives
		// -1 and day 20 gives -2.
		int countofDayOfWeekWithinMonthNegative = 0;
		Calendar cal = (Calendar) current.clone();
		int month2 = cal.get(Calendar.MONTH);
		while (month2 == cal.get(Calendar.MONTH)) {
			cal.add(Calendar.DAY_OF_YEAR, 7);
			countofDayOfWeekWithinMonthNegative++;
		}
		return countofDayOfWeekWithinMonthNegative * -1;
	}

	/**
	 * @param current
	 * @return returns number of week within month. Means number of week of selected DOW from current month start. 1 means first
	 */
	public int getDOWnumber(Calendar current) {
		// Steps back a week at a time until the month changes. Days 1-7 give 1, days 8-14 give 2,
		// and the result never exceeds 5.
		int countofDayOfWeekWithinMonth = 0;
		Calendar cal = (Calendar) current.clone();
		int month = cal.get(Calendar.MONTH);
		while (month == cal.get(Calendar.MONTH)) {
			cal.add(Calendar.DAY_OF_YEAR, -7);
			countofDayOfWeekWithinMonth++;
		}
		return countofDayOfWeekWithinMonth;
	}

	/**
	 * transform from calendar notation to our notation
	 * @param calendarDoW
	 * @return
	 */
	public int getOurDayOfWeek(int calendarDoW) {
		// Calendar numbers days SUNDAY=1 to SATURDAY=7, while ours runs Monday=1 to Sunday=7. For
		// example, Calendar.TUESDAY (3) becomes 2.
		if (calendarDoW == Calendar.SUNDAY) {
			calendarDoW = 7;
		} else {
			calendarDoW--;
		}
		return calendarDoW;
	}

	/**
	 * converts from our notation to calendar notation
	 * @param dow
	 * @return
	 */
	public int getCalendarDayOfWeek(int dow) {
		// Inverse of getOurDayOfWeek: 7 becomes Calendar.SUNDAY and every other value moves up by
		// one.
		if (dow == 7) {
			dow = Calendar.SUNDAY;
		} else {
			dow++;
		}
		return dow;
	}

	//F I L T E R S
	/**
	 * sets new TimeMask
	 * @param mask
	 * @throws Exception
	 */
	public void setMask(String mask) throws Exception {
		// m_mask is stored before parsing, so if init throws it still holds the rejected text.
		m_mask = mask;
		init(mask);
	}

	/**
	 * 
	 * @return
	 */
	public String getMask() {
		return m_mask;
	}

	/**
	 * returns next time of according to set mask, cached inside
	 * @return
	 * @throws Exception
	 */
	public long getNextTime() throws Exception {
		// Recompute only when the cached result lies before the base time; otherwise the earlier
		// answer is returned unchanged.
		if (m_nextTime < m_time) {
			long nextTime = -1;
			// filterDay stays null until init has parsed a mask.
			if (filterDay == null) {
				throw new Exception("Please set mask first");
			}

			Calendar cal = Calendar.getInstance(getTimeZone(), Locale.ENGLISH);
			cal.setTimeInMillis(m_time);

			// The base is truncated to a whole second, or to a whole minute when no seconds filter
			// is set, and moved forward when that lies before the base time.
			cal.set(Calendar.MILLISECOND, 0);
			if (filterSec.isEmpty()) {
				cal.set(Calendar.SECOND, 0);
			}
			if (cal.getTimeInMillis() < m_time) {
				cal.add(filterSec.isEmpty() ? Calendar.MINUTE : Calendar.SECOND, 1);
			}

			// init SECONDS and MINUTES and HOURS
			rollUp(cal, Calendar.SECOND, 60, filterSec);
			long secondFound = cal.getTimeInMillis();
			// Time of day is settled before year, month and day. Each rollUp may carry into the
			// next higher field, and the later day search keeps the chosen hour.
			rollUp(cal, Calendar.MINUTE, 60, filterMin);
			long minuteFound = cal.getTimeInMillis();
			rollUp(cal, Calendar.HOUR_OF_DAY, 24, filterHour);
			// 1 year
			rollUpYear(filterYear, cal);
			// 2 month
			rollUpMonth(filterMonth, cal);
			// 3 days
			rollUpDays(filterDay, filterDOW, filterDOWMOD, cal);

			// Rolling days can cross into a month outside the month filter. The search then
			// continues from the next allowed month; a year outside the year filter is rejected.
			while (!filterMonth.isEmpty() && !filterMonth.contains(cal.get(Calendar.MONTH) + 1)) {
				rollUpMonth(filterMonth, cal);
				rollUpDays(filterDay, filterDOW, filterDOWMOD, cal);
			}
			if (!filterYear.isEmpty() && !filterYear.contains(cal.get(Calendar.YEAR))) {
				throw new Exception("expired Interval");
			}
			// A later hour or day starts from its first allowed minute, a later minute from its
			// first allowed second.
			if (cal.getTimeInMillis() != minuteFound) {
				cal.set(Calendar.MINUTE, 0);
				rollUp(cal, Calendar.MINUTE, 60, filterMin);
			}
			if (cal.getTimeInMillis() != secondFound) {
				cal.set(Calendar.SECOND, 0);
				rollUp(cal, Calendar.SECOND, 60, filterSec);
			}
			nextTime = cal.getTimeInMillis();
			m_nextTime = nextTime;
		}
		return m_nextTime;
	}

	/**
	 * returns next time according to Time and set mask
	 * @return
	 * @throws Exception
	 */
	public long getNextTimeFromNow() throws Exception {
		setTime(System.currentTimeMillis());
		return getNextTime();
	}

	/**
	 * initialize TimeMask from string definition with filters. Throws exception in case
	 * of syntax error
	 * @param pattern
	 * @throws PolicyException
	 * @throws Exception
	 */
	private void init(String pattern) throws PolicyException, Exception {
		m_nextTime = -1;
		//    y '/' m '/' d '_' dow '(' dowMod ')' '_' hh ':' mm ':' ss
		PatternB p = PatternB.getPattern("<^[\\d\\,\\-\\*\\ ]+^.y>/<^[\\w\\d\\,\\-\\*\\ L]+^.m>/<^[\\d\\,\\-\\*\\ L]+^.d><_><^[\\w\\d\\,\\-\\*\\ L]+^.dow>(<^[\\d\\,\\-\\*\\ L]+^.dowMod>)<_><^[\\d\\,\\-\\*\\ L]+^.hh>:<^[\\d\\,\\-\\*\\ L]+^.mm>:<^[\\d\\,\\-\\*\\ L]+^.ss>");
		// The groups y, m, d, dow, dowMod, hh, mm and ss are read below; a mask that does not
		// match throws.
		PatternMatchResult matchesR = p.matchesR(pattern);
		if (matchesR.isMatch()) {
			{
				// The second argument of getArray is a Calendar field constant: 1 YEAR, 2 MONTH, 5
				// DAY_OF_MONTH, 7 DAY_OF_WEEK, 8 DAY_OF_WEEK_IN_MONTH, 11 HOUR_OF_DAY, 12 MINUTE
				// and 13 SECOND.
				filterYear = getArray(matchesR.getValue("y"), 1);
			}
			{
				// Month names become numbers before validation, for example "jan-mar" becomes
				// "1-3".
				String monthes = replaceMonths(matchesR.getValue("m"));
				if (!m_checkDigitsAndPunkt.matcher(monthes).matches()) {
					throw new Exception("Invalid month pattern: " + monthes);
				}
				filterMonth = getArray(monthes, 2);
			}
			{//DAY Month
				filterDay = getArray(matchesR.getValue("d"), 5);
			}
			{//HH
				filterHour = getArray(matchesR.getValue("hh"), 11);
			}
			//MM
			{
				filterMin = getArray(matchesR.getValue("mm"), 12);
			}
			//SS
			{
				filterSec = getArray(matchesR.getValue("ss"), 13);
			}
			//Day Of Week
			{
				String DOW = replaceDaysOfWeek(matchesR.getValue("dow"));
				if (!m_checkDigitsAndPunkt.matcher(DOW).matches()) {
					throw new Exception("Invalid month pattern");
				}
				filterDOW = getArray(DOW, 7);
			}
			{//Day Of Week MODifier
				filterDOWMOD = getArray(matchesR.getValue("dowMod"), 8);
			}

			// now check if at least one mask is not empty
			if (filterYear.size() == 0 && filterMonth.size() == 0 && filterDay.size() == 0 && filterHour.size() == 0 && filterMin.size() == 0 && filterDOW.size() == 0 && filterDOWMOD.size() == 0) {
				// The seconds filter is not counted here, so a mask that restricts only seconds is
				// rejected.
				throw new Exception("Incorrect configuration: " + pattern);
			}
		} else {
			throw new Exception("Incorrect configuration: " + pattern);
		}

	}

	/**
	 * Rolls up year according to defined YEAR filter
	 * @param filterYear
	 * @param cal
	 * @throws Exception
	 */
	public void rollUpYear(List<Integer> filterYear, Calendar cal) throws Exception {
		// Takes the first year not earlier than the current one, so this relies on the list being
		// ascending. A later year starts from its first month and day.
		if (filterYear.size() != 0) {//there are some filters
			boolean foundNext = false;
			int currentValue = cal.get(Calendar.YEAR);
			for (int y : filterYear) {
				if (y >= currentValue) {
					if (y > currentValue) {
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.set(Calendar.MONTH, 0);
					}
					cal.set(Calendar.YEAR, y);
					foundNext = true;
					break;
				}
			}
			if (!foundNext) {
				throw new Exception("expired Interval: year");
			}
		}
	}

	/**
	 * Rolls up year according to defined MONTH filter
	 * @param filterMonth
	 * @param cal
	 * @throws Exception
	 */
	public void rollUpMonth(List<Integer> filterMonth, Calendar cal) throws Exception {
		if (filterMonth.size() != 0) {//there are some filters
			boolean foundNext = false;
			// Calendar months are 0-based, while filter values are 1-based.
			int currentValue = cal.get(Calendar.MONTH) + 1;
			for (int m : filterMonth) {
				if (m >= currentValue) {
					// a later month starts from its first day
					if (m > currentValue) {
						cal.set(Calendar.DAY_OF_MONTH, 1);
					}
					cal.set(Calendar.MONTH, m - 1);
					foundNext = true;
					break;
				}
			}
			// When no month is left this year, restart from January of the next year. The search
			// stops five years past the current year in the default zone.
			if (!foundNext) {
				// nesxt year is needed
				if (Calendar.getInstance(getTimeZone(), Locale.ENGLISH).get(Calendar.YEAR) + 5 > cal.get(Calendar.YEAR)) {
					cal.add(Calendar.YEAR, 1);//next year
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.MONTH, 0);//first month
					rollUpMonth(filterMonth, cal);
				} else {
					//the interval we are trying to find is too far ahead!!!
					throw new Exception("Scheduling interval is too far ahead!");
				}
			}
		}
	}

	/**
	 * Rolles up month deay according to DaysOfMonth and DaysOfWeek filters.
	 * @param filterDay
	 * @param filterDOW
	 * @param filterDOWMOD
	 * @param cal
	 * @throws Exception
	 */
	public void rollUpDays(List<Integer> filterDay, List<Integer> filterDOW, List<Integer> filterDOWMOD, Calendar cal) throws Exception {
		// Without a day-of-month filter, the weekday and week-of-month filters choose the day. The
		// current day counts if it matches, and with both filters empty it matches at once.
		if (filterDay.size() == 0) {//No day filters
			Calendar cal2 = (Calendar) cal.clone();
			// The search allows 366 single-day steps; finding no match within them throws.
			int maxIteration = 366;
			boolean resetHMS = false;
			while (maxIteration > 0) {
				int ourDOW = getOurDayOfWeek(cal2.get(Calendar.DAY_OF_WEEK));
				int dowNumber = getDOWnumber(cal2);
				int dowNumberFromEnd = getDOWnumberFromEnd(cal2);
				if (checkDayOfWeek(ourDOW, dowNumber, dowNumberFromEnd, filterDOW, filterDOWMOD)) {
					cal.setTimeInMillis(cal2.getTimeInMillis());
					break;
				}
				cal2.add(Calendar.DAY_OF_YEAR, 1);
				if (!resetHMS) {
					resetHMS = true;
				}
				maxIteration--;
			}
			if (maxIteration == 0) {
				throw new Exception("incorrect mask");
			}
		} else {// day filter exists
			// When day-of-month values are set, the weekday and week-of-month filters are not
			// consulted. A day matches either by its number or by its negative count from the
			// month end.
			int maxIteration = 366;
			while (maxIteration > 0) {
				int dayNumber = cal.get(Calendar.DAY_OF_MONTH);
				int dayNumberFromEnd = getDayNumberFromEnd(cal);
				if (filterDay.contains(dayNumber) || filterDay.contains(dayNumberFromEnd))
					break;
				cal.add(Calendar.DAY_OF_YEAR, 1);
				maxIteration--;
			}
			if (maxIteration == 0) {
				throw new Exception("incorrect mask");
			}
		}
	}

	/**
	 * rollup calendar until it jump to nex suitable including filter. For minuts, seconds, hours
	 * @param cal
	 * @param field
	 * @param maxItr
	 * @param filter
	 * @throws Exception
	 */
	public void rollUp(Calendar cal, int field, int maxItr, List<Integer> filter) throws Exception {
		// An empty filter leaves the field unchanged.
		if (filter.size() != 0) {//there are filters
			// maxItr equals the field's range, so a value that is in the filter is reached within
			// one cycle; if none matches, the method throws.
			int maxIteration = maxItr;
			boolean zeroLower = false;
			while (maxIteration > 0) {
				if (filter.contains(cal.get(field))) {

					break;
				}
				cal.add(field, 1);
				if (!zeroLower) {
					for (int i = field + 1; i <= Calendar.MILLISECOND; i++) {
					}
					zeroLower = true;
				}
				maxIteration--;
			}
			if (maxIteration == 0) {
				throw new Exception("incorrect mask");
			}
		}
	}

	/**
	 * checks the day of week against DaysOfWeek filters
	 * @param dow
	 * @param dowNumber
	 * @param dowNumberFromEnd
	 * @param dows
	 * @param dowMods
	 * @return
	 */
	public boolean checkDayOfWeek(int dow, int dowNumber, int dowNumberFromEnd, List<Integer> dows, List<Integer> dowMods) {
		// An empty list matches anything. A week-of-month entry matches either counted from the
		// start (1..5) or from the end (negative L values).
		if (!(((dows.size() == 0) || dows.contains(dow)) && ((dowMods.size() == 0) || dowMods.contains(dowNumber) || dowMods.contains(dowNumberFromEnd)))) {
			return false;
		}
		return true;
	}

	/**
	 * @param ourDOW
	 * @param current
	 * @return max number of the specific DOW (1-5) within current month 
	 */
	public int getMaxDOWNumberInMonth(int ourDOW, Calendar current) {
		// For example, in a 31-day month whose 1st is the given weekday, the result is 5 (days 1,
		// 8, 15, 22 and 29).
		int max = 0;
		Calendar cl = (Calendar) current.clone();
		cl.set(Calendar.DAY_OF_MONTH, 1);

		while (cl.get(Calendar.DAY_OF_WEEK) != getCalendarDayOfWeek(ourDOW)) {
			cl.add(Calendar.DAY_OF_YEAR, 1);
		}

		while (cl.get(Calendar.MONTH) == current.get(Calendar.MONTH)) {
			cl.add(Calendar.DAY_OF_YEAR, 7);
			max++;
		}

		return max;
	}

	/**
	 * transform text like 5-9, 1,2 to List of Integers 
	 * @param text
	 * @param type calendar field the values belong to (1-year 2-month 5-day 7-DOW 8-DOW modifier)
	 * @return
	 * @throws Exception
	 */
	public List<Integer> getArray(String text, int type) throws Exception {

		// Null or empty text gives an empty list, which means no filter.
		List<Integer> list = new LinkedList<Integer>();

		if (text == null || text.length() == 0) {
			return list;
		}

		Matcher m = m_splitArray.matcher(text);

		while (m.find()) {
			int digit = Integer.parseInt(m.group(2));
			// Range checks apply to the number as written, before any L negation, so day 31L and
			// modifier 5L both pass.
			switch (type) {
				case Calendar.MONTH: {
					if (digit < Calendar.JANUARY + 1 || digit > Calendar.DECEMBER + 1) {
						throw new Exception("Invalid Month: " + digit);
					}
					break;
				}
				case Calendar.DAY_OF_MONTH: {
					if (digit < 1 || digit > 31) {

						throw new Exception("Invalid Day: " + digit);
					}
					break;
				}
				case Calendar.DAY_OF_WEEK: {
					if (digit < 1 || digit > 7) {
						throw new Exception("Invalid Day of Week: " + digit);
					}
					break;
				}
				case Calendar.DAY_OF_WEEK_IN_MONTH: {
					if (digit < 1 || digit > 5) {
						throw new Exception("Invalid Reverse modificator: " + digit);
					}
					break;
				}
				case Calendar.HOUR_OF_DAY: {
					if (digit < 0 || digit > 23) {//first -> zero based 
						throw new Exception("Invalid Hour: " + digit);
					}
					break;
				}
				case Calendar.MINUTE:
				case Calendar.SECOND: {
					if (digit < 0 || digit > 59) {//first -> zero based 
						throw new Exception("Invalid Minute: " + digit);
					}
					break;
				}
				default: {
					//do nothing
				}
			}
			boolean isReverse = false;
			// An L suffix negates the value to count from the end, for example 1L → -1. The listed
			// types refuse it.
			if ("L".equalsIgnoreCase(m.group(3))) {
				switch (type) {

					case Calendar.HOUR_OF_DAY:
					case Calendar.MINUTE:
					case Calendar.SECOND:
					case Calendar.YEAR:
					case Calendar.MONTH:
					case Calendar.DAY_OF_WEEK: {
						throw new Exception("Invalid pattern");
					}
					default:
						//just ignore
				}
				digit = digit * -1;
				isReverse = true;
			}
			String nchar = m.group(1);
			if (nchar == null || "".equals(nchar)) {//first value
				list.add(digit);
			} else if ("-".equals(nchar)) {
				// A range cannot end in an L value.
				if (isReverse)
					throw new Exception("Invalid syntax near: " + m.group(0));
				// A range starts from the previous list entry, so "1,5-7" yields 1, 5, 6, 7. A
				// preceding value is required, and a descending range adds nothing.
				int lastD = list.get(list.size() - 1);
				for (int i = lastD + 1; i <= digit; i++) {
					list.add(i);
				}
			} else if (",".equals(nchar)) {
				list.add(digit);
			}
		}

		return list;
	}

	/**
	 * replaces month's names to month numbers. i.e. Jan -> 1, Feb -> 2 and so on
	 * @param text
	 * @return
	 */
	public String replaceMonths(String text) {
		// Replacement is case-insensitive and matches anywhere in the text.
		text = text.replaceAll("(?i)jan", "1");
		text = text.replaceAll("(?i)feb", "2");
		text = text.replaceAll("(?i)mar", "3");
		text = text.replaceAll("(?i)apr", "4");
		text = text.replaceAll("(?i)may", "5");
		text = text.replaceAll("(?i)jun", "6");
		text = text.replaceAll("(?i)jul", "7");
		text = text.replaceAll("(?i)aug", "8");
		text = text.replaceAll("(?i)sep", "9");
		text = text.replaceAll("(?i)oct", "10");
		text = text.replaceAll("(?i)nov", "11");
		text = text.replaceAll("(?i)dec", "12");
		return text;
	}

	/**
	 * converts month number to 3 letters name like: 1 -> JAN;
	 * @param number
	 * @return
	 */
	public String getMonth(int number) {
		// Takes a 1-based month; any other number gives "*".
		switch (number) {
			case Calendar.JANUARY + 1: {
				return "JAN";
			}
			case Calendar.FEBRUARY + 1: {
				return "FEB";
			}
			case Calendar.MARCH + 1: {
				return "MAR";
			}
			case Calendar.APRIL + 1: {
				return "APR";
			}
			case Calendar.MAY + 1: {
				return "MAY";
			}
			case Calendar.JUNE + 1: {
				return "JUN";
			}
			case Calendar.JULY + 1: {
				return "JUL";
			}
			case Calendar.AUGUST + 1: {
				return "AUG";
			}
			case Calendar.SEPTEMBER + 1: {
				return "SEP";
			}
			case Calendar.OCTOBER + 1: {
				return "OCT";
			}
			case Calendar.NOVEMBER + 1: {
				return "NOV";
			}
			case Calendar.DECEMBER + 1: {
				return "DEC";
			}
		}
		return "*";
	}

	/**
	 * replaces day of week to appropriate number like TUE -> 2 (1-7 Mon-Sun)
	 * @param text
	 * @return
	 */
	public String replaceDaysOfWeek(String text) {
		// The resulting numbers follow our weekday scheme, Monday=1 to Sunday=7.
		text = text.replaceAll("(?i)mon", "1");
		text = text.replaceAll("(?i)tue", "2");
		text = text.replaceAll("(?i)wed", "3");
		text = text.replaceAll("(?i)thu", "4");
		text = text.replaceAll("(?i)fri", "5");
		text = text.replaceAll("(?i)sat", "6");
		text = text.replaceAll("(?i)sun", "7");
		return text;
	}

	/**
	 * @param number from 1-7
	 * @return day name of the week
	 */
	public String getDayOfWeek(int number) {
		switch (number) {
			case 1: {
				return "MON";
			}
			case 2: {
				return "TUE";
			}
			case 3: {
				return "WED";
			}
			case 4: {
				return "THU";
			}
			case 5: {
				return "FRI";
			}
			case 6: {
				return "SAT";
			}
			case 7: {
				return "SUN";
			}
		}
		return "*";
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TimeMask)) {
			return false;
		}
		TimeMask t2 = (TimeMask) obj;
		// Equality and hash depend only on the mask text, not on the base time or the cached
		// result.
		if (m_mask != t2.m_mask && (m_mask == null || !m_mask.equals(t2.m_mask))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return m_mask == null ? 0 : m_mask.hashCode();
	}

}
