/*
 * Downloads the assignment groups into a local file named in the constructor, which rejects a null
 * name. runCommand sends the command, skips a leading long and lets readFile write the data to the
 * file's canonical path. It returns the File only after a "T" status.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.SCParametersException;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.IOException;

public class ScGetAsnGroupsXml extends ServerClient {

	String m_asnGroupFilename = null;
	
	public ScGetAsnGroupsXml(IServerAuth server, String asnGroupsFilename) throws SCParametersException{
		super(server);
	
		if(asnGroupsFilename == null){
			throw new SCParametersException("policyGroupsFilename can't be null");
		}
		m_asnGroupFilename = asnGroupsFilename;
		
		setCommand("GETASSIGNMENTS");
	}	
	
	public File getResultObject() {
		return (File) m_result;
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		// This long is read but not used; readFile consumes the data that follows.
		is.readLong();

		File zipFile = new File(m_asnGroupFilename);
		is.readFile(zipFile.getCanonicalPath());
		
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true; 
			m_result = zipFile;
		}
	}
}
