package com.britevio.shared.utils;

import com.britevio.log.RTLogger;
import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.SEvent;
import com.britevio.shared.SEventFwd;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Collects per-agent and per-policy event counts and renders them as JSON, text or HTML. The maps
 * are plain HashMaps, so calls must not overlap across threads.
 */
public class Statistics {
	/**
	 * Map, which refers agent-IDs to the appropriate agent statistics ({@link AStatisticClass}).
	 */
	private Map<String, AStatisticClass> m_aStatistics = null;
	/**
	 * Map, which refers policy names to the appropriate policy statistics ({@link PStatisticClass}).
	 */
	private Map<String, PStatisticClass> m_pStatistics = null;
	/**
	 * Map, which refers event-IDs to the appropriate events.
	 */
	private Map<String, SEvent> m_relevantMessages = null;

	private static String DESCENDING = "DESCENDING";

	public static int LAST_MIN;
	public static int LAST_HOUR;
	public static int LAST_DAY;
	public static int LAST_WEEK;
	public static int LAST_MONTH;

	/**
	 * Limits used by toHTML for the agent table and for both policy lists.
	 */
	public int m_maxAgents = 10;
	public int m_maxPolicies = 10;

	private IResolveAgentID<AbstractAgentCard> m_agentIdResolver = null;
	private IResolveConditionID m_conditionIdResolver = null;

	private Set<String> m_visibleAgentIDs = null;
	public long timeRemember = 0;
	Map<String, List<? extends AbstractAgentCard>> m_tempList = new HashMap<String, List<? extends AbstractAgentCard>>();

	public Statistics(IResolveAgentID<AbstractAgentCard> agentIDResolver, IResolveConditionID conditionIdResolver) {
		m_agentIdResolver = agentIDResolver;
		m_conditionIdResolver = conditionIdResolver;
		m_aStatistics = new HashMap<String, AStatisticClass>();
		m_pStatistics = new HashMap<String, PStatisticClass>();
		m_relevantMessages = new HashMap<String, SEvent>();

	}

	/**
	 * 
	 * @param iterator
	 *            events to add; agent statistics are only built from {@link SEventFwd}
	 */
	public Statistics(IResolveAgentID<AbstractAgentCard> agentIDResolver, IResolveConditionID conditionIdResolver, Iterator<? extends SEvent> iterator, List<String> visibleAgentIDs) {
		this(agentIDResolver, conditionIdResolver);
		// Null means no filtering by visibility; an empty list means no card found through a node
		// is counted.
		if (visibleAgentIDs != null) {
			m_visibleAgentIDs = new HashSet<String>(visibleAgentIDs);
		}

		// addStatistic needs a non-null iterator, so a null one leaves the statistics empty.
		if (iterator == null) {
			return;
		}

		addStatistic(iterator);
	}

	public void setMaxAgents(int maxagents) {
		m_maxAgents = maxagents;
	}

	public void setMaxPolicies(int maxpol) {
		m_maxPolicies = maxpol;
	}

	public IResolveAgentID<AbstractAgentCard> getAgentIdResolver() {
		return m_agentIdResolver;
	}

	@Deprecated
	public void setAgentIdResolver(IResolveAgentID<AbstractAgentCard> mAgentIdResolver) {
		m_agentIdResolver = mAgentIdResolver;
	}

	public IResolveConditionID getConditionIdResolver() {
		return m_conditionIdResolver;
	}

	@Deprecated
	public void setConditionIdResolver(IResolveConditionID mConditionIdResolver) {
		this.m_conditionIdResolver = mConditionIdResolver;
	}

