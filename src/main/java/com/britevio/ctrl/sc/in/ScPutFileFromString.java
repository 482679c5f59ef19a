package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * This class sends file to server. It creates  file on server's file system from Java String
 *
 */
public class ScPutFileFromString extends ServerClient
{
	/**
	 * Held apart from the command parameters, which stay empty for this command.
	 */
	private String m_data = null;
	/**
	 * This command sends file to server to the specified path
	 * @param auth is authentication object
	 * @param targetServerPath selected server path
	 * @param data file content. 
	 */
	public ScPutFileFromString(IServerAuth auth, String targetServerPath, String data) 
	{
		super(auth);
		
		// A null data value is not checked here and fails only when runCommand encodes it.
		m_data = data;

		setCommand("PUT_FILE", targetServerPath, new String[0]);
	}
	

	public String getResultObject() {return (String)m_result;}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// send command and action-path
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		
		//1. send file content
		ByteArrayInputStream bis = new ByteArrayInputStream(m_data.getBytes());
		try
		{
			// The content is encoded with the JVM default charset, so the stored bytes follow that
			// setting.
			os.writeFile(bis);
		}
		finally
		{
			try
			{ bis.close(); }
			catch (Throwable t){}
		}
		
		//2. wait reply
		m_result = m_action;
		// The result stays the target path on success and becomes the server's status text
		// otherwise.
		String status = is.readUTF();
		if ("T".equals(status))
		{
			isOKFinished = true;
		}
		else
			m_result = status;
	}
}
