/*
 * Fetches a field-to-label map for agents. runCommand first asks the server through VALIDATE_CMD
 * whether it supports the command, then sends it and reads a status string followed by
 * true-prefixed field, label pairs. runCommandOnServer writes the same pair list from the other
 * end.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScGetAgentCMLabels extends ServerClient {

	public ScGetAgentCMLabels(IServerAuth auth) {
		
		super(auth);
		setCommand("GET_AGENT_CM_LABELS");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<String,String> getResultObject() {
		return (Map<String,String>) m_result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
				
		os.writeUTF("VALIDATE_CMD");
		os.writeUTF(m_command);
		
		String validation = is.readUTF();
		
		// An "F" reply stops before the real command is sent, leaving the result null with an
		// error recorded.
		if( validation.equals("F") ) {
			
			m_result	= null;
			m_lastException = new RuntimeException("Server does no support this command");
			return;
		}
		
		// A LinkedHashMap keeps the pairs in the order the server sent them.
		m_result = new LinkedHashMap<String,String>();
		
		os.writeUTF(m_command);
		
		String error = is.readUTF();
		
		if( "T".equals(error) ) {
			
			while( is.readBoolean() ) {
				
				String field = is.readUTF();
				String label = is.readUTF();
				
				((Map<String,String>)m_result).put(field, label);
			}
			
			isOKFinished = true;
		}
		else {
			m_result = null;
			m_lastException = new RuntimeException(error);
			isOKFinished	= false;
		}			
	}	

    public void runCommandOnServer(SDataOutputStream os,Map<String,String> labels) throws IOException {
		
    	Iterator<Map.Entry<String, String>> it = labels.entrySet().iterator();
    	while( it.hasNext() ) {
    		Map.Entry<String, String> en = it.next();
    		
    		os.writeBoolean(true);
    		os.writeUTF(en.getKey());
    		os.writeUTF(en.getValue());
    	}
    	
    	// The false marker ends the list, matching the reader's readBoolean loop.
    	os.writeBoolean(false);
	}
}
