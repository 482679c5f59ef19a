/*
 * Sends the same archive request as ScArchiveIndications, with the command overwritten to
 * ARCH_MSG_O after the parent sets ARCH_MSG.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScArchiveIndicationsOutage extends ScArchiveIndications {

	public ScArchiveIndicationsOutage(IServerAuth auth, String[] ids) {
		super(auth, ids);
		setCommand("ARCH_MSG_O");
	}
}
