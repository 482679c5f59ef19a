/*
 * Forms the base for action-tree updates, and every request carries the UPDATEACTIONTREE command.
 * runCommand writes the command, the action, the parameter count and each parameter, then reads
 * one status. Anything other than "T" becomes both the result and the exception. A success leaves
 * the result as it was, which is null after runBatch.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class AbstractScUpdateActionTree extends ServerClient {

	protected AbstractScUpdateActionTree(IServerAuth auth, String action) {
		// Without parameters an empty array is used, so the count sent is 0 and the loop writes
		// nothing.
		this(auth, action, new String[0]);
	}
	
	protected AbstractScUpdateActionTree(IServerAuth auth, String action, String[] parameters) {
		super(auth);
		setCommand("UPDATEACTIONTREE", action, parameters);
	}

	@Override
	public String getResultObject() {
		return (String)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_action);
	    os.writeInt(m_parameters.length);
	     for (int i=0; i<m_parameters.length; i++) {
	    	 os.writeUTF(m_parameters[i]);
	     }
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true;
		} else {
			m_result = status;
			m_lastException = new Exception(status);
		}
	}
}
