/*
 * Describes one table column: a name, a position, and a SQL type that defaults to VARCHAR of size
 * 255. setType maps NUMBER to DOUBLE and VARCHAR2 to VARCHAR, and it pins the size for BIGINT (20)
 * and DOUBLE (0); setSize keeps those pinned sizes. Equality, ordering and hashing all compare the
 * name with double quotes and backquotes removed, ignoring case.
 */
package com.britevio.sa.perf;

public class DDFField implements Comparable {
	public static String VARCHAR = "VARCHAR";
	public static String BIGINT = "BIGINT";
	public static String DOUBLE = "DOUBLE";
	private String m_name;
	private String m_type = VARCHAR;
	private int m_size = 255;
	private int m_position;


	public DDFField(String name, int pos) {
		this.m_name = name;
		this.m_position = pos;
	}


	public String getName() {
		return m_name;
	}

	public int getPosition() {
		return m_position;
	}

	public void setType(String type){
		if (type.equals("NUMBER")) {
			type = DOUBLE;
		}
		else if (type.equals("VARCHAR2")) {
			type = VARCHAR;
		}
		m_type = type;

		if (m_type.equals(BIGINT)) {
			m_size = 20;
		}
		else if (m_type.equals(DOUBLE)) {
			m_size = 0;
		}
	}

	/**
	 * Only types other than BIGINT and DOUBLE take the given size, so call setType first:
	 * setSize(40) on a DOUBLE field leaves 0.
	 */
	public void setSize(int size) {
		if (m_type.equals(BIGINT)) {
			m_size = 20;
		}
		else if  (m_type.equals(DOUBLE)) {
			m_size = 0;
		}
		else {
			m_size = size;
		}
	}

	public String getType() {
		return m_type;
	}

	public int getSize() {
		return m_size;
	}


	public String toString() {
		String type = "";
		if (m_type.equals(BIGINT)) {
			type = BIGINT + "(20)";
		}
		else if (m_type.equals(DOUBLE)) {
			type = DOUBLE;
		}
		else if (m_type.equals(VARCHAR)) {
			type = VARCHAR + "(" + m_size + ")";
		}
		else {
			type = m_type + "(" + m_size + ")";
		}
		// For example, a field named price of type VARCHAR and size 40 gives `price` VARCHAR(40)
		// DEFAULT NULL.
		return "`" + m_name + "` " + type + " DEFAULT NULL";
	}


	public boolean equals(Object obj) {
		if (m_name == null || obj == null || !(obj instanceof DDFField)) return false;
		String n1 = m_name.replace("\"", "");
		n1 = n1.replace("`", "");
		String n2 = ((DDFField) obj).m_name.replace("\"", "");
		n2 = n2.replace("`", "");
		return n1.equalsIgnoreCase(n2);
	}


	public int compareTo(Object o) {
		if (o == null || !(o instanceof DDFField)) return -1;
		String n1 = m_name.replace("\"", "");
		n1 = n1.replace("`", "");
		String n2 = ((DDFField) o).m_name.replace("\"", "");
		n2 = n2.replace("`", "");
		return n1.compareToIgnoreCase(n2);
	}


	public int hashCode() {
		if (m_name == null) return 0;
		String n = m_name.replace("\"", "").replace("`", "");
		int h = 0;
		for (int i = 0; i < n.length(); i += Character.charCount(n.codePointAt(i))) {
			// Each code point is folded through upper case and then lower case, so names that
			// equalsIgnoreCase treats as equal get the same hash.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(n.codePointAt(i)));
		}
		return h;
	}
}
