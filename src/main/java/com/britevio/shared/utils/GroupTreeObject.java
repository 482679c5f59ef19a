package com.britevio.shared.utils;

import com.britevio.shared.BM;
import com.britevio.shared.IID;
import com.britevio.shared.XMLFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.w3c.dom.Document;

public class GroupTreeObject implements Cloneable, Comparable<GroupTreeObject>, IID
{

	public static final String GROUPS = "_Groups";

	/**
	 * \Q and \E quote the separator, so split matches it literally even if it contains regex
	 * characters.
	 */
	private static final String REGEX_GTO_PATH = "\\Q" + BM.GTO_PATH_SEPARATOR + "\\E";

	protected GroupTreeObject parent = null;

	protected String m_lastTreePath = null;

	protected List<GroupTreeObject> elements = null;

	protected Map<String, GroupTreeObject> m_map = null;

	protected ITreeObject m_obj = null;

	protected Map<String, String> m_attributes = null;

	protected String m_icon = null;

	public static final String GTOLABEL = "GTOLABEL";

	public static final String GTOICON = "GTOICON";

	public GroupTreeObject( String name, String type )
	{
		this( new TreeObject( name, type, null ) );
	}

	public GroupTreeObject( String name, String type, Object obj )
	{
		this( new TreeObject( name, type, obj ) );
	}

	public GroupTreeObject( ITreeObject treeObject )
	{
		super();
		m_obj = treeObject;
		// The list is a synchronized wrapper. Iterating it still requires holding its lock, which
		// is why the loops below synchronize on elements.
		elements = Collections.synchronizedList( new ArrayList<GroupTreeObject>( 0 ) );
		m_map = new ConcurrentHashMap<String, GroupTreeObject>( 5, 0.9f, 3 );
	}

	public void ensureCapacity( int num )
	{
		if ( elements instanceof ArrayList )
		{
			( ( ArrayList<GroupTreeObject> ) elements ).ensureCapacity( num );
		}
	}

	public ITreeObject getTreeObject()
	{
		return m_obj;
	}

	public void setTreeObject( ITreeObject to )
	{
		// The parent's m_map is keyed by name and type. The old key has to be read before m_obj
		// changes, or the stale entry could not be removed. The child is then stored again under
		// its new key.
		GroupTreeObject gtoParent = getParent();
		final String nameType = getNameType();
		m_obj = to;
		if ( gtoParent != null )
		{
			gtoParent.m_map.remove( nameType );
			gtoParent.m_map.put( getNameType(), this );
		}
	}

	/**
	 * Recursively cleans all the elements of this group
	 */
	public void clean()
	{
		if ( elements != null )
		{
			synchronized ( elements )
			{
				Iterator<GroupTreeObject> it = elements.iterator();
				while ( it.hasNext() )
				{
					GroupTreeObject next = it.next();
					// Each child remembers this path so getParentPath can still answer once it has
					// no parent. The children are emptied recursively before this list and the map
					// are cleared.
					next.m_lastTreePath = getPath();
					next.clean();
				}
				elements.clear();
			}
			m_map.clear();
		}
	}

	public String getParentPath()
	{
		// Order of preference: the live parent's path, then the path recorded on removal, then "".
		if ( parent != null ) return parent.getPath();
		if ( m_lastTreePath != null ) return m_lastTreePath;
		return "";
	}

	/**
	 * Returns a name (TreeObject)
	 */
	public String getName()
	{
		if ( m_obj == null ) return "";
		return m_obj.getName();
	}

	/**
	 * Sets the name attribute. If there is an element on the same parent level and the same type, a runtime exception
	 * will be thrown
	 */
	public void setName( String name )
	{
		// The name must not be null, because equals is called on it.
		if ( m_obj == null ) return;
		if ( !name.equals( m_obj.getName() ) )
		{
			GroupTreeObject gtoParent = getParent();
			// The old key is taken before renaming so the parent's m_map entry can be moved. A
			// rename onto a name and type a sibling already uses is refused before anything
			// changes.
			final String nameType = getNameType();
			if ( ( gtoParent != null ) && ( gtoParent.getChild( name, getType() ) != null ) ) throw new RuntimeException( "Can't rename elements. Already exist" );
			m_obj.setName( name );
			if ( gtoParent != null )
			{
				gtoParent.m_map.remove( nameType );
				gtoParent.m_map.put( getNameType(), this );
			}
		}
	}

	/**
	 * Sets the type attribute. If there is an element on the same parent level and the same type, a runtime exception
	 * will be thrown
	 */
	public void setType( String type )
	{
		// A null type is stored as "". Other types are interned so equal types share one instance.
		String n = type;
		if ( n == null )
			n = "";
		else
			n = n.intern();
		if ( m_obj != null && !n.equals( m_obj.getType() ) )
		{
			GroupTreeObject gtoParent = getParent();
			GroupTreeObject potentialConflict = null;
			if ( gtoParent != null )
			{
				potentialConflict = gtoParent.getChild( getName(), n );
			}
			if ( ( gtoParent != null ) && ( potentialConflict != null ) )
			{
				// "" and "toplevel" are treated as the same type for lookups. A clash throws when
				// the sibling already has exactly the new type, or when neither the new type nor
				// the existing sibling's type is one of them.
				boolean f1 = "".equals( n ) || "toplevel".equals( n );
				String type2 = potentialConflict.getType();
				boolean f2 = "".equals( type2 ) || "toplevel".equals( potentialConflict.getType() );
				if ( ( !f1 && !f2 ) || n.equals( type2 ) ) throw new RuntimeException( "Can't rename elements. Already exist" );
			}
			final String nameType = getNameType();
			m_obj.setType( n );
			if ( gtoParent != null )
			{
				gtoParent.m_map.remove( nameType );
				gtoParent.m_map.put( getNameType(), this );
			}
		}
	}

	public String getIcon()
	{
		return m_icon;
	}

	public void setIcon( String icon )
	{
		// The icon must not be null, because intern is called on it.
		m_icon = icon.intern();
	}

	/**
	 * Adds an element to this instance. If the element does already exist a runtime exception will be thrown
	 * 
	 * @param obj
	 *            , the object to add
	 */
	public void addElement( GroupTreeObject obj )
	{
		if ( obj == null )
			return;
		// check if this element does already exist
		GroupTreeObject child = getChild( obj.getName(), obj.getType() );
		// A "" typed element is refused if a "toplevel" sibling has the same name, because
		// getChild falls back to it. The list is re-sorted on every add, so adding n elements one
		// at a time sorts n times.
		if ( child == null )
		{
			elements.add( obj );
			m_map.put( obj.getNameType(), obj );
			sortElements();
			obj.parent = this;
		}
		else
		{
			throw new RuntimeException( "Tree element does already exist:" + obj.getName() + " ParentTreePath:" + getPath() );
		}
	}

