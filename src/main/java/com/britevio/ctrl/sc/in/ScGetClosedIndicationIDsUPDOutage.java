/*
 * Reads the same map as ScGetClosedIndicationIDsUPD; the constructor's later setCommand call
 * switches the command to GETUPDATEDELETED_O.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;

public class ScGetClosedIndicationIDsUPDOutage extends ScGetClosedIndicationIDsUPD {
	
	public ScGetClosedIndicationIDsUPDOutage(IServerAuth auth, ICmdPostProcess eventProcessor) {
        super(auth, eventProcessor);
		setCommand("GETUPDATEDELETED_O");
    }
}
