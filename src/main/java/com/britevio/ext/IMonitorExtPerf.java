package com.britevio.ext;

/**
 * A monitor that receives a performance log submitter in addition to the monitor value submitter.
 */
public interface IMonitorExtPerf extends IMonitorExt
{
	/**
	 * sets the performance log submitter. The monitor can later use this
	 * to submit performance data.
	 * 
	 * @param perfLog the performance log submitter
	 */
	void setPerfSubmitter(IPerfLog perfLog);	
}
