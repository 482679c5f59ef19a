/*
 * Reuses ScGetActiveIndications processing, with the constructor resetting the command to
 * GETACKNMESSAGES_EXT_ZIP after the parent constructor runs.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;

public class ScGetClosedIndications extends ScGetActiveIndications {
	
	public ScGetClosedIndications(IServerAuth auth, ICmdPostProcess eventProcessor) {
        super(auth, eventProcessor);
		setCommand("GETACKNMESSAGES_EXT_ZIP");
    }
}
