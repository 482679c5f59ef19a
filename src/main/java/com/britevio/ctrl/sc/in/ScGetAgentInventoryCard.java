/*
 * Fetches the inventory card of one agent. runCommand checks support with VALIDATE_CMD, then sends
 * the command and the agent ID and reads an AgentInventoryCard followed by a status string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.AgentInventoryCard;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetAgentInventoryCard extends ServerClient {

	public ScGetAgentInventoryCard(IServerAuth auth,String agentID) {
		
		super(auth);
		setCommand("GET_AGENT_INVENTORY_CARD",agentID);
	}
	
	@Override
	public AgentInventoryCard getResultObject() {
		return (AgentInventoryCard) m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
				
		os.writeUTF("VALIDATE_CMD");
		os.writeUTF(m_command);
		
		String validation = is.readUTF();
		
		// On "F" the result is null and the finished flag is not set.
		if( validation.equals("F") ) {
			
			m_result		= null;
			return;
		}
		
				
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		
		AgentInventoryCard aic	= new AgentInventoryCard(m_action);
		aic.read(is);
		
		// The closing string is read but not checked.
		is.readUTF();
		
		m_result = aic;
		
		isOKFinished= true;
	}	
}
