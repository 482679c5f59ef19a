/*
 * Asks the server for one agent outage policy by ID and decodes the reply. runCommand writes
 * m_command and m_action, then reads an int code that decides between an error and a serialized
 * AgentOutagePolicy, which getResultObject returns afterwards.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.AgentOutagePolicy;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetAgentOutagePolicy extends ServerClient {

	AgentOutagePolicy m_policy = null;
	
	public ScGetAgentOutagePolicy(IServerAuth server, String polID){
		super(server);
		
		setCommand("GET_SERVER_POLICY_AOP", polID);
	}	
	
	public AgentOutagePolicy getResultObject() {		
		return m_policy;
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		
		os.writeUTF(m_command);
		os.writeUTF(m_action);
				
		// -1 and 0 become errors, and 1 means a policy follows. Any other code sets neither the
		// policy nor an exception, and isOKFinished stays unset.
		int res = is.readInt();
		switch (res) {
			case -1 : {
				m_lastException = new RuntimeException("Server does not support this feature");
				break;
			}
			case 0 : {
				m_lastException = new RuntimeException("Policy not found");
				break;
			}
			case 1 : {
				AgentOutagePolicy sp = new AgentOutagePolicy();
				sp.read(is);
				m_policy = sp;
				this.isOKFinished = true;
				break;
			}
		}
		
	}
	
}
