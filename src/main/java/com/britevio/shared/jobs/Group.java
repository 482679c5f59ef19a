/*
 * Forms a tree of named groups that hold attributes, kept in insertion-ordered maps, and maps that
 * tree to and from DOM elements. Group names are upper-cased on construction, lookup and removal,
 * so group access ignores case, while attribute names are matched exactly. parse builds the tree
 * recursively from an element, turning attribute children into typed attributes through
 * parseAttribute and every other child element into a subgroup. addToXML walks the tree the other
 * way, writing attributes before subgroups.
 */
package com.britevio.shared.jobs;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to store job config parameters
 *
 */
public class Group {
	public String m_name = null;
	public Map<String, Group> m_mapGroups = new LinkedHashMap<String, Group>();
	public Map<String, AbstractAttribute> m_mapAttributes = new LinkedHashMap<String, AbstractAttribute>();
	
	public Group() {
	}
	
	public Group(String name) {
		m_name = name;
		if( m_name != null ) {
			m_name = m_name.toUpperCase();
		}
	}

	public String getName() {
		return m_name;
	}
	

	/**
	 * Keyed by the attribute's current name; adding another attribute with the same name replaces
	 * the old one but keeps its original position in the map.
	 */
	public void addAttribute(AbstractAttribute att) {
		m_mapAttributes.put(att.getName(), att);
	}
	
	public AbstractAttribute removeAttribute(String name) {
		return m_mapAttributes.remove(name);
	}
	
	public Group removeGroup(String name) {
		if( name != null ) {
			name = name.toUpperCase();
		}
		return m_mapGroups.remove(name);
	}
	

	/**
	 * Stored under getName(), already upper-cased by the constructor or parse; a later group with
	 * the same name replaces the earlier one.
	 */
	public  Group addGroup(Group group) {
		m_mapGroups.put(group.getName(), group);
		
		return group;
	}
	
	public Map<String, AbstractAttribute> getAttributes() {
		return this.m_mapAttributes;
	}
	
	public Map<String, Group> getGroups() {
		return this.m_mapGroups;
	}
	
	public Group getGroup(String name) {
		if( name != null ) {
			name = name.toUpperCase();
		}
		return m_mapGroups.get(name);
	}
	
	public AbstractAttribute getAttribute(String name) {
		return m_mapAttributes.get(name);	
	}

	public AbstractAttribute getAttributeByPath(String [] path) {
		List<String> lpath = Arrays.asList(path);
		return getAttributeByPath(lpath);
	}
	
	/**
	 * return AbstractAttribute from the specified path
	 * @param path
	 * @return null if attribute doesn't exists
	 */
	public AbstractAttribute getAttributeByPath(List<String> path) {
		// Each path entry but the last names a group, looked up case-insensitively, and the last
		// names the attribute. For example, ["job", "jobname"] finds group JOB, recurses with
		// ["jobname"] and returns that attribute. The path must not be empty, since get(0) is
		// called.
		AbstractAttribute res = null;
		if( path.size() == 1 ) {
			res = this.getAttribute(path.get(0));
		}
		else {
			Group grp = this.getGroup(path.get(0));
			if( grp != null ) {
				res = grp.getAttributeByPath(path.subList(1, path.size()));
			}
		}

		return res;
	}

