/*
 * Read-only view of an indication's fields, including text, timing, severity, state, actions and
 * flags. Indication implements it over an SEventFwd. With no event it returns null, 0, false, 'X'
 * or -1.0, except getInstructionFlag, which then returns true.
 */
package com.britevio.indi;

public interface IIndication 
{
	String getID();

	
	String getMsgText();
	
	
	String getAckKey();
	

	String getAgentNode();
	

	boolean getAnnotationFlag();
	
	
	String getApplication();

	
	String getAutoAction();
	

	boolean getAutoActionFlag();
	
	
	String getAutoActionNode();

	
	int getAutoActionTimeout();

	
	boolean getDeduplication();
	

	int getDuplicates();
	

	long getFirstTime();
	
	
	boolean getInstructionFlag();
	
	
	String getInstructionID();
	
	
	String getKeyConfigured();
	
	
	boolean getLockedFlag();

	
	String getMonitor();
	

	String getMsgGrp();
	
	
	String getNode();

	
	String getObject();

	
	String getOpAction();
	

	boolean getOpActionFlag();
	

	String getService();
	

	int getSeverityInt();

	
	/**
	 * Returns the severity name.
	 * 
	 * @return severity name
	 */
	String getSeverity();
	
	
	String getSource();

	
	char getState();
	
	
	long getSTime();

	
	long getTime();
	

	int getTypeA();
	

	int getTypeK();
	
	
	double getValue();
}
