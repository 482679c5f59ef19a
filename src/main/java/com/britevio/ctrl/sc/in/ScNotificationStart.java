/*
 * Asks the server to start the named notifier by writing START_NOTIFIER and the name, then reads a
 * one-string reply. The reply is always kept as the result, and only "T" marks the call finished
 * OK.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScNotificationStart extends ServerClient {

	public String m_name = null;

	/**
	 * @param auth
	 *            IServerAuth
	 * @param name
	 *            String
	 */
	public ScNotificationStart(final IServerAuth auth, final String name) {
		super(auth);
		setCommand("START_NOTIFIER");
		this.m_name = name;
	}

	@Override
	public String getResultObject() {
		// String.valueOf turns a null result, such as before any reply is read, into the text
		// "null" rather than returning null.
		return String.valueOf(this.m_result);
	}

	@Override
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_name);
		m_result = is.readUTF();
		if ("T".equals(m_result)) {
			this.isOKFinished = true;
		}
	}
}
