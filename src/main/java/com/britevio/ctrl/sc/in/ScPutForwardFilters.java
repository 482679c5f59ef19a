package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class puts list forward filters from a specified local file onto the server
 *
 */
public class ScPutForwardFilters extends ServerClient
{
	/**
	 * This method sends following request to the BoomeServer:
	 * <code>
	 *   <li>
	 *   	request command "PUT_FORWARD_FILTERS"
	 *   </li>
	 *   <li>
	 *   	file content
	 *   </li>
	 * </code>
	 * @param auth is authentication object
	 * @param localFilePath is local file path to be uploaded onto the server
	 */
	public ScPutForwardFilters(IServerAuth auth, String localFilePath) 
	{
		super(auth);
		
		// The local path is stored as the action but is only read locally and never sent to the
		// server.
		setCommand("PUT_FORWARD_FILTERS", localFilePath);
	}
	

	public String getResultObject() {return (String)m_result;}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// Only the command precedes the file content; no path or name is sent.
		os.writeUTF(m_command);
		
		//1. send the data object
		FileInputStream fis = new FileInputStream(m_action);
		try
		{
			os.writeFile(fis);
		}
		finally
		{
			try
			{ fis.close(); }
			catch (Throwable t) {}
		}
		//2. compute the result
		m_result = is.readUTF();
		// The raw status is kept as the result, so a successful call returns "T".
		if ("T".equals(m_result)) isOKFinished = true;
	}
}
