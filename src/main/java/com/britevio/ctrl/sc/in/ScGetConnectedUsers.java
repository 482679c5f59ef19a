/*
 * Asks the server for the connected users, which arrive as a single string, and splits that string
 * into a list.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScGetConnectedUsers extends ServerClient {

    public ScGetConnectedUsers(IServerAuth auth) {
    	super(auth);
        setCommand("GET_CONNECTED_USERS");
    }

    @SuppressWarnings("unchecked")
	public List<String> getResultObject() {
    	return (List<String>) m_result;
    }

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		os.writeUTF(m_command);
        String users = is.readUTF();
        // \Q...\E makes the U+25BA character a literal separator: "u1►u2" gives [u1, u2], while an
        // empty string gives one empty entry.
        String[] arr = users.split("\\Q\u25BA\\E");
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(arr));
        m_result = list;
        // The list is stored before the status is read, and only "T" marks the call finished.
        String status = is.readUTF();
        if ("T".equals(status)) {
        	isOKFinished = true;
        }
	}
}
