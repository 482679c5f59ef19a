package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.UUID;

/**
 * This command object requests stop/start/restart actions for the nodes 
 *
 */
public class ScRemoteAction extends ServerClient
{
	String m_uuid = null;
	String m_nodes = null;
	/**
	 * Default of 300 seconds; the constructor always overwrites it.
	 */
	int m_timeoutSec = 5*60; //5 min
	
	/**
	 * 
	 * @param auth - authentication object
	 * @param uuid - unique session ID to associate with each user response
	 * @param action - action to request
	 * @param nodes - A list of nodes separated by ; symbol
	 * @param timeoutSeconds - response timeout
	 */
	public ScRemoteAction(IServerAuth auth, String uuid, String action, String nodes, int timeoutSeconds)
	{
		super(auth);

		setCommand("ACTION");
		
		m_uuid = (uuid == null)? "": uuid;
		// A null, empty or malformed uuid is replaced by a random one, so a valid ID is always
		// sent.
		try{UUID.fromString(m_uuid);}
		catch (IllegalArgumentException iae){m_uuid = UUID.randomUUID().toString();}
		
		m_action = action;
		m_nodes = nodes;
		m_timeoutSec = timeoutSeconds;
		// The timeout passed is 1500 times the seconds: 300 seconds gives 450000.
		setTimeout(m_timeoutSec*3* 500);
	}
	
	public String getResultObject() {return (String)m_result;}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		os.writeUTF(m_command);
		os.writeUTF(m_uuid);
		os.writeUTF(m_action);
		os.writeUTF(m_nodes);
		os.writeInt(m_timeoutSec);
		
		// read result and status
		m_result = is.readUTF();
		// The result text is read before the status, and both are always read.
		if ("T".equals(is.readUTF())) isOKFinished = true;
	}
}
