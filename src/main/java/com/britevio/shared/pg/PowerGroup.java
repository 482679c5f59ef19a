/*
 * Keeps a named permission group whose PGItems are sorted by ObjectType into
 * PowerGroupItemContainer buckets, each of which separates items further by flag. add creates a
 * bucket on first use, getItems reads one flag's map for one type, and getAllItems flattens every
 * bucket. Equality and hashing rest on m_ID alone. The stream form is ID, name and description,
 * then each item preceded by a true marker, ending with false.
 */
package com.britevio.shared.pg;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PowerGroup implements IODataStream
{
	/**
	 * These keys are read from the header map by the Map constructor.
	 */
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String NAME = "NAME";
	public static final String ID = "ID";
	public String m_ID = null;
	public String m_name = null;
	public String m_description = null;
	
	/**
	 * Holds one container per object type; add guards creation of new entries.
	 */
	Map<ObjectType, PowerGroupItemContainer> m_pool = new ConcurrentHashMap<ObjectType, PowerGroupItemContainer> ();

	public
	PowerGroup (Map headerMap)
	{
		// A null or empty header map leaves ID, name and description all null.
		if (headerMap != null && headerMap.size() != 0)
		{
			m_ID = (String)headerMap.get (ID);
			m_name = (String)headerMap.get (NAME);
			m_description = (String)headerMap.get (DESCRIPTION);
		}
	}
	
	public
	PowerGroup (final String name, final String descr)
	{
		// A random UUID as the ID makes two groups created with the same name unequal.
		this.m_ID = UUID.randomUUID().toString();
		this.m_name = name;
		this.m_description = descr;
	}
	
	public
	void add (final PGItem item)
	{
		PowerGroupItemContainer pgc = m_pool.get( item.getObjectType() );
		if( pgc == null )
		{
			// Re-checks under the lock so that two threads adding the first item of a type share
			// one container rather than one overwriting the other's.
			synchronized( m_pool )
			{
				pgc = m_pool.get( item.getObjectType() );
				if( pgc == null )
				{
					pgc = new PowerGroupItemContainer();
					m_pool.put( item.getObjectType(), pgc );
				}
			}
		}
		// An item with a null object type fails earlier, because ConcurrentHashMap rejects null
		// keys.
		pgc.add( item );
	}
	
	public
	boolean remove (final PGItem item)
	{
		boolean removed = false;
		// Returns false when no container exists for the type, and it never creates one.
		final PowerGroupItemContainer pgc = m_pool.get( item.getObjectType() );
		if( pgc != null )
		{
			removed = pgc.remove( item );
		}
		return removed;
	}

	protected
	PowerGroupItemContainer getContainer (final ObjectType type)
	{
		return m_pool.get( type );
	}

	public
	boolean hasItems (final ObjectType type)
	{
		final PowerGroupItemContainer cont = getContainer( type );
		return cont == null? false: cont.getTotalSize() > 0;
	}
	
	public
	Map <PGItem, Object> getItems  (final ObjectType type, final PGEntityPermissionFlag flag)
	{
		final PowerGroupItemContainer cont = getContainer (type);
		// When the type has no container, an empty map is returned whatever the flag.
		Map <PGItem, Object> res = new HashMap <PGItem, Object> (0);
		if (cont != null)
		{
			// Each flag picks its container map: EXCLUSIVE uses the exclusive items, ENFORCE the
			// plus items, RESTRICT the minus items and FILTER the filter items.
			switch (flag)
			{
			case EXCLUSIVE:
				res = cont.getExclusiveItems();
				break;

			case ENFORCE:
				res = cont.getPlusItems();
				break;

			case RESTRICT:
				res = cont.getMinusItems();
				break;

			case FILTER:
				res = cont.getFilterItems();
				break;
			}
		}
		return res;
	}
	
	public
	Map<PGItem, Object> getExclusiveItems (final ObjectType objectType)
	{
		return getItems( objectType, PGEntityPermissionFlag.EXCLUSIVE  );
	}
	
	public
	List<PGItem> getAllItems ()
	{
		// Within each container, items appear in the order exclusive, filter, minus, plus; the
		// order of containers follows the map's iteration and is not fixed.
		final List<PGItem> list = new LinkedList<PGItem> ();
		for( final PowerGroupItemContainer pc: m_pool.values() )
		{
			list.addAll ( pc.getExclusiveItems().keySet() );
			list.addAll ( pc.getFilterItems().keySet() );
			list.addAll ( pc.getMinusItems().keySet() );
			list.addAll ( pc.getPlusItems().keySet() );
		}
		return list;
	}

	@Override
	public boolean equals (Object obj)
	{
		if (obj instanceof PowerGroup == false)
			return false;
		
		final String objID = ((PowerGroup)obj).m_ID;
		// Two groups with null IDs compare equal, as can happen with the header-map constructor.
		return m_ID == null? objID == null: m_ID.equals (objID);
	}

	@Override
	public int hashCode()
	{
		return m_ID == null? 0: m_ID.hashCode();
	}

	@Override
	public Object read(SDataInputStream dis) throws IOException
	{
		m_ID = dis.readUTF();
		m_name = dis.readUTF();
		m_description = dis.readUTF();
		// Reads items until a false marker, which matches the terminator written by send.
		while (dis.readBoolean() == true)
		{
			PGItem pgi = new PGItem ();
			pgi.read (dis);
			// Items are sorted into buckets again through add, and existing entries in m_pool are
			// not cleared first.
			add (pgi);
		}
		return this;
	}

	@Override
	public void send(SDataOutputStream dos) throws IOException
	{
		dos.writeUTF (m_ID);
		dos.writeUTF (m_name);
		dos.writeUTF (m_description);
		List<PGItem> list = getAllItems ();
		for (Iterator i = list.iterator(); i.hasNext(); )
		{
			PGItem item = (PGItem)i.next();
			dos.writeBoolean (true);
			item.send (dos);
		}
		dos.writeBoolean (false);  // terminator
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder ();
		// Produces "id|name" on the first line, then one item string per line.
		sb.append(m_ID).append('|').append(m_name).append('\n');
		for(PGItem item: getAllItems ())
		{
			sb.append( item.toString() ).append( '\n' );
		}
		return sb.toString ();
	}
}
