/*
 * Stores a plain string attribute, writing it through setAttr under the name value and reading it
 * back in parse from a single value element.
 */
package com.britevio.shared.jobs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextAttribute extends AbstractAttribute {

    public TextAttribute(String name, String aValue, String label) {
        super(name, "text", aValue, label);
    }

    @Override
    public void addValueToXML(Node parent) {
        setAttr(parent, "value", (String)m_value);
    }

    @Override
    public String getValue() {
        return (String) m_value;
    }

    @Override
    public void setValue(Object value) throws UnsupportedTypeException {
        // Null fails the instanceof test, so a text attribute cannot be cleared through setValue.
        if (!(value instanceof String)) {
            throw new UnsupportedTypeException("Only String is supported for the TextAttribute");
        }
        m_value = (String) value;
    }

    @Override
    public void parse(Element parent) {
        super.parse(parent);
        NodeList nl = parent.getElementsByTagName("value");
        // If zero or several value elements are found among the descendants, the string already
        // held is kept.
        if (nl.getLength()==1) {
            Node valueNode = nl.item(0);
            m_value = valueNode.getTextContent();
        }
    }
}
