/*
 * Enables or disables server policies with ScEnableServerPolicy's wire layout under
 * ENABLE_SERVER_POLICIES_MOD. Each constructor mirrors a parent one and replaces only the command
 * name.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

import java.util.List;

public class ScEnableModifyServerPolicy extends ScEnableServerPolicy {
	
	
	public ScEnableModifyServerPolicy(IServerAuth auth,List<String> polIDs,boolean enable,String byWhom) {
		super(auth,polIDs,enable,byWhom);
		setCommand("ENABLE_SERVER_POLICIES_MOD");
	}
	
	public ScEnableModifyServerPolicy(IServerAuth auth,List<String> polIDs,boolean enable,String byWhom,int overriddePostActionID) {
		super(auth,polIDs,enable,byWhom,overriddePostActionID);
		setCommand("ENABLE_SERVER_POLICIES_MOD");
	}
}
