/*
 * Sends the parent deploy request, with the schedule info as its first argument, under
 * UNDEPLOY_DELAYED.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScUndeployDelayed extends ScDeploy {

	public ScUndeployDelayed(IServerAuth _auth, String _scheduleInfo,
			NameType[] _agentIDs) {
		super(_auth, _scheduleInfo, _agentIDs);
		setCommand("UNDEPLOY_DELAYED");
	}

}
