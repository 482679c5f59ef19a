/*
 * Describes one notifier configuration: an id, a type of mail, SMS or exec, a Properties map
 * holding every setting, and the status attached to it. Typed getters and setters read and write
 * named keys in that map, and the numeric getters fall back to defaults when a value is missing or
 * unparseable. send and read carry the whole configuration over the data streams in a fixed order.
 * equals compares two configurations after normalizeCfgProps has dropped SMS keys that the chosen
 * transport does not use.
 */
package com.britevio.shared.notify;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.StrUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class NovelConfig implements IODataStream{

    /**
     * The text of each constant is what send writes, and read matches it case-insensitively, so
     * changing a text makes streams carrying the old text fail in read.
     */
    public enum NovelCgfType {
        MAIL("Mail"), SMS("SMS"), EXEC("EXEC");

        String text;

        public String getText() {
            return text;
        }

        NovelCgfType(String text) {
            this.text = text;
        }
    }

    /**
     * Transport names compared against the sms.transport property by normalizeCfgProps to decide
     * which SMS keys are kept.
     */
    public static final String EZTEXTING = "eztexting";
	public static final String SKYPE = "skype";
	public static final String CLICKATEL = "clickatel";
	public static final String BULKSMS = "bulksms";
	public static final String SMS_TRANSPORT = "sms.transport";
    public static final String MODEM = "modem";

    public static final String SMS_SKYPE_HOST = "sms.skype.host";
	public static final String SMS_CLICKATEL_ID = "sms.clickatel.id";
    public static final String SMS_PASSWORD = "sms.password";
	public static final String SMS_USER = "sms.user";
	
	public static final String SMS_MODEM_SMSC = "sms.modem.smsc";
	public static final String SMS_MODEM_BAUD = "sms.modem.baud";
    public static final String SMS_MODEM_COMPORT = "sms.modem.comport";

    public static final String EXPIRE_INTERVAL = "expire.interval";
	public static final String RETRY_INTERVAL = "retry.interval";
    public static final String EXPIRE_FILE_SIZE = "expired.fileSize";
    public static final String QUEUE_SIZE = "queue.size";

    public static final String FROM = "from";
	public static final String TO = "to";
	public static final String SUBJECT = "subject";

	public static final String MESSAGE = "message";
    public static final String START = "start";

    public static final String ISHTML = "ishtml";

    public static final String MAIL_SMTP_HOST = "mail.smtp.host";
	public static final String MAIL_SMTP_PORT = "mail.smtp.port";
	public static final String MAIL_SMTP_AUTH = "mail.smtp.auth";
	public static final String MAIL_SMTP_USER = "mail.smtp.user";
	public static final String MAIL_SMTP_PASSWORD = "mail.smtp.password";
	
	public static final String EXEC_NEWLINE_REPLACE_STRING = "exec.newlineReplaceString";

    public static final String CONF_DESCRIPTION = "config.descr";
    public static final String PROPERTIES_EXT = "properties";

    /**
     * These defaults work out to 1,800,000 ms, 60,000 ms, 10,485,760 bytes and 500 entries. They
     * are not final, so assigning them changes the fallback for every config read afterwards.
     */
    public static long DEFAULT_EXPIRE_INTERVAL_MS = 30*60*1000; //millis
    public static long DEFAULT_RETRY_INTERVAL_MS = 60*1000; //millis
    public static long DEFAULT_EXPIRED_FILESIZE = 10*1024*1024; //bytes
    public static int DEFAULT_QUEUE_LIMIT = 500;

    /**
     * The Java literal is two characters, a backslash followed by n, not a newline.
     */
    public static String DEFAULT_EXEC_NEWLINE_REPLACE_STRING = "\\n";

	private Properties properties = new Properties();


    private NovelConfig.NovelCgfType type;

    private String id;
    
    /**
     * Starts as an empty status; read replaces it with a new instance filled from the stream.
     */
    private NotifierStatus notifierStatus = new NotifierStatus();
    
    public NotifierStatus getNotifierStatus() {
		return notifierStatus;
	}

	public void setNotifierStatus(NotifierStatus ns) {
		notifierStatus = ns;
	}
	
	
    /**
     * Type is left null here and has to be set through setType or read before send or
     * normalizeCfgProps is used.
     */
    public NovelConfig() {
        id = "noID"; 
    }

    /**
     * A null Properties is replaced with an empty one; a non-null one is kept by reference, so
     * later changes through getProperties reach the caller's object too.
     */
    public NovelConfig(Properties properties, NovelConfig.NovelCgfType type, String id) {
        if (properties == null) properties = new Properties();
        this.properties = properties;
        this.type = type;
        this.id = id;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

	/**
	 * String getters return null when the key is absent, but the matching setters store an empty
	 * string for null, so after setDescription(null) getDescription returns an empty string, not
	 * null.
	 */
	public String getDescription() {
        if (properties.containsKey(CONF_DESCRIPTION))
            return properties.getProperty(CONF_DESCRIPTION);
        return null;
    }

    public void setDescription(String descr) {
        properties.setProperty(CONF_DESCRIPTION, (descr==null)?"":descr);
    }

    /**
     * A missing key gives Boolean.parseBoolean(null), which is false, so the flag defaults to not
     * started.
     */
    public boolean getStartFlag() {
        return Boolean.parseBoolean(properties.getProperty(START));
    }

    public void setStartFlag(boolean start) {
        properties.setProperty(START, "" + start);
    }

    public String getTo() {
        if (properties.containsKey(TO))
            return properties.getProperty(TO);
        return null;
    }

    public void setTo(String to) {
        properties.setProperty(TO, (to==null)?"":to);
    }

    public String getFrom() {
       if (properties.containsKey(FROM))
            return properties.getProperty(FROM);
        return null;
    }

    public void setFrom(String from) {
        properties.setProperty(FROM, (from==null)?"":from);
    }

    public String getSubject() {
        if (properties.containsKey(SUBJECT))
            return properties.getProperty(SUBJECT);
        return null;
    }

    public void setSubject(String subject) {
        properties.setProperty(SUBJECT, (subject==null)?"":subject);
    }

    public String getMessage() {
        if (properties.containsKey(MESSAGE))
            return properties.getProperty(MESSAGE);
        return null;
    }

    public void setMessage(String mess) {
        properties.setProperty(MESSAGE, (mess==null)?"":mess);
    }

    public String getNewlineReplaceStr(){
    	if (properties.containsKey(EXEC_NEWLINE_REPLACE_STRING))
    		return properties.getProperty(EXEC_NEWLINE_REPLACE_STRING);
    	return null;
    }

    public void setNewlineReplaceStr(String replaceString){
    	properties.setProperty(EXEC_NEWLINE_REPLACE_STRING, (replaceString==null) ? "" : replaceString);
    }

    public NovelConfig.NovelCgfType getType() {
        return type;
    }

    public void setType(NovelConfig.NovelCgfType type) {
        this.type = type;
    }

    /**
     * In millis
     * @return EXPIRE_INTERVAL of received com.britevio.shared.notify.msg in millis
     * @see NovelConfig#DEFAULT_EXPIRE_INTERVAL_MS
     */
    public long getExpireInterval() {
        // Any value Long.parseLong rejects falls back to the default: "abc" gives 1,800,000, while
        // "5000" gives 5000.
        long result = DEFAULT_EXPIRE_INTERVAL_MS;
    	String prefValue = properties.getProperty(EXPIRE_INTERVAL);
        if (prefValue!=null)
        try {
            result = Long.parseLong(prefValue);
        } catch (Throwable e) {}
        return result;
    }

    public long getExpireIntervalSeconds() {
        // Integer division truncates, so 1,500 ms reports 1 second and 999 ms reports 0.
        return getExpireInterval()/1000;
    }

    /**
     * @param maxExpireIntervalMs In millis
     */
    public void setExpireInterval(long maxExpireIntervalMs) {
        properties.setProperty(EXPIRE_INTERVAL, (new Long(maxExpireIntervalMs)).toString());
    }

    public void setExpireIntervalSeconds(long minutes) {
        // The argument is multiplied by 1000, so it is taken as seconds: 90 stores 90000.
        setExpireInterval(minutes*1000);
    }


    /**
     * In millis
     * @return RETRY_INTERVAL of received com.britevio.shared.notify.msg in millis
     * @see #DEFAULT_RETRY_INTERVAL_MS
     */
    public long getRetryInterval() {
        long result = DEFAULT_RETRY_INTERVAL_MS;
    	// Same fallback rule as getExpireInterval: a missing or unparseable value yields 60,000
    	// ms.
    	if (properties.containsKey(RETRY_INTERVAL)){
	    	String prefValue = properties.getProperty(RETRY_INTERVAL);
	        if (prefValue!=null)
	        try {
	            result = Long.parseLong(prefValue);
	        } catch (Throwable e) {}
    	}
        return result;
    }

    /**
     * In seconds
     * @return RETRY_INTERVAL of received com.britevio.shared.notify.msg in seconds
     * @see #DEFAULT_RETRY_INTERVAL_MS
     */
    public long getRetryIntervalSeconds() {
        return getRetryInterval()/1000;
    }

    /**
     * @param maxRetryIntervalMs In millis
     */
    public void setRetryInterval(long maxRetryIntervalMs) {
        properties.setProperty(RETRY_INTERVAL, (new Long(maxRetryIntervalMs)).toString());
    }

    /**
     * @param minutes In seconds
     */
    public void setRetryIntervalSeconds(long minutes) {
        setRetryInterval(minutes*1000);
    }

    public long getMaxExpiredFileSize(){
        long result = DEFAULT_EXPIRED_FILESIZE;
        String prefValue = properties.getProperty(EXPIRE_FILE_SIZE);
        if (prefValue!=null)
        try {
            result = Long.parseLong(prefValue);
        } catch (Throwable e) {}
        return result;
    }

    public void setMaxExpiredFileSize(long maxExpiredFileSizeBytes){
        properties.setProperty(EXPIRE_FILE_SIZE, (new Long(maxExpiredFileSizeBytes)).toString());
    }

    /**
     * Values outside the int range, such as "3000000000", fail Integer.parseInt and fall back to
     * 500.
     */
    public int getMaxQueueSize(){
        int result = DEFAULT_QUEUE_LIMIT;
        String prefValue = properties.getProperty(QUEUE_SIZE);
        if (prefValue!=null)
        try {
            result = Integer.parseInt(prefValue);
        } catch (Throwable e) {}
        return result;
    }

    public void setMaxQueueSize(int maxQueueSizeBytes){
        properties.setProperty(QUEUE_SIZE, (new Integer(maxQueueSizeBytes)).toString());
    }

    /***
     * @return the HTML flag.
     */
    public boolean isHTML(){
        // Only "true" in any letter case counts; a missing key or any other text means false.
        String value = properties.getProperty(ISHTML);
        if ((value!=null) && (value.equalsIgnoreCase("true")))
            return true;
        return false;
    }
    
    /***
     * Sets the HTML flag.
     */
    public void setHTML(boolean isHTML){
    	properties.setProperty(ISHTML, ""+isHTML);
    }




    /**
     * The stream layout is id, type text, property count, that many key/value pairs, then the
     * notifier status, mirroring send. A type text matching no constant aborts with a
     * RuntimeException before any property is read.
     */
    @Override
	public Object read(SDataInputStream dis) throws IOException {
		id = dis.readUTF();
		String typeStr = dis.readUTF();
		if (NovelConfig.NovelCgfType.MAIL.text.equalsIgnoreCase(typeStr))
			type = NovelConfig.NovelCgfType.MAIL;
		else if (NovelConfig.NovelCgfType.SMS.text.equalsIgnoreCase(typeStr))
			type = NovelConfig.NovelCgfType.SMS;
		else if (NovelConfig.NovelCgfType.EXEC.text.equalsIgnoreCase(typeStr))
			type = NovelConfig.NovelCgfType.EXEC;
		else
			throw new RuntimeException("unknown type");
		int propSize = dis.readInt();
		// Pairs are added to the Properties already held without clearing it, so keys absent from
		// the stream keep their current values.
		for (int i=0; i<propSize; i++){
			String key = dis.readUTF();
			String value = dis.readUTF();
			properties.setProperty(key, value);
		}
		notifierStatus = new NotifierStatus();
		notifierStatus.read(dis);
		return this;
	}

	@Override
	public void send(SDataOutputStream dos) throws IOException {
		dos.writeUTF(getId());
		dos.writeUTF(getType().getText());
		// The count is written before the pairs so read knows how many to consume; keys and values
		// are cast to String, so a non-String entry placed into the Properties stops send with a
		// ClassCastException.
		dos.writeInt(properties.size());
		for (Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator(); it.hasNext();) {
		    Map.Entry<Object, Object> en = it.next();
		    String key = (String)en.getKey();
		    String value = (String)en.getValue();
		    if (value==null)
		    	value = "";
			dos.writeUTF(key);
			dos.writeUTF(value);
		}

		getNotifierStatus().send(dos);
	}

	/**
	 * Only the id contributes, so configs that differ in type or properties can share a hash code.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Removes SMS keys that the selected transport does not use, changing the given config's
	 * Properties in place; MAIL and EXEC configs keep their properties as they are.
	 */
	public static void normalizeCfgProps(NovelConfig conf){
        Properties props = conf.getProperties();
        com.britevio.shared.notify.NovelConfig.NovelCgfType type = conf.getType();
        if (type.equals(NovelCgfType.MAIL)){
            boolean a = false;
            if (props.containsKey(MAIL_SMTP_AUTH))
                a = Boolean.parseBoolean(props.get(MAIL_SMTP_AUTH).toString());
            if (a){
            }
            else{
            }
        }
        else if (type.equals(NovelCgfType.SMS)){
        	// At first remove irrelevant properties i.e. properties which not used for actual transport
            if (props.containsKey(SMS_TRANSPORT) && (props.get(SMS_TRANSPORT)).equals(MODEM)){
                // For transport "modem", the account and service keys go: user, password, skype
                // host and clickatel id.
                props.remove(SMS_USER); props.remove(SMS_PASSWORD);
                props.remove(SMS_SKYPE_HOST); props.remove(SMS_CLICKATEL_ID);
            }
            else{
                // Any other transport, including a missing sms.transport, loses the three modem
                // keys.
                props.remove(SMS_MODEM_COMPORT); props.remove(SMS_MODEM_BAUD);
                props.remove(SMS_MODEM_SMSC);
            }
            // Then the keys of the other transports go: "clickatel" keeps sms.clickatel.id,
            // "skype" keeps sms.skype.host, and "bulksms" and "eztexting" keep neither. With
            // transport "clickatel", user, password and clickatel id survive both steps.
            if (props.containsKey(SMS_TRANSPORT) && (props.get(SMS_TRANSPORT)).equals(BULKSMS)){
            	props.remove(SMS_SKYPE_HOST); props.remove(SMS_CLICKATEL_ID);
            }
            else if (props.containsKey(SMS_TRANSPORT) && (props.get(SMS_TRANSPORT)).equals(CLICKATEL)){
            	props.remove(SMS_SKYPE_HOST);            	
            }
            else if (props.containsKey(SMS_TRANSPORT) && (props.get(SMS_TRANSPORT)).equals(SKYPE)){
            	props.remove(SMS_CLICKATEL_ID);            	
            }
            else if (props.containsKey(SMS_TRANSPORT) && (props.get(SMS_TRANSPORT)).equals(EZTEXTING)){
            	props.remove(SMS_SKYPE_HOST); props.remove(SMS_CLICKATEL_ID);
            }        
        }
        else if (type.equals(NovelCgfType.EXEC)){
        }
    }

	/**
	 * Two configs are equal when their normalized properties, type and id match; the attached
	 * notifier status is ignored. For example, two SMS configs with transport "bulksms" that
	 * differ only in sms.modem.baud are equal, because normalization removes that key from both
	 * copies.
	 */
	@Override
	public boolean equals(Object val) {
		if (!(val instanceof NovelConfig))
			return false;
		NovelConfig valConf = (NovelConfig)val;

		// Normalizing works on copies, so unused SMS keys are ignored in the comparison but kept
		// in this config and in val.
		NovelConfig thisCopy = new NovelConfig((Properties)properties.clone(), type, id);
		NovelConfig valCopy = new NovelConfig((Properties)valConf.getProperties().clone(), valConf.type, valConf.id);
		normalizeCfgProps(thisCopy);
		normalizeCfgProps(valCopy);

		if (thisCopy.getProperties().equals(valCopy.getProperties()) && type==valConf.type && StrUtils.areStringEquals(id, valConf.id))
			return true;
		return false;
	}
}
