package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
 * Events travel over the S data streams through sendS and readS. Maps are keyed by getKeyInternal,
 * not by getID or getKeyConfigured.
 */
public interface IEvent {

	String getSeverity();

	int getDuplicates();

	char getState();

	boolean getInstructionFlag();

	boolean getAutoActionFlag();

	boolean getLockedFlag();

	boolean getOpActionFlag();

	boolean getAnnotationFlag();

	long getTime();

	String getService();

	String getNode();

	String getApplication();

	String getObject();

	String getGroup();

	String getText();

	/**
	 * Not hashed variant
	 */
	String getKeyConfigured();

	/**
	 * Should be used as final key in all maps.
	 * 
	 * @return hash code of the key
	 */
	HashCode getKeyInternal();

	/**
	 * The original ID without any modification. To be used for external
	 * references
	 */
	String getID();

	String getCloseMask();

	String getSource();

	int getSeverityInt();

	String getInstructionID();

	String getAutoAction();

	String getAutoActionNode();

	int getAutoActionTimeout();

	String getOpAction();

	long getSTime();

	double getValue();

	String getMonitor();

	String getAgentNode();

	void setAgentNode(String node);

	int getTypeA();

	int getTypeK();

	void setTime(long time);

	void setSTime(long stime);

	boolean getDeduplication();

	long getFirstTime();

	/**
	 * sendS and readS form a pair. A field added to one must be added to the other at the same
	 * position.
	 */
	void sendS(SDataOutputStream sdo) throws IOException;

	Object readS(SDataInputStream sdi) throws IOException;

	void setNode(String newNode);

	/**
	 * Takes the int severity. getSeverity returns the String form and getSeverityInt the int form.
	 */
	void setSeverity(int newServerity);

}
