/*
 * Builds a request like ScOwnIndications, then resets the command to CMD_DISOWN with the same user
 * and system IDs.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScDisownIndications extends ScOwnIndications {
		
	public ScDisownIndications(IServerAuth auth,String acknUserID,String[] systemIDs) {
		super(auth, acknUserID,systemIDs);
		
		setCommand("CMD_DISOWN",acknUserID,systemIDs);
	}
}