	/**
	 * Adds an element to this instance. If the element does already exist a runtime exception will be thrown
	 * 
	 * @param obj
	 *            , the object to add
	 */
	public void addElementNoSorting( GroupTreeObject obj )
	{
		if ( obj == null )
			return;
		// check if this element does already exist
		GroupTreeObject child = getChild( obj.getName(), obj.getType() );
		// When getChild found the child only through the "toplevel" fallback, its key differs from
		// obj's key. In that case the add goes ahead here, whereas addElement would throw.
		if ( child == null || !child.getNameType().equals( obj.getNameType() ) )
		{
			elements.add( obj );
			m_map.put( obj.getNameType(), obj );
			obj.parent = this;
		}
		else
		{
			throw new RuntimeException( "Tree element does already exist:" + obj.getName() + " ParentTreePath:" + getPath() );
		}
	}

	/**
	 * Adds an element to this instance without sorting and without checking whether it does already exist
	 * 
	 * @param obj
	 *            , the object to add
	 */
	public void addElementNoSortingNoChecking( GroupTreeObject obj )
	{
		if ( obj == null )
			return;
		// With a duplicate key, the map keeps only the newest element, while the list holds both.
		elements.add( obj );
		m_map.put( obj.getNameType(), obj );
		obj.parent = this;
	}

	public void sortElements()
	{
		synchronized ( elements )
		{
			Collections.sort( elements, new Comparator<GroupTreeObject>()
			{

				public int compare( GroupTreeObject a, GroupTreeObject b )
				{
					// Sorting is case-insensitive on the label attribute, falling back to the
					// comparable name and then the name. Collections.sort is stable, so equal
					// labels keep their insertion order.
					return a.getLabelForSorting().compareToIgnoreCase( b.getLabelForSorting() );
				}

			} );
		}
	}

	public void sortElementsRecursive()
	{
		sortElements();
		for ( int i = 0; i < elements.size(); i++ )
		{
			GroupTreeObject gto = elements.get( i );
			if ( gto.hasElements() ) gto.sortElementsRecursive();
		}
	}

	/**
	 * Each element is checked and added without sorting, and the list is sorted once at the end.
	 */
	public void addElements( List<GroupTreeObject> al )
	{
		// big list! optimize the place for elements
		ensureCapacity( elements.size() + al.size() );
		for ( Iterator<GroupTreeObject> it = al.iterator(); it.hasNext(); )
		{
			GroupTreeObject obj = it.next();
			addElementNoSorting( obj );
		}
		sortElements();
	}

	/**
	 * Removes an element from this tree
	 * 
	 * @param obj
	 *            , the object to remove
	 */
	public void removeElement( GroupTreeObject obj )
	{
		if ( obj == null )
			return;
		// The path is recorded before detaching. The parent field of obj is reset afterwards.
		obj.m_lastTreePath = getPath();
		elements.remove( obj );
		m_map.remove( obj.getNameType() );
		if ( obj.parent == this ) obj.parent = null;
	}

	/**
	 * Returns a list of all elements
	 */
	public List<GroupTreeObject> getElements()
	{
		return elements;
	}

	/**
	 * Returns a list of all elements and sub elements as a flat list
	 * 
	 * @return , an array list of all elements recursive
	 */
	public List<GroupTreeObject> getAllElements()
	{
		ArrayList<GroupTreeObject> all = new ArrayList<GroupTreeObject>( elements.size() );
		for ( int i = 0; i < elements.size(); i++ )
		{
			// The result is in preorder: each group comes directly before all its descendants.
			GroupTreeObject go = elements.get( i );
			if ( !go.isGroup() )
			{
				// this is a simple object
				all.add( go );
			}
			else
			{
				// this is a group node
				all.add( go );
				// collect all the subelements
				List<GroupTreeObject> subs = go.getAllElements();
				all.ensureCapacity( all.size() + subs.size() );
				all.addAll( subs );
			}
		}
		return all;
	}

	/**
	 * Returns a list of all groups and does not return links
	 * 
	 * @return , an array list of all groups
	 */
	public List<GroupTreeObject> getAllGroups()
	{
		ArrayList<GroupTreeObject> all = new ArrayList<GroupTreeObject>( elements.size() );
		for ( int i = 0; i < elements.size(); i++ )
		{
			GroupTreeObject go = elements.get( i );
			// Only group children are followed, so groups beneath non-groups are not reached.
			if ( !( go.isGroup() ) ) continue;

			// this is a group node
			all.add( go );
			// collect all the subelements
			List<GroupTreeObject> subs = go.getAllGroups();
			all.ensureCapacity( all.size() + subs.size() );
			all.addAll( subs );
		}
		return all;
	}

	/**
	 * Returns a list of all elements and sub elements as a flat list (linked entries)
	 * 
	 * @return an array list of all elements recursive
	 */
	public List<GroupTreeObjectLast> getAllGTOLs()
	{
		ArrayList<GroupTreeObjectLast> all = new ArrayList<GroupTreeObjectLast>( elements.size() );
		for ( int i = 0; i < elements.size(); i++ )
		{
			GroupTreeObject go = elements.get( i );
			// Every non-group child is cast to GroupTreeObjectLast, so only such objects may be
			// non-groups. Unsubmitted elements are not added themselves; their descendants are
			// collected instead.
			if ( !( go.isGroup() ) && !( go.isUnsubmitted() ) )
			{
				// this is a simple object
				all.add( ( GroupTreeObjectLast ) go );
			}
			else
			{
				// this is a group node
				// collect all the subelements
				List<GroupTreeObjectLast> subs = go.getAllGTOLs();
				all.ensureCapacity( all.size() + subs.size() );
				all.addAll( subs );
			}
		}
		return all;
	}

	/**
	 * Returns a list of all elements and sub elements as a flat list
	 * 
	 * @param capacity,
	 *            estimated capacity
	 * @return an array list of all elements recursive
	 */
	public List<GroupTreeObject> getAllElements( int capacity )
	{
		ArrayList<GroupTreeObject> all = new ArrayList<GroupTreeObject>( capacity );
		for ( int i = 0; i < elements.size(); i++ )
		{
			GroupTreeObject go = elements.get( i );
			if ( !( go.isGroup() ) && !( go.isUnsubmitted() ) )
			{
				// this is a simple object
				all.add( go );
			}
			else
			{
				// this is a group node
				all.add( go );
				// collect all the subelements
				List<GroupTreeObject> subs = go.getAllElements();
				all.ensureCapacity( all.size() + subs.size() );
				all.addAll( subs );
			}
		}
		return all;
	}

