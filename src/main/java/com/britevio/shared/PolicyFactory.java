package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.exceptions.ConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds Policy and MsgPolicy objects from XML policy files and writes them back in the same
 * layout, with MONITOR or MESSAGE holding CONDITIONS, which holds each CONDITION.
 */
public class PolicyFactory 
{
	/** XML Tag <tt>FORWARD_FILTERS</tt> **/
	public static final String FORWARD_FILTERS 	= "FORWARD_FILTERS";
	
	/** XML Tag <tt>FILTER</tt> **/
	public static final String FILTER			= "FILTER";
	
	/** XML Tag <tt>TARGET</tt> **/
	public static final String TARGET			= "TARGET";  
	
	/** XML Tag <tt>TARGETS</tt> **/
	public static final String TARGETS			= "TARGETS";
	
	/** XML Tag <tt>FORWARD_MESSAGE</tt> **/
	public static final String FORWARD_MESSAGE	= "FORWARD_MESSAGE";
	
	/** XML Tag <tt>POLICY</tt> **/
	public static final String POLICY			= "POLICY";
	
	/** XML Tag <tt>SEPARATOR</tt> **/
	public static final String SEPARATOR		= "SEPARATOR";
	
	/** XML Tag <tt>MONITOR</tt> **/
	public static final String MONITOR			= "MONITOR";
	
	/** XML Tag <tt>MESSAGE</tt> **/
	public static final String MESSAGE			= "MESSAGE";
	
	/** XML Tag <tt>CONDITIONS</tt> **/
	public static final String CONDITIONS		= "CONDITIONS";
	
	/** XML Tag <tt>CONDITION</tt> **/
	public static final String CONDITION		= "CONDITION";
	
	/** default char for the separator **/
	public static final char SEPARATOR_DEFAULT = (char) 9658;
	
	/** XML Tag SPI **/
	public static final String SPI = "SPI";

	/** create a Policy, with the policy file 
	 * 
	 * @param file
	 * @return the Policy 
	 * @throws PolicyParsingException if any error occured
	 */
	public Policy initPolicy(File file) throws PolicyParsingException
	{
		Policy pol=null;
		FileInputStream fileInputStream = null;
		try
		{
			// A missing or unreadable file is not an error: null is returned and nothing is
			// logged.
			if(file.exists() && file.canRead())
			{
				fileInputStream = new FileInputStream(file);
				pol = initPolicy(fileInputStream);
			}
		}
		catch (Throwable e) 
		{
			pol = null;
			RTLogger.print(1,"Failed processing file: " + file.getName() + " " + e.getMessage() );
	    	RTLogger.print(2,"",e);
	    	throw new PolicyParsingException(e.getMessage());
		}
		finally
		{
			// The stream is closed on every path, and errors from close are ignored so they cannot
			// mask the result or the original exception.
			if(fileInputStream!=null)
			{
				try {
					fileInputStream.close();
				} catch (Throwable e) {}
			}
		}
		return pol;
	}
	
	/** create a Policy, with an inputstream
	 * 
	 * @param io
	 * @return a Policy
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	private Policy initPolicy(InputStream io) throws SAXException, ParserConfigurationException, IOException
	{			

		Policy pol = null;
		
		// Create a document to read information, without resolving external entities
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException when the parser lacks a feature; the
		// public caller turns that into a PolicyParsingException.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		Document doc = dbf.newDocumentBuilder().parse(io);
		
		/** Get the separator STring**/	
		String separator = XMLFactory.getSeparator(doc);
		
		/** Get the Syntax version **/
		int version = XMLFactory.getVersion(doc);
		
		/** Get the SPI name **/
		String spiNAME = this.getSPIName(doc);

		NodeList nlist = doc.getElementsByTagName(MONITOR);

		// Exactly one MONITOR element is required; zero or several are rejected. ConfigException
		// passes through here undeclared and reaches the caller's catch.
		if(nlist.getLength()!=1)
			throw new ConfigException("Invalid MONITOR policy");

		Node item = nlist.item(0);

		Node cdata = XMLFactory.searchCDATA(item);
		if(cdata==null)
		{
			throw new ConfigException("Error: NO CDATA section found for:" + item.getNodeName());
		}		
		
		String data = cdata.getNodeValue().trim();
		Properties mainProperties = XMLFactory.extractProperties(separator, data);
		// These are set after extraction, so they replace any VERSION or SPI key given in the
		// CDATA text.
		mainProperties.setProperty("VERSION",""+version);
		mainProperties.setProperty("SPI",spiNAME);
		
