/*
 * Unchecked exception that carries the pattern and text of a match that ran too long, plus a code
 * for where the match happened.
 */
package com.britevio.shared;

public class PatternMatchTimeout extends RuntimeException
{
	private static final long serialVersionUID = 503653631078556112L;
	public static int UNKNOWN = 0;
	public static int OTHER   = 1;
	public static int TEXT    = 2;
	public static int VFILTER = 0;
	
	public String m_pattern = null;
	public String m_text    = null;
	public int    m_place   = UNKNOWN;


	public PatternMatchTimeout(String pattern,String text)
	{
		// When no place is given, it is recorded as UNKNOWN.
		this(pattern,text,UNKNOWN);
	}

	public PatternMatchTimeout(String pattern,String text,int place)
	{
		super();
		m_pattern = pattern;
		m_text    = text;
		m_place   = place;
	}

}
