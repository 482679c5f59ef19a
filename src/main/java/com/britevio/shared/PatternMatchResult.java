/*
 * Holds the outcome of a pattern match: a match flag and the captured variables. getVariableMap
 * never returns null, because a missing map falls back to the shared EMPTY map. putVariables
 * merges into whichever map the result already holds.
 */
package com.britevio.shared;

import java.util.LinkedHashMap;
import java.util.Map;

public class PatternMatchResult 
{
	/**
	 * EMPTY is the map used by both FALSE and TRUE and returned by getVariableMap when no map is
	 * held.
	 */
	public static final Map<String,String> EMPTY = new LinkedHashMap<>(0);
	public static final PatternMatchResult FALSE = new PatternMatchResult(false,EMPTY);
	public static final PatternMatchResult TRUE = new PatternMatchResult(true,EMPTY);
	boolean m_match = false;
	Map<String,String> m_vars = null;

	public PatternMatchResult(boolean match,Map<String,String> vars)
	{
		m_match = match;
		m_vars = vars;
	}
	
	
	public Map<String,String> getVariableMap()
	{
		return m_vars == null ? EMPTY : m_vars;
	}
	
	public boolean isMatch()
	{
		return m_match;
	}
	
	public String getValue(String varName)
	{
		return getVariableMap().get(varName);
	}


	public void putVariables(Map<String,String> vars)
	{
		if(m_vars==null)
		{
			// The first merge makes a copy, so later merges do not write into the caller's map.
			m_vars = new LinkedHashMap<String,String>(vars);
		}
		else
		{
			// On duplicate keys the incoming value replaces the stored one.
			m_vars.putAll(vars);
		}
	}


	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Matched=").append(m_match).append(" ").append(m_vars);
		return sb.toString();
	}
	

}
