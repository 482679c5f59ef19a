/*
 * Lists every user role in one request: it sends GET_USERROLES, reads a count and then that many
 * roles, and ends with a status string. The list is kept as the result even when the status
 * reports an error.
 */
package com.britevio.ctrl.sc.auth;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.UserRole;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScGetUserRoles extends ServerClient {

	public ScGetUserRoles(IServerAuth auth) {
		super(auth);
		setCommand("GET_USERROLES");
	}

	@Override
	public List<UserRole> getResultObject() {
		return (List<UserRole>)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		int size = is.readInt();
		ArrayList<UserRole> al = new ArrayList<UserRole>();
		// A non-positive count leaves the list empty. A positive one presizes it, so 12 roles
		// reserve 12 slots.
		if (size > 0) {
			al.ensureCapacity(size);
		}
		for (int i=0; i<size; i++) {
			// Each role starts from createNewRole and is then filled from the stream.
			UserRole u = UserRole.createNewRole();
			u.read(is);
			al.add(u);
		}
		m_result = al;
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true;
		} else {
			m_lastException = new Exception(status);
		}
	}
}
