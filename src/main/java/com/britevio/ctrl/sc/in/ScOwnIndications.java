/*
 * Sends CMD_OWN for a user and a set of indication IDs. Both are passed to setCommand and written
 * back out from m_action and m_parameters. The reply string becomes the result, and "T" marks
 * success.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScOwnIndications extends ServerClient {

	public ScOwnIndications(final IServerAuth auth, final String user, final String[] indiIDs) {
		super(auth);
		setCommand("CMD_OWN", user, indiIDs);
	}

	@Override
	public String getResultObject() {
		return (String) m_result;
	}

	@Override
	@SuppressWarnings("boxing")
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		// The list is length-prefixed: an int count, then each ID as UTF. An empty array sends
		// just 0.
		os.writeInt(m_parameters.length);
		for (int i = 0; i < m_parameters.length; i++) {
			os.writeUTF(m_parameters[i]);
		}
		m_result = is.readUTF();
		if ("T".equals(m_result)) {
			this.isOKFinished = true;
		}
	}
}
