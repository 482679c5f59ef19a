/*
 * Fetches one outage policy by ID with GET_SERVER_POLICY. It sends the command and m_action, then
 * reads an int code. Only code 1 is followed by an OutagePolicy, which becomes the result; 0 and
 * -1 become explanatory exceptions.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.OutagePolicy;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetServerPolicy extends ServerClient {
    OutagePolicy m_policy = null;

    public ScGetServerPolicy(final IServerAuth auth, final String polID) {
        super(auth);
        setCommand("GET_SERVER_POLICY", polID);
    }

    @Override
    public OutagePolicy getResultObject() {
        return m_policy;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        os.writeUTF(m_action);

        final int res = is.readInt();

        // A code other than 1, 0 or -1 matches no case, so m_policy stays null and neither
        // isOKFinished nor m_lastException is set.
        switch (res) {
            case 1: {
                final OutagePolicy sp = new OutagePolicy("", "");
                sp.read(is);
                m_policy = sp;
                isOKFinished = true;
                break;
            }
            case 0:
                m_lastException = new RuntimeException("Policy not found");
                break;
            case -1:
                m_lastException = new RuntimeException("Server does not support this feature");
                break;
        }

    }
}
