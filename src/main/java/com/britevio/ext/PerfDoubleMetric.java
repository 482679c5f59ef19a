/*
 * Holds a named double value for a performance row, reported with type DOUBLE. The name must not
 * be null, and the value is boxed once when the object is built.
 */
package com.britevio.ext;

/**
 *  Class that represents the Double field to be submitted with a monitor.
 *
 */
public class PerfDoubleMetric implements IPerfMetric
{
	protected String m_name = null;

	protected Double m_value = null;

	public PerfDoubleMetric(String fieldname, double value)
	{
		if (fieldname == null)
		{
			throw new RuntimeException("Invalid performance metric. Name can not be null.");
		}
		this.m_name = fieldname;

		this.m_value = new Double(value);
	}

	/**
	 * Length is fixed at 0 for this type. Only the string metric limits its value length.
	 */
	public int getLength()
	{
		return 0;
	}

	public String getName()
	{
		return this.m_name;
	}

	public String getType()
	{
		return TYPE_DOUBLE;
	}

	public Object getValue()
	{
		return this.m_value;
	}
}
