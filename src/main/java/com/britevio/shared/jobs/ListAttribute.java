/*
 * Stores a list of strings, written as one value element with an item child per entry. parse
 * appends each child element's text to the current list, so parsing into an attribute that already
 * holds items adds to them.
 */
package com.britevio.shared.jobs;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListAttribute extends AbstractAttribute {

	/**
	 * A null list is replaced with an empty ArrayList, so getValue, addItem and addList start from
	 * a non-null list.
	 */
	public ListAttribute(String name, List<String> value, String label) {
		super(name, TYPE_LIST, value, label);
		if( m_value == null ) {
			m_value = new ArrayList<String>();
		}
	}

	public void addValueToXML(Node parent) {
		addList(parent, getValue());
	}

	
	@SuppressWarnings("unchecked")
	public List<String> getValue() {
		return (List<String>)m_value;
	}

	
	@SuppressWarnings("unchecked")
	public void setValue(Object value) throws UnsupportedTypeException {
		if( value == null ) {
			this.m_value = new ArrayList<String>();
			return;
		}
		
		if( !(value instanceof List) ) {
			throw new UnsupportedTypeException("Only List is supported for the ListAttribute");
		}
		
		this.m_value = (List<String>)value;
	}
	

	public void addItem(String item) {
		getValue().add(item);
	}

	public void parse(Element parent) {
		super.parse(parent);

		// Runs only when exactly one value element is found anywhere below parent. Child element
		// names are not checked, so every element inside value becomes an item.
		NodeList nl = parent.getElementsByTagName(VALUE);
		if( nl.getLength() == 1 ) {
			Node value = nl.item(0);

			NodeList items = value.getChildNodes();
			for( int i = 0; i < items.getLength(); i++) {
				Node ii = items.item(i);
				if(ii instanceof Element) {
					addItem( ii.getTextContent() );
				}
			}
		}
	}

	public static void addList(Node parent,
			List<String> values) {
		Element eList = parent.getOwnerDocument().createElement(VALUE);
		parent.appendChild(eList);
		for(int i=0; i<values.size(); i++) {
			String value = values.get(i);
			Element eValue = parent.getOwnerDocument().createElement("item");

			// A null entry becomes an empty item element, which parse reads back as an empty
			// string rather than null.
			if( value != null ) {
				eValue.setTextContent( value );
			}

			eList.appendChild(eValue);
		}
	}
}
