/*
 * Asks the server for the configuration of one job, sending the command name and then the job name
 * given as the action, and reads two strings back.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScSrvJobGetConfig extends ServerClient
{


    public ScSrvJobGetConfig(IServerAuth _auth, String _jobName) {
        super(_auth);
        setCommand("SJOBS_GETCONFIG", _jobName);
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
        // The configuration text arrives first and is kept as the result even when the status that
        // follows is not "T"; that status only decides the success flag.
        m_result = is.readUTF();
        String res = is.readUTF();
        if ("T".equals(res)) {
            isOKFinished = true;
        } else {
            isOKFinished = false;
        }
    }
}
