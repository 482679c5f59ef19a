/*
 * Sends TEST_NOTIFIER_CONF with a serialized NovelConfig and an e-mail address, then reads two
 * strings back: first a result text, then a status flag. The result text is kept either way. Only
 * a flag of "T" marks the call finished OK.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.notify.NovelConfig;

import java.io.IOException;

public class ScNotificationTest extends ServerClient {

	NovelConfig m_conf	= null;
	String m_emailAddr	= null;

	/**
	 * @param auth
	 *            IServerAuth
	 * @param conf
	 *            NovelConfig
	 * @param emailAddr
	 *            String
	 */
	public ScNotificationTest(	final IServerAuth auth,
								final NovelConfig conf,
								final String emailAddr) {
		super(auth);
		setCommand("TEST_NOTIFIER_CONF");
		m_conf = conf;
		m_emailAddr = emailAddr;
	}

	@Override
	public String getResultObject() {
		return String.valueOf(this.m_result);
	}

	@Override
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		os.writeUTF(m_command);
		// The config writes itself onto the stream, so its layout has to match what the server
		// reads before it reads the address.
		m_conf.send(os);
		os.writeUTF(m_emailAddr);
		m_result = is.readUTF();
		// This reply is separate from the result text read just above, so success does not depend
		// on what that text says.
		final String flag = is.readUTF();
		if ("T".equals(flag)) {
			this.isOKFinished = true;
		}
	}
}
