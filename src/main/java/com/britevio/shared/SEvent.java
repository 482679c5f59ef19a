/*
 * Holds the fields of one monitoring message and moves them to and from a byte stream. sendS
 * writes every field in a fixed order into a buffer and then onto the stream, and readS reads them
 * back in that same order through the setters. Most string setters ignore null, trim the value to
 * 1024 or 255 characters and store an interned copy through getCachedString. Identity for equals
 * and hashCode comes from the ID alone, while getKeyInternal and getAutoKey build keys from the
 * node, application, group, object and severity fields. Annotations are kept as a list of strings
 * without duplicates, except when read from a stream.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class is the core of the message.
 * This class handles all the access/update methods needed in the message.
 */
public abstract class SEvent
	implements IEvent {

	// TODO: move this constants MessageView
	public static final char STATE_ACTIVE_CH = '-';
	/**
	 * isActive, isDeleted, isClosed and the closed-by checks compare m_state against these
	 * characters, but readS stores any one-character state it receives, so m_state can also hold a
	 * value outside this set.
	 */
	public static final char STATE_AUTO_CLOSED_CH = 'A';
	public static final char STATE_OPERATOR_CLOSED_CH = 'O';
	public static final char STATE_DELETED = 'D';
	public static final char STATE_UNKNOWN = 'X';

	/**
	 * Stores the duplicate count exactly as given; nothing in this class increments it.
	 */
	protected int m_duplicate = 0;
	protected char m_state = STATE_ACTIVE_CH;
	protected boolean m_lockedFlag = false;
	protected boolean m_annotationFlag = false;

	/**
	 * String fields start as interned empty strings, and setters store interned values, so equal
	 * texts share one instance; m_source alone starts as null, which getSource turns into an empty
	 * string.
	 */
	protected String m_service = "".intern();
	protected long m_stime = 0;
	protected String m_uuid = null;
	/**
	 * A value of -1 is also what readS stores when the stream carries NaN.
	 */
	protected double m_value = -1.0;
	protected long m_time = -1;
	protected String m_application = "".intern();
	protected String m_monitor = "".intern();
	protected String m_object = "".intern();
	protected short m_severity = 0;
	protected String m_msg_text = "".intern();

	protected String m_instructionID = "".intern();
	protected String m_msg_grp = "".intern();

	protected String m_messageKey = "".intern();

	protected String m_ackKey = "".intern();

	protected String m_node = "".intern();

	protected String m_autoAction = "".intern();
	protected String m_autoActionNode = "".intern();
	/**
	 * Changed only through setAutoActionTimeout; it is neither written by sendS nor read by readS.
	 */
	protected int m_autoActionTimeout = 120;
	protected String m_source;
	protected String m_opAction = "".intern();

	protected long m_firstTime = 0;
	/**
	 * Kept as short although the accessors take and return int, so setTypeA and setTypeK narrow
	 * their argument.
	 */
	protected short m_typeA = 0;
	protected short m_typeK = 0;
	protected boolean m_deduplication = true;
	protected String m_agentIP = "".intern();
	// internal key, computed on first use and then cached
	protected HashCode m_hash = null;
	// keep annotations
	protected ArrayList<String> m_annotation = new ArrayList<String>(0);

	/**
	 * Each read is matched to one write in sendS, so the two methods must change together or every
	 * later field is misread. Values that are derived here rather than stored (severity name and
	 * the instruction, auto action and operator action flags) are read and discarded only to keep
	 * the stream aligned.
	 */
	public Object readS(SDataInputStream dis) throws IOException {
		// severity name (ignored, the integer severity is read below)
		dis.readUTF();
		// IEvent.DUPLICATES,
		setDuplicate(dis.readInt());
		// IEvent.STATE,
		String state = dis.readUTF();
		// A state string that is empty or longer than one character leaves the current state
		// unchanged.
		if ((state != null) && (state.length() == 1)) {
			setState(state.charAt(0));
		}
		// IEvent.INSTRUCTION_FLAG,
		dis.readBoolean();
		// IEvent.AUTO_ACTION_FLAG,
		dis.readBoolean();
		// IEvent.LOCKED_FLAG,
		setLockedFlag(dis.readBoolean());
		// IEvent.OPERATOR_ACTION_FLAG,
		dis.readBoolean();
		// IEvent.ANNOTATION_FLAG,
		setAnnotationFlag(dis.readBoolean());
		// IEvent.TIME,
		setTime(dis.readLong());
		// IEvent.SERVICE,
		setService(dis.readUTF());
		// IEvent.NODE,
		setNode(dis.readUTF());
		// IEvent.APPLICATION,
		setApplication(dis.readUTF());
		// IEvent.MONITOR,
		setMonitor(dis.readUTF());
		// IEvent.VALUE,
		double dval = dis.readDouble();
		// NaN becomes the -1 default, so a missing value looks the same as an unset one.
		if (Double.isNaN(dval)) {
			setValue(-1);
		} else {
			setValue(dval);
		}
		// IEvent.OBJECT,
		setObject(dis.readUTF());
		// IEvent.SEVERITY,
		setSeverity(dis.readInt());
		// IEvent.GROUP,
		setGroup(dis.readUTF());
		// IEvent.TEXT,
		setText(dis.readUTF());
		// IEvent.KEY,
		setKey(dis.readUTF());
		// IEvent.ID,
		setID(dis.readUTF());
		// IEvent.CLOSE_MASK,
		setCloseMask(dis.readUTF());
		// IEvent.SOURCE,
		setSource(dis.readUTF());
		// IEvent.AUTO_ACTION_CMD,
		setAutoAction(dis.readUTF());
		// IEvent.AUTO_ACTION_NODE,
		setAutoActionNode(dis.readUTF());
		// IEvent.OPERATOR_ACTION_CMD,
		setOpAction(dis.readUTF());
		// IEvent.STIME,
		setSTime(dis.readLong());
		// MessageField.AGENT_IP,
		setAgentNode(dis.readUTF());
		// IEvent.INSTRUCTION_ID,
		setInstructionID(dis.readUTF());
		// IEvent.TYPE_A,
		setTypeA(dis.readInt());
		// IEvent.TYPE_K,
		setTypeK(dis.readInt());
		// MessageField.DEDUPLICATION,
		setDeduplication(dis.readBoolean());
		// MessageField.FIRST_TIME,
		setFirstTime(dis.readLong());

		// The count prefix written by sendS tells how many strings follow; they are appended to
		// any existing annotations without the duplicate check that addAnnotation applies.
		int annotations = dis.readInt();
		for (int i = 0; i < annotations; i++) {
			m_annotation.add(dis.readUTF());
		}
		// Returns this same instance, filled in place.
		return this;
	}

	/**
	 * Fields are gathered in a byte buffer first and copied to dos with one write, so the target
	 * stream receives the whole message at once.
	 */
	public void sendS(SDataOutputStream dos) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The buffer stream takes the version of the target stream, so any version-dependent
		// encoding matches the stream the bytes end up on.
		SDataOutputStream sbos = new SDataOutputStream(bos, dos.getVersion());

		// Note: the sequence of writes in this method is the sequence sent
		// over the stream; readS reads the fields in the same order.
		sbos.writeUTF(getSeverity());
		sbos.writeInt(getDuplicates());
		// Sent as a one-character string, which is the only length readS accepts.
		sbos.writeUTF(getState() + "");
		// These three flags are computed from the instruction ID, auto action and operator action
		// strings.
		sbos.writeBoolean(getInstructionFlag());
		sbos.writeBoolean(getAutoActionFlag());
		sbos.writeBoolean(getLockedFlag());

		sbos.writeBoolean(getOpActionFlag());
		sbos.writeBoolean(getAnnotationFlag());
		sbos.writeLong(getTime());
		sbos.writeUTF(getService());
		sbos.writeUTF(getNode());
		sbos.writeUTF(getApplication());
		sbos.writeUTF(getMonitor());
		// Writes the stored value; -1 means unset.
		sbos.writeDouble(getValue());
		sbos.writeUTF(getObject());
		sbos.writeInt(getSeverityInt());
		sbos.writeUTF(getGroup());
		sbos.writeUTF(getText());
		// Sends the key as configured; the receiver passes it to setKey, so it arrives trimmed and
		// interned.
		sbos.writeUTF(getKeyConfigured());
		sbos.writeUTF(getID());
		sbos.writeUTF(getCloseMask());
		sbos.writeUTF(getSource());
		sbos.writeUTF(getAutoAction());
		sbos.writeUTF(getAutoActionNode());
		sbos.writeUTF(getOpAction());
		sbos.writeLong(getSTime());
		sbos.writeUTF(getAgentNode());
		sbos.writeUTF(getInstructionID());

		sbos.writeInt(getTypeA());
		sbos.writeInt(getTypeK());

		sbos.writeBoolean(getDeduplication());
		sbos.writeLong(getFirstTime());
		// The count goes first so the reader knows how many strings to read.
		sbos.writeInt(m_annotation.size());
		for (int i = 0; i < m_annotation.size(); i++) {
			sbos.writeUTF(m_annotation.get(i));
		}
		// Only the buffered bytes reach dos; if a write above throws, nothing is written to it.
		dos.write(bos.toByteArray());
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getID()).append(": ").append(getText()).append(" node=").append(getNode());
		return sb.toString();
	}

	/**
	 * Builds the closing text around the user name, stamps it with the current time and stores the
	 * Annotation's string form, so closing twice in the same millisecond by the same user adds one
	 * entry.
	 */
	public Annotation setAnnotationClosedByUser(String user) {
		String closedBy = new StringBuilder("Message Closed by operator: {").append(user).append("}").toString();
		long closedByTime = System.currentTimeMillis();
		Annotation ann = new Annotation(closedBy, closedByTime, "OAM");
		addAnnotation(ann.toString());
		return ann;
	}

	/**
	 * Stores the closing message ID, not a formatted text, as the annotation body.
	 */
	public Annotation setAnnotationClosedByMessage(String mesageID) {
		long closedByTime = System.currentTimeMillis();
		Annotation ann = new Annotation(mesageID, closedByTime, "SAM");
		addAnnotation(ann.toString());
		return ann;
	}

	public ArrayList<String> getAnnotations() {
		return m_annotation;
	}

	/**
	 * Merges rather than replaces: null entries and strings already present are skipped, and the
	 * result is true only if at least one string was added.
	 */
	public boolean setAnnotations(ArrayList<String> annotations) {
		boolean isChanged = false;
		// in null
		if (annotations == null) {
			return false;
		}
		for (String annotation : annotations) {
			if (annotation != null) {
				// add now if not exist
				if (!m_annotation.contains(annotation)) {
					m_annotation.add(annotation);
					isChanged = true;
				}
			}
		}
		return isChanged;
	}

	/**
	 * The contains check scans the whole list, so each add costs time in proportion to the number
	 * of annotations.
	 */
	public boolean addAnnotation(String ann) {
		boolean isChanged = false;
		if (ann != null) {
			// add now if not exist
			if (!m_annotation.contains(ann)) {
				m_annotation.add(ann);
				isChanged = true;
			}
		}
		return isChanged;
	}

	public int getDuplicates() {
		return m_duplicate;
	}

	/**
	 * True if the list holds any annotation or the flag was set from a stream, so clearing the
	 * flag does not hide a non-empty list.
	 */
	public boolean getAnnotationFlag() {
		if ((m_annotation.size() > 0) || (m_annotationFlag == true)) {
			return true;
		}
		return false;
	}

	/**
	 * Return the source of the message.
	 *
	 * @return The name of the source
	 */
	public String getSource() {
		// Returns a new String each call; callers comparing with == against interned values get
		// false.
		return (m_source == null) ? "" : new String(m_source);
	}

	/**
	 *
	 * @return The single character state of the message.
	 */
	public char getState() {
		return m_state;
	}

	public void setState(final char state) {
		m_state = state;
	}

	public long getSTime() {
		return m_stime;
	}

	public String getApplication() {
		return m_application;
	}

	public boolean getAutoActionFlag() {
		if ((m_autoAction != null) && (m_autoAction.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Derived from the instruction ID: an empty or null ID means no instruction.
	 */
	public boolean getInstructionFlag() {
		if ((m_instructionID != null) && !m_instructionID.equals("")) {
			return true;
		}
		return false;
	}

	public boolean getLockedFlag() {
		return m_lockedFlag;
	}

	/**
	 * Returns the message's group name.
	 *
	 * @return The name of the group.
	 */
	public String getGroup() {
		return m_msg_grp;
	}

	/**
	 * Returns the message text.
	 *
	 * @return The Message Text
	 */
	public String getText() {
		return ((m_msg_text == null) ? "" : new String(m_msg_text));
	}

	/**
	 * Return the node the message belongs to.
	 *
	 * @return The Node name
	 */
	public String getNode() {
		return m_node;
	}

	/**
	 * Return the object the message belongs to.
	 *
	 * @return The obj name
	 */
	public String getObject() {
		return m_object;
	}

	public boolean getOpActionFlag() {
		if ((m_opAction != null) && (m_opAction.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public String getService() {
		return m_service;
	}

	/**
	 * The name comes from Severity.getSeverity for the stored short; it is what sendS writes first
	 * and what getAutoKey uses.
	 */
	public String getSeverity() {
		return Severity.getSeverity(m_severity);
	}

	/*
	 * Return the integer value of the severity.
	 */
	public int getSeverityInt() {
		return m_severity;
	}

	public long getTime() {
		return m_time;
	}

	/**
	 * Return the message ID.
	 *
	 * @return The Message ID (UUID)
	 */
	public String getID() {
		return m_uuid;
	}

	public String getCloseMask() {
		// Unlike getSource, a null mask stays null here, although setCloseMask never stores null.
		return (m_ackKey == null) ? null : new String(m_ackKey);
	}

	public String getInstructionID() {
		return m_instructionID;
	}

	public String getAutoAction() {
		return m_autoAction;
	}

	public String getAutoActionNode() {
		return m_autoActionNode;
	}

	public int getAutoActionTimeout() {
		return m_autoActionTimeout;
	}

	public String getOpAction() {
		return m_opAction;
	}

	public String getMonitor() {
		return m_monitor;
	}

	public double getValue() {
		return m_value;
	}

	public String getAgentNode() {
		return m_agentIP;
	}

	/**
	 * Agent addresses are cut to 255 characters, a tighter limit than the 1024 of the other
	 * fields.
	 */
	public void setAgentNode(String agentIP) {
		if (agentIP != null) {
			agentIP = check255(agentIP);
			this.m_agentIP = getCachedString(agentIP);
		}
	}

	public int getTypeA() {
		return m_typeA;
	}

	public int getTypeK() {
		return m_typeK;
	}

	public boolean getDeduplication() {
		return m_deduplication;
	}

	public void setTime(long newTime) {
		// firstTime is not changed here
		m_time = newTime;
	}

	public void setSTime(long newSTime) {
		m_stime = newSTime;
	}

	/**
	 * Return the first time timestamp.
	 */
	public long getFirstTime() {
		return m_firstTime;
	}

	public void setNode(String node) {
		if (node != null) {
			node = check1024(node);
			this.m_node = getCachedString(node);
		}

	}

	/**
	 * Raises the value by 6 until it reaches -6 or more, e.g. -14 becomes -8 and then -2; values
	 * above -6 are stored as given and cast to short.
	 */
	public void setSeverity(int sev) {
		// shift values below -6 (UNKNOWN_F) up in steps of 6
		while (sev < -6) {
			sev += 6;
		}
		this.m_severity = (short) sev;
	}

	/**
	 * Only the ID decides equality: two events with equal IDs are equal whatever their other
	 * fields hold, and two events without an ID are also equal.
	 */
	public boolean equals(Object obj) {
		if ((obj == null) || !(obj instanceof SEvent)) {
			return false;
		}
		if ((this.m_uuid != null) && (((SEvent) obj).m_uuid != null)) {
			return this.m_uuid.equals(((SEvent) obj).m_uuid);
		} else if (this.m_uuid == ((SEvent) obj).m_uuid) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Kept in line with equals: events with no ID all hash to 0, and otherwise the ID's hash is
	 * used.
	 */
	public int hashCode() {
		if (this.m_uuid == null) {
			return 0;
		}
		return this.m_uuid.hashCode();
	}

	/**
	 * this gets the key as configured by the user
	 */
	public String getKeyConfigured() {
		return m_messageKey;
	}

	/**
	 * This gets internal key to be used for deduplication and grouping
	 */
	public HashCode getKeyInternal() {
		// Built once and then cached; no setter here clears m_hash, so the key reflects the fields
		// as they were on the first call. Values are joined without separators, so "ab"+"c" and
		// "a"+"bc" give the same input string.
		if (m_hash == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(getAgentNode());
			sb.append(getNode());
			sb.append(getApplication());
			sb.append(getGroup());
			sb.append(getObject());
			sb.append(getSeverityInt());
			sb.append(this.m_messageKey); //use the internal version of the key
			sb.append(getText());
			m_hash = new HashCode(sb.toString());
		}
		return m_hash;
	}

	/**
	 * Uses colons as separators and the severity name rather than its number, and leaves out the
	 * key and text that getKeyInternal includes.
	 */
	public String getAutoKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(getAgentNode()).append(":");
		sb.append(getNode()).append(":");
		sb.append(getApplication()).append(":");
		sb.append(getGroup()).append(":");
		sb.append(getObject()).append(":");
		sb.append(getSeverity());
		return sb.toString();
	}

	public void setText(String text) {
		if (text != null) {
			// Text longer than the limit in BM.maxmsg_2048 is cut to that length; shorter text is
			// kept as is and is not interned.
			if (text.length() > BM.maxmsg_2048) {
				text = text.substring(0, BM.maxmsg_2048);
			}
			this.m_msg_text = text;
		}
	}

	/**
	 * Null becomes the empty string, unlike most setters, which keep the old value on null.
	 */
	public void setKey(String key) {
		if (key == null) {
			key = "".intern();
		} else {
			key = check1024(key);
		}
		this.m_messageKey = getCachedString(key);
	}

	public void setCloseMask(String mask) {
		if (mask == null) {
			mask = "".intern();
		} else {
			mask = check1024(mask);
		}
		this.m_ackKey = getCachedString(mask);
	}

	public void setObject(String object) {
		if (object != null) {
			object = check1024(object);
			this.m_object = getCachedString(object);
		}
	}

	public void setApplication(String application) {
		if (application != null) {
			application = check1024(application);
			this.m_application = getCachedString(application);
		}
	}

	public void setGroup(String group) {
		if (group != null) {
			group = check1024(group);
			this.m_msg_grp = getCachedString(group);
		}
	}



	/**
	 * Stored as given, including null; this value drives equals and hashCode, so changing it while
	 * the event sits in a hash collection hides it from lookups.
	 */
	public void setID(String id) {
		this.m_uuid = id;
	}

	/**
	 * Set the source name for the matched policy.
	 */
	public void setSource(String sourcePolicy) {
		if (sourcePolicy != null) {
			sourcePolicy = check1024(sourcePolicy);
			this.m_source = getCachedString(sourcePolicy);
		}
	}

	public boolean isActive() {
		if (STATE_ACTIVE_CH == m_state) {
			return true;
		}
		return false;
	}

	public boolean isDeleted() {
		if (STATE_DELETED == m_state) {
			return true;
		}
		return false;
	}

	/**
	 * Both closed states count here; the deleted and unknown states do not.
	 */
	public boolean isClosed() {
		switch (m_state) {
			case STATE_OPERATOR_CLOSED_CH:
			case STATE_AUTO_CLOSED_CH:
				return true;
			default:
				return false;
		}
	}

	public boolean isClosedByOperator() {
		if (STATE_OPERATOR_CLOSED_CH == m_state) {
			return true;
		}
		return false;
	}

	public boolean isClosedByAnotherMessageOrInsertedAsClosed() {
		if (STATE_AUTO_CLOSED_CH == m_state) {
			return true;
		}
		return false;
	}

	public void setService(String serviceName) {
		if (serviceName != null) {
			serviceName = check1024(serviceName);
			this.m_service = getCachedString(serviceName);
		}
	}

	public void setDuplicate(int duplicateCount) {
		this.m_duplicate = duplicateCount;
	}

	public void setInstructionID(String instructionID) {
		if (instructionID != null) {
			this.m_instructionID = getCachedString(instructionID);
		}
	}

	public void setAutoAction(String autoAction) {
		if (autoAction != null) {
			autoAction = check1024(autoAction);
			this.m_autoAction = getCachedString(autoAction);
		}
	}

	public void setAutoActionNode(String autoActionNode) {
		if (autoActionNode != null) {
			autoActionNode = check1024(autoActionNode);
			this.m_autoActionNode = getCachedString(autoActionNode);
		}
	}

	public void setAutoActionTimeout(int autoActionTimeout) {
		this.m_autoActionTimeout = autoActionTimeout;
	}

	public void setLockedFlag(boolean lockedFlag) {
		this.m_lockedFlag = lockedFlag;
	}

	public void setOpAction(String operatorAction) {
		if (operatorAction != null) {
			operatorAction = check1024(operatorAction);
			this.m_opAction = getCachedString(operatorAction);
		}
	}

	public void setMonitor(String monitor) {
		if (monitor != null) {
			monitor = check1024(monitor);
			this.m_monitor = getCachedString(monitor);
		}
	}

	public void setValue(double value) {
		this.m_value = value;
	}

	public void setTypeA(int availability) {
		this.m_typeA = ((short) availability);
	}

	public void setTypeK(int kpi) {
		this.m_typeK = ((short) kpi);
	}

	public void setDeduplication(boolean deduplication) {
		this.m_deduplication = deduplication;
	}

	public void setFirstTime(long firstTime) {
		m_firstTime = firstTime;
	}

	public void setAnnotationFlag(boolean annotationFlag) {
		this.m_annotationFlag = annotationFlag;
	}

	/**
	 * A 1500-character input comes back as its first 1024 characters; shorter input and null are
	 * returned unchanged.
	 */
	private String check1024(String text) {
		if ((text != null) && (text.length() > 1024)) {
			text = text.substring(0, 1024);
		}
		return text;
	}

	private String check255(String text) {
		if ((text != null) && (text.length() > 255)) {
			text = text.substring(0, 255);
		}
		return text;
	}

	/**
	 * Return an interned copy of a supplied string.
	 * The sourceString should not be null, otherwise a NullpointerException
	 * is thrown.
	 */
	public static String getCachedString(final String sourceString) {
		return sourceString.intern();
	}
}