	/**
	 * 
	 * @param iterator
	 *            events to add; agent statistics are only built from {@link SEventFwd}
	 */
	public void addStatistic(Iterator<? extends SEvent> iterator) {
		{
			//---- lookup of agents without port (external hosts) by hostname and IP
			long time = 0;
			// Built once per call. Every hostname and IP of an agent with port 0 points to its
			// card, so one host or IP can point to several cards; proccessAgtStats counts the
			// event for all of them.
			HashMapMap<String, AbstractAgentCard> externalCards = new HashMapMap<String, AbstractAgentCard>();
			// addStatistic needs a non-null agent resolver, while getTopAgents works without one.
			for (AbstractAgentCard aac : m_agentIdResolver.getAgentCards().values()) {
				if (aac.getAgentPort() == 0) {
					for (String host : AbstractAgentCard.getAllHostnames(aac)) {
						externalCards.put(host, aac);
					}

					for (String ip : AbstractAgentCard.getAllIPs(aac)) {
						externalCards.put(ip, aac);
					}
				}
			}
			while (iterator.hasNext()) {
				SEvent se = iterator.next();
				if (se == null) {
					continue;
				}
				try {
					String source = se.getSource();
					// Every non-null event is kept by ID, including ones that feed no statistic,
					// and a repeated ID replaces the earlier event. The logged count of indi is
					// the size of this map.
					m_relevantMessages.put(se.getID(), se);
					//TODO: role for policy or a config entry as indication
					if (source != null && (source.startsWith("Message") || source.startsWith("Monitor"))) {
						// \Q:\E quotes the colon so split treats it literally.
						String[] params = source.split("\\Q:\\E");//separate source 1.Message:2.policy-name:3.condition-id
						if (params.length < 3) {
							continue;
						}
						String pName = params[1];
						processPolStats(se, pName);
					}
					// Only the agent statistic work is timed; policy work is outside the measured
					// span.
					long start = System.currentTimeMillis();
					{
						proccessAgtStats(se, externalCards);
					}
					time += System.currentTimeMillis() - start;
				} catch (Throwable e) {
					RTLogger.print(1, "", e);
				}
			}//end while
			if (RTLogger.getCurrentLevel() >= 5) {
				RTLogger.print(5, "StatsAgt(ms): " + time + ". count of indi: " + m_relevantMessages.size());
			}
			m_tempList.clear();
		}//----
	}

	/**
	 * Adds an event to the specific policy statistic.
	 * If the policy statistic doesn't exist, creates one. 
	 * @param se 
	 * @param pName
	 */
	private void processPolStats(SEvent se, String pName) {
		if (m_pStatistics.containsKey(pName)) {
			PStatisticClass pStats = m_pStatistics.get(pName);
			pStats.addEvent(se);
		} else {
			//create new p-statistic
			PStatisticClass pStats = new PStatisticClass(pName);
			pStats.addEvent(se);
			m_pStatistics.put(pName, pStats);
		}
	}

	/**
	 * Puts the SEvent into the statistics of the agents it belongs to.
	 * If an agent has no statistic yet, one is created.
	 */
	private void proccessAgtStats(SEvent se, HashMapMap<String, AbstractAgentCard> externalHosts) {
		if (!(se instanceof SEventFwd)) {
			return;
		}
		SEventFwd sef = (SEventFwd) se;
		{
			// The T1 agent is counted whether or not it is in m_visibleAgentIDs; the visibility
			// filter below applies only to cards found through the event's node.
			String agentID = sef.getT1();
			if (agentID != null && agentID.length() > 0) {
				rememberEvent(sef, agentID);
			}
			Map<AbstractAgentCard, Object> map = externalHosts.getHashMap(sef.getNode());

			if (map != null && map.size() > 0) {
				for (AbstractAgentCard ac : map.keySet()) {
					if (m_visibleAgentIDs == null) {
						rememberEvent(sef, ac.getAgentID());
					}
					//else only agents visible to the user are counted
					else if (m_visibleAgentIDs.contains(ac.getAgentID())) {
						rememberEvent(sef, ac.getAgentID());
					}
				}
				return;
			}//end cache                
		}//cache block
	}

	//helper...
	private static List<Integer> sevEmpty = new ArrayList<Integer>(6);
	static {
		sevEmpty.add(0);
		sevEmpty.add(0);
		sevEmpty.add(0);
		sevEmpty.add(0);
		sevEmpty.add(0);
		sevEmpty.add(0);
		// The switch in getAgentMessages(String, int) uses the literals 0 to 4, so these fields
		// must keep these values even though they are assignable.
		LAST_MIN = 0;
		LAST_HOUR = 1;
		LAST_DAY = 2;
		LAST_WEEK = 3;
		LAST_MONTH = 4;
	}

