/*
 * Holds one typed, labelled config parameter and moves it to and from a DOM tree. parse reads the
 * common fields from child elements of an attribute element, and addToXML writes them back as
 * child elements of a new attribute element. Subclasses handle the value itself through their own
 * parse override and addValueToXML. The static helpers creatAttributeNode and setAttr create the
 * elements for both this class and its subclasses, appending each new element to the node given.
 */
package com.britevio.shared.jobs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for config parameters
 *
 */
abstract public class AbstractAttribute {
	/**
	 * Key under which Group.addAttribute stores this attribute; the key is taken when the
	 * attribute is added, so renaming it later does not move it in the map.
	 */
	protected String      m_name  = null;
	protected String      m_type  = null;
	protected String      m_label = null;
	protected String      m_description = null;
	protected boolean     m_editable = true;
	protected boolean     m_enabled = true;
	/**
	 * -1 means unset: addToXML writes width and height only when they are greater than zero, so
	 * the defaults never appear in the XML.
	 */
	protected int         m_width = -1;
	protected int         m_height = -1;
	protected Object      m_value = null;

	// constants
	public static final String TYPE_TEXT     = "text";
	public static final String TYPE_PASSWORD = "password";
	public static final String TYPE_LIST     = "list";
	public static final String TYPE_SELECT   = "select";
	public static final String TYPE_CHECK    = "check";
	public static final String   TYPE_MAP = "map";
	public static final String   ENABLED = "enabled";
	public static final String   DESCRIPTION = "description";
	public static final String   EDITABLE = "editable";
	public static final String   NAME = "name";
	public static final String   VALUE = "value";
	public static final String   TYPE = "type";
	public static final String   LABEL = "label";
	public static final String   WIDTH = "width";
	public static final String   HEIGHT = "height";

	
	// identifies attributes in XML
	public static final String   ATTRIBUTE = "attribute";
	
	/**
	 * The label starts as the name; the four-argument constructor then overwrites it, even with
	 * null.
	 */
	protected AbstractAttribute(String name, String type, Object value) {
		m_name = name;
		m_type = type;
		m_value = value;
		m_label = m_name;
	}

	protected AbstractAttribute(String name, String type, Object value, String label) {
		this(name, type, value);
		m_label = label;
	}
	
	public String getName() {
		return m_name;
	}

	
	public void setName(String name) {
		this.m_name = name;
	}

	
	public String getType() {
		return m_type;
	}

	
	public void setType(String type) {
		this.m_type = type;
	}

	
	public String getLabel() {
		return m_label;
	}

	
	public void setLabel(String label) {
		this.m_label = label;
	}

	
	public String getDescription() {
		return m_description;
	}

	
	public void setDescription(String description) {
		this.m_description = description;
	}

	
	public boolean isEditable() {
		return m_editable;
	}

	
	public void setEditable(boolean editable) {
		this.m_editable = editable;
	}

	
	public boolean isEnabled() {
		return m_enabled;
	}

	
	public void setEnabled(boolean enabled) {
		this.m_enabled = enabled;
	}
	
	
	
	public abstract void addValueToXML(Node parent);
	public abstract Object getValue();
	public abstract void setValue(Object value) throws UnsupportedTypeException;

	
	
	/**
	 * Reads only the common fields, matching child element names case-insensitively and ignoring
	 * type and value. Fields whose elements are absent keep their current or default values. Only
	 * direct children are checked, so deeper elements with these names are not picked up.
	 */
	public void parse(Element parent) {
		NodeList nl = parent.getChildNodes();

		for(int i=0; i<nl.getLength(); i++) {
			Node n = nl.item(i);

			if(n instanceof Element) {
				if( NAME.equalsIgnoreCase(n.getNodeName()) ) {
					this.m_name = n.getTextContent();
				}
				else
				if( LABEL.equalsIgnoreCase(n.getNodeName()) ) {
					this.m_label = n.getTextContent();
				}
				else
				if( DESCRIPTION.equalsIgnoreCase(n.getNodeName()) ) {
					this.m_description = n.getTextContent();
				}
				else
				if( EDITABLE.equalsIgnoreCase(n.getNodeName()) ) {
					try {
						this.m_editable = Boolean.parseBoolean( n.getTextContent() );
					} catch (Throwable ee) {}
				}
				else
				if( ENABLED.equalsIgnoreCase(n.getNodeName()) ) {
					try {
						this.m_enabled = Boolean.parseBoolean( n.getTextContent() );
					} catch (Throwable ee) {}
				}
				else
				if( WIDTH.equalsIgnoreCase(n.getNodeName()) ) {
					// Text such as "12px" makes parseInt throw; the exception is swallowed and the
					// width keeps its previous value, -1 by default.
					try {
						this.m_width = Integer.parseInt( n.getTextContent() );
					} catch (Throwable ee) {}
				}
				else
				if( HEIGHT.equalsIgnoreCase(n.getNodeName()) ) {
					try {
						this.m_height = Integer.parseInt( n.getTextContent() );
					} catch (Throwable ee) {}
				}
			}
		}
	}
	
	/**
	 * Writes the common fields as child elements of a new attribute element, then lets the
	 * subclass append its value last. Booleans become "true" or "false" text, which parse reads
	 * back with parseBoolean.
	 */
	public void addToXML(Node parent) {
		Node node = creatAttributeNode(parent, ATTRIBUTE);
		setAttr( node, NAME,        getName());
		setAttr( node, TYPE,        getType());
		setAttr( node, LABEL,       getLabel());
		setAttr( node, DESCRIPTION, getDescription());
		setAttr( node, ENABLED,     isEnabled() + "");
		setAttr( node, EDITABLE,    isEditable() + "");
		
		if( m_width > 0 ) {
			setAttr( node, WIDTH,       getWidth() + "");
		}
		

		if( m_height > 0 ) {
			setAttr( node, HEIGHT,      getHeight() + "");
		}
		
		this.addValueToXML(node);
	}

	
	/**
	 * Creates the element through the parent's owner document, so parent must be a node inside a
	 * document rather than the Document itself, whose owner document is null.
	 */
	public static Node creatAttributeNode(Node parent, String param) {
		Element el = parent.getOwnerDocument().createElement(param);
		parent.appendChild(el);
		return el;
	}
	
	/**
	 * Each call appends a new element, so calling it twice with the same name gives two sibling
	 * elements rather than replacing one.
	 */
	public static Element setAttr(Node parameter, String elAttribute, String value) {
		Element pel = parameter.getOwnerDocument().createElement(elAttribute);
		pel.setTextContent(value);
		parameter.appendChild(pel);
		return pel;
	}

	
	public int getWidth() {
		return m_width;
	}

	
	public void setWidth(int width) {
		this.m_width = width;
	}

	
	public int getHeight() {
		return m_height;
	}

	
	public void setHeight(int height) {
		this.m_height = height;
	}
	
}
