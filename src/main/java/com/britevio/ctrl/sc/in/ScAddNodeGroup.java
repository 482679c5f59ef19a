/*
 * Creates a node group at a path by writing NG_ADD and the path, then reading one reply. A reply
 * of "T" marks success and leaves the result unset. Any other reply is kept both as the result and
 * as the exception message.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
* Adds a node group with the given path on the server.
*
*/
public class ScAddNodeGroup extends ServerClient {
	/**
	 * The path is held apart from the command parameters and is the only value written after the
	 * command.
	 */
	private String m_path = null;

	public ScAddNodeGroup(IServerAuth auth, String path) {
		super(auth);
		m_path = path;
		setCommand("NG_ADD");
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_path);
		String result = is.readUTF();
		if ("T".equals(result)) {
			isOKFinished = true;
		} else {
			m_lastException = new Exception(result);
			m_result = result;
		}
	}
}
