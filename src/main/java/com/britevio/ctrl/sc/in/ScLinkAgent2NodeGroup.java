/*
 * Sends an NG_LINKAGENT request that carries a node group path and a list of agent IDs, then reads
 * one status string back. A reply of "T" marks the call finished OK. Any other reply becomes both
 * the result and the message of m_lastException.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

public class ScLinkAgent2NodeGroup extends ServerClient {

	private String m_path = null;
	private List<String> m_agentIDs = null;

	public ScLinkAgent2NodeGroup(final IServerAuth auth,
									final String path,
									final List<String> agentIDs) {
		super(auth);
		m_path = path;
		m_agentIDs = agentIDs;
		setCommand("NG_LINKAGENT");
	}

	@Override
	@SuppressWarnings("boxing")
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		os.writeUTF(this.m_command);
		os.writeUTF(this.m_path);
		// The count is written before the IDs so the reader knows how many UTF strings follow. For
		// example, two IDs are sent as 2, id1, id2.
		os.writeInt(this.m_agentIDs.size());
		for (final String agentID : this.m_agentIDs) {
			os.writeUTF(agentID);
		}
		// Only one reply is read, and only after the whole list has been written.
		final String result = is.readUTF();
		if ("T".equals(result)) {
			this.isOKFinished = true;
		} else {
			this.m_lastException = new Exception(result);
			this.m_result = result;
		}
	}
}
