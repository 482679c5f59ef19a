package com.britevio.indi;

import com.britevio.shared.SEventFwd;

/**
 * Wraps an SEventFwd. Every getter tolerates a null event and then returns a fixed default: null
 * for text, false for flags, 0 for numbers. The exceptions are getInstructionFlag, getState and
 * getValue.
 */
public class Indication implements IIndication 
{
	SEventFwd indi = null;
	
	public Indication(SEventFwd sef)
	{
		indi = sef;
	}
	
	@Override
	public String getAckKey() 
	{
		// The acknowledge key is taken from the event's close mask.
		return indi==null? null:indi.getCloseMask();
	}

	@Override
	public String getAgentNode() 
	{
		return indi==null? null:indi.getAgentNode();
	}

	@Override
	public boolean getAnnotationFlag() 
	{
		return indi==null? false:indi.getAnnotationFlag();
	}

	@Override
	public String getApplication() 
	{
		return indi==null? null:indi.getApplication();
	}

	@Override
	public String getAutoAction() 
	{
		return indi==null? null:indi.getAutoAction();
	}

	@Override
	public boolean getAutoActionFlag() 
	{
		return indi==null? false:indi.getAutoActionFlag();
	}

	@Override
	public String getAutoActionNode() 
	{
		return indi==null? null:indi.getAutoActionNode();
	}

	@Override
	public int getAutoActionTimeout() 
	{
		return indi==null? 0:indi.getAutoActionTimeout();
	}

	@Override
	public boolean getDeduplication() 
	{
		// True when either full or key-only deduplication is set. getDeDuplicationKeyOnly tells
		// the two apart.
		return indi==null? false:(indi.getDeduplication() || indi.getDeDuplicationKeyOnly());
	}

	@Override
	public int getDuplicates() 
	{
		return indi==null? 0:indi.getDuplicates();
	}

	@Override
	public long getFirstTime() 
	{
		return indi==null? 0:indi.getFirstTime();
	}

	@Override
	public String getID() 
	{
		return indi==null? null:indi.getID();
	}

	@Override
	public boolean getInstructionFlag() 
	{
		// Unlike the other flags, this one defaults to true when there is no event.
		return indi==null? true:indi.getInstructionFlag();
	}

	@Override
	public String getInstructionID() 
	{
		return indi==null? null:indi.getInstructionID();
	}

	@Override
	public String getKeyConfigured() 
	{
		return indi==null? null:indi.getKeyConfigured();
	}

	@Override
	public boolean getLockedFlag() 
	{
		return indi==null? false:indi.getLockedFlag();
	}

	@Override
	public String getMonitor() 
	{
		return indi==null? null:indi.getMonitor();
	}

	@Override
	public String getMsgGrp() 
	{
		// The message group comes from the event's group field.
		return indi==null? null:indi.getGroup();
	}

	@Override
	public String getMsgText() 
	{
		// The message text comes from the event's text field.
		return indi==null? null:indi.getText();
	}

	@Override
	public String getNode() 
	{
		return indi==null? null:indi.getNode();
	}

	@Override
	public String getObject() 
	{
		return indi==null? null:indi.getObject();
	}

	@Override
	public String getOpAction() 
	{
		return indi==null? null:indi.getOpAction();
	}

	@Override
	public boolean getOpActionFlag() 
	{
		return indi==null? false:indi.getOpActionFlag();
	}

	@Override
	public String getService() 
	{
		return indi==null? null:indi.getService();
	}

	@Override
	public String getSeverity() 
	{
		return indi==null? null:indi.getSeverity();
	}

	@Override
	public int getSeverityInt() 
	{
		return indi==null? 0:indi.getSeverityInt();
	}

	@Override
	public String getSource() 
	{
		return indi==null? null:indi.getSource();
	}

	@Override
	public char getState() 
	{
		// 'X' is the state reported when there is no event.
		return indi==null? 'X':indi.getState();
	}

