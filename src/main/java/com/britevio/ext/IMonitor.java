package com.britevio.ext;

/**
 * Basic interface for an extension for the Britevio Agent.
 * 
 * Implement this class in a new Britevio Agent external monitor.
 */


public interface IMonitor 
{
	/**
	 * String that contains the monitor policy name.
	 *	
	 *	Any monitor may use this field to dynamically change its behaviour depending 
	 *	on the name of the policy that invokes it.
	 *
	 */
	static final String POLICY_NAME		= "POLICY_NAME";
	
	/**
	 * Runs the monitor and reports back any findings in the return value of the method.
	 *
	 * @return status
	 */
	String runMonitor();
	

	/**
	 * Called if the check must be stopped. Allows the implementation to shut down any threads
	 * it started inside the check.
	 */
	void stop();
	
	
	/**
	 * Sets an instance of IMessage that the monitor may use to 
	 * submit a message to the Server.
	 * 
	 * @param msg an instance of {@link IMessage}
	 */
	void setMessageSubmitter(IMessage msg);
}
