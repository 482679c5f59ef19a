package com.britevio.shared.jobs;

/**
 * A server job holds its JobConfig and reports its last run as strings.
 */
public interface IServerJob {
	/**
	 * get current job config
	 * @return current job config
	 */
	JobConfig getJobConfig();

	/**
	 * set job config
	 * @param config
	 * @throws InvalidConfig
	 */
	void setJobConfig(JobConfig config) throws InvalidConfig;

	/**
	 * @return result of last job run
	 */
	String getLastRunResult();

	/**
	 * @return date of the last job run
	 */
	String getLastRunDate();

	/**
	 * @return time of last job run
	 */
	String getLastRunTime();
}