		/** Create the Sub Document MONITOR **/
		Document docMonitor = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		/** import ROOT element in the new Doc **/
		Node newMon = docMonitor.importNode(item, true);
		// Importing the element into its own document limits the CONDITIONS and CONDITION lookups
		// below to this block, so tags elsewhere in the file are ignored.
		docMonitor.appendChild( newMon );
		
		/** Parse the CONDITIONS BLOCK **/
		Properties conditionsProps = getConditionsProps(newMon, separator, docMonitor,
									CONDITIONS);
		List<Properties> listOfCondition = new ArrayList<Properties>();		
		/** PARSE the CONDITION Lists **/		
		NodeList condList = docMonitor.getElementsByTagName(CONDITION);
		
		// Conditions keep document order; with no CONDITION element the list is empty.
		for (int k=0; k<condList.getLength(); k++) {
			Node cdataCond = XMLFactory.searchCDATA(condList.item(k));
			String ddata = cdataCond.getNodeValue().trim();		
			Properties cprops = XMLFactory.extractProperties(separator, ddata);
			listOfCondition.add(cprops);
		}
		
		pol = Policy.createPolicy(separator, mainProperties, conditionsProps, listOfCondition);
		
		return pol;
	}

	/**
	 * Same contract as initPolicy for a single MESSAGE element, but the PolicyParsingException
	 * keeps the cause.
	 */
	public MsgPolicy initMsgPolicy(File file) throws PolicyParsingException
	{
		MsgPolicy pol=null;
		FileInputStream fileInputStream = null;
		
		try
		{
			if(file.exists() && file.canRead())
			{
				fileInputStream = new FileInputStream(file);
				pol = initMsgPolicy(fileInputStream);
			}
		}
		catch (Throwable e) 
		{
			RTLogger.print(1,"Failed processing file: " + file.getName() + " " + e.getMessage() );
	    	RTLogger.print(2,"",e);
	    	throw new PolicyParsingException(e);
		}
		finally
		{
			if(fileInputStream!=null)
			{
				try {
					fileInputStream.close();
				} catch (Throwable e) {}
			}
		}
		
		return pol;
	}	
	
	private MsgPolicy initMsgPolicy(InputStream io) throws SAXException, ParserConfigurationException, IOException
	{			

		MsgPolicy pol = null;
		
		// Create a document to read information, without resolving external entities
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		Document doc = dbf.newDocumentBuilder().parse(io);

		/** Get the separator STring**/	
		String separator = XMLFactory.getSeparator(doc);
		
		/** Get the Syntax version **/
		int version = XMLFactory.getVersion(doc);
		
		/** Get the SPI name **/
		String spiNAME = this.getSPIName(doc);
		
		NodeList nlist = doc.getElementsByTagName(MESSAGE);

		if(nlist.getLength()!=1)
			throw new ConfigException("Invalid MESSAGE policy");

		Node item = nlist.item(0);

		Node cdata = XMLFactory.searchCDATA(item);
		if(cdata==null)
		{
			throw new ConfigException("Error: NO CDATA section found for:" + item.getNodeName());
		}		
		
		String data 					= cdata.getNodeValue().trim();
		Properties mainProperties 		= XMLFactory.extractProperties(separator, data);
		// As for MONITOR, these override any VERSION or SPI key in the CDATA.
		mainProperties.setProperty("VERSION",""+version);
		mainProperties.setProperty("SPI",spiNAME);
		
		/** Create the Sub Document MESSAGE **/
		Document docMonitor = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		/** import ROOT element in the new Doc **/
		Node newMon = docMonitor.importNode(item, true);
		docMonitor.appendChild( newMon );
		
		/** Parse the CONDITIONS BLOCK **/
		Properties conditionsProps = getConditionsProps(newMon, separator, docMonitor,
									CONDITIONS);

		List<Properties> listOfCondition = new ArrayList<Properties>();
		/** PARSE the CONDITION Lists **/
		NodeList condList = docMonitor.getElementsByTagName(CONDITION);
		
		for (int k=0; k<condList.getLength(); k++) {
			Node cdataCond = XMLFactory.searchCDATA(condList.item(k));
			String ddata = cdataCond.getNodeValue();		
			Properties cprops = XMLFactory.extractProperties(separator, ddata);
			listOfCondition.add(cprops);
		}
		
		pol = MsgPolicy.create(separator, mainProperties, conditionsProps, listOfCondition);
				
		return pol;
	}	

	public Properties getConditionsProps(Node node,
			String separator, Document docMonitor,String tagName) 
	{
		Properties conditionsProps = null;
		NodeList list2 = docMonitor.getElementsByTagName(tagName);
		// Exactly one block is accepted; zero blocks throws the same exception as several.
		if(list2.getLength()==1)
		{
			Node cdataConditions = XMLFactory.searchCDATA(list2.item(0));
			if(cdataConditions==null)
			{
				throw new ConfigException("Error: NO ID section found for:" + list2.item(0).getNodeName());
			}
			conditionsProps = XMLFactory.extractProperties(separator, 
					cdataConditions.getNodeValue().trim());
		}
		else
			throw new ConfigException("Multiple " + tagName + " block found");
		
		return conditionsProps;
	}

	/** get the spi name from the XML doc
	 * 
	 * @param doc : the XML root Document
	 * @return the spi name or CUSTOM
	 */
	public String getSPIName(Document doc)
	{
		// Without an SPI element the name is CUSTOM; with several, only the first is used,
		// trimmed.
		String ver = "CUSTOM";
		NodeList olist = doc.getElementsByTagName(PolicyFactory.SPI);
		if (olist != null && olist.getLength() > 0) 
		{
			Node n = olist.item(0);
			ver = n.getTextContent().trim();
		}	
		return ver;
	}	
	
	/** Create an XML Doc from a Policy Object 
	 * 
	 * @return the XML Document
	 */
	public static Document createXMLver1(Policy pol)	
	{
		Document doc = null;
		try
		{	
			//makes Document
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			//create the info 
			Element root  = doc.createElement(POLICY);
			
			// Element order is SEPARATOR, VERSION, SPI and then the MONITOR block, with CONDITIONS
			// nested inside it, the nesting the parser expects.
			Element separator = doc.createElement("SEPARATOR");
			separator.setTextContent(pol.separator);
			root.appendChild(separator);
	
			Element version = doc.createElement("VERSION");
			version.setTextContent(pol.syntax);
			root.appendChild(version);
			
			Element spi = doc.createElement(SPI);
			spi.setTextContent(pol.spiNAME);
			root.appendChild(spi);			

			/** Create the Monitor Block **/
			Element mon = XMLFactory.getCDATA(doc,"MONITOR",pol.getMainProperties(),pol.separator);
			Element cnds = XMLFactory.getCDATA(doc,"CONDITIONS",pol.getConditions().getProperties(),pol.separator);
			List arr = pol.getConditions().getConditionList();
			for (int i=0;i<arr.size();i++)
			{
				Condition c = (Condition) arr.get(i);
				Element cel = XMLFactory.getCDATA(doc,"CONDITION",c.getProperties(),pol.separator);
				cnds.appendChild(cel);
			}
			mon.appendChild(cnds);
			root.appendChild(mon);
			doc.appendChild(root);		
		}
		catch (Throwable e) 
		{
			// On failure the error is only logged. The returned document is null or has no root
			// element, since the root is appended last.
			RTLogger.print(2,"",e);
		}
		return doc;
	}

	/**
	 * store a policy file
	 * 
	 * @param directory : the base directory to write the file
	 * @param p : the policy to store in XML
	 * @return the file name (with the directory, and full path)
	 */
	public String storePolicy(String directory,AbstractPolicy p)
	{
		String filename = null;
		if(p instanceof MsgPolicy)
		{
			// A policy that is neither type gets no file and null is returned.
			filename = this.getPolicyFilename(directory, p);
			this.storePolicy((MsgPolicy)p, filename);
		}
		else if(p instanceof Policy)
		{
			filename = this.getPolicyFilename(directory, p);
			this.storePolicy((Policy)p, filename);
		}
		return filename;
	}
	
	public String getPolicyFilename(String directory,AbstractPolicy p)
	{
		// Any other policy type gets no type, so its file name has no extension.
		String type = "";
		if(p instanceof Policy)
			type = "mon";
		else if(p instanceof MsgPolicy)
			type = "msg";
		return getPolicyFilename(directory, p.policyName, type);
	}
	
	public String getPolicyFilename(String directory,String polName,String type)
	{
		StringBuilder filename = new StringBuilder();
		filename.append(directory);
		// The separator is added only when the directory lacks a trailing slash or backslash, so
		// "conf" with policy "cpu" and type "mon" gives "conf/cpu.mon.xml" on Unix, and an empty
		// directory gives "/cpu.mon.xml".
		if(!(directory.endsWith("/") || directory.endsWith("\\")))
			filename.append(File.separatorChar);
		String extFile = "";
		if("mon".equals(type))
			extFile = ".mon.xml";
		else if("msg".equals(type))
			extFile = ".msg.xml";
		filename.append(polName).append(extFile);
		return filename.toString();
	}
	
	public File getPolicyFile(String directory,AbstractPolicy p)
	{
		return new File(getPolicyFilename(directory, p));
	}
	public File getPolicyFile(String directory,String polName,String type)
	{
		return new File(getPolicyFilename(directory, polName, type));
	}	
	
	public void storePolicy(Policy p, String file)
	{
		storeXml(PolicyFactory.createXMLver1(p), new File(file));
	}
	
	public void storePolicy(Policy p, File file)
	{
		storeXml(PolicyFactory.createXMLver1(p), file);
	}	
	
	public void storePolicy(MsgPolicy p, String file)
	{
		storeXml(PolicyFactory.createXMLver1(p), new File(file));
	}	
	public void storePolicy(MsgPolicy p, File file)
	{
		storeXml(PolicyFactory.createXMLver1(p), file);
	}		
	
	/** A document that was not built, or a file that was not written, throws ConfigException. */
	private static void storeXml(Document doc, File file)
	{
		if(doc==null || doc.getDocumentElement()==null || !writeXml(doc, file))
			throw new ConfigException("Failed storing policy file: " + file);
	}
	
	public static Document createXMLver1(MsgPolicy pol)	
	{
		Document doc = null;
		try
		{	
			//makes Document
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			//create the info 
			Element root  = doc.createElement(POLICY);
			
			Element separator = doc.createElement("SEPARATOR");
			separator.setTextContent(pol.separator);
			root.appendChild(separator);
	
			Element version = doc.createElement("VERSION");
			version.setTextContent(pol.syntax);
			root.appendChild(version);
			
			Element spi = doc.createElement(SPI);
			spi.setTextContent(pol.spiNAME);
			root.appendChild(spi);			

			/** Create the Message Block **/
			Element mon = XMLFactory.getCDATA(doc,"MESSAGE",pol.getMainProperties(),pol.separator);
			Element cnds = XMLFactory.getCDATA(doc,"CONDITIONS",pol.getConditions().getProperties(),pol.separator);
			List arr = pol.getConditions().getConditionList();
			for (int i=0;i<arr.size();i++)
			{
				MsgCondition c = (MsgCondition) arr.get(i);
				Element cel = XMLFactory.getCDATA(doc,"CONDITION",c.getProperties(),pol.separator);
				cnds.appendChild(cel);
			}
			mon.appendChild(cnds);
			root.appendChild(mon);
			doc.appendChild(root);		
		}
		catch (Throwable e) 
		{
			RTLogger.print(2,"",e);
		}
		return doc;
	}		
	
	/** write the XML Document into the file
	 * 
	 * @param doc the document to write in the file
	 * @param filename the file to create with the doc
	 * @return true if the file was created successfully
	 */
	protected static boolean writeXml(Document doc, String filename)
	{
		File file = new File(filename);
		return writeXml(doc, file);
	}
	/** write the XML Document into the file
	 * 
	 * @param doc the document to write in the file
	 * @param file the file to create with the doc
	 * @return true if the file was created successfully 
	 */
	protected static boolean writeXml(Document doc, File file)
	{	
		return XMLFactory.writeXml(doc, file);
	}	
	
	/** transform 1.x to 1xx 
	 * 
	 * @param version
	 * @return the version as major*100 + minor, or 1 without a dot
	 */
	public static int getVersionAsInt(String version)
	{
		// "1.5" gives 105 and "2.10" gives 210, but "2.100" also gives 300, because a minor above
		// 99 carries into the major. Without a dot the result is 1, and a non-numeric part throws
		// NumberFormatException.
		int pos = version.indexOf('.');
		int ver = 1;
		if(pos!=-1)
		{	
			String major = version.substring(0,pos);
			String minor = version.substring(pos+1);	
			ver = Integer.parseInt(major)*100 + Integer.parseInt(minor);	
		}
		return ver;
	}

	/** get the version just superior
	 * 
	 * @param version
	 * @return the next version as major.minor
	 */
	public static String getNextVersion(String version)
	{
		int old = getVersionAsInt(version);
		// The increment carries over, so "1.99" becomes 200 and then "2.0", and "1.5" becomes
		// "1.6".
		old++;
		int major = old / 100;
		int minor = old - major * 100;
		return major + "." + minor;
	}
	
}
