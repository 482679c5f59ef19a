/*
 * Requests the server's job list by sending only the command name, then reads two strings: the
 * list text, which is kept as the result, and then a status.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScSrvJobList extends ServerClient {


    public ScSrvJobList(IServerAuth _auth) {
        super(_auth);
        setCommand("SJOBS_LIST");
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
        // Only a status of "T" sets the success flag; the list text stays as the result either
        // way.
        String res = is.readUTF();
        if ("T".equals(res)) {
            isOKFinished = true;
        } else {
            isOKFinished = false;
        }
    }
}
