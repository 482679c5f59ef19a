package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScJobRedeployAgents extends ScJob {

	public ScJobRedeployAgents(final IServerAuth auth, final String[] agentIds) {
		// Agent IDs go through unchanged as the job's target list, with the same DEFAULT_TIMEOUT_60000 limit.
		super(auth, "AGENT_REDEPLOY", agentIds, DEFAULT_TIMEOUT_60000);
	}
}
