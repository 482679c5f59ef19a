/*
 * Policy tree move: the source goes in the tree path slot and the new parent in the element slot,
 * with CMDS.ACTION_MOVE. The deprecated constructor omits the type.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.sc.CMDS;

public class ScPolicyTreeUpdate_Move extends ScPolicyTreeUpdate {

	@Deprecated
	public ScPolicyTreeUpdate_Move(final IServerAuth auth, final String source, final String newParent) {
		super(auth, source, newParent, CMDS.ACTION_MOVE);
	}

	public ScPolicyTreeUpdate_Move(	final IServerAuth auth,
									final String source,
									final String newParent,
									final String type) {
		super(auth, source, newParent, CMDS.ACTION_MOVE, type);
	}
}
