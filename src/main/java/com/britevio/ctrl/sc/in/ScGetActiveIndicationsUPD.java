/*
 * Fetches new, unowned indications under GETUPDATENEW_EXT, reading true-prefixed SEventFwd records
 * straight from the stream rather than in byte blocks.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Retrieves ALL NEW(UNOWNED) activie indications from the server
 * 
 */
public class ScGetActiveIndicationsUPD extends ScGetActiveIndications {
	
	public ScGetActiveIndicationsUPD(IServerAuth auth,ICmdPostProcess eventProcessor) {
		super(auth, eventProcessor);
		setCommand("GETUPDATENEW_EXT");
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		os.writeUTF(m_command);
		
		is.readInt();		// No need for this one
		
		List<SEventFwd> list = new LinkedList<SEventFwd>();
		
		// The registered filters are not consulted here, so every record read is kept.
		while( is.readBoolean() ) {
			SEventFwd e = new SEventFwd();
			e.readSv2(is);
			list.add(e);
		}
		// The trailing string is read but not checked, and success is set unconditionally.
		is.readUTF();
		isOKFinished = true;
		m_result = list;
	}
}
