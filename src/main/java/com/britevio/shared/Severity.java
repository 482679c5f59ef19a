/*
 * Converts alarm severity between int codes and lowercase names. The codes are 5..0, from critical
 * down to unknown, plus "_f" variants at -1..-6 in the same order. Both getSeverity methods fall
 * back to the unknown level, 0 or "unknown", on input they do not recognise.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;

/**
 * Severity utility class
 */
public class Severity {

    /**
     * CRITICAL is 5 and UNKNOWN is 0; each level has an _F counterpart, from CRITICAL_F = -1 to
     * UNKNOWN_F = -6.
     */
    public static final int CRITICAL = 5;
    public static final int MAJOR = 4;
    public static final int MINOR = 3;
    public static final int WARNING = 2;
    public static final int NORMAL = 1;
    public static final int UNKNOWN = 0;

    public static final int CRITICAL_F = -1;
    public static final int MAJOR_F = -2;
    public static final int MINOR_F = -3;
    public static final int WARNING_F = -4;
    public static final int NORMAL_F = -5;
    public static final int UNKNOWN_F = -6;

    public static final String CRITICAL_STR = "critical";
    public static final String MAJOR_STR = "major";
    public static final String MINOR_STR = "minor";
    public static final String WARNING_STR = "warning";
    public static final String NORMAL_STR = "normal";
    public static final String UNKNOWN_STR = "unknown";

    public static final String CRITICAL_F_STR = "critical_f";
    public static final String MAJOR_F_STR = "major_f";
    public static final String MINOR_F_STR = "minor_f";
    public static final String WARNING_F_STR = "warning_f";
    public static final String NORMAL_F_STR = "normal_f";
    public static final String UNKNOWN_F_STR = "unknown_f";

    /**
     * Convert int severity code to a severity string
     * @param severity int severity 5..0 / -1..-6
     */
    public static String getSeverity(int severity) {
        String sev = "";
        switch (severity) {
            case Severity.CRITICAL:
                sev = CRITICAL_STR;
                break;
            case Severity.MAJOR:
                sev = MAJOR_STR;
                break;
            case Severity.MINOR:
                sev = MINOR_STR;
                break;
            case Severity.WARNING:
                sev = WARNING_STR;
                break;
            case Severity.NORMAL:
                sev = NORMAL_STR;
                break;
            case Severity.UNKNOWN: {
                sev = UNKNOWN_STR;
                break;
            }
            case Severity.CRITICAL_F: {
                sev = CRITICAL_F_STR;
                break;
            }
            case Severity.MAJOR_F: {
                sev = MAJOR_F_STR;
                break;
            }
            case Severity.MINOR_F: {
                sev = MINOR_F_STR;
                break;
            }
            case Severity.WARNING_F: {
                sev = WARNING_F_STR;
                break;
            }
            case Severity.NORMAL_F: {
                sev = NORMAL_F_STR;
                break;
            }
            case Severity.UNKNOWN_F: {
                sev = UNKNOWN_F_STR;
                break;
            }
            // Any other int, e.g. 7 or -7, maps to "unknown", not "unknown_f".
            default: {
                sev = UNKNOWN_STR;
            }
        }

        return sev;
    }

    /**
     * Convert severity text string to severity int
     * @return int severity
     */
    public static int getSeverity(String severity) {
        // 0 (UNKNOWN) is returned for null and for unrecognised text.
        int res = 0;
        if (severity != null) {
            // Names match case-insensitively, but digits must match exactly: "Critical" and "5"
            // both give 5, while " 5" or "05" fall through to the unknown default.
            if (severity.equalsIgnoreCase(CRITICAL_STR) || severity.equals("5"))
                return CRITICAL;
            if (severity.equalsIgnoreCase(MAJOR_STR) || severity.equals("4"))
                return MAJOR;
            if (severity.equalsIgnoreCase(MINOR_STR) || severity.equals("3"))
                return MINOR;
            if (severity.equalsIgnoreCase(WARNING_STR) || severity.equals("2"))
                return WARNING;
            if (severity.equalsIgnoreCase(NORMAL_STR) || severity.equals("1"))
                return NORMAL;
            if (severity.equalsIgnoreCase(UNKNOWN_STR) || severity.equals("0"))
                return UNKNOWN;

            if (severity.equalsIgnoreCase(CRITICAL_F_STR) || severity.equals("-1"))
                return CRITICAL_F;
            if (severity.equalsIgnoreCase(MAJOR_F_STR) || severity.equals("-2"))
                return MAJOR_F;
            if (severity.equalsIgnoreCase(MINOR_F_STR) || severity.equals("-3"))
                return MINOR_F;
            if (severity.equalsIgnoreCase(WARNING_F_STR) || severity.equals("-4"))
                return WARNING_F;
            if (severity.equalsIgnoreCase(NORMAL_F_STR) || severity.equals("-5"))
                return NORMAL_F;
            if (severity.equalsIgnoreCase(UNKNOWN_F_STR) || severity.equals("-6"))
                return UNKNOWN_F;

            // Unrecognised non-null text is logged through RTLogger at level 3 before 0 is
            // returned; a null input returns 0 without logging.
            RTLogger.print(3, "Unknown severity: " + severity + " ignored and replaced by 'unknown'");
        }

        return res;
    }

}
