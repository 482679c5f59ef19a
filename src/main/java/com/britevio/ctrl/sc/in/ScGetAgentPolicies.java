/*
 * Fetches the policies deployed on one agent. runCommand writes m_command and m_action and checks
 * an agent status string. It then reads boolean-prefixed records into PolicyDeployed objects.
 * getResultObject returns the list only after a final "T" status has stored it in m_result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.PolicyDeployed;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ScGetAgentPolicies extends ServerClient {

	public ScGetAgentPolicies(IServerAuth server, String agentID){
		super(server);
		
		setCommand("GET_AGENT_POLICIES", agentID);
	}
	
	@SuppressWarnings("unchecked")
	public List<PolicyDeployed> getResultObject() {
		return (List<PolicyDeployed>) m_result;
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		
		String agentStatus = is.readUTF();
		// Any value other than "T" is taken as the error text, and nothing more is read.
		if (!"T".equals(agentStatus)) {
			m_lastException = new Exception(agentStatus);
		} else {
			try {
				List<PolicyDeployed> list = new LinkedList<PolicyDeployed>(); 
				// Each record is a true flag followed by name, type, agent version, server version
				// and a disabled flag, in that order. A false flag ends the list.
				while(is.readBoolean()) {
					PolicyDeployed pd = new PolicyDeployed();
					pd.setPolicyName(is.readUTF());
					pd.setPolicyType(is.readUTF());
					pd.setPolicyVersionAgent(is.readUTF());
					pd.setPolicyVersionServer(is.readUTF());
					pd.setPolicyDisabled(is.readBoolean());			
					list.add(pd);
				}
				String status = is.readUTF();
				if(status.equals("T")){
					isOKFinished = true;
					m_result = list;
				} else {
					m_lastException = new Exception(status);
				}
			} catch(Throwable t) {
				m_lastException = new Exception(t.getMessage());				
			}
		}
	}
}
