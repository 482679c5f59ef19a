/*
 * Both ends of GETUSERS_CONNECTED: the server writes a prepared report string followed by "T", and
 * the client reads them in that order. The report becomes the result, or the exception message
 * when the status is not "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetUsersConnected extends ServerClient {

    public ScGetUsersConnected(final IServerAuth auth) {
        super(auth);
        setCommand("GETUSERS_CONNECTED");
    }

    @Override
    public String getResultObject() {

        return (String) m_result;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);

        // Read before the status, so even on failure m_result holds the report.
        m_result = is.readUTF();
        final String res = is.readUTF();
        // On failure the exception message is the report string, not the status string.
        if ("T".equals(res))
            isOKFinished = true;
        else
            m_lastException = new Exception((String) m_result);
    }

    public void runCommandOnServer(final SDataInputStream is, final SDataOutputStream os, final String connectedUserReport) throws IOException,
    InterruptedException {
        // writes back to the client what it calculated
        os.writeUTF(connectedUserReport);
        // The "T" follows the report to match the client's two reads.
        os.writeUTF("T");
    }
}
