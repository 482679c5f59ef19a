/*
 * Policy tree add: passes CMDS.ACTION_ADD with the path and the new element. The deprecated
 * constructor still uses the newer command, sending an empty type.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.sc.CMDS;

public class ScPolicyTreeUpdate_Add extends ScPolicyTreeUpdate {

	@Deprecated
	public ScPolicyTreeUpdate_Add(final IServerAuth auth, final String treePath, final String newElement) {
		super(auth, treePath, newElement, CMDS.ACTION_ADD, "");
	}

	public ScPolicyTreeUpdate_Add(	final IServerAuth auth,
									final String treePath,
									final String newElement,
									final String type) {
		super(auth, treePath, newElement, CMDS.ACTION_ADD, type);

	}
}
