/*
 * Keeps a tree node's name, type, value and object id in mutable fields. equals and hashCode both
 * use all four fields, so a node changed after it is put in a hash-based set or map is no longer
 * found there.
 */
package com.britevio.shared.utils;

import java.util.Objects;

/**
 * Plain tree node payload. Equal when name, type, value and object id are equal.
 */
public class TreeObject implements ITreeObject {
	private String m_name = null;
	private String m_type = null;
	private Object m_object = null;
	private String m_oid = null;

	/**
	 * @param type may be null
	 */
	public TreeObject(String name, String type, Object value) {
		// The object id is not a constructor argument and stays null until setOID.
		m_name = name;
		m_type = type;
		m_object = value;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		m_type = type;
	}

	/**
	 * The sort name is the name itself, so it is null whenever the name is null.
	 */
	public String getComparableName() {
		return m_name;
	}

	public Object getObject() {
		return m_object;
	}

	public void setObject(Object obj) {
		m_object = obj;
	}

	public String getOID() {
		return m_oid;
	}

	public void setOID(String oid) {
		m_oid = oid;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof lets subclasses compare equal to a plain TreeObject with the same four
		// fields.
		if (!(obj instanceof TreeObject))
			return false;
		TreeObject to = (TreeObject) obj;
		return Objects.equals(m_name, to.m_name) && Objects.equals(m_type, to.m_type)
				&& Objects.equals(m_object, to.m_object) && Objects.equals(m_oid, to.m_oid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_type, m_object, m_oid);
	}
}
