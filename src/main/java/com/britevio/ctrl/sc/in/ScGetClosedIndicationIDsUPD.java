/*
 * Reads flagged string entries into an insertion-ordered map. Each entry maps its 36-character ID
 * prefix to the state character that follows it. The map is then offered to the registered
 * post-processor.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScGetClosedIndicationIDsUPD extends ServerClient {
	
	public ScGetClosedIndicationIDsUPD(IServerAuth auth, ICmdPostProcess eventProcessor) {
        super(auth);
		setCommand("GETUPDATEDELETED");
		addCmdPostProcess(eventProcessor);
    }

    @SuppressWarnings("unchecked")
	public Map<String, Character> getResultObject() {
		return (Map<String, Character>) m_result;
    }

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		os.writeUTF(m_command);
		Map<String, Character> map = new LinkedHashMap<String, Character>();
		while (is.readBoolean()) {
			String s = is.readUTF();
			// first 36 symbols - ID
			try {
				// Example: a 36-character entry maps to state 'A', and a 37-character entry ending
				// in 'D' maps to 'D'. An entry shorter than 36 characters throws here, and it is
				// logged and skipped.
				String id = s.substring(0, 36);
				char state = 'A';
				try {
					state = s.charAt(36);
				}
				catch (Throwable t) {
					// no state character, keep the default
				}
				// A repeated ID overwrites its state but keeps its first position in the
				// LinkedHashMap.
				map.put(id, state);
			}
			catch (Throwable t) {
				RTLogger.print(5, "" + t.getMessage());
			}
		}
		// The trailing status is consumed but not checked, so the call is marked finished whatever
		// it says.
		is.readUTF();
		isOKFinished = true;
		m_result = map;
	}

}
