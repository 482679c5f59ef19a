/*
 * Sends the parent deploy request's data under the UNDEPLOY command name.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScUndeploy extends ScDeploy {

	public ScUndeploy(IServerAuth _auth, String _actionID, NameType[] _agentIDs) {
		super(_auth, _actionID, _agentIDs);
		setCommand("UNDEPLOY");
	}

}
