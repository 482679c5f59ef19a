/*
 * Represents a repeating interval as a type code, a period in seconds and a shift in seconds, each
 * held in an AtomicInteger. parseInterval(String, int) first tries a fixed-period form such as
 * "d0:8:30:0". Otherwise it falls back to the private parser for plain durations such as "1h30m",
 * "sec:45" or a bare number of minutes. The static factories build plain, hourly, daily and weekly
 * instances directly, and checkInterval wraps the parser to validate configuration text. equals
 * compares all three values, while hashCode and toString derive from the period.
 */
package com.britevio.shared;

import com.britevio.shared.exceptions.ConfigException;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Interval {

    private static final String WRONG_INCOMING_FORMAT_OF_INTERVAL = "Wrong incoming format of interval: ";

    public static final int OneDay = 24 * 60 * 60;

    public static final int OneWeek = 24 * 60 * 60 * 7;

    public static final int OneHour = 60 * 60;

    /**
     * Optional week, day, hour, minute and second groups in that fixed order, followed by any
     * remaining text in group 6; "1h30m" gives hours 1 and minutes 30.
     */
    public static Pattern mainPattern = Pattern
        .compile("\\s*(?:(\\d+)w)?(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s)?(.*)");

    /**
     * A type letter, then four optional numbers separated by three colons: the first number (day
     * shift or period length), then hours, minutes and seconds, as in "w2:10:0:0".
     */
    public static Pattern fixedTimePeriodPattern = Pattern
        .compile("\\s*([w|d|h|m])(\\d+)?:(\\d+)?:(\\d+)?:(\\d+)?\\s*");

    /**
     * Leading digits with anything after them; used when no unit letter was found, and the number
     * is read as minutes.
     */
    public static Pattern emergencyPattern = Pattern.compile("(\\d+).*");

    /**
     * The "sec:45" form: the digits are taken as seconds and any trailing text is ignored.
     */
    public static Pattern notOfficialSecondsPattern = Pattern
        .compile("\\s*sec:(\\d+).*");

    /**
     * Plain time interaval despite of time shift.
     */
    public final static int PLAIN_SECONDS = 0;

    /**
     * Interval each hour, first event happens after shift minutes+shift seconds
     * every full hour.
     */
    public final static int FIXED_HOURLY = 1;

    /**
     * Interval each full day, first event happens after shift hours+shift
     * minutes+shift seconds.
     */
    public final static int FIXED_DAILY = 2;

    /**
     * Interval each full week, first event happens after shift days+shift
     * hours+shift minutes+shift seconds.
     */
    public final static int FIXED_WEEKLY = 3;

    /**
     * Not implemented month functionality!!!
     */
    public final static int FIXED_MONTHLY = 5;

    /**
     * Interval in minutes with a fixed time shift
     */
    public final static int FIXED_SHIFTED_MINUTES = 4;

    /**
     * Holds one of the type constants above; equals and toString depend on it.
     */
    public AtomicInteger m_type = new AtomicInteger(PLAIN_SECONDS);

    /**
     * Time shift in seconds to change starting delay of measurements.
     */
    public AtomicInteger m_shiftSeconds = new AtomicInteger(0);

    /**
     * Interval in seconds
     */
    public AtomicInteger m_intervalSeconds = new AtomicInteger(60);

    private Interval() {
        super();
        int type = PLAIN_SECONDS;
        m_type.set(type);
    }

    private Interval(int type) {
        super();
        m_type.set(type);

    }

    private Interval(int type, int intervalSeconds, int shiftSeconds) {
        super();
        m_type.set(type);
        m_shiftSeconds.set(shiftSeconds);
        m_intervalSeconds.set(intervalSeconds);
    }

    /**
     * Plain period of the given seconds with no shift.
     */
    public static Interval getSimpleInterval(int seconds) {
        Interval ivl = new Interval();
        ivl.m_intervalSeconds.set(seconds);
        return ivl;
    }

    /**
     * For example, (15, 0) gives a 3600-second period shifted 900 seconds into each hour.
     */
    public static Interval getHourlyInterval(int minutes, int seconds) {
        Interval ivl = new Interval(FIXED_HOURLY);
        ivl.m_intervalSeconds.set(Interval.OneHour);
        ivl.m_shiftSeconds.set(minutes * 60 + seconds);
        return ivl;
    }

    /**
     * For example, (6, 30, 0) gives an 86400-second period with a shift of 23400.
     */
    public static Interval getDailyInterval(int hours, int minutes, int seconds) {
        Interval ivl = new Interval(FIXED_DAILY);
        ivl.m_intervalSeconds.set(Interval.OneDay);
        ivl.m_shiftSeconds.set(hours * 3600 + minutes * 60 + seconds);
        return ivl;
    }

    /**
     * The day count is multiplied by 86400, so (2, 10, 0, 0) gives a shift of 208800 within a
     * 604800-second week.
     */
    public static Interval getWeeklyInterval(int days, int hours, int minutes,
                                             int seconds) {
        Interval ivl = new Interval(FIXED_WEEKLY);
        ivl.m_intervalSeconds.set(Interval.OneWeek);
        ivl.m_shiftSeconds.set(days * 3600 * 24 + hours * 3600 + minutes * 60
                               + seconds);
        return ivl;
    }

    public long getIntervalMilliseconds() {
        // The long literal makes the product a long, so periods above 2,147,483 seconds do not
        // wrap.
        return 1000l * m_intervalSeconds.get();
    }

    public int getIntervalSeconds() {
        return m_intervalSeconds.get();
    }

    public int getIntervalMinutes() {
        // Integer division truncates, so 90 seconds gives 1.
        return getIntervalSeconds() / 60;
    }

    public int getShiftSeconds() {
        return m_shiftSeconds.get();
    }

    public int getType() {
        return m_type.get();
    }

    /**
     * Returns null only when the minute-based fixed form has a shift longer than its period.
     * Otherwise it returns an Interval, whose period is -1 when the text cannot be used;
     * checkInterval treats that as failure.
     */
    public static Interval parseInterval(String input,
                                         int overrideIfIncorrectToValue) {
        Interval intervalObj = new Interval(PLAIN_SECONDS, -1, 0);

        Matcher m = fixedTimePeriodPattern.matcher(input);
        if (m.matches()) {

            String character = m.group(1);

            String daysS = m.group(2);
            // Missing numbers in the fixed form count as zero, so "h:::" means hourly with no
            // shift.
            if (daysS == null) {
                daysS = "0";
            }
            String hoursS = m.group(3);
            if (hoursS == null) {
                hoursS = "0";
            }
            String minS = m.group(4);
            if (minS == null) {
                minS = "0";
            }
            String secS = m.group(5);
            if (secS == null) {
                secS = "0";
            }
            int days = Integer.parseInt(daysS);
            int hours = Integer.parseInt(hoursS);
            int min = Integer.parseInt(minS);
            int sec = Integer.parseInt(secS);

            // The first number must be below 8, except in the minute form, where it is the period
            // length; hours, minutes and seconds must be valid clock values. Failing this keeps
            // the -1 period of the initial object.
            if ((days < 8 || character.charAt(0) == 'm') && hours < 24
                && min < 60 && sec < 60) {
                intervalObj = new Interval(PLAIN_SECONDS, -1, 0);

                // Minute form: the first number is the period in minutes and the rest is the
                // shift, so "m15:0:5:0" gives a 900-second period shifted by 300 seconds.
                if (character.charAt(0) == 'm') {
                    int interval = days * 60;

                    intervalObj.m_type.set(FIXED_SHIFTED_MINUTES);
                    intervalObj.m_intervalSeconds.set(interval);
                    int shift = hours * 3600 + min * 60 + sec;
                    intervalObj.m_shiftSeconds.set(shift);
                    if (intervalObj.m_intervalSeconds.get() < shift)
                        return null;
                } else {

                    // Weekly keeps the day number in the shift. Daily zeroes it, and hourly zeroes
                    // days and hours, so a daily shift counts only hours, minutes and seconds and
                    // an hourly shift only minutes and seconds.
                    int interval;
                    if (character.charAt(0) == 'w') {
                        intervalObj.m_type.set(FIXED_WEEKLY);
                        intervalObj.m_intervalSeconds.set(0);
                        intervalObj.m_intervalSeconds.set(Interval.OneWeek);

                    } else if (character.charAt(0) == 'd') {
                        intervalObj.m_type.set(FIXED_DAILY);
                        intervalObj.m_intervalSeconds.set(Interval.OneDay);
                        days = 0;
                    } else if (character.charAt(0) == 'h') {
                        intervalObj.m_type.set(FIXED_HOURLY);
                        intervalObj.m_intervalSeconds.set(Interval.OneHour);
                        days = 0;
                        hours = 0;
                    }
                    // Example: "d0:8:30:0" gives 8*3600 + 30*60 = 30600 seconds.
                    interval = days * 24 * 3600 + hours * 3600 + min * 60 + sec;
                    intervalObj.m_shiftSeconds.set(interval);
                }
            }
        } else {
            // Plain form: on a parse error the override is used when it is zero or more; with -1,
            // the default object with period -1 is returned.
            int seconds = -1;
            try {
                seconds = parseInterval(input);
            } catch (ConfigException e) {
                if (overrideIfIncorrectToValue > -1) {
                    seconds = overrideIfIncorrectToValue;
                }
            }
            // A parsed 0 counts as success and yields a zero-length period.
            if (seconds > -1) {
                intervalObj = new Interval();
                intervalObj.m_type.set(PLAIN_SECONDS);
                intervalObj.m_shiftSeconds.set(0);
                intervalObj.m_intervalSeconds.set(seconds);
            }
        }
        return intervalObj;
    }

    /**
     * Parses interval [\d[w|d|h|m|s]]*[\sother]* as in:<br>
     * ^\s["\d"+[w|d|h|m|s]]+$
     * 
     * @param interval
     * @return specified number of seconds
     * @throws ConfigException
     */
    private static int parseInterval(String interval) throws ConfigException {

        int ival = -1;

        // Null or empty input is rejected before any matching.
        if (interval == null || interval.length() == 0) {
            throw new ConfigException(WRONG_INCOMING_FORMAT_OF_INTERVAL
                                      + interval);
        }

        // Both matchers use the lowercased text, so "1H30M" parses the same as "1h30m".
        Matcher m = mainPattern.matcher(interval.toLowerCase());
        Matcher msec = notOfficialSecondsPattern.matcher(interval.toLowerCase());
        if (msec.matches()) {
            // Any exception here, such as a number too large for int, is swallowed and leaves ival
            // at -1, which the final check turns into ConfigException.
            try {
                String sec = msec.group(1);
                ival = Integer.parseInt(sec);
            } catch (Throwable e) {
                // IGNORABLE E
            }
        } else if (m.matches()) {
            try {
                String weeks = m.group(1);
                String days = m.group(2);
                String hours = m.group(3);
                String min = m.group(4);
                String sec = m.group(5);
                String other = m.group(6);

                // Unit parts followed by extra text, as in "5m abc", are rejected. This throw is
                // caught by the catch below and ends in the same ConfigException at the end.
                if (other != null && other.length() > 0
                    && (weeks != null || days != null || hours != null
                        || min != null || sec != null)) {
                    throw new ConfigException(WRONG_INCOMING_FORMAT_OF_INTERVAL
                                              + interval);
                }
                // With no unit letters, a leading number is read as minutes, so "90" and "90x"
                // both give 5400 seconds.
                if (weeks == null && days == null && hours == null
                    && min == null && sec == null) {
                    Matcher m2 = emergencyPattern
                        .matcher(interval.toLowerCase());
                    if (m2.matches()) {
                        min = m2.group(1);
                    } else {
                        throw new ConfigException(
                                                  WRONG_INCOMING_FORMAT_OF_INTERVAL
                                                          + interval);
                    }
                }
                // Each present part is converted to seconds and summed; a sum that turns negative
                // in int arithmetic is rejected by the final check.
                int total = 0;

                if (sec != null) {
                    total += Integer.parseInt(sec);
                }
                if (min != null) {
                    total += Integer.parseInt(min) * 60;
                }
                if (hours != null) {
                    total += Integer.parseInt(hours) * 3600;
                }
                if (days != null) {
                    total += Integer.parseInt(days) * 3600 * 24;
                }
                if (weeks != null) {
                    total += Integer.parseInt(weeks) * 3600 * 24 * 7;
                }
                ival = total;
            } catch (Throwable e) {
                // IGNORABLE E
            }
        }

        // Single failure exit: the earlier error paths leave ival at -1.
        if (ival < 0) {

            throw new ConfigException(WRONG_INCOMING_FORMAT_OF_INTERVAL
                                      + interval);
        }

        return ival;
    }

    public static boolean checkInterval(String interval) {
        return checkInterval(interval, 0);
    }

    /**
     * Parses with no fallback value and succeeds only for a non-null result whose period is at
     * least minimumSeconds. Unusable text has period -1 and fails for any minimum of zero or more.
     */
    public static boolean checkInterval(String interval, int minimumSeconds) {

        Interval parsed = Interval.parseInterval(interval, -1);
        if (parsed != null && parsed.getIntervalSeconds() >= minimumSeconds) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Interval) {
            Interval ivl = (Interval) obj;
            if (m_type.get() == ivl.m_type.get()
                && m_intervalSeconds.get() == ivl.m_intervalSeconds.get()
                && m_shiftSeconds.get() == ivl.m_shiftSeconds.get()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses only the period, which equal objects share, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        return m_intervalSeconds.get();
    }

    /**
     * Plain intervals are broken into days, hours, minutes and seconds, so 5430 gives "1h30m30s",
     * a week gives "7d" and zero gives an empty string. Hourly returns fixed text without the
     * shift, daily and weekly keep the initial seconds text such as "86400s", and other types
     * print whole minutes such as "15m".
     */
    @Override
    public String toString() {
        String res = "" + getIntervalSeconds() + "s";
        switch (m_type.get()) {
        case PLAIN_SECONDS:
            int total = getIntervalSeconds();
            int days = total / 86400;
            total -= days * 86400;
            int hours = total / 3600;
            total -= hours * 3600;
            int min = total / 60;
            total -= min * 60;
            int sec = total;
            StringBuilder sb = new StringBuilder();
            if (days > 0) {
                sb.append(days).append('d');
            }
            if (hours > 0) {
                sb.append(hours).append('h');
            }
            if (min > 0) {
                sb.append(min).append('m');
            }
            if (sec > 0) {
                sb.append(sec).append('s');
            }
            res = sb.toString();
            break;

        case FIXED_HOURLY:
            StringBuilder sb3 = new StringBuilder();
            sb3.append("h0:00");
            res = sb3.toString();
            break;
        case FIXED_DAILY:

            break;
        case FIXED_WEEKLY:

            break;
        default:

            res = getIntervalSeconds() / 60 + "m";
            break;
        }

        return res;
    }
}
