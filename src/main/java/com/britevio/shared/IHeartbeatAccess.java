package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

/**
 * Marks entity implementing this interface as participant of heartbeat package
 * exchange protocol.
 * 
 */
public interface IHeartbeatAccess {

    int getMode();

    void setMode(int mode);

    public boolean pendingUpdates();

    /**
     * Takes the client stream pair and declares no IOException. pendingUpdates and
     * needsToBeChecked report state only.
     */
    public void fetchRemoteUpdates(SDataInputStream clientIn,
                                   SDataOutputStream clientOut);

    public boolean needsToBeChecked();

}
