package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
 * This command gets file from serer to local file folder
 *
 */
public class ScRefreshNodes extends ScGetFile
{
	 /**
     * This command object retrieves current `nodeGroups.xml` file from server and sends request to server 
     * to reload all agents from this file
     * @param auth is authentication object
     * @param localDir is path to folder to save retrieved file
     */
	public ScRefreshNodes (IServerAuth auth, String localDir)
	{
		// Fetches the fixed nodeGroups.xml path through ScGetFile into localDir.
		super(auth, "srv/groups/nodeGroups.xml", "file", localDir);
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// m_command is reassigned only after the inherited transfer has finished, so that transfer
		// is not affected by it.
		super.runCommand(is, os);
		
		//change command to our own
		m_command = "REFRESH_NODEGROUPS";
	}
}
