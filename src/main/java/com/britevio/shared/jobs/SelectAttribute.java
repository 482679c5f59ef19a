/*
 * Models a choice of one string out of a list, keeping the choice in m_value and the options in
 * m_list. addValueToXML writes the options as a vlist element of item children and then the chosen
 * value. parse reads both back, appending each item through addItem. Only setValue checks a choice
 * against the list; the constructor and parse store it without checking.
 */
package com.britevio.shared.jobs;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelectAttribute extends AbstractAttribute {

    public static String VLIST = "vlist";
    public List<String> m_list = null;
    /**
     * The caller's list is kept by reference, so later changes made through it or through addItem
     * are seen on both sides; null becomes an empty ArrayList.
     */
    public SelectAttribute(String name, List<String> values, String selected, String label) {
        super(name, "select", selected, label);
        m_list=values;
        if (m_list==null)
            m_list = new ArrayList<String>();
    }

    @Override
    public void addValueToXML(Node parent) {
        addList(parent, m_list);
        setAttr(parent, "value", (String)m_value);
    }

    @Override
    public void parse(Element parent) {
        super.parse(parent);
        NodeList nl = parent.getElementsByTagName("value");
        if (nl.getLength()==1) {
            Node valueNode = nl.item(0);
            m_value = valueNode.getTextContent();
        }
        // Items are appended to the current list without clearing it, so parsing into an attribute
        // built with options adds them again after the existing ones.
        nl = parent.getElementsByTagName(VLIST);
        if (nl.getLength()==1) {
            Node listNode = nl.item(0);
            NodeList children = listNode.getChildNodes();
            for (int nodeIndex=0; nodeIndex<children.getLength(); nodeIndex++) {
                Node itemNode = children.item(nodeIndex);
                if (itemNode instanceof Element) {
                    addItem(itemNode.getTextContent());
                }
            }
        }       
    }

    public void addItem(String item) {
        getList().add(item);
    }

    @Override
    public String getValue() {
        return (String) m_value;
    }

    @Override
    public void setValue(Object value) throws UnsupportedTypeException {
        if (!(value instanceof String)) {
            throw new UnsupportedTypeException("Only String is supported for the SelectAttribute");
        }
        // With options ["a", "b"], setValue("b") selects b while setValue("c") throws; the null
        // check covers a list set to null through setList.
        if ((m_list!=null) && (m_list.contains(value))) {
            m_value = (String) value;
        } else {
            throw new UnsupportedTypeException("unknown selection value");
        }
    }

    public void setList(List<String> list) {
        m_list = list;
    }

    public List<String> getList() {
        return m_list;
    }

    public static void addList(Node parent, List<String> list) {
        Element eList = parent.getOwnerDocument().createElement(VLIST);
        parent.appendChild(eList);
        for (int i=0; i<list.size(); i++) {
            String value = list.get(i);
            Element eValue = parent.getOwnerDocument().createElement("item");
            // A null option gives an empty item element, which parse reads back as an empty
            // string.
            if (value!=null) {
                eValue.setTextContent(value);
            }
            eList.appendChild(eValue);
        }
    }
}
