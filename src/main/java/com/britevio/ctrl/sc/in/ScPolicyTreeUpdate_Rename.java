/*
 * Policy tree rename: the path and the new name fill the path and element slots, with
 * CMDS.ACTION_RNM. The deprecated constructor omits the type.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.sc.CMDS;

public class ScPolicyTreeUpdate_Rename extends ScPolicyTreeUpdate {

	@Deprecated
	public ScPolicyTreeUpdate_Rename(final IServerAuth auth, final String treePath, final String newName) {
		super(auth, treePath, newName, CMDS.ACTION_RNM);
	}

	public ScPolicyTreeUpdate_Rename(	final IServerAuth auth,
										final String treePath,
										final String newName,
										final String type) {
		super(auth, treePath, newName, CMDS.ACTION_RNM, type);
	}
}
