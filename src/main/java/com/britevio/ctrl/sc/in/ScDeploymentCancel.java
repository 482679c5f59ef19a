/*
 * Asks the server to cancel deployments for a set of assignment IDs. runCommand writes the
 * command, the ID count and each ID, then reads one reply string that serves as both the result
 * and the status.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScDeploymentCancel extends ServerClient {
	
	public ScDeploymentCancel(IServerAuth auth, String[] assignmentsIDs) {
		
		super(auth);
		
		setCommand("DEPLOYMENT_CANCEL",null,assignmentsIDs);
	}
	
	@Override
	public String getResultObject() {
		
		return (String)m_result;
	}
	
	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		os.writeUTF(m_command);
		
		os.writeInt(m_parameters.length);
		
		for(int i=0;i<m_parameters.length;i++) {
			os.writeUTF(m_parameters[i]);
		}
		
		m_result = is.readUTF();
		
		// Any reply other than "T" counts as failure.
		if( "T".equals(m_result) ) {
			isOKFinished = true;
		}
		else {
			isOKFinished = false;
		}
	}
}
