/*
 * Reads every agent outage policy on the server together with its status. The reply is an int
 * count followed by that many pairs of a policy and its ServerPolicyStatus. Policies go into a
 * list in reply order, and statuses go into a map keyed by their m_uuid. The getters return these
 * fields themselves, so callers see later runs' changes.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.AgentOutagePolicy;
import com.britevio.shared.ext.ServerPolicyStatus;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScGetAgentServerPolicies extends ServerClient {

	protected List<AgentOutagePolicy> m_serverPolicies = new ArrayList<AgentOutagePolicy>();
	protected Map<String, ServerPolicyStatus> m_statuses = new HashMap<String, ServerPolicyStatus>();
	
	public ScGetAgentServerPolicies(IServerAuth server){
		super(server);
		
		setCommand("GET_SERVER_POLICIES_STATUS_AOP");
	}	
	
	public List<AgentOutagePolicy> getServerPolicies() {
		return m_serverPolicies;
	}
	
	public Map<String, ServerPolicyStatus> getStatuses() {
		return m_statuses;
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		
		os.writeUTF(m_command);
				
		int count = is.readInt();
		// A negative count is how the server signals that the command is unsupported. Zero gives
		// an empty list and still finishes OK.
		if(count >= 0){
		
			//read AgentOutagePolicies
			m_serverPolicies = new ArrayList<AgentOutagePolicy>();
			// The policy list is replaced on each run, but the status map is never cleared, so a
			// status with the same uuid overwrites the earlier one.
			for(int i=0; i<count; i++){
				AgentOutagePolicy sp = new AgentOutagePolicy();
				sp.read(is);
				m_serverPolicies.add(sp);
				
				//read corresponding status
				ServerPolicyStatus sps = new ServerPolicyStatus();
				sps.read(is);
				m_statuses.put(sps.m_uuid, sps);
			}
			
			this.isOKFinished = true;			
		} else {
			m_lastException = new RuntimeException("Server does not support this feature");
		}						
	}
}
