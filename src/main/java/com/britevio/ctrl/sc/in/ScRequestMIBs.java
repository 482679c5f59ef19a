package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.ZIP;

import java.io.File;
import java.io.IOException;

/**
 * This class request mibs folder from server
 *
 */
public class ScRequestMIBs extends ServerClient
{
	String m_tmp = null;
	String m_targetDir = null;
	
	/**
	 * This method requests MIBS from the server
	 * @param auth is authentication object
	 * @param tempDir is path where to save mibs from server
	 * @param targetDir is path where to extract mibs repository
	 */
	public ScRequestMIBs(IServerAuth auth, String tempDir, String targetDir) 
	{
		super(auth);
		setCommand("GET_MIBS");
		
		// Trailing slashes and backslashes are stripped, so "/tmp//" becomes "/tmp" before a
		// separator is appended.
		while(tempDir.endsWith("/") || tempDir.endsWith("\\")){tempDir = tempDir.substring(0, tempDir.length()-1);}
		m_tmp = tempDir;

		while(targetDir.endsWith("/") || targetDir.endsWith("\\")){targetDir = targetDir.substring(0, targetDir.length()-1);}
		m_targetDir = targetDir;
	}
	

	public String getResultObject() {return (String)m_result;}

	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// sends command
		os.writeUTF("VALIDATE_CMD");
		// A VALIDATE_CMD probe comes first; any reply other than "T" ends the call with an
		// explanatory result and no GET_MIBS request.
		os.writeUTF("GET_MIBS");
		
		String validation = is.readUTF();
		if (!"T".equals(validation))
		{
			m_result = "This feature is not supported. Please consider to upgrade your server!";
			isOKFinished = false;
			return;
		}
		
		os.writeUTF("GET_MIBS");
		
		
		// The timestamp keeps successive downloads in the same temp folder from overwriting each
		// other's zip.
		String tmpZip = m_tmp + File.separator +"mibs"+ System.currentTimeMillis()+".zip";
		try {
		is.readFile(tmpZip);
		String ok = is.readUTF();
		if ("T".equals(ok))
		{
			//extract files
			ZIP zip = new ZIP();
			// Files are extracted into a mibs subfolder of targetDir.
			try{zip.unzip(tmpZip, m_targetDir + File.separator+"mibs");}
			catch (Throwable t){isOKFinished = false; m_result ="Error extracting mibs"; return;}
			isOKFinished = true;
			m_result ="mibs are loaded"; 
		}
		else
		{
			isOKFinished = false;
			m_result ="Error getting mibs from the server"; 
		}
		} finally { new File(tmpZip).delete(); }
	}
}
