/*
 * Sends the policy IDs to the server in list order, as the command name, a count and then each ID,
 * and reads one reply. Reply "T" sets the success flag; any other reply is stored as a
 * RuntimeException with the reply as its message.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

public class ScSetServerPoliciesOrder extends ServerClient
{
    List<String> m_ids = null;

    public ScSetServerPoliciesOrder(IServerAuth _auth, List<String> _ids) {
        super(_auth);
        setCommand("SET_SERVER_POLICIES_ORDER");
        m_ids = _ids;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
    {
        os.writeUTF(m_command);
        // The count tells the receiver how many IDs it must read.
        os.writeInt(m_ids.size());
        for (String id : m_ids)
        {
            os.writeUTF(id);
        }
        String res = is.readUTF();
        if ("T".equals(res)) {
            isOKFinished = true;
        } else {
            m_lastException = new RuntimeException(res);
        }

    }
}
