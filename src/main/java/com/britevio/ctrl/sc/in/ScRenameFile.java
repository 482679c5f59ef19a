package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
 * This class send request to BXServer to rename a file in server's file system
 *
 */
public class ScRenameFile extends ServerClient
{
	
	/**
	 * This command renames a file in server's file system
	 * @param auth is authentication object
	 * @param serverFilePath selected target file path on the server side
	 * @param newServerFilePath selected target file path on the server side
	 */
	public ScRenameFile(IServerAuth auth, String serverFilePath, String newServerFilePath) 
	{
		super(auth);

		// The current path travels as the action and the new path as parameter 0, in that order on
		// the wire.
		setCommand("RENAME_FILE", serverFilePath, new String[] { newServerFilePath });
	}	

	public String getResultObject() {return (String)m_result;}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		os.writeUTF(m_parameters[0]);
		String status = is.readUTF();
		if ("T".equals(status))
		{
			// On success the result is "OK" instead of the raw status; on failure it is the status
			// text.
			m_result = "OK";
			isOKFinished = true;
		}
		else
			m_result = status;
	}
}
