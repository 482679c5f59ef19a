/*
 * Swaps only the command name: setCommand runs after both superclass constructors, so
 * GETUPDATEUPDATED_EXT_O replaces theirs, and runCommand is inherited unchanged.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;

/**
 * Same as ScGetUpdatedIndicationsUPD, but sent as the
 * GETUPDATEUPDATED_EXT_O command.
 */
public class ScGetUpdatedIndicationsUPDOutage extends ScGetUpdatedIndicationsUPD {
    public ScGetUpdatedIndicationsUPDOutage(final IServerAuth auth, final ICmdPostProcess eventProcessor) {
        super(auth, eventProcessor);
        setCommand("GETUPDATEUPDATED_EXT_O");
    }
}
