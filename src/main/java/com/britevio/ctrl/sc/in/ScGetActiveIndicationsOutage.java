package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;

/**
 * Retrieve all activie indications from the server in OUTAGE mode
 * 
 */
public class ScGetActiveIndicationsOutage extends ScGetActiveIndications {
	
	public ScGetActiveIndicationsOutage(IServerAuth auth,ICmdPostProcess eventProcessor) {
		super(auth, eventProcessor);
		// Same block format and filtering as the parent; only the command name differs.
		setCommand("GETACTIVEMESSAGES_EXT_ZIP_O");
	}
}
