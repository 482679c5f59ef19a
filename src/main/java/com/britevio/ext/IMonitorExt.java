package com.britevio.ext;

/**
 * Adds specific methods to IMonitor and allows a monitor to submit
 * a monitor value to the server.
 * 
 */
public interface IMonitorExt extends IMonitor
{
	/**
	 * Called by the agent infrastructure to set the interval.
	 * 
	 * @param interval the monitor run interval
	 */
	void setInterval(long interval);
	
	
	/**
	 * Sets the submitter the external monitor uses to submit monitor values.
	 */
	void setMonitorSubmitter(IMonitorSubmitter msub);
}
