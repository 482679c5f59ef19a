package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
 * This class sends request to server to rename node group
 * <p>
 *
 */
public class ScRenameNodeGroup extends ServerClient
{
	private String m_pathOld = null; 
	private String m_pathNew = null; 

	/**
	 * This command send request to rename group on the server. 
	 * <code>
	 *	The request contains following parameters: <br>
	 * 	<li>
	 * 		request command (NG_RNM)
	 *  </li>
	 *  <li>
	 *  	Old node group full path (example /dir1/dir2/loc1)
	 *  </li>
	 *  <li>
	 *  	New node group full path (example /dir1/dir2/loc2)
	 *  </li>
	 * </code>
	 * @param auth is authentication object
	 * @param pathOld old node group full path to rename (example /dir1/dir2/loc1)
	 * @param pathNew new node group full path (example /dir1/dir2/loc2)
	 */
	public ScRenameNodeGroup(IServerAuth auth, String pathOld, String pathNew)
	{
		super(auth);
		m_pathOld = pathOld;
		m_pathNew = pathNew;
		// Both paths are stored as given; nulls are not checked here.
		setCommand("NG_RNM");
	}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		os.writeUTF(m_command);
		os.writeUTF(m_pathOld);
		// The old path goes before the new path.
		os.writeUTF(m_pathNew);

		//read response
		String result = is.readUTF();
		// On success m_result is left untouched; on failure the reply text becomes both the
		// exception message and the result.
		if ("T".equals(result))
		{
			isOKFinished = true;
		}
		else
		{
			m_lastException = new Exception(result);
			m_result = result;
		}
	}

}
