/*
 * Holds one assignment of a named item of a given type to an agent, together with its creation and
 * update times and a lock state. Instances come from three places: getInstance with fresh values,
 * getInstance with a column map keyed by the constants above, or read on a stream written by send.
 * Equality depends on name, type and agent ID only. setLock applies transition rules and stamps
 * the update time.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.ITreeObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public class Assignment implements IODataStream, ITreeObject {

	public static final String ID = "ID";
	public static final String ASSIGNMENT = "ASSIGNMENT";
	public static final String AGENT_ID = "AGENT_ID";
	public static final String _TYPE = "_TYPE";
	public static final String USER = "USER";
	public static final String FTIME = "FTIME";
	public static final String UTIME = "UTIME";
	public static final String _LOCK = "_LOCK";


	private UUID m_id = null;
	private String m_name = null;
	private String m_type = null;
	private String m_agentID = null;
	private String m_user = null;
	private long m_ftime = 0;
	private long m_utime = 0;
	private int m_lock = 0;

	public static Assignment getInstance(String agentID, String asName,
			String user, String type) {
		Assignment as = new Assignment();
		as.m_id = UUID.randomUUID();
		as.m_name = asName.intern();
		as.m_type = type;
		as.m_agentID = agentID;
		as.m_user = user;
		as.m_ftime = System.currentTimeMillis();
		as.m_utime = 0;
		as.m_lock = 0;
		return as;
	}

	/**
	 * A missing FTIME or UTIME turns into the text "null" and fails parsing, as do bad digits, and
	 * the method then returns null. A bad _LOCK value is only logged and leaves the lock at 0.
	 */
	public static Assignment getInstance(Map<String, Object> row) {
		Assignment as = new Assignment();
		try {
			as.m_id =
					UUID.fromString((String) row.get(ID));
			as.m_name = (String) row.get(ASSIGNMENT);
			if (as.m_name != null)
				as.m_name = as.m_name.intern();
			as.m_type = (String) row.get(_TYPE);
			as.m_agentID = (String) row.get(AGENT_ID);
			// Agent IDs are trimmed here, so padding in the stored value does not reach equals or
			// hashCode.
			if (as.m_agentID != null)
				as.m_agentID = as.m_agentID.trim();
			as.m_user = (String) row.get(USER);
			as.m_ftime = Long.parseLong(row.get(FTIME) + "");
			as.m_utime = Long.parseLong(row.get(UTIME) + "");
			as.m_lock = 0;
			try {
				as.m_lock = Integer.parseInt(row.get(_LOCK) + "");
			} catch (NumberFormatException e) {
				RTLogger.print(5, "", e);
			}
		} catch (NumberFormatException e) {
			RTLogger.print(5, "", e);
			as = null;
		}
		return as;
	}

	public String getID() {
		return this.m_id.toString();
	}

	public void setID(String id) {
		m_id = UUID.fromString(id);
	}

	public String getName() {
		return this.m_name;
	}

	public void setName(String m_name) {
		this.m_name = m_name;
	}

	public String getAgentID() {
		return this.m_agentID;
	}

	public void setAgentID(String m_agentid) {
		this.m_agentID = m_agentid;
	}

	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public long getFtime() {
		return this.m_ftime;
	}

	public long getUtime() {
		return this.m_utime;
	}

	public void setUtime(long m_utime) {
		this.m_utime = m_utime;
	}

	public int getLock() {
		return this.m_lock;
	}

	/**
	 * The rules are checked in order against the old lock (this.m_lock) and the requested value: 1
	 * then 3 becomes 4; for the pga type, a request of 2 becomes 0; 1 then 2 stays 1. Example: old
	 * 1, request 2 and type pga give 0, because the second rule fires before the third. Every call
	 * also sets the update time.
	 */
	public void setLock(int m_lock) {

		if (this.m_lock == 1 && m_lock == 3)
			m_lock = 4;

		if (m_type.equals(BM.type_assignment_pol) && m_lock == 2)
			m_lock = 0;

		if (this.m_lock == 1 && m_lock == 2)
			m_lock = 1;

		this.m_lock = m_lock;

		this.m_utime = System.currentTimeMillis();
	}

	public String getType() {
		return this.m_type;
	}

	public void setType(String type) {
		this.m_type = type;
	}

	@Override
	public String getComparableName() {
		return m_name;
	}

	@Override
	public Object getObject() {
		return this;
	}

	@Override
	public void setObject(Object obj) {
	}

	/**
	 * The field order must match send exactly: agent ID, id, name, type, user, lock, first time,
	 * update time.
	 */
	@Override
	public Object read(SDataInputStream dis) throws IOException {
		this.m_agentID = dis.readUTF();
		m_id = UUID.fromString(dis.readUTF());
		m_name = dis.readUTF().intern();
		m_type = dis.readUTF().intern();
		m_user = dis.readUTF().intern();
		m_lock = dis.readInt();
		m_ftime = dis.readLong();
		m_utime = dis.readLong();
		return this;
	}

	@Override
	public void send(SDataOutputStream out) throws IOException {
		out.writeUTF(getAgentID());
		out.writeUTF(getID()); // m_id.toString()
		out.writeUTF(getName());
		out.writeUTF(getType());
		out.writeUTF(getUser());
		out.writeInt(getLock());
		out.writeLong(getFtime());
		out.writeLong(getUtime());
	}

	/**
	 * Equality ignores id, user, lock and times, so two assignments with different UUIDs but the
	 * same name, type and agent are equal. hashCode uses the same three fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Assignment) {
			Assignment in = (Assignment) obj;
			if (m_name.equals(in.m_name) && m_type.equals(in.m_type)
					&& m_agentID.equals(in.getAgentID()))
				return true;
			return false;
		}
		return false;
	}

	public int hashCode() {
		int h = m_name == null ? 0 : m_name.hashCode();
		h = 31 * h + (m_type == null ? 0 : m_type.hashCode());
		return 31 * h + (m_agentID == null ? 0 : m_agentID.hashCode());
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName()).append(" {").append(getType()).append("}{")
				.append(getAgentID()).append("} ").append(getLock());
		return sb.toString();
	}

	private String oid = null;

	@Override
	public String getOID() {
		return oid;
	}

	@Override
	public void setOID(String oid) {
		this.oid = oid;
	}
}
