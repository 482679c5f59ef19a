package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.ServerPolicyTemplate;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

/** 
 * This class change slave server polices 
 *  
 */
public class ScSaveServerPoliciesSlave extends ServerClient
{
	List<ServerPolicyTemplate> m_tosave = null;
	String m_slave = null;
	
	/**
	 * Save slave server policies
	 * @param auth - IServerAuth authentication object
	 * @param tosave - list of policies to save
	 * @param slaveName - name of the slave server 
	 */
	public ScSaveServerPoliciesSlave(IServerAuth auth, List<ServerPolicyTemplate> tosave, String slaveName)
	{
		super(auth);
		setCommand("SAVE_SLAVE_POLICIES");
		m_tosave = tosave;
		m_slave = slaveName;
	}
	
	public String getResultObject() {return (String)m_result;}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// sends slave name, size of the list and all policies
		os.writeUTF(m_command);
		// Slave name first, then count and policies; subclasses change only the command and rely
		// on this order.
		os.writeUTF(m_slave);
		// A null list fails here, after command and slave name are already written.
		os.writeInt(m_tosave.size());
		
		for ( int i=0; i<m_tosave.size(); i++)
			m_tosave.get(i).send(os);
		
		//2. compute the result
		m_result = is.readUTF();
		// On failure the reply text becomes the exception message, and m_result keeps it too.
		if ("T".equals(m_result)){isOKFinished = true;}
		else m_lastException = new RuntimeException((String) m_result);;
	}
}
