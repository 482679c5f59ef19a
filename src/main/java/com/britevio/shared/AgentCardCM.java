/*
 * Holds one agent's record: an ID plus an insertion-ordered map from column-style attribute names
 * to values, with the name constants and the rules that tie each name to a value type. Values
 * enter through add, which first runs validateNameValue to check type and length by name prefix,
 * and the static getValue turns stored text back into a typed object by the same prefix rules.
 * getCustomAttributes filters the map down to names ending in a digit, and equals compares the ID
 * plus every attribute while hashCode uses the ID alone.
 */
package com.britevio.shared;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentCardCM implements IID {
	
	public static final String DB_LABEL_TABLE_NAME = "AGENTS_EXT_LABELS";
	public static final String LABEL_COLUMNNAME = "COLUMNNAME";
	public static final String LABEL_LABEL = "LABEL";
	
	/**
	 * Column names of the main table; the numbered BIGINT, INT, DOUBLE, VARCHAR and TIMESTAMP
	 * names get their types from their prefixes in validateNameValue and getValue, not from these
	 * declarations.
	 */
	public final static String DB_MAIN_TABLE_NAME = "AGENTS_EXT";
	public final static String ID = "ID";
	public final static String EMAIL = "EMAIL";
	public final static String CONTACT = "CONTACT";
	public final static String LIT = "LIT";
	public final static String ACID = "ACID";
	public final static String EID = "EID";
	public static final String BIGINT1 = "BIGINT1";
	public static final String BIGINT2 = "BIGINT2";
	public static final String BIGINT3 = "BIGINT3";
	public static final String BIGINT4 = "BIGINT4";
	public static final String BIGINT5 = "BIGINT5";
	public static final String BIGINT6 = "BIGINT6";
	public static final String BIGINT7 = "BIGINT7";
	public static final String BIGINT8 = "BIGINT8";
	public static final String BIGINT9 = "BIGINT9";
	public static final String BIGINT10 = "BIGINT10";
	public static final String INT1 = "INT1";
	public static final String INT2 = "INT2";
	public static final String INT3 = "INT3";
	public static final String INT4 = "INT4";
	public static final String INT5 = "INT5";
	public static final String INT6 = "INT6";
	public static final String INT7 = "INT7";
	public static final String INT8 = "INT8";
	public static final String INT9 = "INT9";
	public static final String INT10 = "INT10";
	public static final String DOUBLE1 = "DOUBLE1";
	public static final String DOUBLE2 = "DOUBLE2";
	public static final String DOUBLE3 = "DOUBLE3";
	public static final String DOUBLE4 = "DOUBLE4";
	public static final String DOUBLE5 = "DOUBLE5";
	public static final String DOUBLE6 = "DOUBLE6";
	public static final String DOUBLE7 = "DOUBLE7";
	public static final String DOUBLE8 = "DOUBLE8";
	public static final String DOUBLE9 = "DOUBLE9";
	public static final String DOUBLE10 = "DOUBLE10";
	public static final String VARCHAR1 = "VARCHAR1";
	public static final String VARCHAR2 = "VARCHAR2";
	public static final String VARCHAR3 = "VARCHAR3";
	public static final String VARCHAR4 = "VARCHAR4";
	public static final String VARCHAR5 = "VARCHAR5";
	public static final String VARCHAR6 = "VARCHAR6";
	public static final String VARCHAR7 = "VARCHAR7";
	public static final String VARCHAR8 = "VARCHAR8";
	public static final String VARCHAR9 = "VARCHAR9";
	public static final String VARCHAR10 = "VARCHAR10";
	public static final String VARCHAR11 = "VARCHAR11";
	public static final String VARCHAR12 = "VARCHAR12";
	public static final String VARCHAR13 = "VARCHAR13";
	public static final String VARCHAR14 = "VARCHAR14";
	public static final String VARCHAR15 = "VARCHAR15";
	public static final String TIMESTAMP1 = "TIMESTAMP1";
	public static final String TIMESTAMP2 = "TIMESTAMP2";
	public static final String TIMESTAMP3 = "TIMESTAMP3";
	public static final String TIMESTAMP4 = "TIMESTAMP4";
	public static final String TIMESTAMP5 = "TIMESTAMP5";
	
	/**
	 * The six fixed names, ID included; ID is absent from CUSTOM_ATTRIBUTES, so isKnownAttribute
	 * returns false for it.
	 */
	public static final String[] ATTRIBUTES = {ID, EMAIL, CONTACT, LIT, ACID, EID}; 
	/**
	 * Filled once by the static block below with 55 names: the five fixed non-ID names plus 10
	 * BIGINT, 10 INT, 10 DOUBLE, 15 VARCHAR and 5 TIMESTAMP slots; as a public static set it is
	 * shared by every instance.
	 */
	public static Set<String> CUSTOM_ATTRIBUTES = new HashSet<String>();
	/**
	 * Insertion order is kept, so toString and getCustomAttributes list attributes in the order
	 * add first stored them; adding a name again replaces its value in its original position.
	 */
	public Map<String, Object> m_attributes = new LinkedHashMap<String, Object>();
	public String m_ID = null;
	
	static {
		CUSTOM_ATTRIBUTES.add(EMAIL);
		CUSTOM_ATTRIBUTES.add(CONTACT);
		CUSTOM_ATTRIBUTES.add(LIT);
		CUSTOM_ATTRIBUTES.add(ACID);
		CUSTOM_ATTRIBUTES.add(EID);
		CUSTOM_ATTRIBUTES.add(BIGINT1);
		CUSTOM_ATTRIBUTES.add(BIGINT2);
		CUSTOM_ATTRIBUTES.add(BIGINT3);
		CUSTOM_ATTRIBUTES.add(BIGINT4);
		CUSTOM_ATTRIBUTES.add(BIGINT5);
		CUSTOM_ATTRIBUTES.add(BIGINT6);
		CUSTOM_ATTRIBUTES.add(BIGINT7);
		CUSTOM_ATTRIBUTES.add(BIGINT8);
		CUSTOM_ATTRIBUTES.add(BIGINT9);
		CUSTOM_ATTRIBUTES.add(BIGINT10);
		CUSTOM_ATTRIBUTES.add(INT1);
		CUSTOM_ATTRIBUTES.add(INT2);
		CUSTOM_ATTRIBUTES.add(INT3);
		CUSTOM_ATTRIBUTES.add(INT4);
		CUSTOM_ATTRIBUTES.add(INT5);
		CUSTOM_ATTRIBUTES.add(INT6);
		CUSTOM_ATTRIBUTES.add(INT7);
		CUSTOM_ATTRIBUTES.add(INT8);
		CUSTOM_ATTRIBUTES.add(INT9);
		CUSTOM_ATTRIBUTES.add(INT10);
		CUSTOM_ATTRIBUTES.add(DOUBLE1);
		CUSTOM_ATTRIBUTES.add(DOUBLE2);
		CUSTOM_ATTRIBUTES.add(DOUBLE3);
		CUSTOM_ATTRIBUTES.add(DOUBLE4);
		CUSTOM_ATTRIBUTES.add(DOUBLE5);
		CUSTOM_ATTRIBUTES.add(DOUBLE6);
		CUSTOM_ATTRIBUTES.add(DOUBLE7);
		CUSTOM_ATTRIBUTES.add(DOUBLE8);
		CUSTOM_ATTRIBUTES.add(DOUBLE9);
		CUSTOM_ATTRIBUTES.add(DOUBLE10);
		CUSTOM_ATTRIBUTES.add(VARCHAR1);
		CUSTOM_ATTRIBUTES.add(VARCHAR2);
		CUSTOM_ATTRIBUTES.add(VARCHAR3);
		CUSTOM_ATTRIBUTES.add(VARCHAR4);
		CUSTOM_ATTRIBUTES.add(VARCHAR5);
		CUSTOM_ATTRIBUTES.add(VARCHAR6);
		CUSTOM_ATTRIBUTES.add(VARCHAR7);
		CUSTOM_ATTRIBUTES.add(VARCHAR8);
		CUSTOM_ATTRIBUTES.add(VARCHAR9);
		CUSTOM_ATTRIBUTES.add(VARCHAR10);
		CUSTOM_ATTRIBUTES.add(VARCHAR11);
		CUSTOM_ATTRIBUTES.add(VARCHAR12);
		CUSTOM_ATTRIBUTES.add(VARCHAR13);
		CUSTOM_ATTRIBUTES.add(VARCHAR14);
		CUSTOM_ATTRIBUTES.add(VARCHAR15);
		CUSTOM_ATTRIBUTES.add(TIMESTAMP1);
		CUSTOM_ATTRIBUTES.add(TIMESTAMP2);
		CUSTOM_ATTRIBUTES.add(TIMESTAMP3);
		CUSTOM_ATTRIBUTES.add(TIMESTAMP4);
		CUSTOM_ATTRIBUTES.add(TIMESTAMP5);		
	};
	
	public AgentCardCM(String agentID) {
		m_ID = agentID;
	}
	
	@Override
	public String getID() {
		return m_ID;
	}
	/**
	 * Validation runs before the guard, so a null value throws rather than being skipped, and a
	 * null name fails inside validateNameValue; an empty name passes validation only with a String
	 * value and is then dropped without being stored.
	 */
	public void add(String name, Object value) throws Exception {
		validateNameValue(name, value);
		if (name == null ||  value == null || name.length() <= 0)
			return;
		m_attributes.put(name, value);
	}
	/**
	 * Returns the live map, not a copy, so changes made through it bypass validateNameValue;
	 * getValues returns the same map.
	 */
	public Map<String, Object> getAttributes() {
		return m_attributes;
	}
	// custom attribute names end with a number
	public static Pattern m_customAttrPattern = Pattern.compile(".*\\d+");
	/**
	 * Works on a copy, so removing entries through the iterator leaves m_attributes intact;
	 * matches() needs the whole key to fit, so only keys ending in a digit survive: VARCHAR3 and
	 * BIGINT10 stay, EMAIL and CONTACT go.
	 */
	public Map<String, Object> getCustomAttributes() {
		Map<String, Object> custom = new LinkedHashMap<String, Object>(m_attributes);
		Iterator<Map.Entry<String, Object>> it = custom.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Matcher m = m_customAttrPattern.matcher(entry.getKey());
			if (!m.matches()) {
				it.remove();
			}
		}
		return custom;
	}
	public Object getValue(String name) {
		return m_attributes.get(name);
	}
	public Object remove(String name) {
		return m_attributes.remove(name);
	}
	public Map<String, Object> getValues() {
		return m_attributes;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		Iterator<Map.Entry<String, Object>> it = m_attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> en = it.next();
			sb.append(en.getKey()).append('=').append(en.getValue());
			if (it.hasNext())
				sb.append(", ");
		}
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Equality needs the same ID, the same number of attributes and, for each key here, an equal
	 * value under that key in the other card; values stored through add are never null, so a null
	 * lookup means the key is missing.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof AgentCardCM))
			return false;
		AgentCardCM other = (AgentCardCM)obj;
		boolean eq = m_ID == null ? other.m_ID == null : m_ID.equals(other.m_ID);
		if (!eq)
			return false;
		if (m_attributes.size() != other.m_attributes.size()) 
			return false;
		for (Map.Entry<String, Object> en : m_attributes.entrySet()) {
			Object otherNv = other.m_attributes.get(en.getKey());
			if (otherNv == null || !en.getValue().equals(otherNv))
				return false;
		}
		return eq;
	}
	/**
	 * Uses only the ID, which stays consistent with equals because equal cards must have equal
	 * IDs.
	 */
	@Override
	public int hashCode() {
		return m_ID == null ? 0 : m_ID.hashCode();
	}
	/**
	 * Branches are checked in order and the first matching name rule wins. For numeric and
	 * timestamp names the value is turned into text with ""+value and parsed, so both Long 5 and
	 * the String "5" pass for BIGINT1 while "5.0" fails. String lengths are counted in bytes of
	 * the platform default charset, not in characters.
	 */
	public void validateNameValue(String name, Object value) throws Exception {
		if (value == null) 
			throw new Exception("Value can't be null");
		if (name.equals(EMAIL) || name.equals(EID) || name.equals(ACID)) {
			if (!(value instanceof String))
				throw new Exception("String value expected for attribute: " + name);
			String str = (String)value;
			// With a multi-byte default charset, a string of fewer than 255 characters can still
			// exceed this 255-byte limit.
			if (str.getBytes().length > 255)
				throw new Exception("String value too long for attribute: " + name);
		} else if (name.equals(CONTACT)
				 || name.startsWith("VARCHAR")) {
			if (!(value instanceof String))
				throw new Exception("String value expected for attribute: " + name);
			String str = (String)value;
			if (str.getBytes().length > 1024)
				throw new Exception("String value too long for attribute: " + name);
		} else if (name.equals(LIT)
				 || name.startsWith("BIGINT")) {
			try {
				Long.parseLong(""+value);
			} catch (Throwable e) {
				throw new Exception("Long value expected for attribute: " + name);
			}
		} else if (name.startsWith("INT")) {
			try {
				Integer.parseInt(""+value);
			} catch (Throwable e) {
				throw new Exception("Integer value expected for attribute: " + name);
			}
		} else if (name.startsWith("DOUBLE")) {
			try {
				Double.parseDouble(""+value);
			} catch (Throwable e) {
				throw new Exception("Double value expected for attribute: " + name);
			}
		} else if (name.startsWith("TIMESTAMP")) {
			try {
				// Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...], so
				// a date with no time part is rejected.
				Timestamp.valueOf(""+value);
			} catch (Throwable e) {
				throw new Exception("Timestamp value expected for attribute: " + name);
			}
		} else {
			// Every other name, ID included, only needs a String value, with no length limit.
			if (!(value instanceof String))
				throw new Exception("String value expected for attribute: " + name);
		}
	}

	/**
	 * Converts text into the type validateNameValue expects for that name, using the same prefix
	 * order; malformed text throws the parser's unchecked exception, NumberFormatException for
	 * numbers and IllegalArgumentException for timestamps, and names with no typed prefix get the
	 * string back unchanged.
	 */
	public static Object getValue(String fieldName, String value) {
		if (fieldName.equals(LIT) || fieldName.startsWith("BIGINT"))
			return Long.valueOf(value);
		else if (fieldName.startsWith("INT"))
			return Integer.valueOf(value);
		else if (fieldName.startsWith("DOUBLE"))
			return Double.valueOf(value);
		else if (fieldName.startsWith("TIMESTAMP"))
			return Timestamp.valueOf(value);
		else
			return value;
	}
	/**
	 * Membership test against CUSTOM_ATTRIBUTES, so ID and any name outside the 55 listed slots,
	 * such as VARCHAR16, count as unknown.
	 */
	public static boolean isKnownAttribute(String attributeName) {
		return CUSTOM_ATTRIBUTES.contains(attributeName);
	}
}
