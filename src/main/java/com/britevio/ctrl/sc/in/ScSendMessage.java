/*
 * Sends a SEND_MESSAGE request with the message text and an optional target user, then reads one
 * answer string. Answer "T" sets the success flag and the result "done"; any other answer is kept
 * as the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScSendMessage extends ServerClient {
    String m_message = null;
    String m_user = null;


    public ScSendMessage(IServerAuth _auth, String _message) {
        super(_auth);
        setCommand("SEND_MESSAGE");
        this.m_message = _message;
    }
    public ScSendMessage(IServerAuth _auth, String _message, String _user) {
        this(_auth, _message);
        m_user = _user;
    }


    @Override
    public String  getResultObject() {
        return (String)m_result;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        os.writeUTF(m_message);
        // A null user is sent as an empty string, so the user field is present in the stream on
        // every call.
        os.writeUTF(m_user == null ? "" : m_user);
        String answer = is.readUTF();
        if ("T".equals(answer)) {
            isOKFinished = true;
            m_result = "done";
        } else {
            m_result = answer;
        }
    }
}