	@Override
	public long getSTime() 
	{
		return indi==null? 0:indi.getSTime();
	}

	@Override
	public long getTime() 
	{
		return indi==null? 0:indi.getTime();
	}

	@Override
	public int getTypeA() 
	{
		return indi==null? 0:indi.getTypeA();
	}

	@Override
	public int getTypeK() 
	{
		return indi==null? 0:indi.getTypeK();
	}

	@Override
	public double getValue() 
	{
		// With no event the value is -1.0, not 0.
		return indi==null? -1.0:indi.getValue();
	}
	

	public String getSlaveServer()
	{
		// Read from the event's srv field. getSlaveServerType reads srvtype.
		return indi==null? null:indi.getSrv();
	}
	
	
	public String getSlaveServerType()
	{
		return indi==null? null:indi.getSrvtype();
	}
	
	
	public String getExtID()
	{
		return indi==null? null:indi.getExtID();
	}
	
	
	public String getAgentID()
	{
		// The agent ID is read from the event's T1 field.
		return indi==null? null:indi.getT1();
	}
	
	
	public boolean getDeDuplicationKeyOnly()
	{
		// True only for key-only deduplication, whereas getDeduplication also covers full
		// deduplication.
		return indi==null? false:indi.getDeDuplicationKeyOnly();
	}
	

	public int getAutoActionDuplicateTrigger()
	{
		// Read from the event's AA_DuplicateTrigger field; 0 when there is no event.
		return indi==null? 0:indi.getAA_DuplicateTrigger();
	}
	
	
	public String getCustomAttribute(String fieldName)
	{
		// Returns the named custom attribute, or null when there is no event.
		return indi==null? null:indi.getAttribute(fieldName);
	}
	
	
	/** 
	 * Returns the value of the custom string attribute A1. 
	 */
	public String getCA1(){
		return indi==null ? null:indi.getCA1();
	}
	/** 
	 * Returns the value of the custom string attribute A2. 
	 */
	public String getCA2(){
		return indi==null ? null:indi.getCA2();
	}
	/** 
	 * Returns the value of the custom string attribute A3. 
	 */
	public String getCA3(){
		return indi==null ? null:indi.getCA3();
	}
	/** 
	 * Returns the value of the custom string attribute A4. 
	 */
	public String getCA4(){
		return indi==null ? null:indi.getCA4();
	}
	/** 
	 * Returns the value of the custom string attribute A5. 
	 */
	public String getCA5(){
		return indi==null ? null:indi.getCA5();
	}
	/** 
	 * Returns the value of the custom string attribute A6. 
	 */
	public String getCA6(){
		return indi==null ? null:indi.getCA6();
	}
	/** 
	 * Returns the value of the custom string attribute A7. 
	 */
	public String getCA7(){
		return indi==null ? null:indi.getCA7();
	}
	/** 
	 * Returns the value of the custom string attribute A8. 
	 */
	public String getCA8(){
		return indi==null ? null:indi.getCA8();
	}
	/** 
	 * Returns the value of the custom string attribute A9. 
	 */
	public String getCA9(){
		return indi==null ? null:indi.getCA9();
	}
	/** 
	 * Returns the value of the custom string attribute A10. 
	 */
	public String getCA10(){
		return indi==null ? null:indi.getCA10();
	}
	/** 
	 * Returns the value of the custom string attribute A12. 
	 */
	public String getCA12(){
		return indi==null ? null:indi.getCA12();
	}
	/** 
	 * Returns the value of the custom string attribute A13. 
	 */
	public String getCA13(){
		return indi==null ? null:indi.getCA13();
	}

	/** 
	 * Returns the value of the custom string attribute A14. 
	 */
	public String getCA14(){
		return indi==null ? null:indi.getCA14();
	}
	
	/** 
	 * Returns the value of the custom string attribute A15. 
	 */
	public String getCA15(){
		return indi==null ? null:indi.getCA15();
	}
}
