/*
 * Asks the server to reload its jobs by sending only the command name, then reads one reply, which
 * is kept as the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScSrvJobReload extends ServerClient {


    public ScSrvJobReload(IServerAuth _auth) {
        super(_auth);
        setCommand("SJOBS_RELOAD");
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
        m_result = is.readUTF();
        // The reply serves as both result and status: "T" sets the success flag, and any other
        // text stays as the result with the flag false.
        if ("T".equals(m_result)) {
            isOKFinished = true;
        } else {
            isOKFinished = false;
        }
    }
}
