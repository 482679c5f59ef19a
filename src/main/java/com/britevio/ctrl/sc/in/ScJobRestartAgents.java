package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScJobRestartAgents extends ScJob {

	public ScJobRestartAgents(final IServerAuth auth, final String[] agentIds) {
		// Agent IDs go through unchanged as the job's target list, with the same DEFAULT_TIMEOUT_60000 limit.
		super(auth, "AGENT_RESTART", agentIds, DEFAULT_TIMEOUT_60000);
	}
}
