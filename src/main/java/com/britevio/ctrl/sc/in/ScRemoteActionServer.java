package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

/**
 * This command object requests an action on the BoomServer Server itself
 *
 */
public class ScRemoteActionServer extends ScRemoteAction
{
	/**
	 * 
	 * @param auth - authentication object
	 * @param uuid - unique session ID to associate with each user response
	 * @param action - action to request
	 * @param timeoutSeconds - response timeout
	 */
	public ScRemoteActionServer(IServerAuth auth, String uuid, String action, int timeoutSeconds)
	{
		// The node list is the fixed name BOOM_SERVER, so the action targets the server itself.
		super(auth, uuid, action, "BOOM_SERVER", timeoutSeconds);
	}
}
