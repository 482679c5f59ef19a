/*
 * Fetches a set of ID strings from the server as a HashSet and, when a post-processor is given,
 * registers it for the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashSet;

public class ScGetClosedIDs extends ServerClient {
	
	public ScGetClosedIDs(IServerAuth auth, ICmdPostProcess EventStorage_checkAcknIDs) {
		super(auth);
		setCommand("GET_ACKN_IDS");
		// A null post-processor is allowed and is simply not registered.
		if (EventStorage_checkAcknIDs != null) {
			addCmdPostProcess(EventStorage_checkAcknIDs);
		}
	}
	
    @SuppressWarnings("unchecked")
	public HashSet<String> getResultObject() {
    	return (HashSet<String>) m_result;
    }

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		os.writeUTF(m_command);
		HashSet<String> ids = new HashSet<String>();
		// Each ID is preceded by a true flag, and a false flag ends the list, so an empty set
		// arrives as a single false. Duplicate IDs collapse into one entry in the set.
		while (is.readBoolean()) {
			String ID = is.readUTF();
			ids.add(ID);
		}			
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true;
    	}
		m_result = ids;
		RTLogger.print(1, "Sync2 read closed master finished");
	}

}
