package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class put local file to server's file system
 *
 */
public class ScPutForwardPolicy extends ServerClient
{
	/**
	 * This method sends following request to the BoomeServer:
	 * <code>
	 *   <li>
	 *   	request command "UPDATE_FORWARD_POLICIES"
	 *   </li>
	 *   <li>
	 *   	string parameter is passed to the BoomeServer as "server action" parameter
	 *   </li>
	 *   <li>
	 *   	file content
	 *   </li>
	 * </code>
	 * @param auth is authentication object
	 * @param name is passed to the server as action parameter
	 * @param localFilePath is local file path to be uploaded onto the server
	 */
	public ScPutForwardPolicy(IServerAuth auth, String name, String localFilePath) 
	{
		super(auth);
		
		// The name travels as the action and is sent; the local path stays in the parameters and
		// is only read locally.
		setCommand("UPDATE_FORWARD_POLICIES", name, new String[] {localFilePath});
	}
	

	public String getResultObject() {return (String)m_result;}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		os.writeUTF(m_command);
		// The name is written before the file content; keep this order in step with the receiving
		// side.
		os.writeUTF(m_action);
		
		//1. send the data object
		FileInputStream fis = new FileInputStream(m_parameters[0]);
		// Opening a missing file fails after command and name are already on the stream.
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
		// The result is the server's status text, "T" on success.
		if ("T".equals(m_result)) isOKFinished = true;
	}
}
