package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.pg.IPowerGroupMgr;
import com.britevio.shared.pg.PowerGroup;

import java.io.IOException;
import java.util.List;

/**
 * This class save a list of power groups to the server
 *
 */
public class ScPutPowerGroups extends ServerClient
{
	String m_userRoleID = null;
	List<PowerGroup> m_list = null;
	
	/**
	 * This command saves new or modified PowerGroup to the server
	 * @param auth is authentication object
	 * @param userRoleID is user role ID
	 * @param list is list of power groups to save
	 */
	public ScPutPowerGroups(IServerAuth auth, String userRoleID, List<PowerGroup> list) 
	{
		super(auth);

		setCommand("PUT_POWERGROUPS");
		// A null role ID is sent as an empty string.
		if (userRoleID == null) 
			m_userRoleID = "";
		else
			m_userRoleID = userRoleID;
		m_list = list;
	}
	

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		//just in case, check list of the power groups
		if (m_list == null || m_list.size() == 0) return;
		
		// With a null or empty list, runCommand has already returned without writing anything, not
		// even the command, and without setting isOKFinished.
		os.writeUTF(m_command);
		os.writeUTF(m_userRoleID);
		for (PowerGroup pg: m_list)
		{
			// Each group is preceded by true and a final false ends the list, matching the loop in
			// runCommandServer.
			os.writeBoolean(true);
			pg.send(os);
		}
		os.writeBoolean(false);
		
		//read response
		String r = is.readUTF();
		if ("T".equals(r)) 
			isOKFinished = true;
		else 
			m_lastException = new Exception(r);
	}
	
	public void runCommandServer(SDataInputStream is, SDataOutputStream os, IPowerGroupMgr pgm) throws IOException
	{
		String userRoleID = is.readUTF();
		StringBuffer sb = null;

		// Reads groups until the false marker; a failing addPowerGroup does not stop the loop, so
		// later groups are still added.
		while (is.readBoolean())
		{
			PowerGroup pg = new PowerGroup(null, null);
			pg.read(is);
			
			try{pgm.addPowerGroup(userRoleID, pg);}
			catch (Throwable t)
			{
				// Messages of all failures are joined with newlines, and any failure makes the
				// reply differ from "T".
				if (sb == null) 
					sb = new StringBuffer();
				else
					sb.append('\n');
				
				sb.append(t.getMessage());
			}
		}
		//answer
		if (sb == null)
			os.writeUTF("T");
		else
			os.writeUTF(sb.toString());
	}
}
