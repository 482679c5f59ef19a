/*
 * Asks the server for its time with the GST command and stores the single string reply unparsed as
 * the result. No status string follows, so any reply counts as success.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetSrvTime extends ServerClient {

    public ScGetSrvTime(final IServerAuth auth) {
        super(auth);
        setCommand("GST");
    }

    @Override
    public String getResultObject() {
        return (String) m_result;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        m_result = is.readUTF();

        isOKFinished = true;
    }
}
