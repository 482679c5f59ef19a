/*
 * Lists the actions a permission item can refer to, each with an integer code, and builds a
 * reverse map from code to constant once at class load.
 */
package com.britevio.shared.pg;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public 
enum PGEntityAction
{
	FILTER (0),
	READ (1),
	MODIFY (2),
	COPY (3),
	PASTE (4),
	DEPLOY (5),
	RUN (6),
	APPROVE (7);

	private int m_code;
	public static Map<Integer, PGEntityAction> m_map = new HashMap<Integer, PGEntityAction> ();
	
	static
	{
		for (PGEntityAction gr : EnumSet.allOf (PGEntityAction.class))
		{
			m_map.put (gr.getCode(), gr);
		}
	}
	
	PGEntityAction(int code)
	{
		this.m_code = code;
	}

	public int getCode ()
	{
		return this.m_code;
	}
	
	public static
	PGEntityAction valueOf (int code)
	{
		// An unknown code returns null.
		return m_map.get (code);
	}
}
