package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScJobApproveAgents extends ScJob {
    public ScJobApproveAgents(final IServerAuth auth, final String[] agentIds) {
        // Agent ids become the job parameters; the timeout is DEFAULT_TIMEOUT_60000.
        super(auth, "APPROVE_AGENT", agentIds, DEFAULT_TIMEOUT_60000);
    }

}
