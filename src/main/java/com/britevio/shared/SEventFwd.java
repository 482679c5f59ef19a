/*
 * Extends SEvent with a name-to-string map of custom attributes, with keys such as SRV, T1..T10
 * and CA1..CA15. The copy constructor copies the base event fields and, when the source is also an
 * SEventFwd, its attributes. readSv2 and sendSv2 carry the base fields through readS/sendS, then
 * an attribute count and UTF name/value pairs, so the two must stay mirrored. Getters turn missing
 * values into "" or 0 and truncate long T and CA values. The first line of T2 switches the dedup
 * key to the message key alone, and its second line gives a duplicate trigger count.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SEventFwd extends SEvent {
    /**
     * 0x400 is 1024 characters, the cap applied to values whose name starts with "CA" in readSv2,
     * in sendSv2 and in the CA getters.
     */
    private final static int CA_LIMIT = 0x400;
    /**
     * 0x200 is 512 characters, applied only by the T1..T10 getters, so stored and sent T values
     * keep their full length.
     */
    private final static int TN_LIMIT = 0x200;
    
    /**
     * These are the keys of m_CustomAttributes; every value is stored as a string, and TFA and VFA
     * hold decimal numbers.
     */
    public static final String SRV = "SRV";
    public static final String SRVTYPE = "SRVTYPE";
    public static final String EXTID = "EXTID";
    public static final String TFA = "TFA";
    public static final String VFA = "VFA";
    public static final String T1 = "T1";
    public static final String T2 = "T2";
    public static final String T3 = "T3";
    public static final String T4 = "T4";
    public static final String T5 = "T5";
    public static final String T6 = "T6";
    public static final String T7 = "T7";
    public static final String T8 = "T8";
    public static final String T9 = "T9";
    public static final String T10 = "T10";
    public static final String CA1 = "CA1";
    public static final String CA2 = "CA2";
    public static final String CA3 = "CA3";
    public static final String CA4 = "CA4";
    public static final String CA5 = "CA5";
    public static final String CA6 = "CA6";
    public static final String CA7 = "CA7";
    public static final String CA8 = "CA8";
    public static final String CA9 = "CA9";
    public static final String CA10 = "CA10";
    public static final String CA11 = "CA11";
    public static final String CA12 = "CA12";
    public static final String CA13 = "CA13";
    public static final String CA14 = "CA14";
    public static final String CA15 = "CA15";


    /**
     * Holds the 30 names declared above; cleanTempVariables removes any map entry whose key is not
     * in this set, so a name added here survives that cleaning.
     */
    public static Set<String> customAttributeNames = new HashSet<>();

    static {
        customAttributeNames.add(SRV);
        customAttributeNames.add(SRVTYPE);
        customAttributeNames.add(EXTID);
        customAttributeNames.add(TFA);
        customAttributeNames.add(VFA);
        customAttributeNames.add(T1);
        customAttributeNames.add(T2);
        customAttributeNames.add(T3);
        customAttributeNames.add(T4);
        customAttributeNames.add(T5);
        customAttributeNames.add(T6);
        customAttributeNames.add(T7);
        customAttributeNames.add(T8);
        customAttributeNames.add(T9);
        customAttributeNames.add(T10);
        customAttributeNames.add(CA1);
        customAttributeNames.add(CA2);
        customAttributeNames.add(CA3);
        customAttributeNames.add(CA4);
        customAttributeNames.add(CA5);
        customAttributeNames.add(CA6);
        customAttributeNames.add(CA7);
        customAttributeNames.add(CA8);
        customAttributeNames.add(CA9);
        customAttributeNames.add(CA10);
        customAttributeNames.add(CA11);
        customAttributeNames.add(CA12);
        customAttributeNames.add(CA13);
        customAttributeNames.add(CA14);
        customAttributeNames.add(CA15);
    }

    /**
     * Holds every attribute, including names outside customAttributeNames that arrive through
     * readSv2; it starts small with a 0.99 load factor and grows normally beyond that.
     */
    public Map<String, String> m_CustomAttributes = new HashMap<String, String>(3, (float) 0.99);

    /**
     * Copies the base fields one by one through getters and setters; the key is taken from
     * getKeyConfigured. The attribute map starts empty unless the source is itself an SEventFwd.
     */
    public SEventFwd(SEvent se) {
        // Annotations are assigned directly from the object se.getAnnotations() returns, not
        // through a setter.
        m_annotation = se.getAnnotations();
        this.setID(se.getID());
        this.setValue(se.getValue());

        this.setNode(se.getNode());
        this.setAutoActionNode(se.getAutoActionNode());
        this.setAutoActionTimeout(se.getAutoActionTimeout());
        this.setAutoAction(se.getAutoAction());
        this.setSource(se.getSource());
        this.setOpAction(se.getOpAction());
        this.setFirstTime(se.getFirstTime());
        this.setTime(se.getTime());
        this.setTypeA(se.getTypeA());
        this.setTypeK(se.getTypeK());
        this.setDeduplication(se.getDeduplication());
        this.setApplication(se.getApplication());
        this.setMonitor(se.getMonitor());
        this.setObject(se.getObject());
        this.setSeverity(se.getSeverityInt());
        this.setText(se.getText());
        this.setInstructionID(se.getInstructionID());
        this.setGroup(se.getGroup());

        this.setKey(se.getKeyConfigured());

        this.setCloseMask(se.getCloseMask());
        this.setDuplicate(se.getDuplicates());
        this.setService(se.getService());

        this.setState(se.getState());
        this.setSTime(se.getSTime());
        this.setAgentNode(se.getAgentNode());
        this.setAnnotationFlag(se.getAnnotationFlag());
        this.setLockedFlag(se.getLockedFlag());

        // putAll fills this instance's own map, so later puts or removals on either event do not
        // change the other event's map.
        if (se instanceof SEventFwd) {
            m_CustomAttributes.putAll(((SEventFwd) se).m_CustomAttributes);
        }

    }

    public SEventFwd() {
    }

    /**
     * Reading alarm and fixing some alarm properties
     */
    public Object readSv2(SDataInputStream dis) throws IOException {
        // Wire order is the base fields via readS, then an int count, then that many UTF name and
        // value pairs; it must match sendSv2 exactly.
        super.readS(dis);
        String name;
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            // Interning makes equal names read across many events share one String instance.
            name = dis.readUTF().intern();
            String value = dis.readUTF();
            //put CA names exactly and skip empty values
            if (value.length() != 0) {
                // Any name beginning with "CA" is capped, not only CA1..CA15; for example, a
                // 1500-character CA3 keeps its first 1024 characters.
                if (name.startsWith("CA"))
                    if (value.length() > CA_LIMIT) {
                        value = value.substring(0, CA_LIMIT);
                    }

                // Only T1 values are interned; other values are stored as read.
                if (name.equals(T1)) {
                    value = value.intern();
                }
                // A later pair with the same name overwrites an earlier one, and the map is not
                // cleared first, so entries already present under other names remain.
                m_CustomAttributes.put(name, value);
            }
        }
        return this;
    }

    public void sendSv2(SDataOutputStream dos) throws IOException {
        super.sendS(dos);
        //zabalime CA atributy do byteArray pro network IO
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        SDataOutputStream sbos = new SDataOutputStream(bos, dos.getVersion());

        // This is a snapshot of the map, and the pairs go out in the HashMap's iteration order at
        // the time of the copy.
        Map<String, String> m = new LinkedHashMap<>();
        m.putAll(m_CustomAttributes);

        int size = m.size();
        // The count matches the number of pairs written, because every entry is written, including
        // empty ones.
        sbos.writeInt(size);
        //push all items
        for (Iterator<Map.Entry<String, String>> it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> en = it.next();
            String name = en.getKey();
            String value = en.getValue();
            //put CA names exactly and empty values
            if (value == null) value = "";
            if (name.startsWith("CA"))
                if (value.length() > CA_LIMIT) {
                    value = value.substring(0, CA_LIMIT);
                }
            sbos.writeUTF(name);
            sbos.writeUTF(value);
        }
        //posleme to do dos
        dos.write(bos.toByteArray());
        dos.flush();
    }

    /**
     * A missing SRV yields "" and never null; getSrvtype and getExtID behave the same way and do
     * not truncate.
     */
    public String getSrv() {
        String res = m_CustomAttributes.get(SRV);
        if (res == null)
            res = "";
        return res;
    }

    public void setSrv(String value) {
        m_CustomAttributes.put(SRV, value);
    }

    public String getSrvtype() {
        String res = m_CustomAttributes.get(SRVTYPE);
        if (res == null)
            res = "";
        return res;
    }

    public void setSrvType(String value) {
        m_CustomAttributes.put(SRVTYPE, value);
    }

    public String getExtID() {
        String res = m_CustomAttributes.get(EXTID);
        if (res == null)
            res = "";
        return res;
    }

    public void setExtID(String value) {
        m_CustomAttributes.put(EXTID, value);
    }

    /**
     * Each T getter returns "" when the value is missing and the first 512 characters when it is
     * longer; the stored value is left unchanged.
     */
    public String getT1() {
        String res = m_CustomAttributes.get(T1);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    /**
     * Setters store the value as given, including null or over-limit strings; a stored null later
     * reads back as "" from the getter.
     */
    public void setT1(String value) {
        m_CustomAttributes.put(T1, value);
    }

    public String getT2() {
        String res = m_CustomAttributes.get(T2);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT2(String value) {
        m_CustomAttributes.put(T2, value);
    }

    public String getT3() {
        String res = m_CustomAttributes.get(T3);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT3(String value) {
        m_CustomAttributes.put(T3, value);
    }

    public String getT4() {
        String res = m_CustomAttributes.get(T4);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT4(String value) {
        m_CustomAttributes.put(T4, value);
    }

    public String getT5() {
        String res = m_CustomAttributes.get(T5);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT5(String value) {
        m_CustomAttributes.put(T5, value);
    }

    public String getT6() {
        String res = m_CustomAttributes.get(T6);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT6(String value) {
        m_CustomAttributes.put(T6, value);
    }

    public String getT7() {
        String res = m_CustomAttributes.get(T7);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT7(String value) {
        m_CustomAttributes.put(T7, value);
    }

    public String getT8() {
        String res = m_CustomAttributes.get(T8);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT8(String value) {
        m_CustomAttributes.put(T8, value);
    }

    public String getT9() {
        String res = m_CustomAttributes.get(T9);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT9(String value) {
        m_CustomAttributes.put(T9, value);
    }

    public String getT10() {
        String res = m_CustomAttributes.get(T10);
        if (res == null)
            res = "";
        else if (res.length() > TN_LIMIT)
            res = res.substring(0, TN_LIMIT);
        return res;
    }

    public void setT10(String value) {
        m_CustomAttributes.put(T10, value);
    }

    /**
     * Parses the stored text as a long. A missing value or non-numeric text yields 0, because any
     * Throwable is swallowed.
     */
    public long getTFA() {
        long res = 0;
        try {
            res = Long.parseLong(m_CustomAttributes.get(TFA));
        } catch (Throwable e) {
        }
        return res;
    }

    public void setTFA(long value) {
        // The value is stored as decimal text, e.g. 42 becomes "42", so getTFA reads it back.
        m_CustomAttributes.put(TFA, "" + value);
    }

    /**
     * A missing VFA makes Double.parseDouble throw, which is caught, so the result is 0.0.
     */
    public double getVFA() {
        double res = 0.0;
        try {
            res = Double.parseDouble(m_CustomAttributes.get(VFA));
        } catch (Throwable e) {
        }
        return res;
    }

    public void setVFA(double value) {
        // String concatenation uses Double.toString, e.g. 1.5 is stored as "1.5".
        m_CustomAttributes.put(VFA, "" + value);
    }

    /**
     * Each CA getter follows the T getters' pattern, with the 1024-character CA_LIMIT instead of
     * 512.
     */
    public String getCA1() {
        String res = m_CustomAttributes.get(CA1);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA1(String value) {
        m_CustomAttributes.put(CA1, value);
    }

    public String getCA2() {
        String res = m_CustomAttributes.get(CA2);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA2(String value) {
        m_CustomAttributes.put(CA2, value);
    }

    public String getCA3() {
        String res = m_CustomAttributes.get(CA3);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA3(String value) {
        m_CustomAttributes.put(CA3, value);
    }

    public String getCA4() {
        String res = m_CustomAttributes.get(CA4);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA4(String value) {
        m_CustomAttributes.put(CA4, value);
    }

    public String getCA5() {
        String res = m_CustomAttributes.get(CA5);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA5(String value) {
        m_CustomAttributes.put(CA5, value);
    }

    public String getCA6() {
        String res = m_CustomAttributes.get(CA6);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA6(String value) {
        m_CustomAttributes.put(CA6, value);
    }

    public String getCA7() {
        String res = m_CustomAttributes.get(CA7);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA7(String value) {
        m_CustomAttributes.put(CA7, value);
    }

    public String getCA8() {
        String res = m_CustomAttributes.get(CA8);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA8(String value) {
        m_CustomAttributes.put(CA8, value);
    }

    public String getCA9() {
        String res = m_CustomAttributes.get(CA9);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA9(String value) {
        m_CustomAttributes.put(CA9, value);
    }

    public String getCA10() {
        String res = m_CustomAttributes.get(CA10);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA10(String value) {
        m_CustomAttributes.put(CA10, value);
    }

    public String getCA11() {
        String res = m_CustomAttributes.get(CA11);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA11(String value) {
        m_CustomAttributes.put(CA11, value);
    }

    public String getCA12() {
        String res = m_CustomAttributes.get(CA12);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA12(String value) {
        m_CustomAttributes.put(CA12, value);
    }

    public String getCA13() {
        String res = m_CustomAttributes.get(CA13);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA13(String value) {
        m_CustomAttributes.put(CA13, value);
    }

    public String getCA14() {
        String res = m_CustomAttributes.get(CA14);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA14(String value) {
        m_CustomAttributes.put(CA14, value);
    }

    public String getCA15() {
        String res = m_CustomAttributes.get(CA15);
        if (res == null)
            res = "";
        else if (res.length() > CA_LIMIT)
            res = res.substring(0, CA_LIMIT);
        return res;
    }

    public void setCA15(String value) {
        m_CustomAttributes.put(CA15, value);
    }

    /**
     * @return true if there is a custom attribute
     */

    public boolean hasCustomAttributes() {
        // Returns true when the map holds any entry, whatever its name.
        if (m_CustomAttributes.size() > 0)
            return true;
        return false;
    }

    /**
     * @return true if there is an internal attribute
     */
    public boolean hasInternalAttributes() {
        // Uses the same test as hasCustomAttributes: true when the map holds any entry.
        if (m_CustomAttributes.size() > 0)
            return true;
        return false;
    }

    /**
     * Return the value of a "name=value" pair stored in one of the CA attributes
     * @param customName name in front of '=' inside the CA attribute value
     */

    public String getAttribute(String customName) {
        // Stays null when no CA value matches.
        String res = null;
        // Matching is by the prefix "name=": a CA4 value of "site=B7" gives "B7" for
        // getAttribute("site"), while "sitex=1" does not match. With several matches, the first in
        // HashMap iteration order wins.
        customName = customName + "=";
        for (Iterator<Map.Entry<String, String>> it = m_CustomAttributes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> en = it.next();
            if (en == null)
                continue;
            // Only keys beginning with "CA" are searched; T and other attributes are ignored.
            if (en.getKey().startsWith("CA")) {
                String value = en.getValue();
                if (value != null && value.startsWith(customName)) {
                    // The remainder comes from the raw map value, so the 1024-character getter cap
                    // is not applied here.
                    res = value.substring(customName.length());
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Obtain key-by field - agent node, node, application, group, object, severity, key and text
     */
    @Override
    public HashCode getKeyInternal() {
        // Built once and cached in m_hash; as long as m_hash is non-null, later field or T2
        // changes do not alter the returned key.
        if (m_hash == null) {

            StringBuffer sb = new StringBuffer();

            // A '-' prefix is added when m_state is anything other than '-', so identical fields
            // give different keys in the two states.
            if ('-' != m_state)
                sb.append('-');

            // In T2 key-only mode, only m_messageKey follows the state prefix; otherwise the
            // listed fields are concatenated with no separators.
            if (!getDeDuplicationKeyOnly()) {
                sb.append(this.getAgentNode());
                sb.append(this.getNode());
                sb.append(this.getApplication());
                sb.append(this.getGroup());
                sb.append(this.getObject());
                sb.append(this.getSeverityInt());
                sb.append(m_messageKey);
                sb.append(this.getText());
            } else {
                sb.append(m_messageKey);
            }

            m_hash = new HashCode(sb.toString());
        }

        return m_hash;
    }

    @Override
    public boolean getDeduplication() {
        // Returns true when either the base deduplication flag is set or T2 puts the event in
        // key-only mode.
        if (!super.getDeduplication() && !getDeDuplicationKeyOnly())
            return false;
        else
            return true;
    }

    public boolean getDeDuplicationKeyOnly() {
        // getT2 returns "" when T2 is unset and is capped at 512 characters, so both apply before
        // the line split.
        String t2MultiLine = getT2();
        //check for multiple lines
        if (t2MultiLine != null && t2MultiLine.indexOf('\n') != -1) {
            // Only the first line counts: "KEY\n5" gives "KEY", so true; "\n5" gives "", so false;
            // a T2 without a newline is used whole.
            String[] arr = t2MultiLine.split("\r*\n", -1);
            t2MultiLine = arr[0];
        }

        if (t2MultiLine == null || t2MultiLine.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the second line of T2 as an int, e.g. "KEY\n5" gives 5. Returns 0 when there is no
     * newline, the line is not an int, or the line is absent: "KEY\n" splits to one element, since
     * trailing empties are dropped.
     */
    public int getAA_DuplicateTrigger() {
        int res = 0;
        String t2MultiLine = getT2();
        //check for multiple lines
        if (t2MultiLine != null && t2MultiLine.indexOf('\n') != -1) {
            try {
                res = Integer.parseInt(t2MultiLine.split("\r*\n")[1]);
            } catch (Throwable e) {
            }
        }
        return res;
    }

    public void cleanTempVariables() {
        // Removing through the iterator avoids a ConcurrentModificationException during the scan;
        // afterwards only names from customAttributeNames remain.
        for (Iterator<Map.Entry<String, String>> it = m_CustomAttributes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> en = it.next();
            if (!customAttributeNames.contains(en.getKey())) {
                it.remove();
            }
        }
    }

}
