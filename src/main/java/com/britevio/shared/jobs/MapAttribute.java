/*
 * Holds a string-to-string map as a job attribute and moves it to and from a DOM tree. The
 * constructor and setValue both swap null for an empty LinkedHashMap, so getValue callers and
 * addMap can iterate the map directly. addValueToXML hands off to addMap, which writes the two
 * editable flags and a value element of row/key/val children. parse reads the same layout back and
 * adds the rows into the map already held.
 */
package com.britevio.shared.jobs;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapAttribute extends AbstractAttribute {

    public static final String KEY_EDITABLE = "editable.key";
    public static final String VALUE_EDITABLE = "editable.value";
 
    
    public static final String KEY_VALIDATION = null;
    public static final String VALUE_VALIDATION = null;
    /**
     * Both flags start true and change only when parse finds a matching element or a setter is
     * called.
     */
    public boolean m_keyEditable=true;
    public boolean m_valueEditable=true;
    
    public MapAttribute(String name, Map<String,String> aValue, String label) {
        super(name, "map", aValue, label);
        if (aValue==null) {
            m_value = new LinkedHashMap<String,String>();
        }
    }

    @Override
    public void addValueToXML(Node parent) {
        addMap(parent,this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getValue() {
        return (Map<String, String>) m_value;
    }

    /**
     * A null argument yields a fresh empty map rather than null, and a non-Map is rejected; the
     * cast does not check entry types, so a map holding non-String entries is accepted here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object value) throws UnsupportedTypeException {
        if (value!=null && !(value instanceof Map)) {
            throw new UnsupportedTypeException("Only Map is supported for the MapAttribute");
        }
        m_value = (Map<String, String>) value;
        if (m_value==null) {
            m_value = new LinkedHashMap<String,String>();
        }
    }

    public boolean isKeyEditable() {
        return m_keyEditable;
    }

    public void setKeyEditable(boolean keyEditable) {
        this.m_keyEditable = keyEditable;
    }

    public boolean isValueEditable() {
        return m_valueEditable;
    }

    public void setValueEditable(boolean valueEditable) {
        this.m_valueEditable = valueEditable;
    }

    @Override
    public void parse(Element parent) {
        super.parse(parent);
        // Flag elements are matched among direct children only, with names compared
        // case-insensitively. Boolean.parseBoolean gives true only for "true" in any case, so text
        // such as "yes" sets the flag to false.
        NodeList childNodes = parent.getChildNodes();
        for (int nodeIndex=0; nodeIndex<childNodes.getLength(); nodeIndex++) {
            Node childNode = childNodes.item(nodeIndex);
            if (childNode instanceof Element) {
                if (KEY_EDITABLE.equalsIgnoreCase(childNode.getNodeName())) {
                    try {
                        m_keyEditable=Boolean.parseBoolean(childNode.getTextContent());
                    }
                    catch (Throwable t) {}
                }
                else if (VALUE_EDITABLE.equalsIgnoreCase(childNode.getNodeName())) {
                    try {
                        m_valueEditable=Boolean.parseBoolean(childNode.getTextContent());
                    }
                    catch (Throwable t) {}
                }
            }
        }
        
        // getElementsByTagName searches all descendants, and rows are read only when exactly one
        // value element exists; with none or several, the map is left as it was.
        NodeList valueNodes = parent.getElementsByTagName("value");
        if (valueNodes.getLength()==1) {
            Node valueNode = valueNodes.item(0);
            NodeList children = valueNode.getChildNodes();
            for (int nodeIndex=0; nodeIndex<children.getLength(); nodeIndex++) {
                Node itemNode = children.item(nodeIndex);
                if (itemNode instanceof Element) {
                    String key=null;
                    String val=null;
                    Element eItemNode = (Element)itemNode;
                    // A row without exactly one key element is skipped, while a missing val stores
                    // a null value under its key. Rows are put into the current map without
                    // clearing it, so a key already present is overwritten and other entries stay.
                    NodeList nl = eItemNode.getElementsByTagName("key");
                    if (nl.getLength()==1) {
                        Node keyNode = nl.item(0);
                        key = keyNode.getTextContent();
                    }
                    nl = eItemNode.getElementsByTagName("val");
                    if (nl.getLength()==1) {
                        Node valNode = nl.item(0);
                        val = valNode.getTextContent();
                    }
                    if (key!=null)
                        getValue().put(key, val);
                }
            }
        } 
    }

    public static void addMap(Node parent, MapAttribute ma) {
        Map<String,String> values = ma.getValue();
        setAttr(parent, KEY_EDITABLE, ""+ma.m_keyEditable);
        setAttr(parent, VALUE_EDITABLE, ""+ma.m_valueEditable);
        Element eList = parent.getOwnerDocument().createElement("value");
        parent.appendChild(eList);
        for (Iterator<Map.Entry<String, String>> iterator = values.entrySet().iterator(); iterator.hasNext();) {
            Element row = parent.getOwnerDocument().createElement("row");
            eList.appendChild(row);
            Map.Entry<String, String> val = iterator.next();
            Element keyValue = row.getOwnerDocument().createElement("key");
            keyValue.setTextContent(val.getKey());
            row.appendChild(keyValue);
            Element eValue = row.getOwnerDocument().createElement("val");
            String v = val.getValue();
            // A null map value gives an empty val element, which parse reads back through
            // getTextContent as an empty string, so null does not survive a round trip.
            if (v!=null)
                eValue.setTextContent(v);
            row.appendChild(eValue);
        }
    }
}
