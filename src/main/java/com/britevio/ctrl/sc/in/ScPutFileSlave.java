package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class put local file to server's slave file system
 *
 */
public class ScPutFileSlave extends ServerClient
{
	/**
	 * This method sends following request to the BoomeServer:
	 * <code>
	 *   <li>
	 *   	request command "PUT_FILE_SLAVE"
	 *   </li>
	 *   <li>
	 *   	string parameter is passed to the BoomeServer as "server action" parameter. 
	 *   It defines path to the file on the server side
	 *   </li>
	 *   <li>
	 *   	slave name
	 *   </li>
	 *   <li>
	 *   	file content
	 *   </li>
	 * </code>
	 * @param auth is authentication object
	 * @param targetServerPath selected slave server path
	 * @param localFilePath is local file path to be uploaded onto the server
	 * @param slaveName is name of the slave to upload file to
	 */
	public ScPutFileSlave(IServerAuth auth,
			String targetServerPath, 
			String localFilePath,
			String slaveName) 
	{
		super(auth);
		
		// Parameter order is fixed: index 0 is the local file read in runCommand, index 1 the
		// slave name sent on the wire.
		setCommand("PUT_FILE_SLAVE", targetServerPath, new String[] {localFilePath, slaveName});
	}
	

	public String getResultObject() {return (String)m_result;}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// send command, action-path and slave name
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		// The slave name goes out before the file content.
		os.writeUTF(m_parameters[1]);
		
		//1. sends file
		FileInputStream fis = new FileInputStream (m_parameters[0]);
		// A missing local file throws from the FileInputStream constructor after command, path and
		// slave name are already written.
		try
		{
			os.writeFile(fis);
		}
		finally
		{
			// Close errors are ignored so they cannot replace an exception thrown by writeFile.
			try
			{ fis.close(); }
			catch (Throwable t){}
		}
		
		//2. wait reply
		m_result = m_action;
		// On success the result stays the target path; otherwise it holds the server's status
		// text.
		String status = is.readUTF();
		if ("T".equals(status))
		{
			isOKFinished = true;
		}
		else
			m_result = status;
	}
}
