package com.britevio.shared.pg;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
//	scheme="the type of the object" 
//	N.B. Currently, supports parsing the following:
//			[a-z]+:\\*						// no mandatory path components
//			[a-z]+://[.+]					// has mandatory path component
//
public class ObjectRef
{
	private static Pattern m_parser = Pattern.compile ("([\\w]+):(//)?(.*)");
	
	public int m_objectType = 0;
	/**
	 * After a successful construction exactly one of m_path and m_id is set, and the other stays
	 * null.
	 */
	public String m_path = null;
	public String m_id = null;
	public String m_type = null;
	
	public static int TYPE_POL = 1;
	public static int TYPE_ASN = 2;
	public static int TYPE_NGR = 3;
	public static int TYPE_AGT = 4;
	public static int TYPE_PKG = 5;
	public static int TYPE_GTO = 6;
	public static int TYPE_PGA = 7;
	public static int TYPE_FILE = 8;
	
	/**
	 * Keys are lowercase; the constructor lowercases the type before lookup, but getType(String)
	 * does not.
	 */
	public static Map<String, Integer> m_typeMap = new HashMap<String, Integer> ();
	
	static
	{
		m_typeMap.put("pol", TYPE_POL);
		m_typeMap.put("asn", TYPE_ASN);
		m_typeMap.put("ngr", TYPE_NGR);
		m_typeMap.put("agt", TYPE_AGT);
		m_typeMap.put("pkg", TYPE_PKG);
		m_typeMap.put("gto", TYPE_GTO);
		m_typeMap.put("pga", TYPE_PGA);
		m_typeMap.put("file", TYPE_FILE);
	}

	public
	ObjectRef (String uri)
		throws URISyntaxException
	{
		Matcher m = m_parser.matcher (uri);
		if (m.matches() == true)
		{
			// Lowercasing makes "POL:x" resolve to TYPE_POL, and m_type keeps the lowercased form.
			m_type = m.group (1).toLowerCase();  // case-insensitive
			if (!m_typeMap.containsKey (m_type))
			{
				throw new URISyntaxException ("Unsupported URI type", m_type, -1);
			}
			m_objectType = m_typeMap.get (m_type);
			String pat = m.group (3);
			if (pat == null || pat.length() == 0)
			{
				throw new URISyntaxException ("Syntax error in the URI", uri, -1);
			}
			if ("//".equals (m.group (2)))  // has path component
			{
				m_path = new StringBuilder("/").append(pat).toString();	// preserve original string value
			}
			else
			{
				// For example "asn:42" gives the ID "42".
				m_id = pat;		// has a single component (ID for now)
				if (m_id == null || m_id.length() == 0)
				{
					throw new URISyntaxException ("Syntax error in the URI", uri, -1);
				}
			}
		}
		else
		{
			throw new URISyntaxException ("Syntax error in the URI", uri, -1);
		}
	}

	public 
	int getType()
	{
		return m_objectType;
	}

	public
	String getTypeString()
	{
		return m_type;
	}

	public 
	String getID()
	{
		return m_id;
	}
	
	public 
	String getPath()
	{
		return m_path;
	}

	static
	public
	int getType(String typeString)
	{
		// Unknown or non-lowercase names give -1; for example "pol" gives 1 but "POL" gives -1.
		Integer res = m_typeMap.get(typeString);
		return res == null? -1: res;
	}
}
