package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;

/**
 * Extends GETARCHIVED and calls its own base constructor using GETARCHIVED_O command.
 */
public class ScGetArchivedIndicationIDsUPDOutage extends ScGetArchivedIndicationIDsUPD {

	public ScGetArchivedIndicationIDsUPDOutage(IServerAuth server, ICmdPostProcess eventProcessor) {
		super(server,eventProcessor);

		// This replaces the GETARCHIVED command set by the base constructor. The post processor
		// registered there is kept.
		setCommand("GETARCHIVED_O");
	}

}
