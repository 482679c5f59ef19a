/*
 * Maps the columns of an event table between string names and integer IDs, and renders one field
 * of an event as a string for a given column ID. getLabel builds short display labels: the first
 * line of the text, "+"/"-" flags and a notification count. getText returns fuller values for
 * forwarded events, including the formatted notification list and the ANY concatenation.
 * m_columnMap is the shared name-to-ID table behind getColumnID, getColumnNameByID and
 * setCustomAttribute, while defaultColumnOrder and defaultColumnWidth hold a default layout. The
 * class also builds composite lookup keys from event fields and keeps a bounded cache of canonical
 * version strings.
 */
package com.britevio.shared.utils;

import com.britevio.shared.SEvent;
import com.britevio.shared.SEventFwd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EventStorageUtils {
    /**
     * Pattern used by every time column, down to milliseconds with a colon before them. Each call
     * builds a new SimpleDateFormat, so no formatter instance is shared between callers, and the
     * JVM default time zone applies.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Integer column IDs used as switch cases in getLabel, getText and setCustomAttribute. The
     * numeric suffix of each name is its value.
     */
    public static final int COL_SEVERITY_0 = 0;
    public static final int COL_DUPLICATES_1 = 1;
    public static final int COL_TIME_2 = 2;
    public static final int COL_HOST_3 = 3;
    public static final int COL_APPLICATION_4 = 4;
    public static final int COL_GROUP_5 = 5;
    public static final int COL_OBJECT_6 = 6;
    public static final int COL_TEXT_7 = 7;
    public static final int COL_ANNOT_8 = 8;
    public static final int COL_AUTOACT_9 = 9;
    public static final int COL_AVAILABILITY_10 = 10;
    public static final int COL_KPI_11 = 11;
    public static final int COL_AGENTHOST_12 = 12;
    public static final int COL_SOURCE_13 = 13;
    public static final int COL_STIME_14 = 14;
    /**
     * Column names, the keys of m_columnMap and defaultColumnWidth. Several header names are short
     * symbols rather than words.
     */
    public static final String COL_GROUP = "Group";
    public static final String COL_TEXT = "Text";
    public static final String COL_OBJECT = "Object";
    public static final String COL_APPLICATION = "Application";
    public static final String COL_HOST = "Host";
    public static final String COL_TIME = "Time";
    public static final String COL_DUPLICATES = "Duplicates";
    public static final String COL_SEVERITY = "Severity";
    public static final String COL_ANNOT = "J";
    public static final String COL_AUTOACT = "AA";
    public static final String COL_AGENTHOST = "Agent";
    public static final String COL_AVAILABILITY = "!AV";
    public static final String COL_KPI = "^KPI";
    public static final String COL_SOURCE = "Source";
    public static final String COL_STIME = "SrvTime";
    public static final String COL_KEY = "Key";
    public static final String COL_SRVNAME = "SlaveServerName";
    public static final String COL_AGENTID = "AgentID";
    public static final String COL_ID = "ID";
    public static final String COL_CA1 = "CA1";
    public static final String COL_CA2 = "CA2";
    public static final String COL_CA3 = "CA3";
    public static final String COL_CA4 = "CA4";
    public static final String COL_CA5 = "CA5";
    public static final String COL_CA6 = "CA6";
    public static final String COL_CA7 = "CA7";
    public static final String COL_CA8 = "CA8";
    public static final String COL_CA9 = "CA9";
    public static final String COL_CA10 = "CA10";
    public static final String COL_CA11 = "CA11";
    public static final String COL_CA12 = "CA12";
    public static final String COL_CA13 = "CA13";
    public static final String COL_CA14 = "CA14";
    public static final String COL_CA15 = "CA15";
    public static final String COL_OWNED = "Owned";
    public static final String COL_NOTIFICATIONS = "Notifications";
    /**
     * IDs 15 to 36 continue the sequence. Key, SlaveServerName and AgentID take 33 to 35 without a
     * suffix in their names.
     */
    public static final int COL_ID_15 = 15;
    public static final int COL_CA1_16 = 16;
    public static final int COL_CA2_17 = 17;
    public static final int COL_CA3_18 = 18;
    public static final int COL_CA4_19 = 19;
    public static final int COL_CA5_20 = 20;
    public static final int COL_CA6_21 = 21;
    public static final int COL_CA7_22 = 22;
    public static final int COL_CA8_23 = 23;
    public static final int COL_CA9_24 = 24;
    public static final int COL_CA10_25 = 25;
    public static final int COL_CA11_26 = 26;
    public static final int COL_CA12_27 = 27;
    public static final int COL_CA13_28 = 28;
    public static final int COL_CA14_29 = 29;
    public static final int COL_CA15_30 = 30;
    public static final int COL_OWNED_31 = 31;
    public static final int COL_NOTIFICATIONS_32 = 32;
    public static final int COL_KEY_INT = 33;
    public static final int COL_SRVNAME_INT = 34;
    public static final int COL_AGENT_ID_INT = 35;
    public static final String COL_OUTAGE_POL_ID = "OutagePolicyID";
    public static final int COL_OUTAGE_POL_ID_36 = 36;
    public static final String COL_ANY = "ANY";
    /**
     * ID 211 is handled only by getText. getLabel returns "" for it.
     */
    public static final int COL_ANY_INT = 211;
    /**
     * Holds 33 IDs, 0 to 32, with Owned (31) and Notifications (32) placed right after Object (6)
     * and before Text (7). IDs 33 to 36 and 211 are not in the default order.
     */
    public static int[] defaultColumnOrder = {0, 1, 2, 3, 4, 5, 6, 31, 32, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    /**
     * Width per column name. Key, SlaveServerName, OutagePolicyID and ANY have no entry, so get
     * returns null for them.
     */
    public static Map<String, Integer> defaultColumnWidth = new HashMap<>();
    /**
     * Shared string returned for a zero duplicate count, so no new string is built in that common
     * case.
     */
    static final String DUPLICATES_0 = "0";
    static final Integer NULL_VALUE = 1;
    private static final String PLUS = "+";
    private static final String MINUS = "-";

    /**
     * Six Integer zeros at indexes 0 to 5, filled in the static block below.
     */
    public static ArrayList<Integer> sevEmpty = new ArrayList<>(6);

    static {
        // Source, ID and CA1 to CA15 get width 0. AgentID gets a width even though its ID is not
        // in defaultColumnOrder.
        defaultColumnWidth.put(COL_SEVERITY, 20);
        defaultColumnWidth.put(COL_DUPLICATES, 25);
        defaultColumnWidth.put(COL_TIME, 115);
        defaultColumnWidth.put(COL_HOST, 80);
        defaultColumnWidth.put(COL_APPLICATION, 80);
        defaultColumnWidth.put(COL_GROUP, 80);
        defaultColumnWidth.put(COL_OBJECT, 80);
        defaultColumnWidth.put(COL_TEXT, 350);
        defaultColumnWidth.put(COL_ANNOT, 20);
        defaultColumnWidth.put(COL_AUTOACT, 20);
        defaultColumnWidth.put(COL_AVAILABILITY, 20);
        defaultColumnWidth.put(COL_KPI, 20);
        defaultColumnWidth.put(COL_AGENTHOST, 80);
        defaultColumnWidth.put(COL_SOURCE, 0);
        defaultColumnWidth.put(COL_STIME, 115);
        defaultColumnWidth.put(COL_ID, 0);
        defaultColumnWidth.put(COL_CA1, 0);
        defaultColumnWidth.put(COL_CA2, 0);
        defaultColumnWidth.put(COL_CA3, 0);
        defaultColumnWidth.put(COL_CA4, 0);
        defaultColumnWidth.put(COL_CA5, 0);
        defaultColumnWidth.put(COL_CA6, 0);
        defaultColumnWidth.put(COL_CA7, 0);
        defaultColumnWidth.put(COL_CA8, 0);
        defaultColumnWidth.put(COL_CA9, 0);
        defaultColumnWidth.put(COL_CA10, 0);
        defaultColumnWidth.put(COL_CA11, 0);
        defaultColumnWidth.put(COL_CA12, 0);
        defaultColumnWidth.put(COL_CA13, 0);
        defaultColumnWidth.put(COL_CA14, 0);
        defaultColumnWidth.put(COL_CA15, 0);
        defaultColumnWidth.put(COL_OWNED, 16);
        defaultColumnWidth.put(COL_NOTIFICATIONS, 25);
        defaultColumnWidth.put(COL_AGENTID, 80);
        // Each add uses an index equal to the current size, so the six zeros are simply appended
        // in order.
        sevEmpty.add(0, 0);
        sevEmpty.add(1, 0);
        sevEmpty.add(2, 0);
        sevEmpty.add(3, 0);
        sevEmpty.add(4, 0);
        sevEmpty.add(5, 0);
    }

    /**
     * Returns the display label of one column. Any ID without a case, including ANY (211) and -1
     * from an unknown name, yields "". String fields that go through intern() must be non-null, or
     * intern() throws NullPointerException.
     */
    public static String getLabel(SEvent e, int columnNumber) {
        String res = "";
        switch (columnNumber) {
            case COL_SEVERITY_0:
                res = e.getSeverity().intern();
                break;
            // A zero count returns the shared DUPLICATES_0. Any other count is written in decimal,
            // so 12 gives "12".
            case COL_DUPLICATES_1: {
                if (e.getDuplicates() == 0) {
                    res = DUPLICATES_0;
                } else {
                    res = new StringBuilder().append(e.getDuplicates()).toString();
                }
            }
            break;
            // getTime() is taken as epoch milliseconds and formatted with TIME_FORMAT.
            case COL_TIME_2: {
                Date d = new Date(e.getTime());
                res = new SimpleDateFormat(TIME_FORMAT).format(d);
                break;
            }
            case COL_HOST_3:
                res = e.getNode().intern();
                break;
            case COL_APPLICATION_4:
                res = e.getApplication().intern();
                break;
            case COL_GROUP_5:
                res = e.getGroup().intern();
                break;
            case COL_OBJECT_6:
                res = e.getObject().intern();
                break;
            // Keeps only the text before the first newline, so "Disk full\nDetails" becomes "Disk
            // full". Text without a newline is returned as is and is not interned.
            case COL_TEXT_7: {
                res = e.getText();
                int fnl = res.indexOf('\n');
                if (fnl != -1) {
                    res = res.substring(0, fnl).intern();
                }
                break;
            }
            // The annotation and auto-action flags always render as "+" or "-". The availability
            // and KPI columns below render "+" only when the count is above zero and otherwise
            // stay "".
            case COL_ANNOT_8:
                if (e.getAnnotationFlag()) {
                    res = PLUS;
                } else {
                    res = MINUS;
                }
                break;
            case COL_AUTOACT_9:
                if (e.getAutoActionFlag()) {
                    res = PLUS;
                } else {
                    res = MINUS;
                }
                break;
            case COL_AVAILABILITY_10:
                if (e.getTypeA() > 0) {
                    res = PLUS;
                }
                break;
            case COL_KPI_11:
                if (e.getTypeK() > 0) {
                    res = PLUS;
                }
                break;
            case COL_AGENTHOST_12:
                res = e.getAgentNode().intern();
                break;
            case COL_SOURCE_13:
                res = e.getSource().intern();
                break;
            case COL_STIME_14: {
                Date sDate = new Date(e.getSTime());
                res = new SimpleDateFormat(TIME_FORMAT).format(sDate);
                break;
            }
            // The ID is returned as is, without interning.
            case COL_ID_15:
                res = e.getID();
                break;
            // CA1 to CA15 are read only from forwarded events. A plain SEvent leaves the label "".
            case COL_CA1_16:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA1();
                }
                break;
            case COL_CA2_17:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA2();
                }
                break;
            case COL_CA3_18:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA3();
                }
                break;
            case COL_CA4_19:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA4();
                }
                break;
            case COL_CA5_20:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA5();
                }
                break;
            case COL_CA6_21:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA6();
                }
                break;
            case COL_CA7_22:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA7();
                }
                break;
            case COL_CA8_23:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA8();
                }
                break;
            case COL_CA9_24:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA9();
                }
                break;
            case COL_CA10_25:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA10();
                }
                break;
            case COL_CA11_26:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA11();
                }
                break;
            case COL_CA12_27:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA12();
                }
                break;
            case COL_CA13_28:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA13();
                }
                break;
            case COL_CA14_29:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA14();
                }
                break;
            case COL_CA15_30:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getCA15();
                }
                break;
            // Shows the first line of T5 only when a newline sits at index 1 or later, so "x\ny"
            // gives "x". A null T5, a T5 without a newline, or one that starts with a newline all
            // give "". A plain SEvent also gives "".
            case COL_OWNED_31:
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getT5();
                    int sep = 0;
                    if (res != null && (sep = res.indexOf('\n')) > 0) {
                        res = res.substring(0, sep);
                    } else {
                        res = "";
                    }
                }
                break;
            // Counts the newline-separated lines of T6, but only when T6 contains a '|'. For
            // example, "a|1\nb|2" gives "2". split drops trailing empty strings, so a final
            // newline is not counted, and any Throwable from the split leaves "".
            case COL_NOTIFICATIONS_32: {
                res = "";
                String t6 = (e instanceof SEventFwd) ? ((SEventFwd) e).getT6() : null;
                if (t6 != null && t6.indexOf('|') != -1) {
                    try {
                        String arr[] = t6.split("\n");
                        res = new StringBuilder().append(arr.length).toString();
                    } catch (Throwable ex) {
                    }
                }
                break;
            }
            // The configured key is read for any event type, not only forwarded ones.
            case COL_KEY_INT: {
                res = e.getKeyConfigured().intern();
                break;
            }
            case COL_SRVNAME_INT: {
                res = "";
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getSrv();
                }
                break;
            }
            // The agent ID column reads T1 from forwarded events and is "" otherwise.
            case COL_AGENT_ID_INT: {
                res = "";
                if (e instanceof SEventFwd) {
                    res = ((SEventFwd) e).getT1();
                }
                break;
            }
            // A null T8 and a plain SEvent both give "".
            case COL_OUTAGE_POL_ID_36: {
                res = "";
                if (e instanceof SEventFwd) {
                    String t8 = ((SEventFwd) e).getT8();
                    if (t8 != null) {
                        res = t8;
                    }
                }
                break;
            }
        }
        return res;
    }

    /**
     * Casts to SEventFwd without a check, so the caller must pass a forwarded event. Each line
     * "name|millis" or "name|millis|user" becomes "name|formatted time", followed by " User:user"
     * when a third part exists, and ends with a newline. The catch sits outside the loop, so a
     * line without a second part, or with a non-numeric one, stops processing and returns only the
     * lines before it. T6 without a '|' gives "".
     */
    private static String getNotificationsTextFromT6(SEvent e) {
        String res = ((SEventFwd) e).getT6();
        if (res != null && res.indexOf('|') != -1) {
            StringBuilder sb = new StringBuilder();
            try {
                String arr[] = res.split("\n");
                for (String s : arr) {
                    String elm[] = s.split("\\|");
                    Long val = Long.valueOf(elm[1]);
                    Date date = new Date(val);
                    sb.append(elm[0]).append('|').append(new SimpleDateFormat(TIME_FORMAT).format(date));
                    if (elm.length > 2) {
                        sb.append(" User:").append(elm[2]);
                    }
                    sb.append('\n');
                }
            } catch (Throwable ex) {
            }
            res = sb.toString();
        } else {
            res = "";
        }
        return res;
    }

    /**
     * Exact, case-sensitive lookup in m_columnMap. Unknown names and null give -1.
     */
    public static int getColumnID(String columnName) {
        Integer i = m_columnMap.get(columnName);
        if (i != null) {
            return i.intValue();
        }

        return -1;
    }

    /**
     * Reverse lookup by a linear scan of m_columnMap. All 38 IDs in the map are distinct, so at
     * most one name matches, and an unknown ID gives null.
     */
    public static String getColumnNameByID(int colID) {
        for (String colname : m_columnMap.keySet()) {
            if (colID == m_columnMap.get(colname).intValue())
                return colname;
        }
        return null;
    }

    /**
     * Returns the raw value of one column for a forwarded event. It differs from getLabel: the
     * full text instead of its first line, flags and counts as plain values, the full notification
     * list, and support for ANY. Since the parameter is SEventFwd, the instanceof checks below
     * hold for any non-null argument. Most fields are returned without interning.
     */
    public static String getText(SEventFwd e, int columnNumber) {
        String res = "";
        switch (columnNumber) {
            case COL_SEVERITY_0:
                res = e.getSeverity();
                break;
            case COL_DUPLICATES_1: {
                if (e.getDuplicates() == 0) {
                    res = DUPLICATES_0;
                } else {
                    res = new StringBuilder().append(e.getDuplicates()).toString();
                }
            }
            break;
            case COL_TIME_2: {
                Date d = new Date(e.getTime());
                res = new SimpleDateFormat(TIME_FORMAT).format(d);
                break;
            }
            case COL_HOST_3:
                res = e.getNode();
                break;
            case COL_APPLICATION_4:
                res = e.getApplication();
                break;
            case COL_GROUP_5:
                res = e.getGroup();
                break;
            case COL_OBJECT_6:
                res = e.getObject();
                break;
            case COL_TEXT_7: {
                res = e.getText();
                break;
            }
            case COL_ANNOT_8:
                // Booleans become "true" or "false", not "+" or "-".
                res = new StringBuilder().append(e.getAnnotationFlag()).toString();
                break;
            case COL_AUTOACT_9:
                res = new StringBuilder().append(e.getAutoActionFlag()).toString();
                break;
            case COL_AVAILABILITY_10:
                // The availability and KPI counts are written in decimal, so 0 gives "0" rather
                // than the "" of getLabel.
                res = new StringBuilder().append(e.getTypeA()).toString();
                break;
            case COL_KPI_11:
                res = new StringBuilder().append(e.getTypeK()).toString();
                break;
            case COL_AGENTHOST_12:
                res = e.getAgentNode();
                break;
            case COL_SOURCE_13:
                res = e.getSource();
                break;
            case COL_STIME_14: {
                Date sDate = new Date(e.getSTime());
                res = new SimpleDateFormat(TIME_FORMAT).format(sDate);
                break;
            }
            case COL_ID_15:
                res = e.getID();
                break;
            case COL_CA1_16:
                if (e instanceof SEventFwd) {
                    res = e.getCA1();
                }
                break;
            case COL_CA2_17:
                if (e instanceof SEventFwd) {
                    res = e.getCA2();
                }
                break;
            case COL_CA3_18:
                if (e instanceof SEventFwd) {
                    res = e.getCA3();
                }
                break;
            case COL_CA4_19:
                if (e instanceof SEventFwd) {
                    res = e.getCA4();
                }
                break;
            case COL_CA5_20:
                if (e instanceof SEventFwd) {
                    res = e.getCA5();
                }
                break;
            case COL_CA6_21:
                if (e instanceof SEventFwd) {
                    res = e.getCA6();
                }
                break;
            case COL_CA7_22:
                if (e instanceof SEventFwd) {
                    res = e.getCA7();
                }
                break;
            case COL_CA8_23:
                if (e instanceof SEventFwd) {
                    res = e.getCA8();
                }
                break;
            case COL_CA9_24:
                if (e instanceof SEventFwd) {
                    res = e.getCA9();
                }
                break;
            case COL_CA10_25:
                if (e instanceof SEventFwd) {
                    res = e.getCA10();
                }
                break;
            case COL_CA11_26:
                if (e instanceof SEventFwd) {
                    res = e.getCA11();
                }
                break;
            case COL_CA12_27:
                if (e instanceof SEventFwd) {
                    res = e.getCA12();
                }
                break;
            case COL_CA13_28:
                if (e instanceof SEventFwd) {
                    res = e.getCA13();
                }
                break;
            case COL_CA14_29:
                if (e instanceof SEventFwd) {
                    res = e.getCA14();
                }
                break;
            case COL_CA15_30:
                if (e instanceof SEventFwd) {
                    res = e.getCA15();
                }
                break;
            case COL_OWNED_31:
                if (e instanceof SEventFwd) {
                    res = e.getT5();
                    int sep = 0;
                    if (res != null && (sep = res.indexOf('\n')) > 0) {
                        res = res.substring(0, sep);
                    } else {
                        res = "";
                    }
                }
                break;
            // Returns the formatted multi-line list built by getNotificationsTextFromT6, not a
            // count.
            case COL_NOTIFICATIONS_32:
                res = getNotificationsTextFromT6(e);
                break;
            case COL_KEY_INT: {
                res = e.getKeyConfigured().intern();
                break;
            }
            case COL_SRVNAME_INT: {
                res = "";
                if (e instanceof SEventFwd) {
                    res = e.getSrv();
                }
                break;
            }
            case COL_AGENT_ID_INT: {
                res = "";
                if (e instanceof SEventFwd) {
                    res = e.getT1();
                }
                break;
            }
            // Unlike getLabel, there is no type check here, since e is already a forwarded event.
            case COL_OUTAGE_POL_ID_36: {
                res = "";
                String t8 = e.getT8();
                if (t8 != null) {
                    res = t8;
                }
                break;
            }
            // The fields are appended with no separator, so a match in the result can span two
            // adjacent fields. A null field appears as "null", and custom attribute values follow
            // the iteration order of m_CustomAttributes.
            case COL_ANY_INT: {
                //ANY field contains data from: node, application, object, group, text, customAttributes and agentHost
                StringBuilder sb = new StringBuilder();
                sb.append(e.getNode());
                sb.append(e.getApplication());
                sb.append(e.getGroup());
                sb.append(e.getObject());
                sb.append(e.getText());
                sb.append(e.getAgentNode());
                for (String ca : e.m_CustomAttributes.values()) {
                    sb.append(ca);
                }
                res = sb.toString();
                break;
            }
        }
        return res;
    }

    /**
     * Joins agent node, node, application, group, object and monitor with U+25BA. For example,
     * fields a, h, p, g, o, m give "a►h►p►g►o►m". A null field is appended as "null", and the key
     * is not interned.
     */
    public static String getEventKey(SEvent se) {
        StringBuffer sb = new StringBuffer();
        sb.append(se.getAgentNode()).append('\u25BA');
        sb.append(se.getNode()).append('\u25BA');
        sb.append(se.getApplication()).append('\u25BA');
        sb.append(se.getGroup()).append('\u25BA');
        sb.append(se.getObject()).append('\u25BA');
        sb.append(se.getMonitor());
        return sb.toString();
    }

    /**
     * Uses the same fields minus the agent node, joined with ':'. For example, h, p, g, o, m give
     * "h:p:g:o:m".
     */
    public static String getEventKeyNoAgent(SEvent se) {
        StringBuffer sb = new StringBuffer();
        sb.append(se.getNode()).append(":");
        sb.append(se.getApplication()).append(":");
        sb.append(se.getGroup()).append(":");
        sb.append(se.getObject()).append(":");
        sb.append(se.getMonitor());
        return sb.toString();
    }

    /**
     * Node, application and object joined with U+25BA. The result is interned, so equal keys share
     * one String instance.
     */
    static String getHAOKey(SEvent e) {
        StringBuffer key = new StringBuffer();
        key.append(e.getNode()).append('\u25BA');
        key.append(e.getApplication()).append('\u25BA');
        key.append(e.getObject());
        String keySTR = key.toString().intern();
        return keySTR;
    }

    /**
     * Same as getHAOKey plus the monitor as a fourth part, also interned.
     */
    static String getHAOMKey(SEvent e) {
        StringBuffer key = new StringBuffer();
        key.append(e.getNode()).append('\u25BA');
        key.append(e.getApplication()).append('\u25BA');
        key.append(e.getObject()).append('\u25BA');
        key.append(e.getMonitor());
        String keySTR = key.toString().intern();
        return keySTR;
    }

    /**
     * Canonical version cache, where each stored string maps to itself. It starts with capacity
     * 10000 and is cleared by getCanonicalVersion once it holds more than 50000 entries.
     */
    private static ConcurrentMap<String, String> map = new ConcurrentHashMap<String, String>(10000);

    /**
     * Null, and any string longer than 8 characters with '-' at index 8, are returned without
     * touching the cache. Otherwise putIfAbsent returns the instance stored earlier for an equal
     * string, so callers share it. On the first sighting nothing is stored yet, so the argument
     * itself is kept and returned. After a clear, instances handed out earlier are no longer the
     * stored ones.
     */
    static String getCanonicalVersion(String version) {
        if (version == null || (version.length() > 8 && version.charAt(8) == '-')) {
            return version;
        }
        if (map.size() > 50000) {
            map.clear();
        }
        String canon = map.putIfAbsent(version, version);
        return (canon == null) ? version : canon;
    }

    /**
     * The name goes through getColumnID, so only the exact names CA1 to CA15 set a value. Any
     * other name, including other column names such as "Host", returns false and leaves the event
     * unchanged. The value is passed to the setter as given.
     */
    public static boolean setCustomAttribute(SEventFwd sef, String attributeName, String value) {
        boolean found = true;
        int columnID = getColumnID(attributeName);
        switch (columnID) {
            case COL_CA1_16:
                sef.setCA1(value);
                break;
            case COL_CA2_17:
                sef.setCA2(value);
                break;
            case COL_CA3_18:
                sef.setCA3(value);
                break;
            case COL_CA4_19:
                sef.setCA4(value);
                break;
            case COL_CA5_20:
                sef.setCA5(value);
                break;
            case COL_CA6_21:
                sef.setCA6(value);
                break;
            case COL_CA7_22:
                sef.setCA7(value);
                break;
            case COL_CA8_23:
                sef.setCA8(value);
                break;
            case COL_CA9_24:
                sef.setCA9(value);
                break;
            case COL_CA10_25:
                sef.setCA10(value);
                break;
            case COL_CA11_26:
                sef.setCA11(value);
                break;
            case COL_CA12_27:
                sef.setCA12(value);
                break;
            case COL_CA13_28:
                sef.setCA13(value);
                break;
            case COL_CA14_29:
                sef.setCA14(value);
                break;
            case COL_CA15_30:
                sef.setCA15(value);
                break;
            default:
                found = false;
        }
        return found;
    }

    /**
     * Name-to-ID table filled in the static block below with 38 entries. It starts with capacity
     * 20 and grows as they are added. Static initializers run in source order, so code in the
     * earlier static block would still see this field as null.
     */
    public static Map<String, Integer> m_columnMap = new HashMap<>(20, 0.9f);

    static {
        // column name -> column ID
        m_columnMap.put(COL_SEVERITY, COL_SEVERITY_0);
        m_columnMap.put(COL_DUPLICATES, COL_DUPLICATES_1);
        m_columnMap.put(COL_TIME, COL_TIME_2);
        m_columnMap.put(COL_HOST, COL_HOST_3);
        m_columnMap.put(COL_APPLICATION, COL_APPLICATION_4);
        m_columnMap.put(COL_GROUP, COL_GROUP_5);
        m_columnMap.put(COL_OBJECT, COL_OBJECT_6);
        m_columnMap.put(COL_TEXT, COL_TEXT_7);
        m_columnMap.put(COL_ANNOT, COL_ANNOT_8);
        m_columnMap.put(COL_AUTOACT, COL_AUTOACT_9);
        m_columnMap.put(COL_AVAILABILITY, COL_AVAILABILITY_10);
        m_columnMap.put(COL_KPI, COL_KPI_11);
        m_columnMap.put(COL_AGENTHOST, COL_AGENTHOST_12);
        m_columnMap.put(COL_SOURCE, COL_SOURCE_13);
        m_columnMap.put(COL_STIME, COL_STIME_14);
        m_columnMap.put(COL_ID, COL_ID_15);
        m_columnMap.put(COL_CA1, COL_CA1_16);
        m_columnMap.put(COL_CA2, COL_CA2_17);
        m_columnMap.put(COL_CA3, COL_CA3_18);
        m_columnMap.put(COL_CA4, COL_CA4_19);
        m_columnMap.put(COL_CA5, COL_CA5_20);
        m_columnMap.put(COL_CA6, COL_CA6_21);
        m_columnMap.put(COL_CA7, COL_CA7_22);
        m_columnMap.put(COL_CA8, COL_CA8_23);
        m_columnMap.put(COL_CA9, COL_CA9_24);
        m_columnMap.put(COL_CA10, COL_CA10_25);
        m_columnMap.put(COL_CA11, COL_CA11_26);
        m_columnMap.put(COL_CA12, COL_CA12_27);
        m_columnMap.put(COL_CA13, COL_CA13_28);
        m_columnMap.put(COL_CA14, COL_CA14_29);
        m_columnMap.put(COL_CA15, COL_CA15_30);
        m_columnMap.put(COL_OWNED, COL_OWNED_31);
        m_columnMap.put(COL_NOTIFICATIONS, COL_NOTIFICATIONS_32);
        m_columnMap.put(COL_KEY, COL_KEY_INT);
        m_columnMap.put(COL_SRVNAME, COL_SRVNAME_INT);
        m_columnMap.put(COL_AGENTID, COL_AGENT_ID_INT);
        m_columnMap.put(COL_OUTAGE_POL_ID, COL_OUTAGE_POL_ID_36);
        m_columnMap.put(COL_ANY, COL_ANY_INT);
    }
}
