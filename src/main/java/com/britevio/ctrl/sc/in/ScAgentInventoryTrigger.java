/*
 * Asks agents to upload their inventory in two steps on one stream. First, VALIDATE_CMD with the
 * command name checks whether the server supports it. Only a reply other than "F" leads to sending
 * the command and the agent ID string. The second reply becomes the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
* <p>ScAgentInventoryTrigger.java</p>
* <p>Description: initiates an inventory upload from the agents</p>
* 
*/
public class ScAgentInventoryTrigger extends ServerClient {

	public ScAgentInventoryTrigger(IServerAuth auth, String agentIDs) {
		super(auth);
		setCommand("TRIGGER_AGENT_INVENTORY_CARD", agentIDs);
	}
	
	@Override
	public String getResultObject() {
		return (String)m_result;
	}
	
	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF("VALIDATE_CMD");
		os.writeUTF(m_command);
		String validation = is.readUTF();
		// Only the exact reply "F" counts as unsupported, and in that case nothing further is
		// sent. The result is then a fixed message and the success flag stays false.
		if (validation.equals("F")) {
			m_result = "Server does not support this action";
		} else {
			os.writeUTF(m_command);
			os.writeUTF(m_action);
			m_result = is.readUTF();
			isOKFinished = true;
		}
	}
}
