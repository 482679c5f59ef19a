package com.britevio.shared;

import com.britevio.log.RTLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the policy XML: POLICY holds SEPARATOR, VERSION, SPI and MONITOR or MESSAGE.
 * Each block keeps its entries in a CDATA section as KEY=VALUE followed by the separator, one per
 * line. Also serialises DOM documents.
 */
public class XMLFactory {

	/**
	 * @return the text of SEPARATOR, or the default separator when it is missing or blank
	 */
	public static String getSeparator(Document doc) {
		NodeList list = doc.getElementsByTagName(PolicyFactory.SEPARATOR);
		if (list.getLength() > 0) {
			String sep = list.item(0).getTextContent().trim();
			if (sep.length() > 0)
				return sep;
		}
		return String.valueOf(PolicyFactory.SEPARATOR_DEFAULT);
	}

	/**
	 * @return the integer in VERSION, or 1 when it is missing or not a number
	 */
	public static int getVersion(Document doc) {
		NodeList list = doc.getElementsByTagName("VERSION");
		if (list.getLength() > 0) {
			try {
				return Integer.parseInt(list.item(0).getTextContent().trim());
			} catch (NumberFormatException e) {
			}
		}
		return 1;
	}

	/**
	 * Returns the first direct CDATA child, or null. The writer splits a CDATA section around
	 * "]]>", so CDATA siblings that directly follow it are joined into it first.
	 */
	public static Node searchCDATA(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
				Node next = child.getNextSibling();
				while (next != null && next.getNodeType() == Node.CDATA_SECTION_NODE) {
					child.setNodeValue(child.getNodeValue() + next.getNodeValue());
					node.removeChild(next);
					next = child.getNextSibling();
				}
				return child;
			}
		}
		return null;
	}

	/**
	 * Splits data at the separator. Blank pieces are dropped, leading whitespace is stripped and
	 * each piece is split at its first '='; the value is kept as it is. A piece without '=' is a
	 * key with an empty value.
	 */
	public static Properties extractProperties(String sep, String data) {
		Properties props = new Properties();
		String[] pieces = data.split(java.util.regex.Pattern.quote(sep));
		for (String piece : pieces) {
			String entry = piece.stripLeading();
			if (entry.length() == 0)
				continue;
			int eq = entry.indexOf('=');
			if (eq == -1)
				props.setProperty(entry, "");
			else
				props.setProperty(entry.substring(0, eq), entry.substring(eq + 1));
		}
		return props;
	}

	/**
	 * @return element tag holding one CDATA section with KEY=VALUE&lt;sep&gt; entries, one per
	 *         line, sorted by key
	 */
	public static Element getCDATA(Document doc, String tag, Properties props, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String key : new TreeSet<String>(props.stringPropertyNames())) {
			sb.append(key).append('=').append(props.getProperty(key)).append(sep).append('\n');
		}
		Element el = doc.createElement(tag);
		el.appendChild(doc.createCDATASection(sb.toString()));
		return el;
	}

	/**
	 * Writes the document to the file, UTF-8 and indented.
	 * 
	 * @return true if the file was written
	 */
	public static boolean writeXml(Document doc, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			writeXml(doc, fos);
			return true;
		} catch (Throwable e) {
			RTLogger.print(1, "Failed writing file: " + file.getName() + " " + e.getMessage());
			RTLogger.print(2, "", e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Writes the document to the stream, UTF-8 and indented. The stream is not closed.
	 */
	public static void writeXml(Document doc, OutputStream os) throws TransformerException {
		transform(doc, new StreamResult(os));
	}

	/**
	 * @return the document as indented text, or null if it cannot be written
	 */
	public static String writeXml(Document doc) {
		StringWriter sw = new StringWriter();
		try {
			transform(doc, new StreamResult(sw));
		} catch (TransformerException e) {
			RTLogger.print(2, "", e);
			return null;
		}
		return sw.toString();
	}

	private static void transform(Document doc, Result result) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		t.transform(new DOMSource(doc), result);
	}
}
