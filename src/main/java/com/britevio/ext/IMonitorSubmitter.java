package com.britevio.ext;

import java.util.HashMap;

/**
 *	The monitor value submitter allows monitor to report monitor values to the server.
 *  See {@link IMonitor}
 *  
 */
public interface IMonitorSubmitter
{
	/**
	 * Submits a monitor value to the Britevio server.
	 * 
	 * @param monitorName the monitor name
	 * @param value submitted value
	 * @param objectName		
	 * @param params additional fields that this monitor submits
	 */
	void submitMonitorValue(String monitorName, 
							double value, String objectName, HashMap params);
}
