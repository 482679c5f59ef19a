/*
 * Fetches the annotation strings of one indication. runCommand sends m_command and m_action, reads
 * an int count and that many strings, then reads a status.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScGetAnnotations extends ServerClient {

	public ScGetAnnotations(IServerAuth server, String indicationID){
		super(server);
		
		setCommand("GET_ANNOT", indicationID);		
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getResultObject() {
		return (List<String>)m_result;
	}
		
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		
		int expected = is.readInt();
		
		ArrayList<String> al = new ArrayList<String>();
		for(int i = 0; i < expected; i++) {
			al.add(is.readUTF());
		}
		
		// The list is stored even when the status is not "T"; only isOKFinished depends on the
		// status. A negative count gives an empty list.
		m_result = al;
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true;
		}
	}
}
