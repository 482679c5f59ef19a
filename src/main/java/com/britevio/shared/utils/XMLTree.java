/*
 * getXML writes a GroupTreeObject tree into a new DOM document through createNode, one GTO element
 * per node, recursing over the children. parseXML reads such XML back through parseNode,
 * rebuilding each TreeObject and choosing the node class from the kind attribute. An absent name,
 * type, oid, link or icon attribute reads back as null. Only String values survive a round trip,
 * because values of other types are never written.
 */
package com.britevio.shared.utils;

import com.britevio.log.RTLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Converts a GroupTreeObject to XML and back. Each node is a GTO element with its name, type,
 * oid, kind (group, leaf or unsubmitted), link and icon as XML attributes; its tree attributes
 * and its String value are element text, since they may hold line breaks.
 */
public class XMLTree {
	private static final String GTO = "GTO";
	private static final String ATTRIBUTE = "ATTRIBUTE";
	private static final String VALUE = "VALUE";

	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String OID = "oid";
	private static final String KIND = "kind";
	private static final String LINK = "link";
	private static final String ICON = "icon";

	private static final String KIND_GROUP = "group";
	private static final String KIND_LEAF = "leaf";
	private static final String KIND_UNSUBMITTED = "unsubmitted";

	/**
	 * @param in the XML written from getXML
	 * @param sort true to sort the children of every node, as addElement does
	 * @return the root of the tree
	 */
	public GroupTreeObject parseXML(InputStream in, boolean sort) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// These features turn off external entities and external DTD loading, so parsing never
			// fetches outside resources named in the input.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			doc = dbf.newDocumentBuilder().parse(in);
		} catch (SAXException e) {
			// Malformed XML and a parser that rejects one of the features both reach the caller as
			// IOException, with the cause attached.
			throw new IOException(e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		return parseNode(doc.getDocumentElement(), sort);
	}

	private GroupTreeObject parseNode(Element el, boolean sort) {
		// The value starts null and is set only when a VALUE child is found.
		TreeObject to = new TreeObject(getAttr(el, NAME), getAttr(el, TYPE), null);
		to.setOID(getAttr(el, OID));
		// kind is read with getAttribute, so a missing kind gives an empty string and falls to the
		// group branch, as does any unknown text.
		String kind = el.getAttribute(KIND);
		String icon = getAttr(el, ICON);
		GroupTreeObject gto;
		if (KIND_LEAF.equals(kind)) {
			gto = new GroupTreeObjectLast(to, getAttr(el, LINK), icon);
		} else if (KIND_UNSUBMITTED.equals(kind)) {
			gto = new GroupTreeObjectUnsubmitted(to, getAttr(el, LINK), icon);
		} else {
			gto = new GroupTreeObject(to);
			if (icon != null)
				gto.setIcon(icon);
		}

		// Children are gathered first and added after the loop, so that with sort they go in one
		// addElements call.
		List<GroupTreeObject> children = new ArrayList<GroupTreeObject>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Text and whitespace nodes between elements are skipped, and elements with unknown
			// names are ignored.
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) n;
			if (VALUE.equals(child.getNodeName())) {
				// If several VALUE children appear, the last one wins.
				to.setObject(child.getTextContent());
			} else if (ATTRIBUTE.equals(child.getNodeName())) {
				gto.setAttribute(child.getAttribute(NAME), child.getTextContent());
			} else if (GTO.equals(child.getNodeName())) {
				children.add(parseNode(child, sort));
			}
		}
		if (sort) {
			gto.addElements(children);
		} else {
			for (GroupTreeObject child : children)
				gto.addElementNoSorting(child);
		}
		return gto;
	}

	private static String getAttr(Element el, String name) {
		// hasAttribute tells a missing attribute from an empty one, so an attribute written as an
		// empty string reads back as empty, not null.
		return el.hasAttribute(name) ? el.getAttribute(name) : null;
	}

	/**
	 * @return the tree as a document whose root element is the given node, or null if no document
	 *         can be created
	 */
	public Document getXML(GroupTreeObject gto) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Logs the failure through RTLogger and returns null, so callers must check the
			// result.
			RTLogger.print(2, "", e);
			return null;
		}
		doc.appendChild(createNode(doc, gto));
		return doc;
	}

	private Element createNode(Document doc, GroupTreeObject gto) {
		Element el = doc.createElement(GTO);
		ITreeObject to = gto.getTreeObject();
		// A node without a TreeObject gets no name, type or oid attribute and no VALUE child.
		if (to != null) {
			if (to.getName() != null)
				el.setAttribute(NAME, to.getName());
			if (to.getType() != null)
				el.setAttribute(TYPE, to.getType());
			if (to.getOID() != null)
				el.setAttribute(OID, to.getOID());
		}
		// Unsubmitted is tested before group, so it wins if both hold; a node that is neither is
		// written as leaf.
		if (gto.isUnsubmitted())
			el.setAttribute(KIND, KIND_UNSUBMITTED);
		else if (gto.isGroup())
			el.setAttribute(KIND, KIND_GROUP);
		else
			el.setAttribute(KIND, KIND_LEAF);
		// Only GroupTreeObjectLast nodes have a link to write.
		if (gto instanceof GroupTreeObjectLast) {
			String link = ((GroupTreeObjectLast) gto).getLinkedPath();
			if (link != null)
				el.setAttribute(LINK, link);
		}
		if (gto.getIcon() != null)
			el.setAttribute(ICON, gto.getIcon());

		Map<String, String> attributes = gto.getAttributes();
		if (attributes != null) {
			for (Map.Entry<String, String> en : attributes.entrySet()) {
				Element attr = doc.createElement(ATTRIBUTE);
				attr.setAttribute(NAME, en.getKey());
				// Keeping the value in element text rather than in an attribute keeps its line
				// breaks.
				attr.setTextContent(en.getValue());
				el.appendChild(attr);
			}
		}
		if (to != null && to.getObject() instanceof String) {
			Element value = doc.createElement(VALUE);
			value.setTextContent((String) to.getObject());
			el.appendChild(value);
		}
		List<GroupTreeObject> elements = gto.getElements();
		// Locks the child list while recursing, so other threads that also synchronize on it
		// cannot change it during the walk.
		synchronized (elements) {
			for (GroupTreeObject child : elements)
				el.appendChild(createNode(doc, child));
		}
		return el;
	}
}
