package com.britevio.shared.jobs;

import com.britevio.shared.XMLFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Job settings held as a Group named CONFIG, with job entries in its JOB subgroup. Log settings
 * are read from that group only when loading.
 */
public class JobConfig {
	public static final String   CLASS = "class";
	public static final String   ACTIVE = "active";
	public static final String   DESCRIPTION = "jobDescription";
	public static final String   SCHEDULING = "scheduling";
	public static final String   JOBNAME = "jobname";
	public static final String   LOGLEVEL = "loglevel";
	public static final String   LOGCOUNT = "logcount";
	public static final String   LOGSIZE = "logsize";

	
	public static final String   TRUE = "true";
	public static final String   FALSE = "false";
	public static final String   JOB = "JOB";
	public static final String   CONFIG = "CONFIG";

	
	private Document             m_doc = null;
	private Group                m_config = null;

	// job config
	private int                  m_loglevel = 0;
	/**
	 * Defaults used when the log entries are missing or not integers.
	 */
	private int                  m_logcount = 3;
	private int                  m_logsize = 10;

	public JobConfig() {
		try {
			m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			m_config = new Group(CONFIG);
			
			// A fresh config gets a name with the current time in milliseconds, a "1h" interval
			// and an inactive flag. validate also requires the class name, which is not set here.
			setJobName("New Job " + System.currentTimeMillis());
			setSchedulingInterval("1h");
			setActive(false);
		} catch (ParserConfigurationException e) {
		}



	}
	