	private void rememberEvent(SEventFwd sef, String agentID) {
		if (m_aStatistics.containsKey(agentID)) {
			AStatisticClass aStats = m_aStatistics.get(agentID);
			aStats.addEvent(sef);
		} else {//create new a-statistic
			AStatisticClass aStats = new AStatisticClass(agentID);
			aStats.addEvent(sef);
			m_aStatistics.put(agentID, aStats);
		}
	}

	/**
	 * 
	 * @param number -- max elements to return
	 * @return generated TOP policy list
	 */
	public List<String> getTopPolicies(int number) {
		List<String> topPolicies = new LinkedList<String>();
		Map<String, Integer> tmp = new HashMap<String, Integer>();
		for (Iterator<Entry<String, PStatisticClass>> it = m_pStatistics.entrySet().iterator(); it.hasNext();) {
			Entry<String, PStatisticClass> en = it.next();
			PStatisticClass pStats = en.getValue();
			Integer msgCount = pStats.getMessageCount();
			tmp.put(pStats.getPolicyName(), msgCount);
		}
		List<String> sorted = StatComparator.sortMapByValue(tmp, DESCENDING);
		// The count is capped at the number of policies; zero or a negative count gives an empty
		// list.
		if (number > sorted.size()) {
			number = sorted.size();
		}
		for (int i = 0; i < number; i++) {
			String pName = sorted.get(i);
			topPolicies.add(pName);
		}
		return topPolicies;
	}

	/**
	 * 
	 * @param agentID -- for which agent we want 
	 * @param number
	 * @return generated TOP policy list for specific agent and max policies count
	 */
	public List<String> getTopPolicies(int number, String agentID) {
		AStatisticClass agentStats = m_aStatistics.get(agentID);
		return agentStats.getTopPolicies(number);
	}

	/**
	 * 
	 * @param topCount -- max elements to return
	 * @return generated TOP agents list
	 */
	public List<String[]> getTopAgents(int topCount) {
		List<String[]> topAgents = new LinkedList<String[]>();
		Map<String, Integer> tmp = new HashMap<String, Integer>();
		for (Iterator<Entry<String, AStatisticClass>> it = m_aStatistics.entrySet().iterator(); it.hasNext();) {
			Entry<String, AStatisticClass> en = it.next();
			AStatisticClass aStats = en.getValue();
			int msgCount = aStats.getMessageCount();
			tmp.put(aStats.getAgentID(), msgCount);
		}
		List<String> sorted = StatComparator.sortMapByValue(tmp, DESCENDING);
		if (topCount > sorted.size()) {
			topCount = sorted.size();
		}
		for (int i = 0; i < topCount; i++) {
			String agentID = sorted.get(i);
			String agentName = "";
			if (m_agentIdResolver != null) {
				// Without a resolver the name stays "".
				agentName = m_agentIdResolver.resolve(agentID);
			}
			topAgents.add(new String[] { agentID, agentName });
		}
		return topAgents;
	}

	/**
	 * Generate the agent "listMessage" with time stamp form arrays.<br>
	 * returns {@link SEvent} map of single agent, where the map looks like:
	 * <code>
	 * [timestamp]: SEvent;
	 * </code>
	 * 
	 * @param agentID
	 * @return data 
	 */
	public Map<Long, SEvent> getAgentMessages(String agentID) {
		// Results are keyed by timestamp, so events of one agent in the same millisecond collapse
		// to a single entry.
		Map<Long, SEvent> events = new HashMap<Long, SEvent>();
		if (agentID == null || agentID.equals("")) {
			return events;
		}
		AStatisticClass aStats = m_aStatistics.get(agentID);
		Map<String, Long> times = aStats.getTimes();
		for (Iterator<Entry<String, Long>> it = times.entrySet().iterator(); it.hasNext();) {
			Entry<String, Long> en = it.next();
			String seID = en.getKey();
			long time = en.getValue();
			SEvent se = m_relevantMessages.get(seID);
			events.put(time, se);
		}
		return events;
	}

