/*
 * Sends a SEND_CMD request carrying the command text and a parameter list, then reads one status
 * string back. Status "T" sets the success flag and the result "OK"; any other status is kept as
 * the result as it stands.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScSendCMD2Users extends ServerClient {



    public ScSendCMD2Users(IServerAuth _auth, String _cmd, String[] _users) {
        super(_auth);
        setCommand("SEND_CMD", _cmd, _users);
    }


    @Override
    public String  getResultObject() {
        return (String)m_result;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        os.writeUTF(m_action);
        // The first parameter goes out alone, then a count of the rest. For {a, b} the stream
        // holds a, 1, b, while a null or empty array writes "" and 0.
        if (m_parameters != null && m_parameters.length > 0) {
            os.writeUTF(m_parameters[0]);
            os.writeInt(m_parameters.length - 1);
            for(int i = 1; i < m_parameters.length; i++) {
                os.writeUTF(m_parameters[i]);
            }
        } else {
            os.writeUTF("");
            os.writeInt(0);
        }
        String status = is.readUTF();
        if ("T".equals(status)) {
            isOKFinished = true;
            m_result = "OK";
        } else {
            m_result = status;
        }
    }
}
