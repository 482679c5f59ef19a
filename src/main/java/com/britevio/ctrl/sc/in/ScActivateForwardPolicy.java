/*
 * Switches a named forward policy on or off. The flag is carried as text in the parameters, so
 * true becomes "true". It is parsed back to a boolean before being written, and the single reply
 * string serves both as the result and as the success test.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScActivateForwardPolicy extends ServerClient {

	public ScActivateForwardPolicy(IServerAuth auth, String name, boolean activate) {
		super(auth);
		setCommand("ACTIVATE_FORWARD_POLICIES", name, new String[] { ""+activate });
	}

	@Override
	public String getResultObject() {
		return (String)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		// parseBoolean turns any text other than "true", ignoring case, into false.
		os.writeBoolean(Boolean.parseBoolean(m_parameters[0]));
		m_result = is.readUTF();
		if ("T".equals(m_result)) {
			isOKFinished = true;
		}
	}
}
