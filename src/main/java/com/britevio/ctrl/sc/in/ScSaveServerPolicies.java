package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.ServerPolicyTemplate;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

/** 
 * This class save server policies 
 *  
 */
public class ScSaveServerPolicies extends ServerClient
{
	List<ServerPolicyTemplate> m_tosave = null;
	
	/**
	 * Save server policies
	 * @param auth - IServerAuth authentication object
	 * @param tosave - list of policies to save
	 */
	public ScSaveServerPolicies(IServerAuth auth, List<ServerPolicyTemplate> tosave)
	{
		super(auth);
		setCommand("SAVE_SERVER_POLICIES");
		m_tosave = tosave;
	}
	
	public String getResultObject() {return (String)m_result;}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// sends size of the list and all policies
		os.writeUTF(m_command);
		// Count before the policies so the receiver knows how many to read; an empty list sends 0
		// and no policies.
		os.writeInt(m_tosave.size());
		
		for ( int i=0; i<m_tosave.size(); i++)
			m_tosave.get(i).send(os);
		
		//save the result
		m_result = is.readUTF();
		// On failure the reply text becomes the exception message, and m_result keeps it too.
		if ("T".equals(m_result)){isOKFinished = true;}
		else m_lastException = new RuntimeException((String) m_result);;
	}
}
