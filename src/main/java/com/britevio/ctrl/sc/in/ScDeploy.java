/*
 * Sends a DEPLOY request for a list of objects. The constructor flattens each NameType into a
 * type, name pair of strings. runCommand then writes the command, the action ID, the pair count
 * and the pairs, and reads back a result string and a status flag.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

/**
 * Sends the DEPLOY command with the type/name pairs of the objects to deploy
 * 
 */
public class ScDeploy extends ServerClient {
	
	
	public static class NameType {
		
		String m_name		= null;
		String m_type		= null;
		
		public NameType(String name,String type) {
			
			m_name	= name;	m_type	= type;
		}
	}
	
	public ScDeploy(IServerAuth auth,String actionID,NameType params[]) {
		super(auth);
		
		// Two slots per object, type before name; for example, three objects give six strings.
		String str[] = new String[params.length*2];
		
		int n=0;
		for(NameType pNT : params) {
			str[n++] = pNT.m_type;
			str[n++] = pNT.m_name;
		}
		setCommand("DEPLOY",actionID,str);
	}
	
	
	public String getResultObject() {
		
		return (String)m_result;
	}
	
	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		os.writeUTF(m_command);
        
        os.writeUTF(m_action);
		
		int n = m_parameters.length / 2; 
		os.writeInt(n);
		
		for(int i=0;i<m_parameters.length;i+=2) {

			String obT = m_parameters[i];
			String obN = m_parameters[i+1];

			os.writeUTF(obT);
			os.writeUTF(obN);
		}
		
		// The result string arrives before the status flag, and only "T" marks success.
		m_result	= is.readUTF();
		String res	= is.readUTF();
		if( "T".equals(res)) {
			isOKFinished	= true;
		}
		else {
			isOKFinished = false;
		}
	}
}
