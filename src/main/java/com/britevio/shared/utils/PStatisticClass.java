package com.britevio.shared.utils;

import com.britevio.shared.SEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-policy counters: the event count, six severity slots (unknown, normal, warning, minor,
 * major, critical) and the count of each condition ID.
 */
public class PStatisticClass {
	private String m_policyName = null;
	private int m_messageCount = 0;
	private List<Integer> m_severityCount = newSeveritySlots();
	private Map<String, Integer> m_conditions = new HashMap<String, Integer>();

	public PStatisticClass(String policyName) {
		m_policyName = policyName;
	}

	public void addEvent(SEvent se) {
		m_messageCount++;
		countSeverity(m_severityCount, se.getSeverityInt());
		String[] params = splitSource(se.getSource());
		if (params != null) {
			countKey(m_conditions, params[2]);
		}
	}

	public String getPolicyName() {
		return m_policyName;
	}

	public int getMessageCount() {
		return m_messageCount;
	}

	public List<Integer> getSeverityCount() {
		return m_severityCount;
	}

	public Map<String, Integer> getConditions() {
		return m_conditions;
	}

	static List<Integer> newSeveritySlots() {
		List<Integer> slots = new ArrayList<Integer>(6);
		for (int i = 0; i < 6; i++) {
			slots.add(0);
		}
		return slots;
	}

	/**
	 * Severities 0..5 count in their own slot and the finished ones -6..-1 in slot s+6; any other
	 * value counts as unknown.
	 */
	static void countSeverity(List<Integer> slots, int severity) {
		int slot = 0;
		if (severity >= 0 && severity <= 5) {
			slot = severity;
		} else if (severity >= -6 && severity <= -1) {
			slot = severity + 6;
		}
		slots.set(slot, slots.get(slot) + 1);
	}

	static void countKey(Map<String, Integer> map, String key) {
		Integer count = map.get(key);
		map.put(key, count == null ? 1 : count + 1);
	}

	/**
	 * Splits a source "Message:policy:conditionID" or "Monitor:policy:conditionID"; null for any
	 * other source.
	 */
	static String[] splitSource(String source) {
		if (source != null && (source.startsWith("Message") || source.startsWith("Monitor"))) {
			String[] params = source.split("\\Q:\\E");
			if (params.length >= 3) {
				return params;
			}
		}
		return null;
	}
}
