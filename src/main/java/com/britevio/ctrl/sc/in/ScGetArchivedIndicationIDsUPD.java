package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Obtains the list of archived indication IDs from the server and hands
 * the result to the given post processor.
 */
public class ScGetArchivedIndicationIDsUPD extends ServerClient {

	public ScGetArchivedIndicationIDsUPD(IServerAuth server,
			ICmdPostProcess eventProcessor){
		super(server);
		
		// Subclasses replace this command after calling this constructor.
		setCommand("GETARCHIVED");
		
		addCmdPostProcess(eventProcessor);
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getResultObject() {
		return (List<String>)m_result;
	}
		
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		
		List<String> list = new LinkedList<String>(); 
		// Each ID is preceded by true, and false ends the list.
		while(is.readBoolean()){
			String id = is.readUTF();
			list.add(id);
		}
		is.readUTF(); //should be T
		isOKFinished = true;
		
		// The result is stored whatever the trailing status was.
		m_result = list;
	}
	
}
