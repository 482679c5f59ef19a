package com.britevio.sa.perf;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class DDFTable {
	private static final String _TIME_FIELD = "_TIME";
	public String m_tableName = null;
	public SortedMap<Integer, DDFField> m_fields = new TreeMap<Integer, DDFField>();


	public DDFTable(String className) {
		this.m_tableName = className;
		DDFField timeField = new DDFField(_TIME_FIELD, 0);
		timeField.setType(DDFField.BIGINT);
		this.m_fields.put(Integer.valueOf(0), timeField);
	}

	public void addField(DDFField field) {
		// An occupied position throws rather than being replaced, so a field at position 0
		// collides with _TIME.
		if (this.m_fields.containsKey(Integer.valueOf(field.getPosition()))) {
			throw new RuntimeException("Duplicate position found: " + field.getName() + " pos=" + field.getPosition());
		}
		this.m_fields.put(Integer.valueOf(field.getPosition()), field);
	}

	public String getFieldNames() {
		StringBuffer fields = new StringBuffer();
		Iterator<Integer> it = this.m_fields.keySet().iterator();
		while (it.hasNext()) {
			Integer i = it.next();

			DDFField field = this.m_fields.get(i);
			fields.append(field.getName()).append("/*").append(field.getType()).append('|')
			.append(field.getSize()).append("*/");
			if (it.hasNext()) {
				fields.append(',');
			}
		}
		return fields.toString();
	}


	public String toString() {
		return this.m_tableName;
	}


	public static String normalizeFields(String fieldSubmitted, boolean isOracle) {
		if (isOracle) {
			fieldSubmitted = "\"" + fieldSubmitted;

			fieldSubmitted = fieldSubmitted.replace(",", ",\"");
			fieldSubmitted = fieldSubmitted.replace("/*", "\" ");
			fieldSubmitted = fieldSubmitted.replace("|0*/", " DEFAULT NULL");
			fieldSubmitted = fieldSubmitted.replace("|", " (");
			fieldSubmitted = fieldSubmitted.replace("*/", ") DEFAULT NULL");

			// The spaces on both sides make this match the type word after the closing quote, so
			// "_TIME" BIGINT (20) becomes "_TIME" NUMBER (20).
			fieldSubmitted = fieldSubmitted.replace(" BIGINT ", " NUMBER ");
			fieldSubmitted = fieldSubmitted.replace(" DOUBLE ", " NUMBER ");
		} else {
			fieldSubmitted = "`" + fieldSubmitted;

			fieldSubmitted = fieldSubmitted.replace(",", ",`");
			fieldSubmitted = fieldSubmitted.replace("/*", "` ");
			fieldSubmitted = fieldSubmitted.replace("|0*/", " DEFAULT NULL");
			fieldSubmitted = fieldSubmitted.replace("|", " (");
			fieldSubmitted = fieldSubmitted.replace("*/", ") DEFAULT NULL");
		}
		return fieldSubmitted;
	}




	public boolean checkTable() {
		return true;
	}
}
