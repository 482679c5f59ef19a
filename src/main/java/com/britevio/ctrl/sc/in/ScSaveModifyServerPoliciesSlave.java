package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.ext.ServerPolicyTemplate;

import java.util.List;

/** 
 * This class change server polices 
 *  
 */
public class ScSaveModifyServerPoliciesSlave extends ScSaveServerPoliciesSlave
{
	/**
	 * Save slave server policies
	 * @param auth - IServerAuth authentication object
	 * @param tosave - list of policies to save
	 * @param slaveName - name of the slave server 
	 */
	public ScSaveModifyServerPoliciesSlave(IServerAuth auth, List<ServerPolicyTemplate> tosave, String slaveName)
	{
		super(auth, tosave, slaveName);
		// Only the command name differs; slave name, count and policies are sent as in
		// ScSaveServerPoliciesSlave.
		setCommand("SAVE_SLAVE_POLICIES_MOD");
	}
}
