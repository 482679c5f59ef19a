package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
 * This class reopens indications on server
 *
 */
public class ScReopenIndications extends ServerClient
{
	
	
	/**
	 * This command 'reopens' indications on server
	 * @param ids list of indication IDs to reopen
	 * @param auth is authentication object
	 */
	public ScReopenIndications(IServerAuth auth, String[] ids) 
	{
		super(auth);
		
		// No action is used; the IDs become the parameters and must not be null, since their
		// length is written unconditionally.
		setCommand("REOPEN_INDI", null, ids);
	}
	
	public String getResultObject() {return (String)m_result;}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		os.writeUTF(m_command);
		// Count first, then each ID, so the receiver knows how many strings follow.
		os.writeInt(m_parameters.length);
		for (int i=0; i<m_parameters.length; i++)
			os.writeUTF(m_parameters[i]);
		
		m_result = is.readUTF();
		if ("T".equals(m_result)) isOKFinished = true;
	}
}
