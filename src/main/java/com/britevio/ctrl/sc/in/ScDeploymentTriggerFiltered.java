/*
 * Sends the same ID list as ScDeploymentTrigger, with the same wire layout, under the
 * DEPLOYMENT_TRIGGER_FILTERED command.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScDeploymentTriggerFiltered extends ScDeploymentTrigger {
	
	public ScDeploymentTriggerFiltered(IServerAuth auth, String[] assignmentsIDs) {
		
		super(auth,assignmentsIDs);
		
		setCommand("DEPLOYMENT_TRIGGER_FILTERED");
	}
}
