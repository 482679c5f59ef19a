package com.britevio.ext;

/**
 *  Class that represents the long field to be submitted with a monitor.
 *
 */

public class PerfLongMetric  implements IPerfMetric
{
	protected String m_name = null;
	
	protected Long m_value = null;
	
	public PerfLongMetric(String fieldname, long value)
	{
		// A null name is rejected before anything is stored.
		if(fieldname==null)
			throw new RuntimeException("Invalid performance metric. Name can not be null.");
		
		m_name = fieldname;
		
		m_value = value;
	}	
	
	public int getLength() 
	{
		// 20 is the widest long in decimal: "-9223372036854775808" is a sign plus 19 digits.
		return 20;
	}

	public String getName() 
	{
		return m_name;
	}

	public String getType() 
	{
		return TYPE_BIGINT;
	}

	public Object getValue() 
	{
		return m_value;
	}
}
