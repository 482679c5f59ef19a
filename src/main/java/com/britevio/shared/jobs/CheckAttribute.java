/*
 * Stores a Boolean parameter, written as a single value element holding "true" or "false".
 */
package com.britevio.shared.jobs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckAttribute extends AbstractAttribute {
	public CheckAttribute(String name, Boolean value, String label) {
		super(name, TYPE_CHECK, value, label);
	}

	public void addValueToXML(Node parent) {
		setAttr(parent, VALUE, getValue().toString() );
	}

	
	public Boolean getValue() {
		return (Boolean)m_value;
	}

	
	/**
	 * A null value also fails the instanceof test, so only an actual Boolean is accepted.
	 */
	public void setValue(Object value) throws UnsupportedTypeException {
		if( !(value instanceof Boolean) ) {
			throw new UnsupportedTypeException("Only Boolean is supported for the BooleanAttribute");
		}
		
		this.m_value = (Boolean)value;
	}
	

	/**
	 * Sets the value only when exactly one value element exists anywhere below parent; any text
	 * other than a case-insensitive "true" becomes false.
	 */
	public void parse(Element parent) {
		super.parse(parent);

		NodeList nl = parent.getElementsByTagName(VALUE);

		if( nl.getLength() == 1 ) {
			Node value = nl.item(0);
			this.m_value = Boolean.valueOf( value.getTextContent() );
		}
	}

}
