/*
 * Asks the server whether it accepts a command by sending VALIDATE_CMD followed by m_action. The
 * raw one-line reply is kept as the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScValidateCmd extends ServerClient {

	public ScValidateCmd(IServerAuth sa, String cmd)
	{
		super(sa);
		setCommand("VALIDATE_CMD", cmd);
	}
	
	
	public String getResultObject()
	{
		return (String)m_result;
	}
	
	protected void runCommand(SDataInputStream dis,SDataOutputStream dos) 
		throws IOException,
		InterruptedException
	{
		dos.writeUTF(m_command);
		dos.writeUTF(m_action);
		
		m_result=dis.readUTF();
		
		// Only an exact "T" counts as success. "F" or any other reply is still stored as the
		// result string.
		if ("T".equals(m_result))
			isOKFinished = true;
		else
			isOKFinished = false;
	}	
	
}
