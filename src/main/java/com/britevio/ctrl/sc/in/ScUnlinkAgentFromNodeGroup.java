/*
 * Sends the paths to unlink as the command name, a count and then each path in list order, and
 * reads one reply. "T" sets the success flag; any other reply is stored both as the result and as
 * the message of an Exception.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

public class ScUnlinkAgentFromNodeGroup extends ServerClient
{

    private List<String> m_paths = null;

    public ScUnlinkAgentFromNodeGroup(IServerAuth _auth, List<String> paths) {
        super(_auth);
        m_paths = paths;
        setCommand("NG_UNLINKAGENT");
    }


    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
    {
        os.writeUTF(m_command);
        // An empty list sends a count of 0 and no paths.
        os.writeInt(m_paths.size());
        for (String path : m_paths)
        {
            os.writeUTF(path);
        }
        String result = is.readUTF();

        if ("T".equals(result)) {
            isOKFinished = true;
        } else {
            m_lastException = new Exception(result);
            m_result = result;
        }
    }

}