	/**
	 * Generate the agent messages from some period of time.<br>
	 * returns {@link SEvent} map of single agent, where the map looks like:
	 * <code>
	 * [timestamp]: SEvent;
	 * </code>
	 * 
	 * @param agentID
	 * @param period constant
	 * @return data
	 */
	public Map<Long, SEvent> getAgentMessages(String agentID, int period) {
		Map<Long, SEvent> events = new HashMap<Long, SEvent>();
		Long startTime = null;
		Long endTime = null;
		if (agentID == null || agentID.equals("")) {
			return events;
		}
		// Calendar arithmetic follows the calendar rather than fixed lengths. One month back from
		// March 31 lands on the last day of February, and one day back across a daylight-saving
		// change spans 23 or 25 hours.
		Calendar calendar = Calendar.getInstance();
		Long currTime = calendar.getTimeInMillis();
		endTime = currTime;
		switch (period) {
		case 0:
			//minute
			calendar.add(Calendar.MINUTE, -1);
			startTime = calendar.getTimeInMillis();
			break;
		case 1:
			//hour
			calendar.add(Calendar.HOUR_OF_DAY, -1);
			startTime = calendar.getTimeInMillis();
			break;
		case 2:
			//day
			calendar.add(Calendar.DATE, -1);
			startTime = calendar.getTimeInMillis();
			break;
		case 3:
			//week
			calendar.add(Calendar.DATE, -7);
			startTime = calendar.getTimeInMillis();
			break;
		case 4:
			//month
			calendar.add(Calendar.MONTH, -1);
			startTime = calendar.getTimeInMillis();
			break;
		default:
			return events;
		}

		// startTime is always set here, because unknown periods return earlier.
		if (startTime != null && endTime != null) {
			events = getAgentMessages(agentID, startTime, endTime);
		}
		return events;
	}

	/**
	 * Generate the agent messages between two timestamp values with time stamp form arrays.<br>
	 * returns {@link SEvent} map of single agent, where the map looks like:
	 * <code>
	 * [timestamp]: SEvent;
	 * </code>
	 * 
	 * @param agentID
	 * @param startTime timestamp value
	 * @param endTime timestamp value
	 * @return data
	 */
	public Map<Long, SEvent> getAgentMessages(String agentID, Long startTime, Long endTime) {
		Map<Long, SEvent> events = new HashMap<Long, SEvent>();
		if (agentID == null || agentID.equals("")) {
			return events;
		}
		AStatisticClass aStats = m_aStatistics.get(agentID);
		Map<String, Long> times = aStats.getTimes();
		for (Iterator<Entry<String, Long>> it = times.entrySet().iterator(); it.hasNext();) {
			Entry<String, Long> en = it.next();
			String seID = en.getKey();
			long seTime = en.getValue();
			// Both bounds are inclusive. Both are unboxed here, so neither may be null.
			if (seTime >= startTime && seTime <= endTime) {
				// within period
				SEvent se = m_relevantMessages.get(seID);
				events.put(seTime, se);
			}
		}
		return events;
	}

	/**
	 * Generate the agent messages before provided timestamp value with time stamp form arrays.<br>
	 * returns {@link SEvent} map of single agent, where the map looks like:
	 * <code>
	 * [timestamp]: SEvent;
	 * </code>
	 * 
	 * @param agentID
	 * @param timeMilliSec
	 * @return data
	 */
	public Map<Long, SEvent> getAgentMessagesBefore(String agentID, long timeMilliSec) {
		Map<Long, SEvent> events = new HashMap<Long, SEvent>();
		if (agentID == null || agentID.equals("")) {
			return events;
		}
		AStatisticClass aStats = m_aStatistics.get(agentID);
		Map<String, Long> times = aStats.getTimes();
		for (Iterator<Entry<String, Long>> it = times.entrySet().iterator(); it.hasNext();) {
			Entry<String, Long> en = it.next();
			String seID = en.getKey();
			long seTime = en.getValue();
			// Strictly before; an event exactly at timeMilliSec is returned by neither this method
			// nor getAgentMessagesAfter.
			if (seTime < timeMilliSec) {
				// before the period
				SEvent se = m_relevantMessages.get(seID);
				events.put(seTime, se);
			}
		}
		return events;
	}

