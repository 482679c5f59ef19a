/*
 * Policy tree delete of a whole subtree: sends CMDS.ACTION_DEL with "recursive" as the second
 * element. The deprecated constructor uses the old command without a type.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.sc.CMDS;

public class ScPolicyTreeUpdate_DeleteRecursive extends ScPolicyTreeUpdate {

	@Deprecated
	public ScPolicyTreeUpdate_DeleteRecursive(final IServerAuth auth, final String treePath) {
		super(auth, treePath, "recursive", CMDS.ACTION_DEL);
	}

	public ScPolicyTreeUpdate_DeleteRecursive(	final IServerAuth auth,
												final String treePath,
												final String type) {
		super(auth, treePath, "recursive", CMDS.ACTION_DEL, type);
	}
}
