/*
 * Builds an ScJob of type DELETE_AGENT for the given agent IDs, limited by DEFAULT_TIMEOUT_60000.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScJobDeleteAgents extends ScJob {

	public ScJobDeleteAgents(final IServerAuth auth, final String[] agentIds) {
		super(auth, "DELETE_AGENT", agentIds, DEFAULT_TIMEOUT_60000);
	}
}
