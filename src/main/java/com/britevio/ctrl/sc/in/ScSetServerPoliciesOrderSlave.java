/*
 * Sends a new policy order for one named slave: the command name, the slave name, the ID count and
 * then each ID in list order, and reads one reply. "T" sets the success flag; any other reply
 * becomes a RuntimeException carrying that text.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

public class ScSetServerPoliciesOrderSlave  extends ServerClient
{
    List<String> m_ids = null;
    String m_slave = null;

    public ScSetServerPoliciesOrderSlave(IServerAuth _auth, List<String> _ids, String _slaveName) {
        super(_auth);
        setCommand("SET_SLAVE_POLICIES_ORDER");
        m_ids = _ids;
        m_slave = _slaveName;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
    {
        os.writeUTF(m_command);
        // The slave name is written before the count, which is the one difference from the stream
        // layout of the server-wide variant.
        os.writeUTF(m_slave);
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
