/*
 * Same as ScGetClosedIndications, except that the command is reset once more, to
 * GETACKNMESSAGES_EXT_ZIP_O, after both parent constructors run.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;

public class ScGetClosedIndicationsOutage extends ScGetClosedIndications {
	
	public ScGetClosedIndicationsOutage(IServerAuth auth, ICmdPostProcess eventProcessor) {
        super(auth, eventProcessor);
		setCommand("GETACKNMESSAGES_EXT_ZIP_O");
    }
}
