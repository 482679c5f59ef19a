/*
 * Reuses the indication-closing request for the given IDs but sends ARCH_MSG as the command.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScArchiveIndications extends ScCloseIndications {

	public ScArchiveIndications(IServerAuth auth, String[] ids) {
		super(auth, ids);
		setCommand("ARCH_MSG");
	}
}
