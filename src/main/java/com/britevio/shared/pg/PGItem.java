package com.britevio.shared.pg;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PGItem implements IODataStream
{
	/**
	 * Group 1 is one flag character, groups 2 and 3 are the action and type names, and group 4 is
	 * the rest; "*MODIFY:asn:x1" gives "*", "MODIFY", "asn" and "x1".
	 */
	private static Pattern m_parse = Pattern.compile ("(.)(\\w+):(\\w+):(.*)");
	
	// N.B. A single PGItem instance will have EITHER the path field OR ID field populated.
	// The path field will have the object's path including the object's name.
	// Examples:	pol (Policy object with "some/path/object")
	//				asn (Assignment object with "some/object/identifier")
	protected ObjectType m_objectType;  
	protected PGEntityAction m_action;
	protected PGEntityPermissionFlag m_permFlag = null;
	protected String m_path;
	protected String m_idOrName;
	
	public static
	PGItem parse (String uri)
		throws Exception
	{
		PGItem res = new PGItem ();
		res.valueOf (uri);
		return res;
	}
	
	public
	void valueOf (String uri)
		throws Exception
	{
		Matcher m = m_parse.matcher (uri);
		if (m.matches() == true)
		{
			// An unrecognised flag character leaves m_permFlag null instead of failing the parse.
			m_permFlag = PGEntityPermissionFlag.getEnum (m.group (1));
			// The String argument resolves to the enum's built-in valueOf, which matches the exact
			// constant name and throws IllegalArgumentException otherwise, so "read" fails.
			m_action = PGEntityAction.valueOf (m.group (2));
			m_objectType = ObjectType.valueOf (m.group (3));
			String rest = m.group (4);
			// For "//a/b" the stored path becomes "/a/b"; any rest without the double slash, such
			// as "x1" or "/x", is kept whole as the ID or name.
			if (rest.startsWith ("//"))
			{
				m_path = rest.substring (1);	// strip one of the two leading slashes
				// A single trailing slash is dropped, so "//a/b/" also stores "/a/b".
				if (m_path.endsWith ("/"))
					m_path = m_path.substring (0, m_path.lastIndexOf ('/'));
			}
			else
			{
				m_idOrName = rest;
			}
		}
		else
		{
			throw new Exception (new StringBuilder ("Invalid URI: ").append (uri).toString ());
		}
	}
	
	/**
	 * The package-private no-argument constructor is used by parse and by PowerGroup.read, which
	 * then fill the item through valueOf.
	 */
	PGItem ()
	{
	}

	public
	PGItem( PGEntityPermissionFlag f, PGEntityAction a, ObjectType t, String path )
	{
		m_permFlag = f;
		m_action = a;
		m_objectType = t;
		m_path = path;
	}
	
	public
	PGItem (String nameOrID, PGEntityPermissionFlag f, PGEntityAction a, ObjectType t)
	{
		m_permFlag = f;
		m_action = a;
		m_objectType = t;
		m_idOrName = nameOrID;
	}
	
	public 
	PGEntityPermissionFlag getPermFlag()
	{
		return m_permFlag;
	}

	public
	PGEntityAction getAction()
	{
		return m_action;
	}

	public 
	ObjectType getObjectType()
	{
		return m_objectType;
	}

	public 
	String getPath()
	{
		return m_path;
	}
	
	public
	void setPath (String path)
	{
		m_path = path;
	}

	public
	String getIdOrName()
	{
		return m_idOrName;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if( obj instanceof PGItem == false )
			return false;
		
		final PGItem pgi = (PGItem)obj;
		if( m_objectType == pgi.m_objectType && m_action == pgi.m_action && m_permFlag == pgi.m_permFlag &&
				(m_path == null? pgi.m_path == null: m_path.equals( pgi.m_path )) && (m_idOrName == null? pgi.m_idOrName == null: m_idOrName.equals( pgi.m_idOrName)) )
			return true;
		
		return false;
	}

	/**
	 * Only path, ID or name, and type are hashed; items that differ just in flag or action share a
	 * hash but still compare unequal.
	 */
	@Override
	public int hashCode()
	{
		int hc = m_path == null? 0: m_path.hashCode();
		hc += m_idOrName == null? 0: m_idOrName.hashCode();
		hc += m_objectType.hashCode ();
		return hc;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder (m_permFlag.getChar());
		sb.append (m_action.name());
		sb.append (':');
		sb.append (m_objectType.name());
		sb.append (':');
		// The extra '/' restores the slash that valueOf stripped, so the path "/a/b" prints as
		// "//a/b" and parses back unchanged.
		if (m_path != null)
			sb.append ('/').append (m_path);
		else
			sb.append (m_idOrName);
		return sb.toString();
	}

	public @Override
	Object read( SDataInputStream dis )
		throws IOException
	{
		final String uri = dis.readUTF();
		try
		{
			// Parse failures, including the enum lookups, are rethrown as IOException that keeps
			// the original message and stack trace.
			valueOf( uri );			
		}
		catch (Exception e)
		{
			IOException ioException = new IOException(e.getMessage());
			ioException.setStackTrace(e.getStackTrace());
			throw ioException;
		}
		return this;
	}

	public @Override
	void send( SDataOutputStream dos )
		throws IOException
	{
		// Writes the toString form, so a receiver's read reparses the same string.
		dos.writeUTF( toString() );		
	}
}
