/*
 * Downloads every assignment. runCommand sends the command and reads boolean-prefixed Assignment
 * records until a false flag. It accepts the list only if the closing status is "T". A non-null
 * post-processor passed to the constructor is registered to handle the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.Assignment;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Get all assignments and its number.
 */
public class ScGetAllAsn extends ServerClient {

	/**
	 * @param server
	 * @param refreshTask indication server task to process the result of this command if not null;
	 */
	public ScGetAllAsn(IServerAuth server, ICmdPostProcess refreshTask) {
		super(server);
		setCommand("GET_ALL_ASSIGNMENTS");
	
		if(refreshTask!=null)
			addCmdPostProcess(refreshTask);
	}

	@SuppressWarnings("unchecked")
	public List<Assignment> getResultObject() {
		return (List<Assignment>) m_result;
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		boolean hasMore = false;
		List<Assignment> result = new LinkedList<Assignment>();
		int c = 0;
		// Each true flag comes before one serialized Assignment, and c counts them only for the
		// log line.
		while (hasMore = is.readBoolean()) {
			Assignment asn = new Assignment();
			asn.read(is);
			result.add(asn);
			
			c = c + 1;
		}
		String status = is.readUTF();
		// Without "T", the list is discarded, m_result keeps its previous value and the command is
		// not marked finished.
		if ("T".equals(status)) {
			isOKFinished = true;
			m_result = result;
			
			RTLogger.print(5, "Assignments count: " + c);
		}
	}
	
}
