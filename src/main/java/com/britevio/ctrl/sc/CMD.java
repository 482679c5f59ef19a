package com.britevio.ctrl.sc;

import com.britevio.shared.IODataStream;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Arrays;

/**
 * A command object. It is much like {@link ServerClient}, but much simpler in use and
 * implementation.
 */
public class CMD implements Comparable<CMD> {
	/** Command string. */
	public String m_command = null;
	/** Command action string. */
	public String m_action = null;
	/** Command parameters list. */
	public String[] m_params = null;
	/** Command IO object list. */
	public IODataStream[] m_objects = null;
	/** Command event list. */
	public SEventFwd[] m_events = null;

	/**
	 * Set when the object is constructed; getPendingTime measures from here.
	 */
	private long m_timeWhenAdded = System.currentTimeMillis();
	/**
	 * toString is computed once and cached. Later changes to the public fields do not show in
	 * toString, hashCode or compareTo.
	 */
	private String m_toString = null;

	/**
	 * Simple construction of {@link CMD}.
	 * @param command The command string.
	 */
	public CMD(String command) {
		m_command = command;
	}

	/**
	 * Simple construction of {@link CMD}.
	 * @param command The command string.
	 * @param action The command action.
	 * @param params The command parameters.
	 */
	public CMD(String command, String action, Object[] params) {
		m_command = command;
		m_action = action;
		// Only this constructor turns a null action into ""; the one-argument constructor leaves
		// m_action null.
		if (m_action == null) {
			m_action = "";
		}
		if (params != null) {
			// The runtime array type decides which single field is filled. Arrays of any other
			// type are silently ignored.
			if (params instanceof String[]) {
				m_params = (String[]) params;
			} else if (params instanceof SEventFwd[]) {
				m_events = (SEventFwd[]) params;
			} else if (params instanceof IODataStream[]) {
				m_objects = (IODataStream[]) params;
			}
		}
	}

	/**
	 * Send the {@link CMD} data to the server.
	 * @param out the output stream to the server
	 * @throws IOException
	 */
	public void send(SDataOutputStream out) throws IOException {
		out.writeUTF(m_command);
		out.writeUTF(m_action);
		// Only the command, action and string parameters are written; objects and events are never
		// sent. A null or empty parameter list both write a count of 0.
		if (m_params == null || m_params.length == 0) {
			out.writeInt(0);
		} else {
			out.writeInt(m_params.length);
			for (int i = 0; i < m_params.length; i++) {
				out.writeUTF(m_params[i]);
			}
		}
	}

	@Override
	public String toString() {
		if (m_toString == null) {
			StringBuffer res = new StringBuffer();
			res.append(m_command);
			if (m_action != null) {
				res.append(' ').append(m_action);
			}
			if (m_params != null) {
				for (int i = 0; i < m_params.length; i++) {
					res.append(' ').append(m_params[i]);
				}
			}

			if (m_objects != null) {
				res.append(Arrays.asList(m_objects));
			}
			if (m_events != null) {
				res.append(Arrays.asList(m_events));
			}
			m_toString = res.toString();
		}
		return m_toString;
	}

	@Override
	public int compareTo(CMD o) {
		// Ordering is by string form. A null argument compares as the text "null".
		return toString().compareTo(o + "");
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof CMD) {
			CMD cmd2 = (CMD) obj;
			if ((m_command == null ? cmd2.m_command == null : m_command.equals(cmd2.m_command)) && (m_action == null ? cmd2.m_action == null : m_action.equals(cmd2.m_action))
					&& Arrays.equals(m_params, cmd2.m_params) && Arrays.equals(m_objects, cmd2.m_objects) && Arrays.equals(m_events, cmd2.m_events)) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * How long ago the {@link CMD} was created?
	 * @return millis since creation
	 */
	public long getPendingTime() {
		return System.currentTimeMillis() - m_timeWhenAdded;
	}

}
