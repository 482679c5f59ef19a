/*
 * Asks the master to run an update step for one slave. It writes the command name, the action and
 * the slave name, then reads one validation string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScTriggerMasterUpdate extends ServerClient
{
    public ScTriggerMasterUpdate(IServerAuth _auth, String _action, String _slaveName) {
        super(_auth);
        // The slave name is wrapped as the single parameter, which runCommand writes as
        // m_parameters[0].
        setCommand("TRIGGER_MASTER_UPDATE", _action, new String[]{_slaveName});
    }

    @Override
    public String getResultObject()
    {
        return (String) m_result;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
    {
        os.writeUTF(m_command); //must be TRIGGER_MASTER_UPDATE
        os.writeUTF(m_action);
        os.writeUTF(m_parameters[0]);
        String validation = is.readUTF();
        // The reply text is not kept: failure gets a fixed message, and success gets the result
        // "OK".
        if (!"T".equals(validation)) {
            m_result = "Triggering master update failed.";
            isOKFinished = false;
        } else {
            m_result = "OK";
            isOKFinished = true;
        }
    }
}
