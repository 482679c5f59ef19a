/*
 * Replaces the inherited ScGetActiveIndications exchange. It sends the command, reads
 * boolean-framed events until false, then reads one trailing string. setCommand runs after the
 * superclass constructor, so GETUPDATEUPDATED_EXT replaces the command set there; eventProcessor
 * is only passed up.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives the updated indications as a list of SEventFwd, each read with
 * readSv2.
 */
public class ScGetUpdatedIndicationsUPD extends ScGetActiveIndications {
    public ScGetUpdatedIndicationsUPD(final IServerAuth auth, final ICmdPostProcess eventProcessor) {
        super(auth, eventProcessor);
        setCommand("GETUPDATEUPDATED_EXT");
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        final List<SEventFwd> list = new LinkedList<>();
        while (is.readBoolean()) {
            final SEventFwd e = new SEventFwd();
            e.readSv2(is);
            list.add(e);
        }
        // The trailing string is read and discarded, so the run is marked OK whatever it contains.
        is.readUTF();
        isOKFinished = true;
        m_result = list;
    }
}
