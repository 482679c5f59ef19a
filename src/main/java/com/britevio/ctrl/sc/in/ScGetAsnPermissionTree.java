/*
 * Reuses all of ScGetGTO's request and parsing, changing only the command name given to
 * setCommand.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

/**
 * Get assignment tree permission object.
 */
public class ScGetAsnPermissionTree extends ScGetGTO {

	public ScGetAsnPermissionTree(IServerAuth server) {
		super(server);
		setCommand("GET_ASNTREEPERMISSIONS");
	}
	
}
