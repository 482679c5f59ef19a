/*
 * Sends an enable or disable request for a list of server policy IDs. runCommand writes the
 * command, the enable flag, the user, the post-action override and the IDs, then reads one status
 * string whose text becomes the error message when it is not "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

public class ScEnableServerPolicy extends ServerClient {
	
	String m_user	= null;
	
	boolean m_enable= false;
	
	List<String> m_polIDs = null;
	
	/**
	 * Stays -1 unless the five-argument constructor supplies a value; it is written either way.
	 */
	int m_overridePostAction = -1;
	
	public ScEnableServerPolicy(IServerAuth auth,List<String> polIDs,boolean enable,String byWhom) {
		super(auth);
		setCommand("ENABLE_SERVER_POLICIES");
		m_user		= byWhom;
		m_enable	= enable;
		m_polIDs	= polIDs;
	}
	
	public ScEnableServerPolicy(IServerAuth auth,List<String> polIDs,boolean enable,String byWhom,int overriddePostActionID) {
		super(auth);
		setCommand("ENABLE_SERVER_POLICIES");
		m_user		= byWhom;
		m_enable	= enable;
		m_polIDs	= polIDs;
		m_overridePostAction = overriddePostActionID;
	}
	
	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		os.writeUTF(m_command);
		
		os.writeBoolean(m_enable);
		
		os.writeUTF(m_user);
		
		os.writeInt(m_overridePostAction);
		
		// Each ID is preceded by true and the list ends with false, so no count is sent; an empty
		// list writes just false.
		for(String ip : m_polIDs) {
			os.writeBoolean(true);
			os.writeUTF(ip);
		}
		
		os.writeBoolean(false);
		
		String res = is.readUTF();
		if( "T".equals(res) ) {
			isOKFinished = true;
		}
		else {
			m_lastException = new RuntimeException(res);
		}
	}
}
