package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.ext.ServerPolicyTemplate;

import java.util.List;

/** 
 * This class save agent outage policies
 *  
 */
public class ScSaveAgentOutagePolicies extends ScSaveServerPolicies
{
	/**
	 * Save server policies
	 * @param auth - IServerAuth authentication object
	 * @param tosave - list of policies to save
	 */
	public ScSaveAgentOutagePolicies(IServerAuth auth, List<ServerPolicyTemplate> tosave)
	{
		super(auth, tosave);
		// Only the command name differs; the wire format is the one ScSaveServerPolicies writes.
		setCommand("SAVE_SERVER_POLICIES_AOP");
	}
}
