/*
 * Fetches every UItem from the server in one request. It writes GET_UITEMS, reads an item count
 * followed by that many items, and then reads a status string. The list becomes the result
 * whatever the status says; only the status decides between success and a recorded exception.
 */
package com.britevio.ctrl.sc.auth;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.UItem;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScGetUItems extends ServerClient {

	public ScGetUItems(IServerAuth auth) {
		super(auth);
		setCommand("GET_UITEMS");
	}

	@Override
	public List<UItem> getResultObject() {
		return (List<UItem>)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		os.writeUTF(m_command);
		int size = is.readInt();
		ArrayList<UItem> al = new ArrayList<UItem>();
		// A count of zero or less skips both the presizing and the loop, so the result is an empty
		// list. A count of 5 reserves five slots before the items are read.
		if (size > 0) {
			al.ensureCapacity(size);
		}
		for (int i=0; i<size; i++) {
			UItem u = new UItem(new HashMap<>());
			u.read(is);
			al.add(u);
		}
		m_result = al;
		String status = is.readUTF();
		if ("T".equals(status)) {
			isOKFinished = true;
		} else {
			m_lastException = new Exception(status);
		}
	}
}
