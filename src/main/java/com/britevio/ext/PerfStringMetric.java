/*
 * Holds a named text value for a performance row, reported as VARCHAR. The constructor normalises
 * the value so it is never empty and never longer than the length limit, and getValue returns it
 * wrapped in double quotes.
 */
package com.britevio.ext;

/**
 * Class that represents the field to be submitted with an external monitor.
 * 
 */

public class PerfStringMetric implements IPerfMetric
{
	protected String m_name = null;

	protected int m_length = 255;

	protected String m_value = null;

	public PerfStringMetric(String fieldname, String value)
	{
		this(fieldname, 255, value);
	}

	public PerfStringMetric(String fieldname, int length, String value)
	{
		if (fieldname == null)
		{
			throw new RuntimeException("Invalid performance metric. Name can not be null.");
		}

		m_name = fieldname;

		// A zero or negative length keeps the default of 255.
		if (length > 0)
			m_length = length;

		// A null or empty value is stored as "-".
		if (value == null || value.length() == 0)
			value = "-";

		// For example, length 3 and value "abcdef" store "abc".
		if (value.length() > m_length)
			value = value.substring(0, m_length);

		this.m_value = value;
	}

	public int getLength()
	{
		return m_length;
	}

	public String getName()
	{
		return m_name;
	}

	public String getType()
	{
		return TYPE_VARCHAR;
	}

	/**
	 * The quotes are added on every call and are not counted against the length. So "abc" is
	 * returned as five characters.
	 */
	public Object getValue()
	{
		return new StringBuilder("\"")
				.append(m_value)
				.append("\"")
				.toString();
	}
}
