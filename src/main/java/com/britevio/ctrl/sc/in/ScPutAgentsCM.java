/*
 * Sends agent card member attributes to the server and also holds the server-side reader for them.
 * The client first sends VALIDATE_CMD to ask whether PUT_AGENTS_CM is supported, then sends the
 * command and waits for "T". It then streams each agent ID and that agent's non-null attributes as
 * true-flagged records of key and text value, and closes each level with false. runCommandOnServer
 * reads that layout back into an insertion-ordered map of AgentCardCM.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.AgentCardCM;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class ScPutAgentsCM extends ServerClient {

	Map<String, AgentCardCM> m_agentsCM = null;

	/**
	 * @param auth
	 *            keys
	 * @param agentsCM
	 *            agent card members
	 */
	public ScPutAgentsCM(	final IServerAuth auth,
							final Map<String, AgentCardCM> agentsCM) {
		super(auth);
		setCommand("PUT_AGENTS_CM");
		m_agentsCM = agentsCM;
	}

	@Override
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		// A null map sends nothing at all and leaves isOKFinished and the result as they were.
		if (m_agentsCM != null) {
			os.writeUTF("VALIDATE_CMD");
			os.writeUTF(m_command);
			final String validation = is.readUTF();
			// Only "F" counts as unsupported. Any other reply goes on to send the command.
			if (validation.equals("F")) {
				m_result = null;
				m_lastException = new RuntimeException("Server does no support this command");
			} else {
				os.writeUTF(m_command);

				final String error = is.readUTF();
				if ("T".equals(error)) {
					final Iterator<Entry<String, AgentCardCM>> it = this.m_agentsCM.entrySet().iterator();
					while (it.hasNext()) {
						final Entry<String, AgentCardCM> en = it.next();
						os.writeBoolean(true);
						os.writeUTF(en.getKey());
						final Iterator<Entry<String, Object>> it2 = en.getValue().getAttributes().entrySet().iterator();
						while (it2.hasNext()) {
							final Entry<String, Object> attribute = it2.next();
							// Null attributes are skipped entirely. Values are sent as
							// String.valueOf text and turned back into typed values per field on
							// the server.
							if (attribute.getValue() != null) {
								os.writeBoolean(true);
								os.writeUTF(attribute.getKey());
								os.writeUTF(String.valueOf(attribute.getValue()));
							}
						}
						// This false ends one agent's attribute list, and the false after the loop
						// ends the agent list.
						os.writeBoolean(false);
					}
					os.writeBoolean(false);
					this.isOKFinished = true;
				} else {
					m_result = null;
					m_lastException = new RuntimeException(error);
					this.isOKFinished = false;
				}
			}
		}
	}

	/**
	 * @param is
	 *            Data input
	 * @return cmc
	 * @throws IOException
	 *             error
	 */
	public Map<String, AgentCardCM> runCommandOnServer(final SDataInputStream is) throws IOException {
		// A LinkedHashMap keeps agents in the order they arrived.
		final Map<String, AgentCardCM> acms = new LinkedHashMap<String, AgentCardCM>();
		while (is.readBoolean()) {
			final String id = is.readUTF();
			final AgentCardCM acm = new AgentCardCM(id);
			while (is.readBoolean()) {
				final String fieldName = is.readUTF();
				final String value = is.readUTF();
				// A field that fails conversion is logged and left out, and reading goes on, since
				// both of its strings were already consumed.
				try {
					acm.add(fieldName, AgentCardCM.getValue(fieldName, value));
				} catch (final Exception e) {
					RTLogger.print(3, "", e);
				}
			}
			// Cards are keyed by getID(), so a repeated ID replaces the earlier card.
			acms.put(acm.getID(), acm);
		}
		return acms;
	}

}
