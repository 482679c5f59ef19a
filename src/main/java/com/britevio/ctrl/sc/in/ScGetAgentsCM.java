/*
 * Fetches configuration-management data for agents, optionally limited to given IDs, and also
 * holds the matching server-side writer. runCommand validates and sends the command, sends the ID
 * filter, then reads nested boolean-terminated lists of agents and their field/value pairs into
 * AgentCardCM objects. runCommandOnServer reads that same filter and writes exactly the format
 * runCommand parses, so the two must change together.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.AgentCardCM;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScGetAgentsCM extends ServerClient {

	/**
	 * Null means no filter. The list constructors copy the given IDs.
	 */
	private List<String> m_agentIDs = null;
	
	public ScGetAgentsCM(IServerAuth server){
		super(server);
		
		setCommand("GET_AGENTS_CM");
	}

	public ScGetAgentsCM(IServerAuth server, String agentID){
		this(server);
		
		m_agentIDs = new ArrayList<String>(1);
		m_agentIDs.add(agentID);		
	}
	
	public ScGetAgentsCM(IServerAuth server, List<String> agentIDs){
		this(server);
		
		m_agentIDs = new ArrayList<String>(agentIDs);		
	}

	@SuppressWarnings("unchecked")
	public Map<String,AgentCardCM> getResultObject() {
		return (Map<String,AgentCardCM>)m_result;
	}
	
	@SuppressWarnings("unchecked")
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF("VALIDATE_CMD");
		os.writeUTF(m_command);
		String v = is.readUTF();
		// "F" means the server does not know the command; any other answer proceeds.
		if(v.equals("F")){ //no such command
			m_result = null;
			m_lastException = new RuntimeException("Server does no support this command");			
		} else { //do get by CMDB			
			m_result = new LinkedHashMap<String,AgentCardCM>();
			os.writeUTF(m_command);
			String error = is.readUTF();
			// The result map is created before this check and is set back to null if the server
			// returns an error string instead of "T".
			if("T".equals(error)) {
				// eventually filter UUIDs
				os.writeInt(m_agentIDs == null ? 0 : m_agentIDs.size());
				if(m_agentIDs != null)
					for(String id : m_agentIDs)
						os.writeUTF(id);
				
				while(is.readBoolean()){					
					String id = is.readUTF();
					AgentCardCM acm = new AgentCardCM(id);
					while(is.readBoolean()){
						String fieldName = is.readUTF();
						String value = is.readUTF();
						//now process value with respect to its meta information 
						try{
							// A field whose value AgentCardCM.getValue cannot convert is logged
							// and left out, but the agent itself is still kept.
							acm.add(fieldName, AgentCardCM.getValue(fieldName, value));
						} catch(Exception e){
							RTLogger.print(3, "", e);
						}

					}

					((Map<String,AgentCardCM>)m_result).put(acm.getID(), acm);
				}
				isOKFinished = true;
			} else {
				m_result = null;
				m_lastException = new RuntimeException(error);
				isOKFinished = false;
			}
		}
	}
	
	public void runCommandOnServer(SDataInputStream is, SDataOutputStream os, Map<String,AgentCardCM> agentsCM) throws IOException {
		//check if filtering even needed and obtain the set of agents for return
		int filterIDSize = is.readInt();
		Map<String,AgentCardCM> filtered = null;
		
		//check if agent ID filtering needed
		if(filterIDSize > 0){ //filterIDSize == 0 is processed when filtered == null
			filtered = new LinkedHashMap<String,AgentCardCM>();
			for(int i=0; i<filterIDSize; i++){
				String id = is.readUTF();
				AgentCardCM acm = agentsCM.get(id);
				if(null != acm)	filtered.put(id, acm);				
			}
		}

		//send agentCards to the client side either in filtered mode or non[filtered] at all
		Map<String,AgentCardCM> toSend = (filtered != null) ? filtered : agentsCM;
		for(Iterator<Map.Entry<String, AgentCardCM>> it = toSend.entrySet().iterator(); it.hasNext(); ){
			final Map.Entry<String, AgentCardCM> en = it.next();

			os.writeBoolean(true);
			os.writeUTF(en.getKey());
			for(Iterator<Map.Entry<String,Object>> it2 = en.getValue().getAttributes().entrySet().iterator(); it2.hasNext(); ){
				final Map.Entry<String,Object> attribute = it2.next();
				// Null attribute values are not sent. Other values are sent in their string form.
				if(attribute.getValue() != null){
					os.writeBoolean(true);
					os.writeUTF(attribute.getKey());
					os.writeUTF(attribute.getValue() + "");
				}
			}						
			// This false ends the agent's fields, and the false after the loop ends the agent
			// list.
			os.writeBoolean(false);
		}						
		os.writeBoolean(false);
	}
	
}
