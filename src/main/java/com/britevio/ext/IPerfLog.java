package com.britevio.ext;

import java.util.List;

/**
 * The performance log submitter passed to an external monitor extension.
 *
 */
public interface IPerfLog
{
	/**
	 * 
	 * @param logName performance log name
	 * @param timestamp the time of the measurement
	 * @param fields the fields that this monitor submits
	 */
	void submitPerfRow(String logName, long timestamp, List<IPerfMetric> fields);
}