	/**
	 * Generate the agent messages after provided timestamp value with time stamp form arrays.<br>
	 * returns {@link SEvent} map of single agent, where the map looks like:
	 * <code>
	 * [timestamp]: SEvent;
	 * </code>
	 * 
	 * @param agentID
	 * @param timeMilliSec
	 * @return data
	 */
	public Map<Long, SEvent> getAgentMessagesAfter(String agentID, long timeMilliSec) {
		Map<Long, SEvent> events = new HashMap<Long, SEvent>();
		if (agentID == null || agentID.equals("")) {
			return events;
		}
		AStatisticClass aStats = m_aStatistics.get(agentID);
		Map<String, Long> times = aStats.getTimes();
		for (Iterator<Entry<String, Long>> it = times.entrySet().iterator(); it.hasNext();) {
			Entry<String, Long> en = it.next();
			String seID = en.getKey();
			long seTime = en.getValue();
			if (seTime > timeMilliSec) {
				// after the period
				SEvent se = m_relevantMessages.get(seID);
				events.put(seTime, se);
			}
		}
		return events;
	}

	/**
	 * Stats per agent:
	 * id
	 * label
	 * virtual
	 * total
	 * message count per severity (unknown, normal, warning, minor, major, critical)
	 */
	public JsonArray topAgentsToJsonArray(int topA) {
		JsonArray ja = new JsonArray();
		StatisticManager sm = new StatisticManager(getAgentIdResolver(), getConditionIdResolver());
		sm.addAgentStatistic(m_aStatistics);
		List<String[]> topAgents = getTopAgents(topA);
		for (String[] arr : topAgents) {
			JsonObject agent = new JsonObject();
			String agentID = arr[0];
			AbstractAgentCard ac = getAgentIdResolver().getAgentCardByID(agentID);

			AStatisticClass aStats = sm.getAgentStats(agentID);

			agent.addProperty("id", aStats.getAgentID());
			agent.addProperty("label", arr[1]);

			// Agents with port 0 are the external-host cards. An ID with no card gives "false".
			// The value is written as the string "true" or "false", not a JSON boolean.
			String virtualAC = Boolean.toString(ac != null ? ac.getAgentPort() == 0 : false);
			agent.addProperty("virtual", virtualAC);
			agent.addProperty("total", aStats.getMessageCount());
			List<Integer> currSevArr = aStats.getSevCountGlobal();

			// Indexes 0 to 5 map to unknown, normal, warning, minor, major, critical, matching the
			// class comment.
			agent.addProperty("unknown", currSevArr.get(0));
			agent.addProperty("normal", currSevArr.get(1));
			agent.addProperty("warning", currSevArr.get(2));
			agent.addProperty("minor", currSevArr.get(3));
			agent.addProperty("major", currSevArr.get(4));
			agent.addProperty("critical", currSevArr.get(5));
			ja.add(agent);
		}
		return ja;
	}

	public String topAgentsToText(int topA) {
		StringBuilder sb = new StringBuilder();

		StatisticManager sm = new StatisticManager(getAgentIdResolver(), getConditionIdResolver());
		sm.addAgentStatistic(m_aStatistics);

		List<String[]> topAgents = getTopAgents(topA);
		for (String[] arr : topAgents) {

			String agentID = arr[0];

			AStatisticClass aStats = sm.getAgentStats(agentID);

			StringBuilder sb2 = new StringBuilder();
			sb2.append(arr[1]);
			sb2.append('=');
			sb2.append(aStats.getMessageCount());

			// Pads to 100 characters so the " o=Agent" label starts in a fixed column. Longer
			// entries are not cut.
			while (sb2.length() < 100) {
				sb2.append(' ');
			}
			sb.append(sb2);
			sb.append(" o=Agent");//just a label, think about do we need more info here.
			sb.append("   id=").append(aStats.getAgentID());
			sb.append('\n');
		}

		return sb.toString();
	}

	public String topPoliciesToText(int topA) {
		StringBuilder sb = new StringBuilder();
		List<String> generalTopPolicies = getTopPolicies(topA);
		for (String policyName : generalTopPolicies) {
			PStatisticClass pStats = m_pStatistics.get(policyName);

			StringBuilder sb2 = new StringBuilder();
			sb2.append(policyName);
			sb2.append('=');
			sb2.append(pStats.getMessageCount());
			while (sb2.length() < 100) {
				sb2.append(' ');
			}
			sb.append(sb2);
			sb.append(" o=Policy");//just a label, think about do we need more info here.
			sb.append('\n');
		}
		return sb.toString();
	}

