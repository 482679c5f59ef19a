/*
 * Abstract base for policy tree edits, where each subclass supplies a tree path, a second element
 * and an action. The newer constructor sends POLICYTREEUPDATE2 with an extra type field, and the
 * deprecated one sends POLICYTREEUPDATE without it. Both read a result text and then a status
 * flag, and "T" marks success. onCommandUnsupported resends the old four-field form without the
 * type.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public abstract class ScPolicyTreeUpdate extends ServerClient {

	@Deprecated
	public ScPolicyTreeUpdate(final IServerAuth auth,
								final String treePath,
								final String newElement,
								final String action) {
		super(auth);
		// No action value is used here, and all values travel in m_parameters: three entries in
		// this form and four in the newer one.
		setCommand("POLICYTREEUPDATE", null, new String[] { treePath, newElement, action });
	}

	public ScPolicyTreeUpdate(	final IServerAuth auth,
								final String treePath,
								final String newElement,
								final String action,
								final String type) {
		super(auth);
		setCommand("POLICYTREEUPDATE2", null, new String[] { treePath, newElement, action, type });
	}

	@Override
	public String getResultObject() {
		return (String) m_result;
	}

	@Override
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		// The positions follow the arrays built in the constructors: path, element, action, then
		// type.
		final String treePath = m_parameters[0];
		final String newElement = m_parameters[1];
		final String action = m_parameters[2];
		os.writeUTF(this.m_command);
		os.writeUTF(treePath);
		os.writeUTF(newElement);
		os.writeUTF(action);
		// Only the newer command stores a fourth parameter. Reading index 3 for the old command
		// would run past its three entries.
		if (m_command.equals("POLICYTREEUPDATE2")) {
			final String type = m_parameters[3];
			os.writeUTF(type);
		}
		m_result = is.readUTF();
		// The result text comes first and the status second, so both reads are needed to leave the
		// stream in step.
		final String status = is.readUTF();
		if ("T".equals(status)) {
			this.isOKFinished = true;
		}
	}

	/**
	 * This path always writes the old command name and never sends the type, so a type set in the
	 * constructor is dropped.
	 */
	@Override
	protected void onCommandUnsupported(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		// compatibility with old servers
		final String treePath = m_parameters[0];
		final String newElement = m_parameters[1];
		final String action = m_parameters[2];
		os.writeUTF("POLICYTREEUPDATE");
		os.writeUTF(treePath);
		os.writeUTF(newElement);
		os.writeUTF(action);
		m_result = is.readUTF();
		final String status = is.readUTF();
		if ("T".equals(status)) {
			this.isOKFinished = true;
		}
	}
}
