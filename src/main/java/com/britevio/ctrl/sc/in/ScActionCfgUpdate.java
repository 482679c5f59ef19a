/*
 * Sends one action configuration under an action group name with UPDATEACTION. It then reads two
 * strings: a server reply, which is kept as the result, and a status that sets the success flag
 * only when it equals "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScActionCfgUpdate extends ServerClient {

	public ScActionCfgUpdate(IServerAuth auth, String actionGroupName, IODataStream action) {
		super(auth);
		setCommand("UPDATEACTION", actionGroupName, new IODataStream[] { action });
	}

	@Override
	public String getResultObject() {
		return (String)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		// Only the first object is sent, and the constructor always wraps exactly one action.
		m_object[0].send(os);
		m_result = is.readUTF();
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true;
		}
	}
}
