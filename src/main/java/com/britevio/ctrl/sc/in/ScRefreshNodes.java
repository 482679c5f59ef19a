package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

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
		
		//change command to our own: it is validated and sent with ScGetFile's request
		m_command = "REFRESH_NODEGROUPS";
	}
}
