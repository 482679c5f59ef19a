/*
 * A server policy bound to one agent ID, built from a map of values keyed by the static names,
 * from explicit arguments, or from a stream. Row patterns are newline-separated
 * "attribute=pattern" lines that parseFilters turns into ForwardFilters. Loosely typed row values
 * pass through getLong and getInt, and enabling or disabling is credited to "Agent:" plus the
 * agent ID. Streams carry the base policy fields first, then the agent ID.
 */
package com.britevio.shared.ext;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.StrUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AgentOutagePolicy extends ServerPolicyTemplate implements IODataStream  {

	public static String ID = "ID";
	public static String AGENTID = "AGENTID";
	public static String PATTERNS = "PATTERNS";
	public static String STARTTIME = "STARTTIME";
	public static String EXPDURATION = "EXPDURATION";
	public static String ENDTIME = "ENDTIME";
	public static String ENABLED = "ENABLED";
	public static String DISABLEDBY = "DISABLEDBY";
	public static String ACTION = "ACTION";
	public static String POSTACTION = "POSTACTION";
	public static String INTERVAL = "INTERVAL";
	
	public String	m_agentID = null;
	
	/**
	 * Leaves every field at its default, so read fills the instance.
	 */
	public AgentOutagePolicy(){}

	/**
	 * PATTERNS must be present because parseFilters splits it, and STARTTIME, EXPDURATION,
	 * ENDTIME, ACTION and POSTACTION must be numbers or numeric text, or getLong and getInt throw
	 * NumberFormatException.
	 */
	public AgentOutagePolicy(final Map<String,Object> row){
		m_UUID = (String) row.get(ID);
		m_agentID = (String) row.get(AGENTID);
		final String patterns = (String) row.get(PATTERNS);
		final List<ForwardFilter> list = parseFilters(patterns);
		addFilters(list);
		
		final long start = getLong(row.get(STARTTIME));
		final Object ivl = row.get(INTERVAL);
		// A missing INTERVAL becomes Long.MAX_VALUE.
		long interval = Long.MAX_VALUE;
		if ( ivl != null ){
			interval = getLong(ivl);
		}
		// Any exception from TimeInterval is ignored, leaving m_timeInterval as it was.
		try {
			m_timeInterval = new TimeInterval(start,interval);
		}catch (Exception e){}
		m_expectedDuration = getLong(row.get(EXPDURATION));
		m_isDisableTime = getLong(row.get(ENDTIME));
		// Boolean values are taken as is, numbers mean enabled only when equal to 1, and anything
		// else is compared as text with "1". A Number such as 1.5 truncates to 1 and enables, and
		// null gives the text "null" and disables.
		final Object enObj = row.get(ENABLED);
		if ( enObj instanceof Boolean ){
			m_enabled.set((Boolean)enObj);
		} else if ( enObj instanceof Integer ){
			final int enInt = ((Integer)enObj).intValue();
			m_enabled.set(enInt==1);
		} else if ( enObj instanceof Long ){
			final long enLong = ((Long)enObj).longValue();
			m_enabled.set((enLong==1L));
		} else if ( enObj instanceof Number ){
			final int enNum = ((Number)enObj).intValue();
			m_enabled.set((enNum==1));
		} else {
			final String en = enObj+"";
			m_enabled.set("1".equals(en));
		}
		m_enabledBy = "Agent:"+m_agentID;
		m_disabledBy = (String) row.get(DISABLEDBY);
		m_action = getInt(row.get(ACTION));
		m_postAction = getInt(row.get(POSTACTION));
	}

	public String getAgentID() {
		return m_agentID;
	}

	/**
	 * Lines split on a newline with any carriage returns before it, and lines without '=' are
	 * skipped. FILTER_NUMBER is the line index, so the input "a=x", then an empty line, then "b=y"
	 * yields filters numbered 0 and 2.
	 */
	public static List<ForwardFilter> parseFilters(final String patterns) {
		final StrUtils su = new StrUtils();
		final List<ForwardFilter> res = new LinkedList<ForwardFilter>();
		final String[] farr = patterns.split("\r*\n");
		for(int i=0; i<farr.length; i++ ){
			final String f = farr[i];
			final int pos = f.indexOf('=');
			if ( pos != -1 ){
				final Properties p = new Properties();
				// name can be empty
				p.setProperty("NAME","");
				p.setProperty("FILTER_NUMBER",i+"");
				// attr name
				p.setProperty("ATTRIBUTE",f.substring(0,pos)); 
				// pattern to match
				p.setProperty("PATTERN",su.removeQuotesStrict(f.substring(pos+1))); 
				
				final ForwardFilter ff = ForwardFilter.getInstance(p);
				res.add(ff);
			}
		}
		return res;
	}
	
	/**
	 * Unlike the row constructor, an exception from TimeInterval reaches the caller here; the
	 * filter list is stored as given.
	 */
	public AgentOutagePolicy(final String id, final String agentid, final long startTime, final long expectedDuration, 
			final long interval, final boolean enable,final List<ForwardFilter> filters ) throws Exception{
		m_UUID = id;
		m_agentID = agentid;
		m_filters = filters;
		m_timeInterval = new TimeInterval(startTime,interval);
		setExpectedDuration(expectedDuration);
		setEnabledByAgent();
	}
	
	protected void setEnabledByAgent(){
		setEnabled("Agent:"+m_agentID);
	}
	
	public void setDisabledByAgent(){
		// event code depends on the post action
		int eventCode = 5;
		// Post action 1 gives 6, post action 5 gives 7, and any other keeps 5.
		switch(m_postAction){
		case 1:
			eventCode = 6;
			break;
		case 5:
			eventCode = 7;
			break;
		}
		setDisabled("Agent:"+m_agentID,eventCode);
	}

	@Override
	public Object read(final SDataInputStream is) throws IOException {
		super.read(is);
		m_agentID = is.readUTF();
		return this;
	}

	@Override
	public void send(final SDataOutputStream os) throws IOException {
		super.send(os);
		os.writeUTF(m_agentID);
	}

	/**
	 * Null or non-numeric text throws NumberFormatException; the text "42" gives 42.
	 */
	protected long getLong(final Object o) {
		long val;
		if ( o instanceof Long ){
			val = ((Long)o).longValue();
		} else if ( o instanceof Number ){
			val = ((Number)o).longValue();
		} else {
			val = Long.parseLong(o+"");
		}
		return val;
	}

	/**
	 * Number values go through intValue, so a long outside int range does not keep its value.
	 */
	protected int getInt(final Object o) {
		int val;
		if ( o instanceof Integer ){
			val = ((Integer)o).intValue();
		} else if ( o instanceof Number ){
			val = ((Number)o).intValue();
		} else {
			val = Integer.parseInt(o+"");
		}
		return val;
	}

	/**
	 * Writes one "attribute=pattern" line per filter, in the same line form parseFilters accepts.
	 */
	public String getFiltersAsString() {
		final StringBuilder sb = new StringBuilder();
		for ( ForwardFilter ff : m_filters ){
			sb.append(ForwardFilter.getAttributeName(ff.getType())).append('=').append(ff.getPatternB()).append('\n');
		}
		return sb.toString();
	}
	
	public String toString(){
		final StringBuilder sb = new StringBuilder();
		sb.append("ID=").append(m_UUID).append(' ').append("AgentID=").append(m_agentID).append(' ').
			append("Enabled=").append(m_enabled.get()).append(' ').
			append("Action=").append(getActionLabel(m_action)).append(' ').
			append("PostAction=").append(getActionLabel(m_postAction)).append(' ').
			append("ExpectedDuration=").append(m_expectedDuration).append(' ').
			append("Filters=").append(getFiltersAsString());
		return sb.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Two null agent IDs count as equal; the rest is decided by the base class.
		if ( ! (obj instanceof AgentOutagePolicy) ) return false;
		final AgentOutagePolicy ap = (AgentOutagePolicy) obj;
		return ((m_agentID == null) ? (ap.m_agentID == null) : 
							m_agentID.equals(ap.m_agentID)) && super.equals(obj);
	}
	
	/**
	 * Compares agent ID, actions, expected duration, disable time, interval length, time mask and
	 * filters. It requires this policy's first start to be strictly earlier: starts of 1000 and
	 * 2000 match one way but not the other, and equal starts never match.
	 */
	public boolean equals4UserAdHoc(final ServerPolicyTemplate sp){
		if ( ! (sp instanceof AgentOutagePolicy) ) return false;
		final AgentOutagePolicy ap = (AgentOutagePolicy) sp;
		if (!((m_agentID == null) ? (ap.m_agentID == null) : m_agentID.equals(ap.m_agentID)) ||
			m_action != sp.m_action ||
			m_postAction != sp.m_postAction ||
			m_expectedDuration != sp.m_expectedDuration ||
			m_isDisableTime != sp.m_isDisableTime ){
			return false;
		}
		if ( m_timeInterval == null ){
			if ( sp.getTimeInterval() != null ){
				return false;
			}
		} else {
			if ( sp.getTimeInterval() == null ||
					m_timeInterval.getInterval() != sp.getTimeInterval().getInterval() ||
					!(	(m_timeInterval.getTimeMask() == null) ? 
							sp.getTimeInterval().getTimeMask() == null : 
							m_timeInterval.getTimeMask().equals(sp.getTimeInterval().getTimeMask()) ) ||
							m_timeInterval.getFirstStart() >= sp.getTimeInterval().getFirstStart() ){
				return false;
			}
		}
		// Filters are compared pairwise in list order, so the same filters in another order do not
		// match.
		if ( !Arrays.equals(m_filters.toArray(),sp.m_filters.toArray()) ) return false;
		return true;
	}

}