	/**
	 * Returns all elements and sub elements as a flat map
	 * 
	 * @return a map of all elements recursive
	 * */
	public Map<GroupTreeObject, GroupTreeObject> getAllElementsMap()
	{
		// Keys go through equals and hashCode, so two elements with the same path and type keep
		// only one entry.
		HashMap<GroupTreeObject, GroupTreeObject> across = new HashMap<GroupTreeObject, GroupTreeObject>();
		for ( int i = 0; i < elements.size(); i++ )
		{
			GroupTreeObject go = elements.get( i );
			if ( !( go.isGroup() ) && !( go.isUnsubmitted() ) )
			{
				// this is a simple object
				across.put( go, go );
			}
			else
			{
				// this is a group node
				across.put( go, go );
				// collect all the subelements
				Map<GroupTreeObject, GroupTreeObject> subs = go.getAllElementsMap();
				across.putAll( subs );
			}
		}

		return across;
	}

	/**
	 * Searches for a child with a certain name
	 * 
	 * @param name
	 *            , the name to search for
	 * @return the element or null if its not in the list
	 */
	public GroupTreeObject getFirstChild( String name )
	{
		GroupTreeObject res = null;
		synchronized ( elements )
		{
			for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				GroupTreeObject gto = it.next();
				if ( gto.getName() != null && gto.getName().equals( name ) )
				{
					res = gto;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Searches for a child with a certain name and type
	 * 
	 * @param name
	 *            , the name to search for
	 * @param type
	 *            , the type to search for
	 * @return the element or null if its not in the list
	 */
	public GroupTreeObject getChild( String name, String type )
	{
		GroupTreeObject res = null;
		final String nt = getNameType( name, type );
		res = m_map.get( nt );
		// An exact name-type match is tried first. Only when the requested type is "" does the
		// lookup fall back to "toplevel"; a "toplevel" request never finds a "" child.
		if ( ( res == null ) && "".equals( type ) )
		{
			res = m_map.get( getNameType( name, "toplevel" ) );
		}
		return res;
	}

	/**
	 * Searches for the first parent with a certain type. Example: Search for the first element of type=group
	 * 
	 * @param type
	 *            , the type to search for
	 * @return element of the type or null
	 */
	public GroupTreeObject findFirstParent( String type )
	{
		GroupTreeObject res = null;
		// Unlike reverseFind, this node itself can be the result.
		if ( getType().equals( type ) )
		{
			res = this;
		}
		else
		{
			// search in my parent
			GroupTreeObject parent = getParent();
			if ( parent != null ) res = parent.findFirstParent( type );
		}
		return res;
	}

	/**
	 * Check if there are any elements available on this element
	 * 
	 * @return true if there are elements
	 */
	public Boolean hasElements()
	{
		if ( elements.size() > 0 )
			return true;
		else
			return false;
	}

	/**
	 * Returns the hashcode of the name type
	 * 
	 * @return hashcode
	 */
	public int hashCode()
	{
		return getNameType().hashCode();
	}

	/**
	 * Counts the number of elements contained in this instance
	 * 
	 * @return number of elements
	 */
	public int numberOfElements()
	{
		return elements.size();
	}

	/**
	 * Returns the parent of this element; if it is null than this is the root
	 * 
	 * @return parent
	 */
	public GroupTreeObject getParent()
	{
		return parent;
	}

	/**
	 * Returns the name on TreeObject
	 * 
	 * @return name, the name of the object
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Returns name plus "_" plus type
	 */
	public String getNameType()
	{
		return getNameType( getName(), getType() );
	}

	public static String getNameType( String name, String type )
	{
		final StringBuilder sb = new StringBuilder();
		// Builds the key that indexes children in the parent's m_map. For example, name "x" and
		// type "group" give "x_group"; a null name or type appears as "null".
		return getCanonicalVersion( sb.append( name ).append( '_' ).append( type ).toString() );
	}

	public String getType()
	{
		String type = "";
		// Never returns null: a missing tree object or type gives "".
		if ( m_obj != null && m_obj.getType() != null ) type = m_obj.getType();
		return type;
	}

	/**
	 * Try to find a certain group element - search in the objects and find the first group element with the given name
	 * 
	 * @param name
	 *            , the name to search for
	 * @return the element or null
	 */
	public GroupTreeObject findFirstGroupByName( String name )
	{
		// Search is depth-first: a group's own name is tested before its subgroups.
		GroupTreeObject res = null;
		synchronized ( elements )
		{
			for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				GroupTreeObject gto = it.next();
				if ( !gto.isGroup() ) continue;
				if ( name.equals( gto.getName() ) )
				{
					res = gto;
					break;
				}
				// search the for a group in the sub group
				GroupTreeObject gtoRecursive = gto.findFirstGroupByName( name );
				if ( gtoRecursive != null )
				{
					res = gtoRecursive;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Findet die direkte TreeObjectgruppe mit dem Namen - nicht die links
	 * 
	 * @param name
	 *            , the name to search for
	 * @return group
	 */
	public GroupTreeObject findSubGroupByName( String name )
	{
		GroupTreeObject res = null;
		synchronized ( elements )
		{
			for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				GroupTreeObject gto = it.next();
				if ( !gto.isGroup() ) continue;
				if ( name.equals( gto.getName() ) )
				{
					res = gto;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Die Elemente, welche zeigen auf, die uebergeben als linkedPath
	 * 
	 * @param linkedPath
	 *            , the linked path to search for
	 * @return list objects
	 */
	public List<GroupTreeObjectLast> findLinksByName( String linkedPath )
	{
		List<GroupTreeObjectLast> al = new LinkedList<GroupTreeObjectLast>();
		// Non-groups are cast to GroupTreeObjectLast, so every leaf reached here must be one.
		if ( isGroup() )
		{
			synchronized ( elements )
			{
				for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
				{
					GroupTreeObject o = it.next();
					al.addAll( o.findLinksByName( linkedPath ) );
				}
			}
		}
		else
		{
			// nur die links sind interessant
			GroupTreeObjectLast gtol = ( GroupTreeObjectLast ) this;
			if ( gtol.isItLink() && linkedPath.equals( gtol.getLinkedPath() ) )
			{
				al.add( gtol );
			}

		}
		return al;
	}

	public GroupTreeObject findByOID( String oid )
	{
		// A null or empty id gives null. Only descendants are searched, not this node.
		if ( ( oid == null ) || ( oid.length() == 0 ) ) return null;

		List<GroupTreeObject> tol = getAllElements();
		for ( GroupTreeObject to : tol )
		{
			if ( to.getTreeObject() == null ) continue;
			if ( to.getTreeObject().getOID() == null ) continue;
			if ( oid.equals( to.getTreeObject().getOID() ) ) return to;
		}
		return null;
	}

	/**
	 * Die Elemente, welche im Namen heissen name
	 * 
	 * @param name
	 *            , the name to search for
	 * @param type
	 *            , the type
	 * @return list objects
	 */
	public List<GroupTreeObjectLast> findLinksByName( String name, String type )
	{
		List<GroupTreeObjectLast> al = new LinkedList<GroupTreeObjectLast>();
		if ( isGroup() )
		{
			synchronized ( elements )
			{
				for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
				{
					GroupTreeObject o = it.next();
					al.addAll( o.findLinksByName( name, type ) );
				}
			}
		}
		else
		{
			// nur die links sind interessant
			GroupTreeObjectLast gtol = ( GroupTreeObjectLast ) this;
			if ( gtol.isItLink() && name.equals( gtol.getName() ) && type.equals( gtol.getType() ) )
			{
				al.add( gtol );
			}

		}
		return al;
	}

	/**
	 * Get all links, which are starting how linkedPath
	 * 
	 * @param linkedPath
	 *            , the name to search for
	 * @return list objects
	 */
	public List<GroupTreeObject> findLinksStartedWith( String linkedPath )
	{
		List<GroupTreeObject> al = new LinkedList<GroupTreeObject>();
		if ( isGroup() )
		{
			synchronized ( elements )
			{
				for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
				{
					GroupTreeObject o = it.next();
					al.addAll( o.findLinksStartedWith( linkedPath ) );
				}
			}
		}
		else
		{
			// nur die links sind interessant
			GroupTreeObjectLast gtol = ( GroupTreeObjectLast ) this;
			if ( gtol.isItLink() && gtol.getLinkedPath().startsWith( linkedPath ) )
			{
				al.add( gtol );
			}

		}
		return al;
	}

	/**
	 * Find a certain element - looks for the object in the list and sub lists. If the element is found, this will be
	 * returned
	 * 
	 * @param name
	 *            , the name to search for
	 * @param type
	 *            , the type to search for
	 * @return the element or null
	 */
	public GroupTreeObjectLast findElement( String name, String type )
	{
		GroupTreeObjectLast res = null;
		// On this level a direct key lookup is enough. Deeper levels are then searched
		// depth-first, and only through group children; a group that matches is never returned.
		final GroupTreeObject gto = getChild( name, type );
		if ( ( gto != null ) && !gto.isGroup() )
		{
			res = ( GroupTreeObjectLast ) gto;
			return res;
		}

		// search in the entries ...
		synchronized ( elements )
		{
			for ( final Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				final GroupTreeObject o = it.next();
				if ( ( o == null ) || !o.isGroup() ) continue;
				res = o.findElement( name, type );
				if ( res != null ) break;
			}
		}
		return res;
	}

	/**
	 * Finds elements with the given name and type recursive
	 * 
	 * @param name
	 *            , name
	 * @param type
	 *            , type
	 * @return a list of objects as {@link GroupTreeObject} or empty line
	 */
	public List<GroupTreeObject> findElements( String name, String type )
	{
		Set<String> types = new HashSet<String>( 1 );
		types.add( type );
		return findElements( name, types, null );
	}

	public List<GroupTreeObject> findElements( String name, String... type )
	{
		Set<String> types = new HashSet<String>( type.length );
		for ( String t : type )
		{
			types.add( t );
		}
		return findElements( name, types, null );
	}

	/**
	 * A match is added and its subtree is still searched, so nested matches are returned too. An
	 * empty type also matches "toplevel".
	 */
	public List<GroupTreeObject> findElementsByType( String type )
	{
		List<GroupTreeObject> list = new LinkedList<GroupTreeObject>();
		// search in the entries ...
		synchronized ( elements )
		{
			for ( final Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				final GroupTreeObject gto = it.next();
				if ( type.equals( gto.getType() ) )
				{
					list.add( gto );
				}
				else if ( ( "".equals( type ) ) && ( "toplevel".equals( gto.getType() ) ) )
				{
					list.add( gto );
				}
				if ( gto.hasElements() ) list.addAll( gto.findElementsByType( type ) );
			}
		}
		return list;
	}

	/**
	 * Results accumulate in one shared list across the recursion. A type set containing "" also
	 * matches "toplevel" elements.
	 */
	private List<GroupTreeObject> findElements( String name, Set<String> type, List<GroupTreeObject> list )
	{
		if ( list == null )
		{
			list = new LinkedList<GroupTreeObject>();
		}
		// all types can be folder
		final boolean isFolder = type.contains( "" );

		// search in the entries ...
		synchronized ( elements )
		{
			for ( final Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				final GroupTreeObject gto = it.next();
				// check if element's name and type correct
				if ( name.equals( gto.getName() ) )
				{
					if ( type.contains( gto.getType() ) )
					{
						list.add( gto );
					}
					else if ( isFolder && ( "toplevel".equals( gto.getType() ) ) )
					{
						list.add( gto );
					}
				}
				if ( gto.hasElements() ) gto.findElements( name, type, list );
			}
		}
		return list;
	}

	public List<GroupTreeObject> findAll( String name, String type )
	{
		List<GroupTreeObject> list = new LinkedList<GroupTreeObject>();
		// search in the entries ...
		synchronized ( elements )
		{
			for ( final Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				final GroupTreeObject gto = it.next();
				// check if element's name and type correct
				if ( ( gto.getName().equals( name ) ) && ( gto.getType().equals( type ) ) )
				{
					list.add( gto );
				}
				if ( gto.hasElements() ) list.addAll( gto.findAll( name, type ) );
			}
		}
		return list;
	}

	/**
	 * Only non-group elements can match. A non-group that does not match is not searched further.
	 */
	public List<GroupTreeObject> findAllGTOL( String name, String type )
	{
		List<GroupTreeObject> list = new LinkedList<GroupTreeObject>();
		// search in the entries ...
		synchronized ( elements )
		{
			for ( final Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				final GroupTreeObject gto = it.next();
				// check if element's name and type correct
				if ( ( !gto.isGroup() ) && ( gto.getName().equals( name ) ) && ( gto.getType().equals( type ) ) )
				{
					list.add( gto );
				}
				else if ( gto.hasElements() ) list.addAll( gto.findAllGTOL( name, type ) );
			}
		}
		return list;
	}

	/**
	 * Renames all elements to the new name, with the certain type, and their links
	 * 
	 * @param oldName
	 *            , old name (name)
	 * @param newName
	 *            , new name
	 * @param type
	 *            , the type of the elements
	 */
	public void renameElements( String oldName, String newName, String type )
	{

		if ( isGroup() )
		{
			synchronized ( elements )
			{
				for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
				{
					GroupTreeObject o = it.next();
					o.renameElements( oldName, newName, type );
				}
			}
		}
		else
		{
			// nur die links sind interessant
			GroupTreeObjectLast gtol = ( GroupTreeObjectLast ) this;
			if ( type.equals( gtol.getTreeObject().getType() ) && oldName.equals( gtol.getName() ) )
			{
				// rename path
				String linkedPath = gtol.getLinkedPath();
				if ( ( linkedPath != null ) && ( linkedPath.endsWith( "/" + oldName ) ) )
				{
					// Only the last segment is replaced. For example, "/g/h/old" renamed to "new"
					// becomes "/g/h/new".
					linkedPath = linkedPath.substring( 0, linkedPath.lastIndexOf( '/' ) + 1 ) + newName;
					gtol.setLinkedPath( linkedPath );
				}
				// rename entry (setName moves the parent's map entry)
				gtol.setName( newName );
			}
		}

	}

	/**
	 * Find the first treehold of that name and that type
	 * 
	 * @param name
	 *            , name to search for
	 * @param type
	 *            , the type of the element
	 * @return the TreeHold or null
	 */
	public GroupTreeObject findFirstGroup( String name, String type )
	{
		GroupTreeObject res = null;
		// This node is checked before its children, and a non-group returns null straight away.
		if ( !isGroup() ) return res;

		// check the current position
		if ( ( type.equals( getType() ) ) && ( name.equals( getName() ) ) )
		{
			res = this;
		}
		else if ( "".equals( type ) && ( "toplevel".equals( getType() ) ) && ( name.equals( getName() ) ) )
		{
			res = this;
		}
		else
		{
			// search in the element ...
			synchronized ( elements )
			{
				for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
				{
					GroupTreeObject o = it.next();
					res = o.findFirstGroup( name, type );
					if ( res != null ) break;
				}
			}
		}
		return res;
	}

	/**
	 * Try to find a certain group element
	 * 
	 * @param name
	 *            , the name to search for
	 * @param type
	 *            , the type
	 * @return group
	 */
	public List<GroupTreeObject> findGroups( String name, String type )
	{
		List<GroupTreeObject> resultList = new LinkedList<GroupTreeObject>();
		synchronized ( elements )
		{
			for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
			{
				GroupTreeObject o = it.next();
				// A null type or null name matches any value. Matching groups are listed before
				// their own matching subgroups.
				if ( !o.isGroup() ) continue;
				// get the group
				if ( ( type == null ) || ( type.equals( o.getType() ) ) || ( ( "".equals( type ) ) && ( "toplevel".equals( o.getType() ) ) ) )
				{
					// name and type
					if ( ( name == null ) || ( name.equals( o.getName() ) ) )
					{
						resultList.add( o );
					}
				}
				// search in the entries ...
				resultList.addAll( o.findGroups( name, type ) );
			}
		}
		return resultList;
	}

	/**
	 * @return the path behind this element
	 */
	public String getPath()
	{

		final StringBuilder path = new StringBuilder();
		GroupTreeObject gto = getParent();
		// The path is built from the root down, with the separator before each name, for example
		// "/root/Groups/A". It costs one step per ancestor.
		if ( gto != null ) path.append( gto.getPath() );
		path.append( BM.GTO_PATH_SEPARATOR ).append( getName() );
		return path.toString();
	}

	/**
	 * Searches this tree for the element with the given tree path
	 * 
	 * @param treePath
	 *            , the tree path
	 */
	@Deprecated
	public GroupTreeObject searchPath( String treePath )
	{
		GroupTreeObject res = null;

		// if the path is a part of my path try to search
		// this is the correct element
		if ( treePath.startsWith( getPath() ) )
		{
			// The string prefix test prunes subtrees that cannot hold the path. It is only a
			// prefix of characters, so a node named "a" is also entered for "/root/ab".
			if ( treePath.equals( getPath() ) )
			{
				res = this;
			}
			else
			{
				// search in all my subgroups
				if ( hasElements() )
				{
					List<GroupTreeObject> al = elements;
					for ( int i = 0; i < al.size(); i++ )
					{
						GroupTreeObject el = al.get( i );
						GroupTreeObject obj = el.searchPath( treePath );
						if ( obj != null )
						{
							res = obj;
							break;
						}
					}

				}
			}
		}
		return res;
	}

	/**
	 * Searches this tree for the element with the given tree path and type
	 * 
	 * @param treePath
	 *            , the tree path
	 * @param type
	 *            , the type
	 */
	public GroupTreeObject searchPath( String treePath, String type )
	{
		GroupTreeObject res = null;

		// if the path is a part of my path try to search
		final String path = getPath();
		if ( treePath.startsWith( path ) )
		{
			// A node whose path matches but whose type does not is not returned; the search
			// carries on into its children. "" also matches "toplevel".
			if ( treePath.equals( path ) && ( type.equals( getType() ) || type.equals( "" ) && "toplevel".equals( getType() ) ) )
			{
				res = this;
			}
			else
			{
				// search in all my subgroups
				if ( hasElements() )
				{
					List<GroupTreeObject> al = elements;
					for ( int i = 0; i < al.size(); i++ )
					{
						GroupTreeObject el = al.get( i );
						GroupTreeObject obj = el.searchPath( treePath, type );
						if ( obj != null )
						{
							res = obj;
							break;
						}
					}

				}
			}
		}
		return res;
	}

	/**
	 * Checks if this tree object is identical with the tree object provided by the arg0 check type and path
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( Object po )
	{
		boolean result = false;

		if ( po == null || !( po instanceof GroupTreeObject ) ) return result;
		// do type and path (recursively) !!
		GroupTreeObject toCheck = ( GroupTreeObject ) po;

		if ( !getType().equals( toCheck.getType() ) ) return result;

		// Equality means the same type and the same full path. hashCode uses name and type, which
		// are the last path segment and the type, so equal objects hash alike. Both values change
		// on rename, retype or move, so an element must not be changed while it sits in a
		// hash-based collection.
		if ( getPath().equals( toCheck.getPath() ) ) result = true;

		return result;
	}

	/**
	 * Checks recursively for equal elements in this tree and a certain tree
	 */
	public boolean isEqualRecursive( GroupTreeObject gto )
	{
		if ( !getNameType().equals( gto.getNameType() ) ) return false;
		final boolean x = getTreeObject() == null ? gto.getTreeObject() == null : getTreeObject().equals( gto.getTreeObject() );
		if ( !x ) return false;
		// Attributes are compared by their string form. Because they live in a sorted TreeMap,
		// insertion order does not matter. A null map prints "null" and an empty one prints "{}",
		// so the two compare unequal.
		final String attr1 = "" + getAttributes();
		final String attr2 = "" + gto.getAttributes();
		if ( !attr1.equals( attr2 ) ) return false;

		// now check if element with the same type and same name exist in the
		// changed list
		if ( elements.size() != gto.elements.size() ) return false;

		// We have still the same number of elements (elements.size() would be
		// the same)
		// check deeper
		for ( Iterator<GroupTreeObject> iterator = elements.iterator(); iterator.hasNext(); )
		{
			GroupTreeObject el = iterator.next();
			String name = el.getName();
			String type = el.getType();
			GroupTreeObject subEl = gto.getChild( name, type );
			if ( ( subEl == null ) || !( el.isEqualRecursive( subEl ) ) ) return false;
		}
		// seems that all is correct
		return true;
	}

	/**
	 * Checks recursively for attributes in the provided tree and adds them to this one. The given argument to this
	 * method will not be changed.
	 */
	public void mergeAttributesFromTree( GroupTreeObject gto )
	{
		// The list is new, so adding gto does not change that tree. Nodes are matched by full path
		// and type, which includes the root names, so both roots must share a name for anything to
		// merge.
		final List<GroupTreeObject> list = gto.getAllElements();
		list.add( gto );
		for ( GroupTreeObject gt : list )
		{
			final Map<String, String> attributes = gt.getAttributes();
			if ( ( attributes == null ) || ( attributes.size() <= 0 ) ) continue;
			final GroupTreeObject to = this.searchPath( gt.getPath(), gt.getType() );
			if ( to != null )
			{
				for ( Map.Entry<String, String> en : attributes.entrySet() )
				{
					to.setAttribute( en.getKey(), en.getValue() );
				}
			}
			// else There is no such treepath!
		}
	}

	/**
	 * Creates the gtos for the given path and adds it as a child of the given gto.
	 * 
	 * @param path
	 *            the gto path
	 * @param newRoot
	 *            child root of the path
	 * @return new child
	 */
	public static GroupTreeObject createPath( String path, GroupTreeObject newRoot )
	{
		// The leading separator yields an empty first segment, and the second segment is the root
		// name. For example, "/root/A/B" splits to ["", "root", "A", "B"]: A and B are created
		// under newRoot, or reused if they exist, and B is returned. With two or fewer segments,
		// newRoot itself is returned.
		final String[] segments = path.split( REGEX_GTO_PATH );
		GroupTreeObject current = newRoot;
		if ( segments.length > 2 )
		{
			current = newRoot;
			// skip the first two segments of the path
			for ( int i = 2; i < segments.length; i++ )
			{
				GroupTreeObject g = new GroupTreeObject( new TreeObject( segments[ i ], "", null ) );
				GroupTreeObject childExist = current.getChild( segments[ i ], "" );
				if ( childExist == null )
				{
					current.addElement( g );
				}
				else
				{
					g = childExist;
				}
				current = g;
			}
		}
		return current;
	}

	/**
	 * Searches for the longest path that exists in the gto tree
	 * 
	 * @param path
	 *            , a path with elements like <code> /root/Groups/groupA/groupB/groupC </code>
	 * @return the gto object representing the longest existing path like <code> /root/Groups/groupA </code> or null.
	 */
	public GroupTreeObject searchLongestExistingPath( String path )
	{
		GroupTreeObject current = null;
		// Paths not starting with "/root/" give null. The walk starts at the root of this tree,
		// whatever node it is called on.
		if ( path.startsWith( "/root/" ) )
		{
			current = getRoot();
			final String[] segments = path.split( REGEX_GTO_PATH );
			// skip the first two segments of the path
			for ( int i = 2; i < segments.length; i++ )
			{
				// A missing segment ends the walk, so the last match is the longest existing
				// prefix. Only "" or "toplevel" children are found.
				final GroupTreeObject temp = current.getChild( segments[ i ], "" );
				if ( temp != null )
				{
					current = temp;
				}
				else
				{
					break;
				}
			}
		}
		return current;
	}

	/**
	 * Ermittelt alle gtos, die als GroupTreeObjectLast mit selected.link() oder direkt selected darstellen 1.
	 * wenn selected eine gruppe. bekommen wir eine alle mit gruppe in subelements 2. wenn selected eine link,
	 * bekommen wir selected
	 * 
	 * @param selected
	 *            , gruppe oder link
	 * @return List von alle gtos, die als GroupTreeObjectLast mit selected.link() darstellen
	 */
	@Deprecated
	public static List<GroupTreeObjectLast> collectElements( GroupTreeObject selected )
	{
		List<GroupTreeObjectLast> elements = new LinkedList<GroupTreeObjectLast>();
		if ( selected.isGroup() )
		{
			return selected.getAllGTOLs();
		}
		else if ( !selected.isGroup() )
		{
			elements.add( ( GroupTreeObjectLast ) selected );
		}
		return elements;
	}

	public static List<GroupTreeObject> collectGroups( GroupTreeObject selected )
	{
		List<GroupTreeObject> elements = _collectGroups( selected );
		// The starting group itself is not part of the result.
		elements.remove( selected );
		return elements;
	}

	private static List<GroupTreeObject> _collectGroups( GroupTreeObject selected )
	{
		List<GroupTreeObject> elements = new LinkedList<GroupTreeObject>();
		if ( selected.isGroup() )
		{
			elements.add( selected );
			synchronized ( selected.elements )
			{

				for ( Iterator<GroupTreeObject> it = selected.elements.iterator(); it.hasNext(); )
				{
					List<GroupTreeObject> path = _collectGroups( it.next() );
					elements.addAll( path );
				}
			}
		}
		return elements;
	}

	/***
	 * Getting all Groups with OIDS not NULL
	 */
	public static List<GroupTreeObject> collectGroupsWithOIDNotNull( GroupTreeObject selected )
	{
		// As with collectGroups, the starting group is removed from the result.
		List<GroupTreeObject> elements = _collectGroupsWithOIDNotNull( selected );
		elements.remove( selected );
		return elements;
	}

	public static List<GroupTreeObject> _collectGroupsWithOIDNotNull( GroupTreeObject selected )
	{
		List<GroupTreeObject> elements = new LinkedList<GroupTreeObject>();
		if ( selected.isGroup() )
		{
			if ( ( selected.getTreeObject() != null ) && ( selected.getTreeObject().getOID() != null ) )
			{
				elements.add( selected );
			}
			synchronized ( selected.elements )
			{

				for ( Iterator<GroupTreeObject> it = selected.elements.iterator(); it.hasNext(); )
				{
					List<GroupTreeObject> path = _collectGroupsWithOIDNotNull( it.next() );
					elements.addAll( path );
				}
			}
		}
		return elements;
	}

	/**
	 * Leere Gruppen: 1.keine entrie odder 2.nur eine untergruppe Wenn wir eine leere Gruppe gefunden haben, gehn wir aufwarts und
	 * loeschen sie und alle Gruppen, die keine entrie haben!
	 */
	public static void cleanEmptyGroups( GroupTreeObject selected, GroupTreeObject stopGTO )
	{
		// The group list is collected before any removal, so groups emptied during this pass are
		// not revisited.
		List<GroupTreeObject> list = _collectGroups( selected );
		for ( Iterator<GroupTreeObject> iterator = list.iterator(); iterator.hasNext(); )
		{
			GroupTreeObject groupTreeObject = iterator.next();
			if ( groupTreeObject.hasElements() ) continue;
			if ( groupTreeObject.getParent() == null ) continue;
			GroupTreeObject upToParent;
			for ( upToParent = groupTreeObject; upToParent.getParent() != null; upToParent = upToParent.getParent() )
			{
				final GroupTreeObject up = upToParent.getParent();
				if ( ( up.elements.size() != 1 ) || ( up.equals( stopGTO ) ) || ( up.getParent() == null ) ) break;
			}
			// stopGTO must not be null, because equals is called on it.
			if ( ( upToParent != null ) && !stopGTO.equals( upToParent ) )
			{
				GroupTreeObject pu = upToParent.getParent();
				if ( pu != null )
				{
					pu.removeElement( upToParent );
				}
			}
			else
			{
				if ( !stopGTO.equals( groupTreeObject ) ) groupTreeObject.getParent().removeElement( groupTreeObject );
				continue;
			}
		}
	}

	@Override
	public GroupTreeObject clone() throws CloneNotSupportedException
	{
		super.clone();

		// Only name, type, payload object, attributes and children are copied into a new
		// TreeObject, and the clone has no parent. The tree object must not be null.
		TreeObject treeObject = new TreeObject( getName(), getType(), getTreeObject().getObject() );
		GroupTreeObject newGTO = new GroupTreeObject( treeObject );

		// attr
		Map<String, String> attr = getAttributes();
		if ( attr != null )
		{
			for ( Map.Entry<String, String> en : attr.entrySet() )
			{
				newGTO.setAttribute( en.getKey(), en.getValue() );
			}
		}
		// recursively clone all of the subelements
		synchronized ( elements )
		{
			for ( GroupTreeObject child : elements )
			{
				GroupTreeObject gtoChild = child.clone();
				// Children are added through addElement, so the clone's children are sorted and
				// duplicates throw.
				newGTO.addElement( gtoChild );
			}
		}
		return newGTO;
	}

	public int compareTo( GroupTreeObject o )
	{
		int result = 1;
		try
		{
			// Any failure, such as a null tree object or comparable name, makes this object sort
			// after o (result 1).
			result = this.m_obj.getComparableName().compareToIgnoreCase( o.m_obj.getComparableName() );
		}
		catch ( Throwable t )
		{
			return result;
		}

		return result;
	}

	public GroupTreeObject getRoot()
	{
		GroupTreeObject root = this;
		while ( root.parent != null )
		{
			root = root.parent;
		}
		return root;
	}

	public GroupTreeObject reverseFind( String name, String type )
	{
		GroupTreeObject current = this;

		while ( current.parent != null )
		{
			// Only ancestors are tested, never this node. An empty type also matches "toplevel".
			if ( current.parent.getName().equals( name ) && ( current.parent.getType().equals( type ) || ( "".equals( type ) && "toplevel".equals( current.parent.getType() ) ) ) ) return current.parent;

			current = current.parent;
		}
		return null;
	}

	public GroupTreeObject reverseFind( String type )
	{
		GroupTreeObject current = this;

		while ( current.parent != null )
		{
			if ( current.parent.getType().equals( type ) || ( "".equals( type ) && "toplevel".equals( current.parent.getType() ) ) ) return current.parent;

			current = current.parent;
		}
		return null;
	}

	public List<String> getAllParentOIDs( GroupTreeObject excludeMe )
	{
		List<String> oids = new LinkedList<String>();
		// The ancestors of excludeMe are used, not those of this object, and excludeMe's own id is
		// left out.
		GroupTreeObject parent = excludeMe.getParent();
		if ( parent != null )
		{
			_getAllParentOIDs( parent, oids );
		}
		return oids;
	}

	private void _getAllParentOIDs( GroupTreeObject gto, List<String> oidList )
	{
		// The recursion runs before the add, so ids come out root first. For example, for x under
		// g (id "g") under root (id "r"), the result is ["r", "g"]. Nodes whose tree object or id
		// fails are skipped silently.
		if ( gto.getParent() != null )
		{
			_getAllParentOIDs( gto.getParent(), oidList );
		}
		try
		{
			String oid = gto.getTreeObject().getOID();
			if ( oid != null )
			{
				oidList.add( oid );
			}
		}
		catch ( Throwable t )
		{
		}
	}

	public boolean retainAll( GroupTreeObject anotherTree )
	{

		boolean isChanged = false;

		// The walk runs over a copy because removeElement changes elements during the loop.
		// Matching uses getChild, so the "" to "toplevel" fallback applies.
		for ( Iterator<GroupTreeObject> el = new ArrayList<GroupTreeObject>( elements ).iterator(); el.hasNext(); )
		{
			final GroupTreeObject gto = el.next();
			final GroupTreeObject anotherGTO = anotherTree.getChild( gto.getName(), gto.getType() );

			if ( anotherGTO == null )
			{
				// element is not in the other tree
				removeElement( gto );
				isChanged = true;
			}
			else if ( gto.hasElements() )
			{
				// recursive next level
				isChanged |= gto.retainAll( anotherGTO );
			}

		}
		return isChanged;
	}

	public String getAttribute( String name )
	{
		if ( m_attributes == null ) return null;
		return m_attributes.get( name );
	}

	/**
	 * Add an attribute to this group treeobject. If attribute already exists, replace it!
	 * 
	 * @param name
	 *            , name of attribute
	 * @param value
	 *            , value of attribute
	 */
	public void setAttribute( String name, String value )
	{
		if ( m_attributes == null )
		{
			// A TreeMap keeps keys sorted, which isEqualRecursive relies on. It rejects null keys.
			m_attributes = new TreeMap<String, String>();
		}
		// the old value will be removed if exist
		m_attributes.put( name, value );
	}

	/**
	 * Removes one attribute
	 * 
	 * @param name
	 *            of attribute to remove
	 * @return true, if element was removed
	 */
	public boolean removeAttribute( String name )
	{
		if ( m_attributes == null ) return false;
		boolean res = m_attributes.remove( name ) != null;
		// An emptied map is reset to null, so getAttributes returns null rather than an empty map.
		if ( m_attributes.size() == 0 )
		{
			clearAttributes();
		}
		return res;
	}

	/** Clear all attributes */
	public void clearAttributes()
	{
		m_attributes = null;
	}

	/** Recoursively clear all attributes and every subelements */
	public void clearAttributesRecursive()
	{
		m_attributes = null;
		List<GroupTreeObject> subelements = elements;
		if ( elements != null )
		{
			for ( final GroupTreeObject el : subelements )
			{
				// recursive next level
				el.clearAttributesRecursive();
			}
		}
	}

	/** Recoursively clear one attribute and every subelements */
	public void clearAttributesRecursive( String attributeName, String attributeValue )
	{

		if ( m_attributes != null )
		{
			// remove attributes from the this element:
			for ( Iterator<Map.Entry<String, String>> it = m_attributes.entrySet().iterator(); it.hasNext(); )
			{
				final Map.Entry<String, String> en = it.next();
				if ( attributeName.equals( en.getKey() ) && attributeValue.equals( en.getValue() ) )
				{
					it.remove();
				}
			}
		}

		// process the subelements
		List<GroupTreeObject> subelements = elements;
		if ( elements != null )
		{
			for ( final GroupTreeObject el : subelements )
			{
				// recursive next level
				el.clearAttributesRecursive( attributeName, attributeValue );
			}
		}
	}

	/** Recoursively clear one attribute and every subelements */
	public void clearAttributesRecursive( String attributeName )
	{

		if ( m_attributes != null )
		{
			// remove attributes from the this element:
			for ( Iterator<Map.Entry<String, String>> it = m_attributes.entrySet().iterator(); it.hasNext(); )
			{
				final Map.Entry<String, String> en = it.next();
				if ( attributeName.equals( en.getKey() ) )
				{
					it.remove();
				}
			}
		}

		// process the subelements
		List<GroupTreeObject> subelements = elements;
		if ( elements != null )
		{
			for ( final GroupTreeObject el : subelements )
			{
				// recursive next level
				el.clearAttributesRecursive( attributeName );
			}
		}
	}

	/**
	 * Gets all attributes
	 * 
	 * @return a {@link TreeMap} or null
	 */
	public Map<String, String> getAttributes()
	{
		return m_attributes;
	}

	/**
	 * Fetches one attribute in parent tree recursive!
	 * 
	 * @param attributeName
	 *            , the attribute to search for
	 * @return attribureValue
	 */
	public String findTopAttribute( String attributeName )
	{
		// The nearest value wins: this node first, then each ancestor up to the root.
		String attrValue = getAttribute( attributeName );
		if ( ( attrValue == null ) && ( getParent() != null ) )
		{
			attrValue = getParent().findTopAttribute( attributeName );
		}
		return attrValue;
	}

	public String toPrintString()
	{
		XMLTree xt = new XMLTree();
		final Document d = xt.getXML( this );
		return XMLFactory.writeXml( d );
	}

	/**
	 * Removes all elements, if they do not have attribute named attributeName with values stored in
	 * attributeValues. Takes deep into account
	 * <p>
	 * <b>IMPORTANT!</b> All elements without a listed value in the attribute will be lost, unless they still contain
	 * elements after this cleanup.
	 * 
	 * @param attributeName
	 *            , atribute name to search for
	 * @param attributeValues
	 *            , a {@link List} of attribute values
	 */
	public void removeElementsIfAttributeNotSetRecursive( String attributeName, List<String> attributeValues )
	{
		if ( hasElements() )
		{
			// The walk runs over a copy because children are removed along the way. A child
			// without a listed value is first pruned below, and is removed only if nothing is left
			// in it.
			for ( GroupTreeObject child : new ArrayList<GroupTreeObject>( getElements() ) )
			{
				String attribute = child.getAttribute( attributeName );
				// first check if any value in attribute available...
				if ( ( attribute == null ) || !attributeValues.contains( attribute ) )
				{

					// A child whose value is listed is kept whole, and its subtree is not
					// examined.
					if ( child.hasElements() ) child.removeElementsIfAttributeNotSetRecursive( attributeName, attributeValues );
					if ( !child.hasElements() ) removeElement( child );
				}
			}
		}
	}

	/**
	 * Finds all subelements with a certain attribute value. All attributes wihout wanted value are removed from the
	 * return list.
	 * 
	 * @param attributeName
	 * @param attributeValue
	 * @return list of the elements with wishing attribute value
	 */
	public List<GroupTreeObject> findElementsByAttribute( String attributeName, String attributeValue )
	{
		// getAllElements builds a new list, so removing entries here leaves the tree untouched.
		final List<GroupTreeObject> elements = getAllElements();
		for ( Iterator<GroupTreeObject> it = elements.iterator(); it.hasNext(); )
		{
			GroupTreeObject curElement = it.next();
			String val = curElement.getAttribute( attributeName );
			if ( ( val != null ) && ( val.equals( attributeValue ) ) )
			{
			}
			else
			{
				it.remove();
			}
		}
		return elements;
	}

	private static ConcurrentMap<String, String> map = new ConcurrentHashMap<String, String>( 1000 );

	/**
	 * Shares one String instance per distinct name-type key across all trees. A value whose ninth
	 * character (index 8) is '-' is returned unchanged and never stored. putIfAbsent returns the
	 * instance stored first, so two separate "a_b" strings come back as the same object.
	 */
	static String getCanonicalVersion( String candidate )
	{
		// if id already has canonical version
		if ( ( candidate == null ) || ( candidate.length() > 8 && candidate.charAt( 8 ) == '-' ) ) return candidate;

		// if canonical map size is over threshold -> clean up it
		int mapThreshold = 10000;
		if ( map.size() > mapThreshold )
		{
			// Once more than 10000 keys are held, the whole map is dropped. After that, equal keys
			// may be different instances again, so keys must always be compared with equals, never
			// with ==.
			map.clear();
		}

		// creates canonical version here and store it to map
		String canon = map.putIfAbsent( candidate, candidate );
		return ( canon == null ) ? candidate : canon;
	}

	public String getID()
	{
		return getNameType();
	}

	public void setLabel( String label )
	{
		setAttribute( GTOLABEL, label );
	}

	public String getLabel()
	{
		return getAttribute( GTOLABEL );
	}

	public boolean removeLabel()
	{
		return removeAttribute( GTOLABEL );
	}

	private String getLabelForSorting()
	{
		String label = getLabel();
		if ( label == null )
		{
			label = getTreeObject() == null ? null : getTreeObject().getComparableName();
			if ( label == null )
			{
				label = getName();
			}
		}
		return label;
	}

	public boolean isGroup()
	{
		return true;
	}

	public boolean isUnsubmitted()
	{
		return false;
	}
}
