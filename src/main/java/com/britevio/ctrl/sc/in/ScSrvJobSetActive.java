/*
 * Switches one job on or off on the server. It sends the command name, the job name and the flag
 * as text, then reads one reply, which is kept as the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScSrvJobSetActive extends ServerClient {


    public ScSrvJobSetActive(IServerAuth _auth, String _jobName, boolean _activate) {
        super(_auth);
        // The boolean travels as the string "true" or "false". It is stored as the only parameter
        // and written out as m_parameters[0].
        setCommand("SJOBS_SETACTIVE", _jobName, new String[] { String.valueOf(_activate) });
    }


    @Override
    public String getResultObject()
    {
        return (String)m_result;
    }


    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,
    InterruptedException
    {
        os.writeUTF(m_command);
        os.writeUTF(m_action);
        os.writeUTF(m_parameters[0]);
        m_result = is.readUTF();
        if ("T".equals(m_result)) {
            isOKFinished = true;
        } else {
            isOKFinished = false;
        }
    }
}
