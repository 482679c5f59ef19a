/*
 * Sends a deploy request under the DEPLOY_VIRTUAL command, reusing ScDeploy's constructor and wire
 * layout.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScDeployVirtual extends ScDeploy {

	public ScDeployVirtual(IServerAuth auth, String actionID, NameType[] params) {
	
		super(auth, actionID, params);
		
		setCommand("DEPLOY_VIRTUAL");
	}

}
