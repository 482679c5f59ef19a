package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class search for policies on server
 *
 */
public class ScSearchPolicies extends ServerClient
{
	/**
	 * This command search for the policies. A null search text is sent as an empty string
	 * @param auth is authentication object
	 * @param globalSearchText is a string to search in values 
	 * @param properties is list of policy properties to search
	 */
	public ScSearchPolicies(IServerAuth auth, String globalSearchText, String[] properties) 
	{
		super(auth);
		setCommand("CMD_SEARCH_POLICIES", globalSearchText, properties);
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,String> getResultObject() {return (Map<String,String>)m_result;}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// send command, action-path and parameters
		os.writeUTF(m_command);
		// A null search text is sent as an empty string, so a string is always written.
		if (m_action == null)
			os.writeUTF("");
		else
			os.writeUTF(m_action);
		
		// Null or empty properties both send a count of 0 with no names.
		if ((m_parameters == null) || (m_parameters.length == 0))
			os.writeInt(0);
		else
		{
			os.writeInt(m_parameters.length);
			for (int i=0; i<m_parameters.length; i++)
				os.writeUTF(m_parameters[i]);
		}
		
		//read matched policies
		int size = is.readInt();
		Map<String,String> map = new HashMap<String,String>();
		for (int i=0; i<size; i++)
		{
			String result = is.readUTF();
			// Only the keys matter; duplicate names from the server collapse into one entry.
			map.put(result, "");
		}
		m_result = map;
		// The status follows the list, so the map is stored even when the status is not "T".
		String status = is.readUTF();
		if ("T".equals(status))
			isOKFinished = true;
		else
			isOKFinished = false;
	}
}
