/*
 * Builds an ScJob of type JOB_CREATE_AGENT for the given hostnames or IPs, limited by
 * DEFAULT_TIMEOUT_60000.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScJobCreateAgents extends ScJob {

	public ScJobCreateAgents(IServerAuth auth, String[] agentHostnamesOrIPs) {
		super(auth, "JOB_CREATE_AGENT", agentHostnamesOrIPs, DEFAULT_TIMEOUT_60000);
	}
}
