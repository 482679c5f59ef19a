/*
 * Retrieves all users: it writes GET_USERS, reads a count and that many User records, then reads a
 * status. The list is stored as the result in every case, and "T" alone sets the success flag; any
 * other status becomes an exception.
 */
package com.britevio.ctrl.sc.auth;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.User;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScGetUsers extends ServerClient {

	public ScGetUsers(IServerAuth auth) {
		super(auth);
		setCommand("GET_USERS");
	}

	@Override
	public List<User> getResultObject() {
		return (List<User>)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		int size = is.readInt();
		ArrayList<User> al = new ArrayList<User>();
		// With a count of 0 or below, the loop never runs and the list stays empty.
		if (size > 0) {
			al.ensureCapacity(size);
		}
		for (int i=0; i<size; i++) {
			User u = new User();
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
