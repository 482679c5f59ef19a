/*
 * Turns a Properties record into a forwarding filter that tests one event attribute against a
 * pattern, and writes the filter back to Properties. getInstance resolves the ATTRIBUTE name to a
 * numeric type through getAttributeNumber, then builds the pattern from PATTERN. checkEventR uses
 * that type to pull one value from an SEvent, or from an SEventFwd for custom, T1 and server
 * fields, and passes it to a check method, which runs the pattern through PatternMatcherThread.
 * getAttributeName maps a type back to its name for getProperties. Filters are identified,
 * compared and hashed only by their number.
 */
package com.britevio.shared.ext;

import com.britevio.shared.IID;
import com.britevio.shared.PatternB;
import com.britevio.shared.PatternMatchResult;
import com.britevio.shared.PatternMatcherThread;
import com.britevio.shared.SEvent;
import com.britevio.shared.SEventFwd;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ForwardFilter implements IID
{
	/**
	 * Type codes stored in m_attribute. Zero is kept free as the result getAttributeNumber gives
	 * for an unknown name. TYPE_CA1 to TYPE_CA15 are consecutive, and getAttributeNumber relies on
	 * that when it turns the digits after CA into a code.
	 */
	public static final int TYPE_APP = 1;
	public static final int TYPE_GRP = 2;
	public static final int TYPE_OBJ = 3;
	public static final int TYPE_HOST = 4;
	public static final int TYPE_SERVICE = 5;
	public static final int TYPE_CA1 = 6;
	public static final int TYPE_CA2 = 7;
	public static final int TYPE_CA3 = 8;
	public static final int TYPE_CA4 = 9;
	public static final int TYPE_CA5 = 10;
	public static final int TYPE_CA6 = 11;
	public static final int TYPE_CA7 = 12;
	public static final int TYPE_CA8 = 13;
	public static final int TYPE_CA9 = 14;
	public static final int TYPE_CA10 = 15;
	public static final int TYPE_CA11 = 16;
	public static final int TYPE_CA12 = 17;
	public static final int TYPE_CA13 = 18;
	public static final int TYPE_CA14 = 19;
	public static final int TYPE_CA15 = 20;
	public static final int TYPE_NODEGROUP = 21;
	public static final int TYPE_SOURCE = 22;
	public static final int TYPE_TEXT = 23;
	public static final int TYPE_SEVERITY = 24;
	public static final int TYPE_KEY = 25;
	public static final int TYPE_AGENTID = 26;
	public static final int TYPE_AGENTHOST = 27;
	public static final int TYPE_CA = 28; // matches any Custom attribute
	public static final int TYPE_SLAVE = 34;

	public static final String APPLICATION = "APPLICATION";
	public static final String MSGGRP = "GROUP";
	public static final String OBJECT = "OBJECT";
	/**
	 * HOST is the name written back for TYPE_HOST. NODE below is accepted only on input, so a
	 * filter read with NODE is saved as HOST.
	 */
	public static final String NODE = "HOST";
	public static final String NODE_ALIAS = "NODE";
	public static final String SERVICE = "SERVICE";
	public static final String CA = "CA";
	public static final String NODEGROUP = "NODEGROUP";
	public static final String SOURCE = "SOURCE";
	public static final String TEXT = "TEXT";
	public static final String SEVERITY = "SEVERITY";
	public static final String KEY = "KEY";
	public static final String AGENTID = "AGENTID";
	public static final String AGENTHOST = "AGENTHOST";
	public static final String SLAVE_SERVER = "SLAVE_SERVER";

	/**
	 * The first 27 entries follow the type codes, so TYPES[t - 1] names type t for codes 1 to 27.
	 * The last two are SLAVE_SERVER and CA, whose codes are 34 and 28.
	 */
	public static String TYPES[] = { APPLICATION, MSGGRP, OBJECT, NODE, SERVICE, "CA1", "CA2", "CA3", "CA4", "CA5",
			"CA6", "CA7", "CA8", "CA9", "CA10", "CA11", "CA12", "CA13", "CA14", "CA15", NODEGROUP, SOURCE, TEXT,
			SEVERITY, KEY, AGENTID, AGENTHOST, SLAVE_SERVER, CA };

	public static final String NAME = "NAME";
	public static final String DESCR = "DESCRIPTION";
	public static final String FILTER_NUMBER = "FILTER_NUMBER";
	public static final String ATTRIBUTE = "ATTRIBUTE";
	public static final String PATTERN = "PATTERN";

	protected String m_description = null;
	protected String m_name = null;
	/**
	 * Filter number read from FILTER_NUMBER. It is the filter's identity for equals, hashCode and
	 * getID, and putProperties leaves it unchanged.
	 */
	protected Integer m_number = 0;
	protected PatternB m_pattern = null;
	/**
	 * One of the TYPE_ codes; it stays zero only until getInstance or putProperties resolves an
	 * attribute.
	 */
	protected int m_attribute = 0;

	protected ForwardFilter()
	{
	}

	/**
	 * ATTRIBUTE, PATTERN and FILTER_NUMBER are required; NAME defaults to "not specified" and
	 * DESCRIPTION to an empty string. Every failure is raised as a RuntimeException, and the name
	 * is read first so that the messages can include it.
	 */
	public static ForwardFilter getInstance(Properties prop)
	{
		ForwardFilter ff = new ForwardFilter();
		ff.m_name = prop.getProperty(NAME, "not specified");
		ff.m_description = prop.getProperty(DESCR, "");
		String attribute = prop.getProperty(ATTRIBUTE);

		if (attribute == null)
			throw new RuntimeException("Required attribute " + ATTRIBUTE + " not found");

		ff.m_attribute = getAttributeNumber(attribute);

		if (ff.m_attribute == 0)
			throw new RuntimeException("Value of " + ATTRIBUTE + " not supported. Value=" + attribute);

		// Node group and agent id filters are built by those classes from the same properties. The
		// partly filled object here is dropped, and the pattern and number steps below do not run
		// for them.
		if (ff.m_attribute == TYPE_NODEGROUP)
			return NodeGroupForwardFilter.getInstance(prop);

		if(ff.m_attribute == TYPE_AGENTID)
			return AgentIDForwardFilter.getInstance(prop);

		// Any Throwable from building the pattern is replaced by a RuntimeException naming the
		// filter; the original cause is not attached.
		try
		{
			String pattern = prop.getProperty(PATTERN);
			ff.m_pattern = PatternB.getPattern(pattern);
		}
		catch (Throwable e)
		{
			throw new RuntimeException("PATTERN is invalid for the ForwardFilter " + ff.m_name);
		}
		try
		{
			// Integer.valueOf throws NumberFormatException for a missing key (null) or for text
			// such as "12a", and the catch turns that into a RuntimeException.
			ff.m_number = Integer.valueOf(prop.getProperty(FILTER_NUMBER));
		}
		catch (Throwable e)
		{
			throw new RuntimeException("FILTER_NUMBER is invalid for the ForwardFilter " + ff.m_name);
		}

		return ff;
	}

	public Integer getNumber()
	{
		return m_number;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_attribute;
	}

	/**
	 * Returns FALSE for a null value or when the matcher gives null, so the result is never null.
	 */
	public PatternMatchResult check(String text)
	{
		if (text == null)
			return PatternMatchResult.FALSE;

		PatternMatchResult matchesR = PatternMatcherThread.match(m_pattern, text);
		return matchesR == null ? PatternMatchResult.FALSE : matchesR;
	}

	/**
	 * Runs the pattern over every value in map iteration order, but returns only the first match
	 * whose key starts with "CA" (case-sensitive). For example, a match on "CA3" returns at once,
	 * while a match under a key such as "ID" is passed over. A null map or no qualifying match
	 * gives FALSE.
	 */
	public PatternMatchResult check(Map<String, String> customAttributes)
	{
		if (customAttributes == null)
			return PatternMatchResult.FALSE;

		for (Map.Entry<String, String> en : customAttributes.entrySet())
		{
			PatternMatchResult matchesR = PatternMatcherThread.match(m_pattern, en.getValue());

			/*
			 * accept CA filter matches only for CAnn, not for other map elements
			 */
			if (en.getKey().startsWith("CA") && matchesR != null)
				return matchesR;
		}

		return PatternMatchResult.FALSE;
	}

	/**
	 * Resolves a configured attribute name to a type code, ignoring case for the fixed names, and
	 * returns 0 when nothing matches. The argument must not be null.
	 */
	public static int getAttributeNumber(String attrName)
	{
		if (attrName.equalsIgnoreCase(APPLICATION))
			return TYPE_APP;
		if (attrName.equalsIgnoreCase(MSGGRP))
			return TYPE_GRP;
		if (attrName.equalsIgnoreCase(OBJECT))
			return TYPE_OBJ;
		if (attrName.equalsIgnoreCase(NODE))
			return TYPE_HOST;
		if (attrName.equalsIgnoreCase(NODE_ALIAS))
			return TYPE_HOST;
		if (attrName.equalsIgnoreCase(SERVICE))
			return TYPE_SERVICE;
		// The bare name CA is tested before the CA prefix below, so it maps to TYPE_CA rather than
		// being parsed as a number.
		if (attrName.equalsIgnoreCase(CA))
			return TYPE_CA;

		// Unlike the other names, this prefix test is case-sensitive, so "ca7" falls through and
		// ends with 0.
		if (attrName.startsWith("CA"))
		{
			try
			{
				int pos = Integer.parseInt(attrName.substring(2));
				// Shifts 1..15 onto TYPE_CA1..TYPE_CA15: "CA7" gives 7 + 5 = 12, which is
				// TYPE_CA7. "CA0" gives 5 and "CA-1" gives 4, both below the range.
				pos += (TYPE_CA1 - 1);
				if (pos >= TYPE_CA1 && pos <= TYPE_CA15)
					return pos;
			}
			catch (Throwable e)
			{
			}
		}

		// A non-numeric or out-of-range suffix such as "CAX" or "CA16" ends up here and is matched
		// against the remaining names.
		if (attrName.equalsIgnoreCase(NODEGROUP))
			return TYPE_NODEGROUP;

		if (attrName.equalsIgnoreCase(SOURCE))
			return TYPE_SOURCE;

		if (attrName.equalsIgnoreCase(TEXT))
			return TYPE_TEXT;

		if (attrName.equalsIgnoreCase(SEVERITY))
			return TYPE_SEVERITY;

		if (attrName.equalsIgnoreCase(KEY))
			return TYPE_KEY;

		if (attrName.equalsIgnoreCase(AGENTID))
			return TYPE_AGENTID;

		if (attrName.equalsIgnoreCase(AGENTHOST))
			return TYPE_AGENTHOST;

		if (attrName.equalsIgnoreCase(SLAVE_SERVER))
			return TYPE_SLAVE;

		return 0;
	}

	/**
	 * Inverse of getAttributeNumber for output. TYPE_HOST yields HOST, never the NODE alias, and
	 * an unknown code yields null.
	 */
	public static String getAttributeName(int number)
	{
		switch (number)
		{
			case TYPE_APP:
				return APPLICATION;
			case TYPE_GRP:
				return MSGGRP;
			case TYPE_OBJ:
				return OBJECT;
			case TYPE_HOST:
				return NODE;
			case TYPE_SERVICE:
				return SERVICE;
			case TYPE_CA:
				return CA;
			case TYPE_CA1:
				return "CA1";
			case TYPE_CA2:
				return "CA2";
			case TYPE_CA3:
				return "CA3";
			case TYPE_CA4:
				return "CA4";
			case TYPE_CA5:
				return "CA5";
			case TYPE_CA6:
				return "CA6";
			case TYPE_CA7:
				return "CA7";
			case TYPE_CA8:
				return "CA8";
			case TYPE_CA9:
				return "CA9";
			case TYPE_CA10:
				return "CA10";
			case TYPE_CA11:
				return "CA11";
			case TYPE_CA12:
				return "CA12";
			case TYPE_CA13:
				return "CA13";
			case TYPE_CA14:
				return "CA14";
			case TYPE_CA15:
				return "CA15";
			case TYPE_NODEGROUP:
				return NODEGROUP;
			case TYPE_SOURCE:
				return SOURCE;
			case TYPE_TEXT:
				return TEXT;
			case TYPE_SEVERITY:
				return SEVERITY;
			case TYPE_KEY:
				return KEY;
			case TYPE_AGENTID:
				return AGENTID;
			case TYPE_AGENTHOST:
				return AGENTHOST;
			case TYPE_SLAVE:
				return SLAVE_SERVER;

			default:
				return null;
		}
	}

	/**
	 * Writes the keys that getInstance reads, so the result can be fed back to it. Properties
	 * rejects null values, so the name, the description, a known attribute code and the pattern
	 * must all be set before this is called.
	 */
	public Properties getProperties()
	{
		Properties p = new Properties();
		p.setProperty(FILTER_NUMBER, "" + m_number);
		p.setProperty(NAME, m_name);
		p.setProperty(DESCR, m_description);
		p.setProperty(ATTRIBUTE, getAttributeName(m_attribute));
		p.setProperty(PATTERN, m_pattern.getOvPattern());

		return p;
	}

	/**
	 * Replaces the name, description, attribute and pattern in place, without getInstance's
	 * defaults or its node group and agent id branches; the filter number is kept. Fields are
	 * assigned as they are read. If the pattern fails, the filter already carries the new name and
	 * attribute but still has its old pattern.
	 */
	public void putProperties(final Properties p)
	{
		m_name = p.getProperty(NAME);
		m_description = p.getProperty(DESCR);
		String attribute = p.getProperty(ATTRIBUTE);
		if (attribute == null)
			throw new RuntimeException("Required attribute " + ATTRIBUTE + " not found");

		m_attribute = getAttributeNumber(attribute);
		if (m_attribute == 0)
			throw new RuntimeException("Value of " + ATTRIBUTE + " not supported. Value=" + attribute);

		try
		{
			String pattern = p.getProperty(PATTERN);
			m_pattern = PatternB.getPattern(pattern);
		}
		catch (Throwable e)
		{
			throw new RuntimeException("PATTERN is invalid for the ForwardFilter " + m_name);
		}
	}

	/**
	 * Two filters are equal when their numbers are equal, whatever their name, attribute or
	 * pattern. hashCode uses the same number, so a hash set holds one filter per number.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof ForwardFilter))
			return false;

		if (m_number.intValue() == ((ForwardFilter) obj).m_number.intValue())
			return true;

		return false;
	}

	@Override
	public int hashCode()
	{
		return m_number.intValue();
	}

	/**
	 * @param se
	 * @return true if one of the message attributes matches to this filter
	 */
	public boolean checkEvent(SEvent se)
	{
		return checkEventR(se).isMatch();
	}

	/**
	 * Picks the event value named by m_attribute and returns its check result. A type with no
	 * branch here leaves the result FALSE.
	 */
	public PatternMatchResult checkEventR(SEvent se)
	{
		PatternMatchResult isMatched = PatternMatchResult.FALSE;

		switch (m_attribute)
		{
			case TYPE_APP:
				isMatched = check(se.getApplication());
				break;
			case TYPE_GRP:
				isMatched = check(se.getGroup());
				break;
			case TYPE_OBJ:
				isMatched = check(se.getObject());
				break;
			case TYPE_HOST:
				isMatched = check(se.getNode());
				break;
			case TYPE_SERVICE:
				isMatched = check(se.getService());
				break;
			case TYPE_SOURCE:
				isMatched = check(se.getSource());
				break;

			case TYPE_TEXT:
				isMatched = check(se.getText());
				break;
			case TYPE_SEVERITY:
				isMatched = check(se.getSeverity());
				break;
			case TYPE_KEY:
				isMatched = check(se.getKeyConfigured());
				break;
			case TYPE_AGENTHOST:
				isMatched = check(se.getAgentNode());
				break;
			default:
				// Custom attributes, T1 and the server field are read only from an SEventFwd, so
				// for any other event class these types give FALSE.
				if (se instanceof SEventFwd)
				{
					SEventFwd sef = (SEventFwd) se;
					switch (m_attribute)
					{
						case TYPE_CA:
							isMatched = check(sef.m_CustomAttributes);
							break;

						case TYPE_CA1:
							isMatched = check(sef.getCA1());
							break;
						case TYPE_CA2:
							isMatched = check(sef.getCA2());
							break;
						case TYPE_CA3:
							isMatched = check(sef.getCA3());
							break;
						case TYPE_CA4:
							isMatched = check(sef.getCA4());
							break;
						case TYPE_CA5:
							isMatched = check(sef.getCA5());
							break;
						case TYPE_CA6:
							isMatched = check(sef.getCA6());
							break;
						case TYPE_CA7:
							isMatched = check(sef.getCA7());
							break;
						case TYPE_CA8:
							isMatched = check(sef.getCA8());
							break;
						case TYPE_CA9:
							isMatched = check(sef.getCA9());
							break;
						case TYPE_CA10:
							isMatched = check(sef.getCA10());
							break;
						case TYPE_CA11:
							isMatched = check(sef.getCA11());
							break;
						case TYPE_CA12:
							isMatched = check(sef.getCA12());
							break;
						case TYPE_CA13:
							isMatched = check(sef.getCA13());
							break;
						case TYPE_CA14:
							isMatched = check(sef.getCA14());
							break;
						case TYPE_CA15:
							isMatched = check(sef.getCA15());
							break;
						// Node group and agent id filters both test the T1 value.
						case TYPE_NODEGROUP:
							isMatched = check(sef.getT1());
							break;
						case TYPE_AGENTID:
							isMatched = check(sef.getT1());
							break;
						case TYPE_SLAVE:
							isMatched = check(sef.getSrv());
							break;
					}
				}
				break;
		}
		return isMatched;
	}

	public String toString()
	{
		return m_name;
	}

	/**
	 * Pattern text from the pattern object's getOvPattern, the same value getProperties stores
	 * under PATTERN.
	 */
	public String getPatternB()
	{
		return m_pattern.getOvPattern();
	}

	/**
	 * Filter number as text, such as "12" for number 12; null only if m_number has been set to
	 * null.
	 */
	public String getID()
	{
		return m_number == null ? null : m_number.toString();
	}
}
