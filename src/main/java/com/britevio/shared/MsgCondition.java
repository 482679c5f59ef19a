/*
 * Builds a message filter from a Properties map and tests incoming messages against it.
 * getInstance normalises each field, treating a missing or empty value as the wildcard "<*>", and
 * reads the suppression, override and negation settings. It then compiles the patterns through
 * initVFilters and initFilter. isMatch tests a message one field at a time and stops at the first
 * miss. It keeps each field's match result in instance fields, so getVariables, getOtherVariables
 * and isTextPatternHasVariables describe only the most recent isMatch call, and the vfilter
 * getters describe only the most recent isVFilterMatch call. getProperties writes the settings
 * back in the key form getInstance reads, and clone relies on that round trip.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.exceptions.PolicyException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class MsgCondition extends AbstractCondition implements Cloneable {
	public static final String GROUP_SNMP = "SNMP";
	public static final String APPL_SNMPTRAPD = "SNMPTrapd";

	protected String severity = null;// Severity of the message that comes from the agent when executing
										// this
	// policy
	protected String application = null;
	protected String text = null;// PATTERN matching with text of the message that comes from the
									// agent when executing this
	// policy
	protected String msggrp = null;
	protected String node = null;
	// preassigned
	protected String set_severity = null;
	/**
	 * Stored as the inverse of NEGATION, and getProperties writes it back as !expected.
	 */
	protected boolean expected = true;
	protected boolean isStopEvaluation = false;
	// suppress and count
	protected int suppress_interval = 0;
	protected int suppress_count = 0;
	// PATTERNS
	private PatternB m_filter_text = null;
	/**
	 * isMatch clears each of these result fields before it matches, and a stage that isn't reached
	 * keeps null.
	 */
	private PatternMatchResult m_filter_text_PMR = null;
	private PatternB m_filter_node = null;
	private PatternMatchResult m_filter_node_PMR = null;
	private PatternB m_filter_group = null;
	private PatternMatchResult m_filter_group_PMR = null;
	private PatternB m_filter_app = null;
	private PatternMatchResult m_filter_app_PMR = null;
	private PatternMatchResult m_filter_obj_PMR = null;
	private PatternB m_filter_sev = null;
	/**
	 * Computed on the first isMatchALL call and returned from then on; null means it has not been
	 * computed yet.
	 */
	private Boolean m_isMatchALL = null;
	// variable filter
	protected String vfilterAsInPolicy = null;// from policy
	protected String vfilterString = null;// from prefix
	private PatternB[] vfilters = null;
	private PatternMatchResult vfilter_PMR = null;

	protected boolean m_evilPatternDetected = false;

	protected boolean isSNMPcondition = false;

	public MsgCondition() {
	}

	/**
	 * supptime and suppcount are defaults that SUPP_TIME and SUPP_COUNT override; a SUPP_COUNT of
	 * "-3" or "abc" gives 0, not the default. Throws PolicyException when initFilter cannot
	 * compile a pattern.
	 */
	public static MsgCondition getInstance(Properties prop, int supptime, int suppcount) throws PolicyException {
		MsgCondition c = new MsgCondition();
		c.initFrom(prop);
		c.severity = (String) prop.get("SEVERITY");
		// Values are interned so that equal filter strings share one instance.
		if ((c.severity == null) || (c.severity.length() == 0)) {
			c.severity = "<*>".intern();
		} else
			c.severity = c.severity.intern();

		c.application = ((String) prop.get("APPLICATION"));
		if ((c.application == null) || (c.application.length() == 0))
			c.application = "<*>".intern();
		else {
			c.application = c.application.intern();
		}
		c.text = ((String) prop.get("TEXT"));
		// Unlike the other fields, an empty TEXT is kept as it is and only null is replaced by the
		// wildcard; TEXT is not interned.
		if ((c.text == null) || ("<*>".equals(c.text))) {
			c.text = "<*>".intern();
		}
		c.msggrp = ((String) prop.get("MSGGRP"));
		if ((c.msggrp == null) || (c.msggrp.length() == 0))
			c.msggrp = "<*>".intern();
		else {
			c.msggrp = c.msggrp.intern();
		}

		c.node = ((String) prop.get("NODE"));
		if ((c.node == null) || (c.node.length() == 0))
			c.node = "<*>".intern();
		else {
			c.node = c.node.intern();
		}
		c.set_text = prop.getProperty("SET_TEXT", "").trim();
		c.suppress_interval = supptime;
		String suppressInterval = (String) prop.get("SUPP_TIME");
		// a condition without its own SUPP_TIME or SUPP_COUNT keeps the policy's
		if (suppressInterval != null) {
			// The interval is parsed with a default of 0, so an unparsable or non-positive
			// SUPP_TIME turns suppression time off instead of keeping supptime.
			int res = Interval.parseInterval(suppressInterval, 0).getIntervalSeconds();
			if (res > 0) {
				c.suppress_interval = res;
			} else
				c.suppress_interval = 0;
		}
		c.suppress_count = suppcount;
		String suppressCount = (String) prop.get("SUPP_COUNT");
		if (suppressCount != null)
			try {
				int res = Integer.parseInt(suppressCount);
				if (res > 0) {
					c.suppress_count = res;
				} else
					c.suppress_count = 0;
			} catch (NumberFormatException e) {
				c.suppress_count = 0;
			}
		// This covers a negative supptime passed in when the properties have no SUPP_TIME.
		if (c.suppress_interval < 0)
			c.suppress_interval = 0;
		c.set_severity = ((String) prop.get("SET_SEVERITY"));
		if (c.set_severity != null) {
			c.set_severity = c.set_severity.trim();
			if ((c.set_severity.length() == 0) || (c.set_severity.equals("<*>"))) {
				c.set_severity = null;
			} else {
				// A result of 0 is accepted only when the text is literally "unknown" in any case;
				// any other value that maps to 0 drops the override. A blank value or "<*>" also
				// drops it.
				int sint = Severity.getSeverity(c.set_severity);
				if ((sint == 0) && (!"unknown".equalsIgnoreCase(c.set_severity))) {
					c.set_severity = null;
				}
			}
		}
		// actionType is set by initFrom; a STOP action marks the condition as one that ends
		// evaluation.
		if (c.actionType.equalsIgnoreCase("STOP"))
			c.isStopEvaluation = true;
		String negation = (String) prop.get("NEGATION");
		// Only a NEGATION of "true" (any case) makes expected false; any other text keeps it true.
		if (negation != null)
			c.expected = (!Boolean.parseBoolean(negation));
		c.vfilterAsInPolicy = prop.getProperty("VFILTER");
		if (c.vfilterAsInPolicy != null)
			c.vfilterAsInPolicy = c.vfilterAsInPolicy.intern();
		// The vfilters are built before the field patterns, so a PolicyException from initFilter
		// propagates only after the vfilters are set.
		c.initVFilters();
		c.initFilter();

		// The comparison is exact and case-sensitive, and both the group and the application must
		// match.
		if ((GROUP_SNMP.equals(c.msggrp)) && (APPL_SNMPTRAPD.equals(c.application))) {
			c.isSNMPcondition = true;
		}
		return c;
	}

	/**
	 * Expects the form "name pattern1♣pattern2": the first whitespace-separated token becomes
	 * vfilterString and the rest is split on '♣' into one pattern per segment. Text with a single
	 * token leaves both unset. Any error is logged and swallowed, not thrown.
	 */
	public void initVFilters() {
		if ((this.vfilterAsInPolicy != null) && (this.vfilterAsInPolicy.length() > 0))
			try {
				String[] aa = this.vfilterAsInPolicy.split("\\s+");
				if (aa.length > 1) {
					this.vfilterString = aa[0];
					String vfpattern = this.vfilterAsInPolicy.substring(aa[0].length()).trim();
					String[] arrayPb = vfpattern.split("♣");
					this.vfilters = new PatternB[arrayPb.length];
					for (int i = 0; i < this.vfilters.length; i++) {
						this.vfilters[i] = PatternB.getPattern(arrayPb[i]);
					}
					return;
				}
			} catch (Throwable e) {
				RTLogger.print(4, "Incorrect VFILTER: " + this.vfilterAsInPolicy);
			}
	}

	/**
	 * A node, group, application, object or severity value that contains a pipe (as checkPipe
	 * reports) is wrapped in brackets before it is compiled, so "a|b" compiles as "[a|b]". The
	 * text pattern is never wrapped. Failures are logged with the condition id and then rethrown.
	 */
	public void initFilter() throws PolicyException {
		try {
			if (checkPipe(this.node))
				this.m_filter_node = PatternB.getPattern('[' + this.node + ']');
			else {
				this.m_filter_node = PatternB.getPattern(this.node);
			}
			if (checkPipe(this.msggrp))
				this.m_filter_group = PatternB.getPattern('[' + this.msggrp + ']');
			else {
				this.m_filter_group = PatternB.getPattern(this.msggrp);
			}
			if (checkPipe(this.application))
				this.m_filter_app = PatternB.getPattern('[' + this.application + ']');
			else {
				this.m_filter_app = PatternB.getPattern(this.application);
			}
			if (checkPipe(this.object))
				this.m_filter_obj = PatternB.getPattern('[' + this.object + ']');
			else {
				this.m_filter_obj = PatternB.getPattern(this.object);
			}
			if (checkPipe(this.severity))
				this.m_filter_sev = PatternB.getPattern('[' + this.severity + ']');
			else {
				this.m_filter_sev = PatternB.getPattern(this.severity);
			}
			this.m_filter_text = PatternB.getPattern(this.text);
		} catch (PolicyException e) {
			RTLogger.print(2, "ID:" + this.condition_id + " condition:" + this.description + " error. "
					+ e.getMessage());
			throw e;
		}
	}

	/**
	 * Requires the patterns that initFilter or getNew sets. It is true only when every field
	 * pattern is one of the match-anything forms and no vfilter is present.
	 */
	public boolean isMatchALL() {
		if (this.m_isMatchALL == null) {
			if ((isFilterAll(this.m_filter_text.getJavaPattern()))
					&& (isFilterAll(this.m_filter_node.getJavaPattern()))
					&& (isFilterAll(this.m_filter_group.getJavaPattern()))
					&& (isFilterAll(this.m_filter_app.getJavaPattern()))
					&& (isFilterAll(this.m_filter_obj.getJavaPattern())) && (isFilterAll(this.m_filter_sev.getJavaPattern()))
					&& ((this.vfilters == null) || (this.vfilters.length == 0)))
				this.m_isMatchALL = true;
			else
				this.m_isMatchALL = false;
		}
		return this.m_isMatchALL;
	}

	/**
	 * Three compiled forms count as matching everything: "(?:.*)", "(?:.*?)" and ".*".
	 */
	private boolean isFilterAll(String javaPattern) {
		if ((javaPattern.equals("(?:.*)")) || (javaPattern.equals("(?:.*?)")) || (javaPattern.equals(".*")))
			return true;
		return false;
	}

	/**
	 * Matches in a fixed order: object, text, application, group, node, then severity. A null
	 * result from PatternMatcherThread.match becomes a PatternMatchTimeout. The negation flag is
	 * not applied here; the result is the raw match.
	 */
	public boolean isMatch(String text, String node, String group, String application, String object, String severity) {
		boolean isMatch = false;

		// The results are reset so that a stage not reached in this call cannot leak variables
		// from an earlier message into getOtherVariables.
		this.m_filter_obj_PMR = null;
		this.m_filter_text_PMR = null;
		this.m_filter_app_PMR = null;
		this.m_filter_group_PMR = null;
		this.m_filter_node_PMR = null;

		// The SNMP shortcut needs both an SNMP condition and a message with group "SNMP" and
		// application "SNMPTrapd". Application, group and severity then match without any test,
		// but object, text and node are still checked.
		boolean isSNMPMatch = (isSNMPcondition()) && (GROUP_SNMP.equals(group))
				&& (APPL_SNMPTRAPD.equals(application));

		this.m_filter_obj_PMR = PatternMatcherThread.match(this.m_filter_obj, object);
		if (this.m_filter_obj_PMR == null) {
			throw new PatternMatchTimeout(this.m_filter_obj.getOvPattern(), object, PatternMatchTimeout.OTHER);
		}
		if (this.m_filter_obj_PMR.isMatch()) {
			this.m_filter_text_PMR = PatternMatcherThread.match(this.m_filter_text, text);
			if (this.m_filter_text_PMR == null) {
				throw new PatternMatchTimeout(this.m_filter_text.getOvPattern(), text, PatternMatchTimeout.TEXT);
			}
			if (this.m_filter_text_PMR.isMatch()) {
				this.m_filter_app_PMR = (isSNMPMatch ? PatternMatchResult.TRUE : PatternMatcherThread.match(
						this.m_filter_app, application));
				if (this.m_filter_app_PMR == null) {
					throw new PatternMatchTimeout(this.m_filter_app.getOvPattern(), application,
							PatternMatchTimeout.OTHER);
				}
				if (this.m_filter_app_PMR.isMatch()) {
					this.m_filter_group_PMR = (isSNMPMatch ? PatternMatchResult.TRUE : PatternMatcherThread.match(
							this.m_filter_group, group));
					if (this.m_filter_group_PMR == null) {
						throw new PatternMatchTimeout(this.m_filter_group.getOvPattern(), group,
								PatternMatchTimeout.OTHER);
					}
					if (this.m_filter_group_PMR.isMatch()) {
						this.m_filter_node_PMR = PatternMatcherThread.match(this.m_filter_node, node);
						if (this.m_filter_node_PMR == null) {
							throw new PatternMatchTimeout(this.m_filter_node.getOvPattern(), node,
									PatternMatchTimeout.OTHER);
						}
						if (this.m_filter_node_PMR.isMatch()) {
							// The severity result is kept local, so severity captures never appear
							// in getOtherVariables.
							PatternMatchResult sevPMR = isSNMPMatch ? PatternMatchResult.TRUE : PatternMatcherThread
									.match(this.m_filter_sev, severity);
							if (sevPMR == null) {
								throw new PatternMatchTimeout(this.m_filter_sev.getOvPattern(), severity,
										PatternMatchTimeout.OTHER);
							}
							if (sevPMR.isMatch()) {
								isMatch = true;
							}
						}
					}
				}
			}
		}
		return isMatch;
	}

	/**
	 * Returns true when no vfilter is configured. The prepared text is split on '♣' into at most
	 * vfilters.length parts; with two filters, "x♣y♣z" gives "x" and "y♣z", while "x" alone gives
	 * one part and returns false. Variables captured by one segment are substituted into every
	 * later segment before that segment is matched.
	 */
	public boolean isVFilterMatch(String prepared, IEnv env) {
		if ((this.vfilters == null) || (this.vfilters.length == 0) || (this.vfilterString == null)) {
			return true;
		}
		Map<String, String> tempVars = new HashMap();
		// The limit keeps any extra separators inside the last part instead of creating more
		// parts.
		String[] preparedParts = prepared.split(Character.toString('♣'), this.vfilters.length);
		if (preparedParts.length != this.vfilters.length) {
			return false;
		}
		for (int i = 0; i < this.vfilters.length; i++) {
			PatternB p = this.vfilters[i];
			this.vfilter_PMR = PatternMatcherThread.match(p, preparedParts[i]);
			if (this.vfilter_PMR == null) {
				throw new PatternMatchTimeout(p.getOvPattern(), prepared, PatternMatchTimeout.VFILTER);
			}
			if (!this.vfilter_PMR.isMatch()) {
				return false;
			}
			// The captured variables are handed to lookup with env before they are merged into
			// tempVars.
			lookup(this.vfilter_PMR.getVariableMap(), env);
			tempVars.putAll(this.vfilter_PMR.getVariableMap());
			if (this.vfilter_PMR.getVariableMap().size() > 0) {
				for (int j = i + 1; j < preparedParts.length; j++) {
					preparedParts[j] = SupportedVariablesS.replaceOptVars(preparedParts[j], tempVars);
				}
			}
		}
		// Every segment's captures are copied into the last result, so getVFilterVariables sees
		// them all.
		this.vfilter_PMR.getVariableMap().putAll(tempVars);
		// The value here is always true, because any failed segment has already returned false.
		return this.vfilter_PMR.isMatch();
	}

	public boolean isVFilterHasVariables() {
		// Reads the result of the last isVFilterMatch call that ran a filter; that result stays
		// null until such a call.
		if (this.vfilter_PMR.getVariableMap().size() > 0) {
			return true;
		}
		return false;
	}

	public Map<String, String> getVFilterVariables() {
		return this.vfilter_PMR.getVariableMap();
	}

	public boolean isVfilterActive() {
		if ((this.vfilters != null) && (this.vfilters.length > 0)) {
			return true;
		}
		return false;
	}

	public String getVfilterAsInPolicy() {
		return this.vfilterAsInPolicy;
	}

	public boolean isTextPatternHasVariables() {
		// Depends on the last isMatch call having reached the text stage; otherwise
		// m_filter_text_PMR is null.
		if ((isOtherHasVariables()) || (this.m_filter_text_PMR.getVariableMap().size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the node, group, application and object captures to the text result's own map through
	 * putVariables, and returns that map.
	 */
	public Map<String, String> getVariables() {
		if (isOtherHasVariables()) {
			this.m_filter_text_PMR.putVariables(getOtherVariables());
		}
		return this.m_filter_text_PMR.getVariableMap();
	}

	public boolean isOtherHasVariables() {
		if (getOtherVariables().size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isOverrideNode() {
		if ((this.set_node != null) && (this.set_node.length() > 0)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isOverrideObject() {
		if ((this.set_object != null) && (this.set_object.length() > 0)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isOverrideApplication() {
		if ((this.set_application != null) && (this.set_application.length() > 0)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isOverrideGroup() {
		if ((this.set_msggrp != null) && (this.set_msggrp.length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Merges the captures in the order node, group, application, object. putAll lets a later
	 * source overwrite an earlier one with the same name, so object captures win over the others.
	 */
	public Map<String, String> getOtherVariables() {
		Map<String, String> map = new LinkedHashMap();

		if (this.m_filter_node_PMR != null) {
			map.putAll(this.m_filter_node_PMR.getVariableMap());
		}
		if (this.m_filter_group_PMR != null) {
			map.putAll(this.m_filter_group_PMR.getVariableMap());
		}
		if (this.m_filter_app_PMR != null) {
			map.putAll(this.m_filter_app_PMR.getVariableMap());
		}
		if (this.m_filter_obj_PMR != null) {
			map.putAll(this.m_filter_obj_PMR.getVariableMap());
		}
		return map;
	}

	@Override
	public Properties getProperties() {
		Properties p = super.getProperties();
		p.setProperty("SEVERITY", this.severity);
		p.setProperty("APPLICATION", this.application);
		p.setProperty("TEXT", this.text);
		p.setProperty("MSGGRP", this.msggrp);
		p.setProperty("NODE", this.node);
		p.setProperty("MSGKEY", this.msgkey);
		p.setProperty("NEGATION", new StringBuilder().append(!this.expected).toString());
		p.setProperty("SET_SEVERITY", this.set_severity == null ? "" : this.set_severity);
		p.setProperty("SET_TEXT", this.set_text == null ? "" : this.set_text);
		p.setProperty("SET_MSGGRP", this.set_msggrp == null ? "" : this.set_msggrp);
		// Whole minutes are written with an "m" suffix and any other count in seconds: 120 becomes
		// "2m", 90 becomes "90s" and 0 becomes "0".
		if (this.suppress_interval > 0)
			p.setProperty("SUPP_TIME", this.suppress_interval % 60 == 0 ? this.suppress_interval / 60 + "m" : this.suppress_interval + "s");
		else
			p.setProperty("SUPP_TIME", "0");
		p.setProperty("SUPP_COUNT", new StringBuilder().append(this.suppress_count).toString());
		if (this.vfilterAsInPolicy != null) {
			p.setProperty("VFILTER", this.vfilterAsInPolicy);
		}
		putCustomAttributes(p);
		return p;
	}

	public HashSet<String> getAMKey() {
		HashSet<String> n = new HashSet();
		List<String> aplist = new LinkedList();
		String aa = this.application;
		if (aa.indexOf('<') != -1) {
			aplist.add("<*>");
		} else if (aa.indexOf('|') != -1) {
			aa = cleanSpecials(aa);
			String[] arr = aa.split("\\Q|\\E");
			for (int i = 0; i < arr.length; i++) {
				aplist.add(arr[i].trim());
			}
		} else {
			aa = cleanSpecials(aa);
			aplist.add(aa);
		}
		List<String> mglist = new LinkedList();
		String mm = this.msggrp;
		if (mm.indexOf('<') != -1) {
			mglist.add("<*>");
		} else if (mm.indexOf('|') != -1) {
			mm = cleanSpecials(mm);
			String[] arr = mm.split("\\Q|\\E");
			for (int i = 0; i < arr.length; i++) {
				mglist.add(arr[i].trim());
			}
		} else {
			mm = cleanSpecials(mm);
			mglist.add(mm);
		}
		for (int i = 0; i < aplist.size(); i++) {
			String appl = aplist.get(i);
			for (int j = 0; j < mglist.size(); j++) {
				String msggr = mglist.get(j);
				String key = new StringBuilder(String.valueOf(appl)).append("@@").append(msggr).toString();
				n.add(key);
			}
		}
		return n;
	}

	/**
	 * Removes at most one leading '<' and then one '[', and at most one trailing '>' and then one
	 * ']'. So "<[x]>" becomes "x" and "[abc]" becomes "abc".
	 */
	public String cleanSpecials(String str) {
		if (str.startsWith("<"))
			str = str.substring(1);
		if (str.startsWith("["))
			str = str.substring(1);
		if (str.endsWith(">"))
			str = str.substring(0, str.length() - 1);
		if (str.endsWith("]"))
			str = str.substring(0, str.length() - 1);
		return str;
	}

	@Override
	public String getAsSourceString(String policy_name) {
		StringBuilder sb = new StringBuilder();
		// The result has the form "Message:<policy_name>:<condition_id>".
		sb.append("Message").append(':').append(policy_name).append(':').append(this.condition_id);
		return sb.toString();
	}

	@Override
	public MsgCondition clone() {
		MsgCondition cn = null;
		Properties nP = getProperties();
		nP.setProperty("CONDITION_ID", UUID.randomUUID().toString());
		nP.setProperty("HELPTEXT_ID", UUID.randomUUID().toString());
		try {
			cn = getInstance(nP, this.suppress_interval, this.suppress_count);
		} catch (Throwable e) {
			RTLogger.print(2, "ID:" + this.condition_id + " condition:" + this.description + " clone error. "
					+ e.getMessage());
			throw new IllegalStateException(e);
		}
		return cn;
	}

	/**
	 * Builds a match-everything condition directly, without getInstance. The patterns are made
	 * with the PatternB constructor, no vfilters are set, and number only feeds the description,
	 * for example "Condition 3".
	 */
	public static MsgCondition getNew(int number) {
		MsgCondition cn = new MsgCondition();
		cn.msgkey = "<$AGENT_HOST>:<$HOST>:<$APPLICATION>:<$GROUP>:<$OBJECT>:<$SEVERITY>";
		cn.ackkey = "<$AGENT_HOST>:<$HOST>:<$APPLICATION>:<$GROUP>:<$OBJECT>:<*>";
		cn.application = "<*>".intern();
		cn.description = new StringBuilder("Condition ").append(number).toString();
		cn.actionType = "".intern();
		cn.m_filter_node = new PatternB("<*>");
		cn.m_filter_app = new PatternB("<*>");
		cn.m_filter_group = new PatternB("<*>");
		cn.m_filter_obj = new PatternB("<*>");
		cn.m_filter_sev = new PatternB("<*>");
		cn.m_filter_text = new PatternB("<*>");
		cn.msggrp = "<*>".intern();
		cn.node = "<*>".intern();
		cn.set_severity = "".intern();
		cn.set_text = "".intern();
		cn.severity = "<*>".intern();
		cn.text = "<*>".intern();
		cn.suppress_interval = 0;
		cn.suppress_count = 0;
		cn.expected = true;
		cn.initCAs();
		return cn;
	}

	public String getSeverityFilter() {
		return this.severity;
	}

	public void setSeverityFilter(String severity) {
		this.severity = severity;
	}

	public String getTextFilter() {
		return this.text;
	}

	public void setTextFilter(String text) {
		this.text = text;
	}

	public String getGroupFilter() {
		return this.msggrp;
	}

	public void setGroupFilter(String msggrp) {
		this.msggrp = msggrp;
	}

	public String getNodeFilter() {
		return this.node;
	}

	public void setNodeFilter(String node) {
		this.node = node;
	}

	public String getSetSeverity() {
		return this.set_severity;
	}

	public void setSetSeverity(String setSeverity) {
		this.set_severity = setSeverity;
	}

	public int getSuppressInterval() {
		return this.suppress_interval;
	}

	public void setSuppressInterval(int suppressInterval) {
		this.suppress_interval = suppressInterval;
	}

	public int getSuppressCount() {
		return this.suppress_count;
	}

	public void setSuppressCount(int suppressCount) {
		this.suppress_count = suppressCount;
	}

	public String getVfilterString() {
		return this.vfilterString;
	}

	public void setVfilterString(String vfilterString) {
		this.vfilterString = vfilterString;
	}

	public PatternB[] getVfilters() {
		return this.vfilters;
	}

	public void setVfilters(PatternB[] vfilters) {
		this.vfilters = vfilters;
	}

	public PatternMatchResult getVfilterPMR() {
		return this.vfilter_PMR;
	}

	public void setVfilterAsInPolicy(String vfilterAsInPolicy) {
		this.vfilterAsInPolicy = vfilterAsInPolicy;
	}

	public String getApplicationFilter() {
		return this.application;
	}

	public void setApplicationFilter(String application) {
		this.application = application;
	}

	public boolean isEvilPatternDetected() {
		return this.m_evilPatternDetected;
	}

	public void setEvilPatternDetected(boolean evilPatternDetected) {
		this.m_evilPatternDetected = evilPatternDetected;
	}

	public boolean getExpected() {
		return this.expected;
	}

	public void setExpected(boolean expected) {
		this.expected = expected;
	}

	public boolean isStopEvaluation() {
		return this.isStopEvaluation;
	}

	public void setStopEvaluation(boolean isStopEvaluation) {
		this.isStopEvaluation = isStopEvaluation;
	}

	public boolean isSNMPcondition() {
		return this.isSNMPcondition;
	}
}
