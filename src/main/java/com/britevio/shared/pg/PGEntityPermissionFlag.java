/*
 * Ties each permission flag to the single prefix character used in item strings, with a reverse
 * lookup from character to flag built at class load.
 */
package com.britevio.shared.pg;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public
enum PGEntityPermissionFlag
{
	EXCLUSIVE ("*"),
	ENFORCE ("+"),
	RESTRICT ("-"),
	FILTER ("=");
	
	private String m_char;
	public static Map<String, PGEntityPermissionFlag> m_map = new HashMap<String, PGEntityPermissionFlag> ();
	
	static
	{
		for (PGEntityPermissionFlag gr : EnumSet.allOf (PGEntityPermissionFlag.class))
		{
			m_map.put (gr.m_char, gr);
		}
	}
	
	PGEntityPermissionFlag(String flag)
	{
		this.m_char = flag;
	}
	
	public static
	PGEntityPermissionFlag getEnum (String ch)
	{
		// An unrecognised character returns null.
		return m_map.get (ch);
	}
	
	public
	String getChar ()
	{
		return m_char;
	}
};
