/*
 * Holds the identity and status of one agent: host, IP, port, label, description, OS, approval and
 * disabled state, plus a mode and a set of flag bits. The mode lives in an AtomicInteger and the
 * flags in a plain int. send writes the card as one int packing mode and flags, then six strings
 * with host and port joined, then two booleans, and read consumes the same sequence back into the
 * fields. Equality and hashing use the agent ID alone, so cards with one ID match in sets and
 * maps.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractAgentCard implements IODataStream, IID {
	/**
	 * 0xFFF0: flag bits 4 to 15, kept apart from the mode when the card is written and read.
	 */
	public static final int FLAG_MASK_FFF0 = 65520;
	/**
	 * 0x000F: a mode above 15 would not survive send and read.
	 */
	public static final int MODE_MASK_000F = 15;
	/**
	 * Bit 4, tested by getAgentOutage.
	 */
	public static final int FLAG_OUTAGE = 16;
	/**
	 * Bit 5, tested by isHttpAgent.
	 */
	public static final int FLAG_HTTP = 32;
	public static final int FLAG_NONE = 0;
	public static final String GETHASH_SPI_DIR = "GETHASH=spi";
	public static int FIREWALLED_AGENT_PING_EXPIRATION = 60000;

	public static final String CONNECTING = "Connecting...";


	public static final String PORT = "PORT";
	public static final String LABEL = "LABEL";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String MODE = "MODE";
	public static final String IP = "IP";
	public static final String ID = "ID";
	public static final String HOSTNAME = "HOSTNAME";
	public static final String OS = "OS";
	public static final String APPROVED = "APPROVED";
	public static final String DISABLED = "DISABLED";
	protected String m_hostname = null;
	protected String m_hostIP = null;
	protected String m_agentID = null;
	protected String m_desc = null;
	protected String m_label = null;
	protected String m_os = null;
	protected String m_server = null;
	protected AtomicInteger mode = new AtomicInteger(0);
	protected int m_agentFlags = 0;
	protected int default_mode = 0;
	protected boolean m_approved = true;
	protected boolean m_disabled = false;
	/**
	 * Default port, replaced by any port that read parses from the host string.
	 */
	protected int m_port = 23021;


	public int getMode() {
		return mode.get();
	}


	public boolean isOnline() {
		// Modes 3 and 7 count as offline; every other value, including the initial 0, counts as
		// online.
		switch (mode.get()) {
		case 7:
		case 3:
			return false;
		}

		return true;
	}

	public int getDefaultMode() {
		return this.default_mode;
	}

	public void setDefaultMode(int defailtMode) {
		this.default_mode = defailtMode;
	}

	public int getAgentPort() {
		return m_port;
	}

	public void setAgentPort(int port) {
		this.m_port = port;
	}

	public String getDescription() {
		return m_desc;
	}

	public String getLabel() {
		return this.m_label;
	}

	public String getOSName() {
		return m_os;
	}

	public void setDescription(String descr) {
		// Null becomes an empty string here and in setLabel and setOSName, while setNewAgentIP and
		// setNewAgentHost ignore null.
		if (descr == null)
			descr = "";
		m_desc = descr;
	}

	public void setLabel(String label) {
		if (label == null)
			label = "";
		m_label = label;
	}

	public void setOSName(String osname) {
		if (osname == null)
			osname = "";
		m_os = osname.intern();
	}

	public String getRelatedServer() {
		return this.m_server;
	}

	public void setRelatedServer(String bserver) {
		// An empty name is stored as null, so callers only need to test for null.
		if ((bserver == null) || (bserver.length() == 0)) {
			this.m_server = null;
		} else {
			this.m_server = bserver.intern();
		}
	}

	public boolean isApproved() {
		return this.m_approved;
	}

	public void setApproved() {
		this.m_approved = true;
	}

	public void setUnApproved() {
		this.m_approved = false;
	}

	public int getAgentFlags() {
		return this.m_agentFlags;
	}

	public void setAgentFlags(int agentFlags) {
		this.m_agentFlags = agentFlags;
	}

	public void setSingleFlagON(int agentFlag) {
		this.m_agentFlags |= agentFlag;
	}

	public void setSingleFlagOFF(int agentFlag) {
		// XOR with all ones gives the complement, which clears just the given bits: flags 48 with
		// 16 turned off leaves 32.
		this.m_agentFlags &= (agentFlag ^ 0xFFFFFFFF);
	}

	public void setSingleFlagToggle(int agentFlag) {
		this.m_agentFlags ^= agentFlag;
	}

	public boolean getAgentOutage() {
		if ((this.m_agentFlags & FLAG_OUTAGE) == FLAG_OUTAGE) {
			return true;
		}
		return false;
	}


	public String getID() {
		return getAgentID();
	}

	public String getAgentIP() {
		return m_hostIP;
	}

	public void setNewAgentIP(String newIP) {
		if (newIP != null) {
			m_hostIP = newIP.intern();
		}
	}

	public void setNewAgentHost(String newHost) {
		if (newHost != null) {
			m_hostname = newHost.intern();
		}
	}

	public String getAgentHost() {
		return this.m_hostname;
	}

	public String getAgentID() {
		return m_agentID;
	}

	public boolean isHttpAgent() {
		if ((this.m_agentFlags & FLAG_HTTP) == FLAG_HTTP) {
			return true;
		}
		return false;
	}

	public boolean isDisabled() {
		return this.m_disabled;
	}

	public void setDisabled(boolean disable) {
		this.m_disabled = disable;
	}

	public void setMode(int modeStatus) {
		this.mode.set(modeStatus);
	}

	public boolean isFirewalled() {
		// Mode 7 and above count as firewalled, so mode 7 is also offline according to isOnline.
		if (getMode() >= 7) {
			return true;
		}
		return false;
	}




	/**
	 * Cards compare by agent ID alone. Cards without an ID and non-card objects fall back to identity.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof AbstractAgentCard)) {
			AbstractAgentCard ac = (AbstractAgentCard) obj;
			return m_agentID == null ? this == ac : m_agentID.equals(ac.m_agentID);
		}
		return super.equals(obj);
	}

	public int hashCode() {
		if (m_agentID == null) {
			// Uses the identity hash for cards without an ID, matching the identity fallback in
			// equals.
			return super.hashCode();
		}
		return m_agentID.hashCode();
	}


	public Object read(SDataInputStream dis) throws IOException {
		// low nibble carries the mode, the upper bits the agent flags
		int combinedMode = dis.readInt();
		// Fields are read in the order send writes them. For example, the int 19 gives mode 3 and
		// flags 16, the outage flag.
		this.mode.set(combinedMode & MODE_MASK_000F);
		this.m_agentFlags = (combinedMode & FLAG_MASK_FFF0);
		this.m_agentID = dis.readUTF();
		this.m_desc = dis.readUTF();
		this.m_hostIP = dis.readUTF().intern();
		String host = dis.readUTF();
		// Splitting at the last colon keeps any earlier colons in the host name.
		int split = host.lastIndexOf(':');
		if (split != -1) {
			this.m_hostname = host.substring(0, split).intern();
			String port = host.substring(split + 1);
			try {
				// A port that fails to parse leaves the current port, which is 23021 on a new
				// card.
				this.m_port = Integer.parseInt(port);
			} catch (Throwable t) {}
		} else {
			this.m_hostname = host.intern();
		}
		this.m_label = dis.readUTF().intern();
		this.m_os = dis.readUTF().intern();
		this.m_approved = dis.readBoolean();
		this.m_disabled = dis.readBoolean();

		return this;
	}


	public void send(SDataOutputStream dos) throws IOException {
		// Mode and flags share one int, which read separates again with the two masks.
		dos.writeInt(this.mode.get() | this.m_agentFlags);
		dos.writeUTF(this.m_agentID);
		dos.writeUTF(this.m_desc);
		dos.writeUTF(this.m_hostIP);
		// Host and port travel as one host:port string, which read splits again.
		String host_port = new StringBuilder(this.m_hostname).append(':').append(this.m_port).toString();
		dos.writeUTF(host_port);
		dos.writeUTF(this.m_label);
		dos.writeUTF(this.m_os);
		dos.writeBoolean(this.m_approved);
		dos.writeBoolean(this.m_disabled);
	}


	public String toString() {
		StringBuffer res = new StringBuffer();
		res.append("Hostname=").append(this.m_hostname).append(' ');
		res.append("IP=").append(this.m_hostIP).append(' ');
		res.append("Mode=").append(getMode()).append(' ');
		res.append("OS=").append(this.m_os).append(' ');
		res.append("Label=").append(this.m_label).append("");
		return res.toString();
	}

	public static Set<String> getAllHostnames(AbstractAgentCard ac) {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		// A null card gives an empty set rather than null.
		if (ac == null) {
			return names;
		}
		String agentHost = ac.getAgentHost();
		if ((agentHost != null) && (agentHost.length() > 0)) {
			// Several names can be joined by |; the linked set keeps their order and drops
			// duplicates.
			for (String host : agentHost.split("\\|")) {
				names.add(host);
			}
		}
		return names;
	}

	public static Set<String> getAllIPs(AbstractAgentCard ac) {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		if (ac == null) {
			return names;
		}
		String ip = ac.getAgentIP();
		if ((ip != null) && (ip.length() > 0)) {
			// IPs use the same |-separated form as host names.
			for (String host : ip.split("\\|")) {
				names.add(host);
			}
		}
		return names;
	}
}
