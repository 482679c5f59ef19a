/*
 * Looks up the role of one user. It writes the command and the user name, reads a "T" flag that
 * says a role follows, and then reads a trailing status that either marks success or records an
 * exception.
 */
package com.britevio.ctrl.sc.auth;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.UserRole;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetUserRole extends ServerClient {

	public ScGetUserRole(IServerAuth auth, String user) {
		super(auth);
		setCommand("GET_USERRole", null, new String[] { user });
	}

	@Override
	public UserRole getResultObject() {
		return (UserRole)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_parameters[0]);
		String isOK = is.readUTF();
		if ("T".equals(isOK)) {
			UserRole urole = UserRole.createNewRole();
			// The result is the value that read returns, and the role is only read when the flag
			// was "T".
			m_result = urole.read(is);
		} else {
			m_result = null;
		}
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true;
		} else {
			m_lastException = new Exception(status);
		}
	}
}
