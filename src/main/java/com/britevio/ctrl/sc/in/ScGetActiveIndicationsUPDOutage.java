package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;

/**
 * Retrieves all NEW(UNOWNED) activie indications from the server in OUTAGE mode
 * 
 */
public class ScGetActiveIndicationsUPDOutage extends ScGetActiveIndicationsUPD {
	
	public ScGetActiveIndicationsUPDOutage(IServerAuth auth,ICmdPostProcess eventProcessor) {
		super(auth, eventProcessor);
		// Same format as ScGetActiveIndicationsUPD; only the command name differs.
		setCommand("GETUPDATENEW_EXT_O");
	}
}