	/**
	 * createGroup reuses an existing child element whose name matches case-insensitively, so
	 * writing into a node that already has that element merges into it instead of adding a
	 * sibling.
	 */
	public void addToXML(Node parent) {
		Node thisNode = createGroup(parent, this.getName());
		Iterator<Map.Entry<String, AbstractAttribute> > it0 = m_mapAttributes.entrySet().iterator();
		while( it0.hasNext() ) {
			Map.Entry<String, AbstractAttribute> entry = it0.next();
			entry.getValue().addToXML( thisNode );
		}
		
		Iterator<Map.Entry<String, Group> > it = m_mapGroups.entrySet().iterator();
		while( it.hasNext() ) {
			Map.Entry<String, Group> entry = it.next();
			entry.getValue().addToXML( thisNode );
		}
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Takes the group name from the element's own tag. Only child elements named exactly
	 * "attribute", compared with case, become attributes; every other child element is parsed
	 * recursively as a subgroup.
	 */
	public void parse(Element xmlNode) {
		this.m_name = xmlNode.getNodeName();
		if( m_name != null ) {
			m_name = m_name.toUpperCase();
		}

		NodeList nl = xmlNode.getChildNodes();
		for(int i=0; i<nl.getLength(); i++) {
			Node n = nl.item(i);
			if(n instanceof Element) {
				if( AbstractAttribute.ATTRIBUTE.equals(n.getNodeName()) ) {
					this.parseAttribute((Element)n);
				}
				else {
					Group tmp = new Group();
					tmp.parse((Element)n);
					addGroup(tmp);
				}
			}
		}
	}

	private void parseAttribute(Element xmlNode) {
		Element el = xmlNode;
		// getElementsByTagName searches all descendants, so an attribute is created only when
		// exactly one type element exists below it. With none, several or an unrecognised type
		// text, nothing is added.
		NodeList nl = el.getElementsByTagName(AbstractAttribute.TYPE);
		if( nl.getLength() == 1 ) {
			Node type = nl.item(0);
			String typeStr = type.getTextContent().trim();
			if( AbstractAttribute.TYPE_TEXT.equalsIgnoreCase( typeStr ) ) {
				// Each attribute starts with null name, value and label and takes them from parse;
				// its type comes from the constructor, not from the XML.
				TextAttribute ta = new TextAttribute(null, null, null);
				ta.parse(el);
				this.addAttribute(ta);
			}
			else
			if( AbstractAttribute.TYPE_LIST.equalsIgnoreCase( typeStr ) ) {
				ListAttribute la = new ListAttribute(null, null, null);
				la.parse(el);
				this.addAttribute(la);
			}
			else
			if( AbstractAttribute.TYPE_MAP.equalsIgnoreCase( typeStr ) ) {
				MapAttribute ma = new MapAttribute(null, null, null);
				ma.parse(el);
				this.addAttribute(ma);
			}
			else
			if( AbstractAttribute.TYPE_CHECK.equalsIgnoreCase( typeStr ) ) {
				CheckAttribute ma = new CheckAttribute(null, null, null);
				ma.parse(el);
				this.addAttribute(ma);
			}
			else
			if( AbstractAttribute.TYPE_SELECT.equalsIgnoreCase( typeStr ) ) {
				SelectAttribute ma = new SelectAttribute(null, null, null, null);
				ma.parse(el);
				this.addAttribute(ma);
			}
			else
			if( AbstractAttribute.TYPE_PASSWORD.equalsIgnoreCase( typeStr ) ) {
				PasswordAttribute ta = new PasswordAttribute(null, null, null);
				ta.parse(el);
				this.addAttribute(ta);
			}
			
		}
	}

	
	/**
	 * Walks or builds a chain of elements, one per path entry, reusing a child whose name matches
	 * case-insensitively at each level and creating one otherwise. For example, ["JOB", "LOG"]
	 * returns the LOG element inside JOB under top.
	 */
	public static Node createGroups(Node top, List<String> path) {
		String name = path.get(0);

		NodeList nl = top.getChildNodes();
		Node paramEL = null;
		for(int i=0; i<nl.getLength(); i++) {
			Node n = nl.item(i);

			// When several children match, the loop keeps the last one.
			if( (n instanceof Element) && name.equalsIgnoreCase( n.getNodeName() ) ) {
				paramEL = n;
			}
		}
		
		if( paramEL == null ) {
			Element el = top.getOwnerDocument().createElement(name);
			top.appendChild(el);
			paramEL = el;
		}

		if( path.size() > 1 ) {
			paramEL = createGroups(paramEL, path.subList(1, path.size()));
		}
		
		return paramEL;
	}
	
	

	public static Node createGroup(Node top, String name) {
		NodeList nl = top.getChildNodes();
		Node paramEL = null;
		for(int i=0; i<nl.getLength(); i++) {
			Node n = nl.item(i);

			if( (n instanceof Element) && name.equalsIgnoreCase( n.getNodeName() ) ) {
				paramEL = n;
			}
		}
		
		if( paramEL == null ) {
			Document ownerDocument = top.getOwnerDocument();
			// A Document's getOwnerDocument is null, so the Document itself must create the
			// element when the tree is written directly under it.
			if( top instanceof Document ) {
				ownerDocument = (Document)top;
			}
			
			Element el = ownerDocument.createElement(name);
			top.appendChild(el);
			paramEL = el;
		}
		
		return paramEL;
	}
}