	public String toHTML() {
		Map<String, String> statisticData = new HashMap<String, String>();
		{
			try {
				StatisticManager sm = new StatisticManager(getAgentIdResolver(), getConditionIdResolver());
				sm.addAgentStatistic(m_aStatistics);
				sm.addPolicyStatistic(m_pStatistics);
				{
					List<String[]> topAgents = getTopAgents(m_maxAgents);
					String topAgentsHTML = sm.getTopAgentsHTML(m_maxAgents, topAgents);
					statisticData.put("TOP_AGENTS", topAgentsHTML);
					String agentDetailsHTML = "";
					String agentArray = "\nvar agentDetailsHTML = new Array(";
					// Index i is passed both to getAgentDetailsHTML and into the name A<i>, so the
					// two must stay in step. With two agents the tail reads "\nvar
					// agentDetailsHTML = new Array(A0,A1);".
					for (int i = 0; i < topAgents.size(); i++) {
						String[] param = topAgents.get(i);
						String agentID = param[0];
						String agentName = param[1];
						List<String> topPolicies = getTopPolicies(m_maxPolicies, agentID);
						agentDetailsHTML += sm.getAgentDetailsHTML(i, agentID, agentName, topPolicies);
						agentArray += "A" + i + ",";
					}
					// Drops the trailing comma. With no agents the result is "new Array();".
					if (agentArray.endsWith(",")) {
						agentArray = agentArray.substring(0, agentArray.length() - 1);
					}
					agentArray += ");";
					agentDetailsHTML += agentArray;
					statisticData.put("AGENT_DETAILS", agentDetailsHTML);
				}
				{
					List<String> generalTopPolicies = getTopPolicies(m_maxPolicies);
					String topPolicyTableHTML = sm.getTopPoliciesHTML(generalTopPolicies);
					statisticData.put("TOP_POLICIES", topPolicyTableHTML);
					String policyDetailsHTML = "";
					String policyArray = "\nvar policyDetailsHTML = new Array(";
					// Same scheme as the agent block, with names P0, P1 and so on.
					for (int i = 0; i < generalTopPolicies.size(); i++) {
						String pName = generalTopPolicies.get(i);
						policyDetailsHTML += sm.getPolicyDetailsHTML(i, pName);
						policyArray += "P" + i + ",";
					}
					if (policyArray.endsWith(",")) {
						policyArray = policyArray.substring(0, policyArray.length() - 1);
					}
					policyArray += ");";
					policyDetailsHTML += policyArray;
					statisticData.put("POLICIES_DETAILS", policyDetailsHTML);
				}
			} catch (Throwable e) {
				RTLogger.print(4, "Statistic generation error", e);
			}
		}
		// Read from srv/html relative to the working directory. A missing file gives a minimal
		// page containing "no data"; an unreadable one gives "".
		String htmlTemplate = loadTemplate("statistic.html", "no data");
		String html = replaceAll(htmlTemplate, statisticData);

		return html;
	}

	private String loadTemplate(String templateName, String defaultKey) {
		String html = "";
		File template = new File("srv" + File.separator + "html" + File.separator + templateName);
		if (template.exists()) {
			try {
				html = FileUtils.readFile(template);
			} catch (Throwable e) {
				RTLogger.print(3, "Can't read template: " + templateName, e);
			}
		} else {
			html = "<html><body>" + defaultKey + "</body></html>";
		}

		return html;
	}

	private String replaceAll(String htmlTemplate, Map<String, String> params) {

		for (Iterator<Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
			Entry<String, String> en = it.next();
			String name = en.getKey();
			String value = en.getValue();
			if (value == null) {
				value = "";
			}
			// Replaces every literal "[NAME]" occurrence. A null value becomes "".
			htmlTemplate = htmlTemplate.replace("[" + name + "]", value);
		}
		return htmlTemplate;
	}
}
