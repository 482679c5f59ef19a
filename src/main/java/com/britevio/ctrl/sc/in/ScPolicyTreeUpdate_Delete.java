/*
 * Policy tree delete: sends CMDS.ACTION_DEL with "nonrecursive" as the second element. The
 * deprecated constructor uses the old command without a type.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.sc.CMDS;

public class ScPolicyTreeUpdate_Delete extends ScPolicyTreeUpdate {

	@Deprecated
	public ScPolicyTreeUpdate_Delete(final IServerAuth auth, final String treePath) {
		super(auth, treePath, "nonrecursive", CMDS.ACTION_DEL);
	}

	public ScPolicyTreeUpdate_Delete(final IServerAuth auth, final String treePath, final String type) {
		super(auth, treePath, "nonrecursive", CMDS.ACTION_DEL, type);
	}
}
