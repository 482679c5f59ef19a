/*
 * Retrieves each agent's version as a map from agent ID to version string. runCommand first asks
 * the server to validate the command name. Only on "T" does it send the command itself and parse
 * the single reply string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ScGetAgentVersions extends ServerClient {

	public ScGetAgentVersions(IServerAuth server){
		super(server);
		
		setCommand("GET_AGENT_VERSIONS");
	}	

	@SuppressWarnings("unchecked")
	public Map<String, String> getResultObject() {
		return (Map<String, String>) m_result;	
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF("VALIDATE_CMD");
		os.writeUTF(m_command);
		String v = is.readUTF();
		if("T".equals(v)) {			
			
			os.writeUTF(m_command);
			String versions = is.readUTF();
			// The string after the versions is read and ignored, so success does not depend on it.
			is.readUTF();
			
			StringTokenizer st = new StringTokenizer(versions, "|");
			Map<String, String> verMap = new HashMap<String, String>();
			while (st.hasMoreTokens()) {
				String idplusver = st.nextToken();
				// Each token is a 36-character ID directly followed by its version. For example, a
				// 39-character token splits at index 36 into the ID and a 3-character version.
				// Tokens shorter than 37 characters would have no version and are skipped.
				if(idplusver.length() < 37){
					//something wrong - lets faster just skip that to not throw exceptions
					continue;
				}
				String id = idplusver.substring(0, 36);
				String ver = idplusver.substring(36).intern();
				
				verMap.put(id, ver);
			}
			
			m_result = verMap;
			isOKFinished = true;
			
		} else {
			// A rejected validation leaves no result and no exception.
			m_result = null;
			isOKFinished = false;
		}		
	}
}