	/**
	 * parser factory that does not resolve external entities or DTDs
	 */
	private static DocumentBuilderFactory createParserFactory() throws ParserConfigurationException {
		// Turns off external entities and external DTD loading. A parser that doesn't support one
		// of these features throws ParserConfigurationException from here.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
	
	/**
	 * Loads job config from xml file
	 * @param file
	 * @throws Exception
	 */
	public void loadXML(File file) throws Exception {
		// The root element becomes the top group, its tag upper-cased, replacing the previous
		// config. validate then runs on the config already stored, so that config stays in place
		// if validation throws.
		m_doc = createParserFactory().newDocumentBuilder().parse(file);

		Element root = m_doc.getDocumentElement();

		m_config = new Group();
		m_config.parse(root);

		this.validate();
	}


	/**
	 * ensures that job config is valid and fills out the log settings
	 * @throws InvalidConfig
	 */
	private void validate() throws InvalidConfig {
		if( m_config == null 
			|| this.getJobName() == null
			|| this.getActive() == null
			|| this.getSchedulingInterval() == null
			|| this.getClassName() == null
		) {
			throw new InvalidConfig("Invalid job configuration");
		}

		// Log entries must be text attributes; another type throws ClassCastException. Text that
		// isn't an integer keeps the current value.
		TextAttribute loglevel = (TextAttribute) m_config.getAttributeByPath(new String[] {JOB, LOGLEVEL});
		if( loglevel != null ) {
			try {
				m_loglevel = Integer.parseInt( loglevel.getValue() );
			} catch (Throwable tt) {}
		}

		TextAttribute logcount = (TextAttribute) m_config.getAttributeByPath(new String[] {JOB, LOGCOUNT});
		if( logcount != null ) {
			try {
				m_logcount = Integer.parseInt( logcount.getValue() );
			} catch (Throwable tt) {}
		}

		TextAttribute logsize = (TextAttribute) m_config.getAttributeByPath(new String[] {JOB, LOGSIZE});
		if( logsize != null ) {
			try {
				m_logsize = Integer.parseInt( logsize.getValue() );
			} catch (Throwable tt) {}
		}
	}

	/**
	 * Loads config from given xml stream
	 * @param io
	 * @throws Exception
	 */
	public void loadXML(InputStream io) throws Exception {
		m_doc = createParserFactory().newDocumentBuilder().parse(io);

		Element root = m_doc.getDocumentElement();

		m_config = new Group();
		m_config.parse(root);

		this.validate();
	}
	
	/**
	 * Writes job config to xml file
	 * @param file
	 */
	public boolean storeXML(File file) {
		try {
			// A new document each time, so repeated stores don't add a second root.
			m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
		}

		m_config.addToXML(m_doc);

		return XMLFactory.writeXml(m_doc, file);
	}


	/**
	 * Writes job config to xml stream
	 * @param os
	 */
	public void storeXML(OutputStream os) throws Exception{
		try {
			m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
		}
		m_config.addToXML(m_doc);
		XMLFactory.writeXml(m_doc, os);
	}

	/**
	 * @return current config
	 */
	public Group getConfig() {
		return m_config;
	}
	
	/**
	 * 
	 * @param config new config
	 * @throws InvalidConfig
	 */
	public void setConfig(Group config) throws InvalidConfig {
		// Log settings are not re-read here; they keep the values from the last load.
		if( config == null ) throw new InvalidConfig("null CONFIG is not allowed");
		this.m_config = config;
	}

	/**
	 * Creates and adds an empty JOB group if missing, so this getter can change the config.
	 */
	public Group getJobGroup() {
		Group job = m_config.getGroup(JOB);
		job = ensureJobGroup(job);

		return job;
	}
	
	/**
	 * @return null or job name
	 */
	public String getJobName() {
		if( m_config ==  null ) {
			return null;
		}
		
		TextAttribute jnameAttr = (TextAttribute) m_config.getAttributeByPath(new String[] {JOB, JOBNAME});
		if( jnameAttr == null ) return null;
		
		return jnameAttr.getValue();
	}

	
	/**
	 * set job name in the config
	 * @param jobname
	 */
	public void setJobName(String jobname) {
		// addAttribute replaces any existing jobname attribute, including its label and
		// description.
		Group job = m_config.getGroup(JOB);
		job = ensureJobGroup(job);
		
		job.addAttribute(new TextAttribute(JOBNAME, jobname, "Job Name"));
	}

	
	/**
	 * @return null or scheduling interval
	 */
	public String getSchedulingInterval() {
		if( m_config ==  null ) {
			return null;
		}
		
		TextAttribute intervalAttr = (TextAttribute) m_config.getAttributeByPath(new String[] {JOB, SCHEDULING});
		if( intervalAttr == null ) return null;
		
		return intervalAttr.getValue();
	}
	
	
	/**
	 * set scheduling interval in the config
	 * @param timeOrInterval
	 */
	public void setSchedulingInterval(String timeOrInterval) {
		Group job = m_config.getGroup(JOB);
		job = ensureJobGroup(job);
		
		job.addAttribute(new TextAttribute(SCHEDULING, timeOrInterval, "Interval"));
	}

	
	/**
	 * @return true if job is active
	 */
	public Boolean getActive() {
		if( m_config ==  null ) {
			return null;
		}

		// Returns null when the entry is missing, which validate treats as an invalid config.
		CheckAttribute intervalAttr = (CheckAttribute) m_config.getAttributeByPath(new String[] {JOB, ACTIVE});
		if( intervalAttr == null ) return null;

		return intervalAttr.getValue();
	}
	
	/**
	 * set job's active flag
	 * @param isactive
	 */
	@Deprecated
	public void setActive(Boolean isactive) {
		Group job = m_config.getGroup(JOB);
		job = ensureJobGroup(job);
		job.addAttribute(new CheckAttribute(ACTIVE, isactive, "Active"));
	}

	
	/**
	 * @return null or job description
	 */
	public String getJobDescription() {
		if( m_config == null ) {
			return null;
		}

		TextAttribute descr = (TextAttribute)m_config.getAttributeByPath(new String[] {JOB, DESCRIPTION});
		if( descr == null ) return null;

		return descr.getValue();
	}
	
	/**
	 * set job description
	 * @param text
	 */
	public void setJobDescription(String text) {
		Group job = m_config.getGroup(JOB);
		job = ensureJobGroup(job);
		job.addAttribute(new TextAttribute(DESCRIPTION, text, "Description"));
	}

	
	/**
	 * @return null or java class name
	 */
	public String getClassName() {
		if( m_config == null ) {
			return null;
		}

		TextAttribute classAttr = (TextAttribute)m_config.getAttributeByPath(new String[] {JOB, CLASS});
		if( classAttr == null ) return null;

		return classAttr.getValue();
	}


	/**
	 * save java class name in the config
	 * @param className
	 */
	public void setClassName(String className) {
		Group job = m_config.getGroup(JOB);
		job = ensureJobGroup(job);
		
		job.addAttribute(new TextAttribute(CLASS, className, "Class"));
	}

	
	/**
	 * make sure that JOB group exists and return pointer to it
	 * @param job
	 * @return non-null job
	 */
	private Group ensureJobGroup(Group job) {
		if( job == null ) {
			job = new Group(JOB);
			m_config.addGroup(job);
		}

		return job;
	}
	
	public int getLoglevel() {
		return m_loglevel;
	}

	
	public int getLogcount() {
		return m_logcount;
	}

	
	public int getLogsize() {
		return m_logsize;
	}

	

}
