/*
 * Keeps a password attribute in the form produced by Cryptor.encrypt2 and turns it back through
 * Cryptor.decrypt only in getValue. The constructor and setValue convert non-empty input, while
 * empty strings and null are kept as they are. addValueToXML and parse write and read the stored
 * form unchanged, so the XML carries that form rather than what getValue returns.
 */
package com.britevio.shared.jobs;

import com.britevio.shared.Cryptor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PasswordAttribute extends AbstractAttribute {

    public PasswordAttribute(String name, String aValue, String label) {
        super(name, "password", aValue, label);
        if ((aValue!=null) && (aValue.length()>0))
            m_value = Cryptor.encrypt2(aValue);
    }

    @Override
    public void addValueToXML(Node parent) {
        setAttr(parent, "value", (String)m_value);
    }

    @Override
    public String getValue() {
        String s = (String)m_value; 
        if ((s!=null) && (s.length()!=0))
            return Cryptor.decrypt(s);
        return s;
    }

    @Override
    public void setValue(Object value) throws UnsupportedTypeException {
        // instanceof is false for null, so null is rejected here as well as non-String values.
        if (!(value instanceof String)) {
            throw new UnsupportedTypeException("Only String is supported for the PasswordAttribute");
        }
        String sValue = (String) value;
        if ((sValue!=null) && (sValue.length()>0))
            sValue = Cryptor.encrypt2(sValue);
        m_value = sValue;
    }

    @Override
    public void parse(Element parent) {
        super.parse(parent);
        NodeList nl = parent.getElementsByTagName("value");
        if (nl.getLength()==1) {
            Node valueNode = nl.item(0);
            m_value = valueNode.getTextContent();
        }
    }

}
