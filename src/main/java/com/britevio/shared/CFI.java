/*
 * Parses a dotted spec into uppercased class and field names plus an optional interval, which
 * defaults to 300 seconds.
 */
package com.britevio.shared;

public class CFI{
	public String m_class =null;
	public String m_filed=null;
	public long m_interval=5*60;

	public CFI(String cfi){
		String[] arr = cfi.split("\\.");
		m_class =  arr[0].toUpperCase();
		m_filed =  arr[1].toUpperCase();
		if(arr.length==3){
			m_interval = Interval.parseInterval(arr[2], 5*60).getIntervalSeconds();
		}

	}

}
