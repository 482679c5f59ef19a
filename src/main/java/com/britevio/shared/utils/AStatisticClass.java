/*
 * Accumulates statistics for one agent as events are passed to addEvent one at a time. Each event
 * raises the total and a global severity slot and stores its time under its event ID, so a
 * repeated ID overwrites the earlier time. When PStatisticClass.splitSource yields parts, element
 * 1 is used as the policy and element 2 as the condition for the per-policy counts. The getters
 * return the live maps and lists themselves.
 */
package com.britevio.shared.utils;

import com.britevio.shared.SEventFwd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Per-agent counters: the event total and global severity slots, per policy a count, severity
 * slots and condition counts, and the time of each event by event ID.
 */
public class AStatisticClass {
	private String m_agentID = null;
	private int m_messageCount = 0;
	private List<Integer> m_sevCountGlobal = PStatisticClass.newSeveritySlots();
	private Map<String, Integer> m_policyCount = new HashMap<String, Integer>();
	private Map<String, List<Integer>> m_policiesWithSev = new HashMap<String, List<Integer>>();
	private Map<String, Map<String, Integer>> m_conditions = new HashMap<String, Map<String, Integer>>();
	private Map<String, Long> m_times = new HashMap<String, Long>();

	public AStatisticClass(String agentID) {
		m_agentID = agentID;
	}

	public void addEvent(SEventFwd se) {
		m_messageCount++;
		PStatisticClass.countSeverity(m_sevCountGlobal, se.getSeverityInt());
		m_times.put(se.getID(), se.getTime());

		String[] params = PStatisticClass.splitSource(se.getSource());
		if (params == null) {
			// An event whose source cannot be split still counts in the total, global severities
			// and times, but under no policy.
			return;
		}
		String policy = params[1];
		PStatisticClass.countKey(m_policyCount, policy);
		List<Integer> sev = m_policiesWithSev.get(policy);
		if (sev == null) {
			sev = PStatisticClass.newSeveritySlots();
			m_policiesWithSev.put(policy, sev);
		}
		PStatisticClass.countSeverity(sev, se.getSeverityInt());
		Map<String, Integer> conditions = m_conditions.get(policy);
		if (conditions == null) {
			conditions = new HashMap<String, Integer>();
			m_conditions.put(policy, conditions);
		}
		PStatisticClass.countKey(conditions, params[2]);
	}

	public String getAgentID() {
		return m_agentID;
	}

	public int getMessageCount() {
		return m_messageCount;
	}

	public int getMessageCount(String policy) {
		Integer count = m_policyCount.get(policy);
		// A policy never seen gives 0 rather than null.
		return count == null ? 0 : count;
	}

	public int getPolicyCount() {
		// Counts distinct policies, not events.
		return m_policyCount.size();
	}

	public List<Integer> getSevCountGlobal() {
		return m_sevCountGlobal;
	}

	public Map<String, List<Integer>> getPoliciesWithSev() {
		return m_policiesWithSev;
	}

	public Map<String, Integer> getConditions(String policy) {
		// Null for a policy never seen.
		return m_conditions.get(policy);
	}

	public Map<String, Long> getTimes() {
		return m_times;
	}

	/**
	 * The policies with the most events first, at most number of them.
	 */
	public List<String> getTopPolicies(int number) {
		List<String> sorted = StatComparator.sortMapByValue(m_policyCount, StatComparator.DESCENDING);
		List<String> top = new LinkedList<String>();
		// Stops at number or at the list's end, so a number of 0 or less gives an empty list.
		for (int i = 0; i < number && i < sorted.size(); i++) {
			top.add(sorted.get(i));
		}
		return top;
	}
}
