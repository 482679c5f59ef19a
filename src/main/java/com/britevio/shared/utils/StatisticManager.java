/*
 * Renders agent and policy statistics as JavaScript source. Each public render method returns a
 * statement of the form var NAME="<table>...</table>"; built in a StringBuffer, with header rows
 * in tbody and one data row per entry in tfoot. The statistic maps are handed over whole through
 * addAgentStatistic and addPolicyStatistic, and both start null, so they must be set before the
 * render methods that read them. Optional resolvers turn agent IDs and condition IDs into display
 * names. Every text cell passes through escapeText, which HTML-escapes the value and then hands it
 * to EscapeChars with the constructor's character lists.
 */
package com.britevio.shared.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StatisticManager
{
	/**
	 * Keyed by agent ID. It stays null until addAgentStatistic is called, so getAgentStats and
	 * both agent render methods throw NullPointerException if they run first.
	 */
	private Map<String, AStatisticClass> m_agentStats = null;
	/**
	 * Keyed by policy name. It stays null until addPolicyStatistic is called, and
	 * getTopPoliciesHTML and getPolicyDetailsHTML both read it.
	 */
	private Map<String, PStatisticClass> m_policyStats = null;
	
	// For resolving agent and conditions IDs
	private IResolveAgentID m_agentIdResolver = null;
	/**
	 * When null, getPolicyDetailsHTML leaves the condition name cell empty; when the agent
	 * resolver is null, the caller's agent name is kept.
	 */
	private IResolveConditionID m_conditionIdResolver = null;
	/**
	 * Compared with equals in sortConditions; any other sort type, including null, keeps the
	 * ascending order.
	 */
	private static String DESCENDING = "DESCENDING";
	
	/**
	 * A single instance is shared by every escapeText call.
	 */
	private EscapeChars m_escapeCharacters = null;
	/**
	 * Holds newline and carriage return, and is passed as the third argument to
	 * EscapeChars.escape.
	 */
	private List<Character> m_chars2ignore = null;
	/**
	 * Holds double quote and backslash, and is passed as the second argument to
	 * EscapeChars.escape.
	 */
	private List<Character> m_chars2escape = null;
	
	/**
	 * Either resolver may be null. The two character lists are filled once here and reused by
	 * every escape call.
	 */
	public StatisticManager(IResolveAgentID ra, IResolveConditionID rc)
	{
		m_agentIdResolver = ra;
		m_conditionIdResolver = rc;
		
		m_escapeCharacters = new EscapeChars();
		m_chars2escape = new LinkedList<Character>();
		
		m_chars2escape.add('\"');
		m_chars2escape.add('\\');
		
		m_chars2ignore = new LinkedList<Character>();
		m_chars2ignore.add('\n');
		m_chars2ignore.add('\r');
	}

	public IResolveAgentID getAgentIdResolver()
	{
		return m_agentIdResolver;
	}

	public void setAgentIdResolver(IResolveAgentID mAgentIdResolver)
	{
		m_agentIdResolver = mAgentIdResolver;
	}
	
	public IResolveConditionID getConditionIdResolver()
	{
		return m_conditionIdResolver;
	}

	public void setConditionIdResolver(IResolveConditionID mConditionIdResolver)
	{
		m_conditionIdResolver = mConditionIdResolver;
	}

	/**
	 * Replaces any earlier map rather than merging with it. Only the reference is stored, so later
	 * changes the caller makes to the map show up in later renders.
	 */
	public void addAgentStatistic(Map<String, AStatisticClass> agentStats)
	{
		m_agentStats = agentStats;
	}
	
	public void addPolicyStatistic(Map<String, PStatisticClass> policyStats)
	{
		m_policyStats = policyStats;
	}
	
	/**
	 * Returns null for an unknown ID, and throws if no agent map has been set.
	 */
	public AStatisticClass getAgentStats(String agentID)
	{
		return m_agentStats.get(agentID);
	}
	
	// ----- Methods for retrieving JavaScript HTML table (based on statistics) for Top Agents -----
	
	public String getTopAgentsHTML(int topCount, List<String[]> topAgents)
	{
		// Builds var topAgentsHTML="...". topCount only feeds the heading text, and a row is
		// written for every entry of topAgents in list order, so the caller must trim the list.
		// Each entry is {agentID, agentName}, and every ID must be a key of m_agentStats, or
		// aStats is null.
		StringBuffer sbTopAgents = new StringBuffer();
		
		sbTopAgents.append( "var topAgentsHTML=\"" );
		sbTopAgents.append("<table id=TOP_A_TABLE width='100%' border=1 bordercolor='#C0C0C0' rules='groups' cellpadding='2'>");
		sbTopAgents.append("<tbody>").append( "<tr align=left valign=center bgcolor='#C0C0C0'>" );
		// Colspan 2 covers the ID and name columns, and colspan 7 covers Total plus the six
		// severities. With Related Policies spanning both header rows, that makes 10 columns.
		sbTopAgents.append("<td  colspan='2'><b>Top ").append(topCount).append(" Agents</b></td>");
		sbTopAgents.append("<td colspan='7'><b>Related Indications</b></td>");
		sbTopAgents.append("<td rowspan='2'><b>Related<br>Policies</b></td>");
		sbTopAgents.append( "</tr>" );
		
		sbTopAgents.append( "<tr align=left valign=center bgcolor='#C0C0C0'>" ); 
		sbTopAgents.append( "<td bgcolor='#C0C0C0'><b>ID</b></td>" );
		sbTopAgents.append( "<td bgcolor='#C0C0C0'><b>Agent Name</b></td>" );
		sbTopAgents.append( "<td bgcolor='#C0C0C0'><b>Total</b></td>" );
		sbTopAgents.append( "<td bgcolor='#C0C0C0'><b>Unknown</b></td>" );
		sbTopAgents.append( "<td bgcolor='#A6DF73'><b>Normal</b></td>" );
		sbTopAgents.append( "<td bgcolor='#8BA3C7'><b>Warning</b></td>" );
		sbTopAgents.append( "<td bgcolor='#EFE61E'><b>Minor</b></td>" );
		sbTopAgents.append( "<td bgcolor='#E6AA68'><b>Major</b></td>" );
		sbTopAgents.append( "<td bgcolor='#FF3738'><b>Critical</b></td>" );
		sbTopAgents.append( "</tr>" );
		sbTopAgents.append("</tbody>");
		
		// Table rows
		sbTopAgents.append("<tfoot>");
		
		for ( int i = 0; i < topAgents.size(); i++ )
		{
			String[] param = topAgents.get(i);
			
			String agentID = param[0];
			String agentName = param[1];
			
			// With a resolver set, param[1] is discarded and the resolved name for the ID is shown
			// instead.
			if( m_agentIdResolver != null )
			{
				agentName = m_agentIdResolver.resolve( agentID );
			}
			
			AStatisticClass aStats = m_agentStats.get( agentID );
			int relPolicies = aStats.getPolicyCount();
			int relIndications = aStats.getMessageCount();
			// Needs at least six counts, at indices 0 to 5, in header order: Unknown, Normal,
			// Warning, Minor, Major, Critical. With fewer, get throws IndexOutOfBoundsException.
			List<Integer> currSevArr = aStats.getSevCountGlobal();
			
			sbTopAgents.append( "<tr valign=top bgcolor='#FFFFFF' " );
			// The Java literal \\\" emits \" into the output. Once the JavaScript string literal
			// is evaluated, the handler reads style.cursor="pointer" inside the single-quoted
			// attribute.
			sbTopAgents.append("onmouseover='changeRowColorOnMouseOver(this, true), style.cursor=\\\"pointer\\\";' ");
			sbTopAgents.append("onmouseout='changeRowColorOnMouseOver(this, false);' ");
			sbTopAgents.append("onclick='updateAgentDetails(this);'>");
			sbTopAgents.append( "<td nowrap='nowrap' align=left>" ).append( escapeText(agentID) ).append( "</td>" );
			sbTopAgents.append( "<td nowrap='nowrap' align=left>" ).append( escapeText(agentName) ).append( "</td>" );
			sbTopAgents.append( "<td nowrap='nowrap' align=right>" ).append( relIndications ).append( "</td>" );
			sbTopAgents.append( "<td align=right valign=top>" ).append( currSevArr.get(0) ).append( "</td>" );
			sbTopAgents.append( "<td align=right valign=top>" ).append( currSevArr.get(1) ).append( "</td>" );
			sbTopAgents.append( "<td align=right valign=top>" ).append( currSevArr.get(2) ).append( "</td>" );
			sbTopAgents.append( "<td align=right valign=top>" ).append( currSevArr.get(3) ).append( "</td>" );
			sbTopAgents.append( "<td align=right valign=top>" ).append( currSevArr.get(4) ).append( "</td>" );
			sbTopAgents.append( "<td align=right valign=top>" ).append( currSevArr.get(5) ).append( "</td>" );
			sbTopAgents.append( "<td nowrap='nowrap' align=right>" ).append( relPolicies ).append( "</td>" );
			sbTopAgents.append( "</tr>" );
		}
		
		sbTopAgents.append( "</tfoot>" ).append( "</table>" );
		// Ends with a newline, while the other three methods start with one, so concatenated
		// outputs keep each var statement on its own line.
		sbTopAgents.append( "\";\n" );
		
		return sbTopAgents.toString();
	}
	
	// ----- Methods for retrieving JavaScript HTML table (based on statistics) for Agent details -----
	
	public String getAgentDetailsHTML(int topAgtCount, String agentID, String agentName, List<String> topPolicies)
	{
		// Builds var A<topAgtCount>="...". For example, topAgtCount 3 gives var A3=. The number is
		// used only in the variable name, and agentID must be a key of m_agentStats.
		StringBuffer sbAgentDetails = new StringBuffer();
		
		int topPolCount = topPolicies.size();
		AStatisticClass aStats = m_agentStats.get(agentID);
		Map<String, List<Integer> > policiesWithSev = aStats.getPoliciesWithSev();
		
		sbAgentDetails.append("\n").append("var A").append(topAgtCount).append("=\"");            
		// A null or empty name falls back to the ID, so the heading never shows a blank agent.
		String agentLabel = agentName;
		if (agentName == null || agentName.equals(""))
		{
			agentLabel = agentID;
		}
		sbAgentDetails.append("<br><b>Agent:&nbsp;&nbsp;").append( escapeText(agentLabel) ).append("</b><br><br>");
		sbAgentDetails.append("<table id=A_DETAILS_TABLE width='100%' border=1 bordercolor='#C0C0C0' rules='groups' cellpadding='2'>");
		sbAgentDetails.append("<tbody>").append("<tr align=left valign=center bgcolor='#C0C0C0'>");
		// The heading count is the list size, so five entries produce "Top 5 Policies".
		sbAgentDetails.append("<td rowspan='2'><b>Top ").append(topPolCount).append(" Policies</b></td>");
		sbAgentDetails.append("<td colspan='7'><b>Related Indications</b></td>");
		sbAgentDetails.append("<td rowspan='2'><b>Related<br>Conditions</b></td>");
		sbAgentDetails.append("</tr>");
		
		sbAgentDetails.append("<tr align=left>");
		sbAgentDetails.append( "<td bgcolor='#C0C0C0'><b>Total</b></td>" );
		sbAgentDetails.append( "<td bgcolor='#C0C0C0'><b>Unknown</b></td>" );
		sbAgentDetails.append( "<td bgcolor='#A6DF73'><b>Normal</b></td>" );
		sbAgentDetails.append( "<td bgcolor='#8BA3C7'><b>Warning</b></td>" );
		sbAgentDetails.append( "<td bgcolor='#EFE61E'><b>Minor</b></td>" );
		sbAgentDetails.append( "<td bgcolor='#E6AA68'><b>Major</b></td>" );
		sbAgentDetails.append( "<td bgcolor='#FF3738'><b>Critical</b></td>" );
		sbAgentDetails.append( "</tr>" );
		
		sbAgentDetails.append("</tbody>");
		sbAgentDetails.append("<tfoot>");
		
		// Policies
		for( int i=0; i<topPolicies.size(); i++ )
		{
			String policyName = topPolicies.get(i);
			// Counts are read from this agent's AStatisticClass, not from m_policyStats.
			int relIndications = aStats.getMessageCount(policyName);
			// policiesWithSev must contain every listed policy with at least six counts, or the
			// severities.get calls below throw.
			List<Integer> severities = policiesWithSev.get(policyName);
			Map<String, Integer> conditions = aStats.getConditions(policyName);
			// The column shows how many distinct condition keys exist, not the sum of their
			// counts.
			int relConditions = conditions.size();
			
			sbAgentDetails.append( "<tr>" );
			sbAgentDetails.append( "<td align=left valign=top nowrap='nowrap'>" ).append( escapeText(policyName) ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top nowrap='nowrap'>" ).append( relIndications ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top>" ).append( severities.get(0) ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top>" ).append( severities.get(1) ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top>" ).append( severities.get(2) ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top>" ).append( severities.get(3) ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top>" ).append( severities.get(4) ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top>" ).append( severities.get(5) ).append( "</td>" );
			sbAgentDetails.append( "<td align=right valign=top nowrap='nowrap'>" ).append( relConditions ).append( "</td>" );
			sbAgentDetails.append("</tr>");
		}
		
		sbAgentDetails.append("</tfoot>").append("</table>");
		sbAgentDetails.append("\";");
		
		return sbAgentDetails.toString();
	}
	
	// ----- Methods for retrieving JavaScript HTML table (based on statistics) for Top Policies -----
	
	public String getTopPoliciesHTML(List<String> topPolicies)
	{
		// Builds var topPoliciesHTML="...", with one row per list entry. Every name must be a key
		// of m_policyStats, or pStats is null.
		StringBuffer sbTopPolicies = new StringBuffer();
		
		int topPolCount = topPolicies.size();
		
		sbTopPolicies.append( "\nvar topPoliciesHTML=\"" );
		sbTopPolicies.append("<table id=TOP_P_TABLE width='100%' border=1 bordercolor='#C0C0C0' rules='groups' cellpadding='2'>");
		sbTopPolicies.append("<tbody>").append( "<tr align=left valign=center bgcolor='#C0C0C0'>" );
		sbTopPolicies.append("<td rowspan='2'><b>Global Top ").append(topPolCount).append(" Polcies</b></td>");
		sbTopPolicies.append("<td colspan='7'><b>Related Indications</b></td>");
		sbTopPolicies.append("<td rowspan='2'><b>Related<br>Conditions</b></td>");
		sbTopPolicies.append( "</tr>" );
		
		sbTopPolicies.append( "<tr align=left valign=center bgcolor='#C0C0C0'>" ); 
		sbTopPolicies.append("<td bgcolor='#C0C0C0'><b>Total</b></td>");
		sbTopPolicies.append("<td bgcolor='#C0C0C0'><b>Unknown</b></td>");
		sbTopPolicies.append("<td bgcolor='#A6DF73'><b>Normal</b></td>");
		sbTopPolicies.append("<td bgcolor='#8BA3C7'><b>Warning</b></td>");
		sbTopPolicies.append("<td bgcolor='#EFE61E'><b>Minor</b></td>");
		sbTopPolicies.append("<td bgcolor='#E6AA68'><b>Major</b></td>");
		sbTopPolicies.append("<td bgcolor='#FF3738'><b>Critical</b></td>");
		sbTopPolicies.append("</tr>");
		sbTopPolicies.append("</tbody>");
		
		// Policies rows
		sbTopPolicies.append("<tfoot>");
		
		for( int i=0; i<topPolicies.size(); i++ )
		{
			String policyName = topPolicies.get(i);
			PStatisticClass pStats = m_policyStats.get( policyName );
			
			List<Integer> severities = pStats.getSeverityCount();
			int relIndications = pStats.getMessageCount();
			Map<String, Integer> conditions = pStats.getConditions();
			int relConditions = conditions.size();
			
			sbTopPolicies.append( "<tr valign=top bgcolor='#FFFFFF' " );
			sbTopPolicies.append("onmouseover='changeRowColorOnMouseOver(this, true), style.cursor=\\\"pointer\\\";' ");
			sbTopPolicies.append("onmouseout='changeRowColorOnMouseOver(this, false);' ");
			// Clicking a policy row calls updatePolicyDetails, where agent rows call
			// updateAgentDetails.
			sbTopPolicies.append("onclick='updatePolicyDetails(this);'>");
			sbTopPolicies.append( "<td align=left valign=top nowrap='nowrap'>" ).append( escapeText(policyName) ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top nowrap='nowrap'>" ).append( relIndications ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top>" ).append( severities.get(0) ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top>" ).append( severities.get(1) ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top>" ).append( severities.get(2) ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top>" ).append( severities.get(3) ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top>" ).append( severities.get(4) ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top>" ).append( severities.get(5) ).append( "</td>" );
			sbTopPolicies.append( "<td align=right valign=top nowrap='nowrap'>" ).append( relConditions ).append( "</td>" );
			sbTopPolicies.append( "</tr>" );
		}
		
		sbTopPolicies.append( "</tfoot>" ).append( "</table>" );
		sbTopPolicies.append( "\";" );
		
		return sbTopPolicies.toString();
	}
	
	// ----- Methods for retrieving JavaScript HTML table (based on statistics) for Policy details -----

	public String getPolicyDetailsHTML(int index, String polName)
	{
		StringBuffer sbPoliciesDetails = new StringBuffer();
		// The index only names the variable; for example, 2 gives var P2=.
		sbPoliciesDetails.append("\nvar P").append(index).append("=\"");
		sbPoliciesDetails.append("<br><b>Policy:&nbsp;&nbsp;").append(escapeText(polName)).append("</b><br><br>");
		sbPoliciesDetails.append("<table id=A_DETAILS_TABLE width='100%' border=1 bordercolor='#C0C0C0' rules='groups' cellpadding='2'>");
		sbPoliciesDetails.append("<tbody>").append("<tr align=left valign=center bgcolor='#C0C0C0'>");
		sbPoliciesDetails.append("<td colspan='2'><b>Related Conditions</b></td>");
		sbPoliciesDetails.append("<td rowspan='2'><b>Related<br>Indications</b></td>");
		sbPoliciesDetails.append("</tr>");
		
		sbPoliciesDetails.append( "<tr align=left valign=center bgcolor='#C0C0C0'>" );
		sbPoliciesDetails.append( "<td><b>ID</b></td>" );
		sbPoliciesDetails.append( "<td><b>Condition Name</b></td>" );
		sbPoliciesDetails.append( "</tr>" );
		
		sbPoliciesDetails.append("</tbody>");
		sbPoliciesDetails.append("<tfoot>");
		
		// polName must be a key of m_policyStats; otherwise getConditions is called on null.
		PStatisticClass pStats = m_policyStats.get(polName);
		Map<String, Integer> conditions = pStats.getConditions();
		
		// Rows run from the condition with the most indications to the fewest. For example, {c1=3,
		// c2=7, c3=5} lists c2, c3, c1.
		List<String> countBySev_sorted = sortConditions( conditions, DESCENDING );
		
		for( int i=0; i<countBySev_sorted.size(); i++ )
		{
			String condID = countBySev_sorted.get(i);
			
			// Stays empty when no condition resolver is set.
			String condName = "";
			if( m_conditionIdResolver != null )
			{
				// The lookup receives both the policy name and the condition ID.
				condName = m_conditionIdResolver.resolve(polName, condID);
			}
			
			// The key came from this same map, so get finds the entry; only a stored null value
			// would make intValue throw.
			int numOfRelIndications = conditions.get(condID).intValue();
			
			sbPoliciesDetails.append( "<tr valign=top bgcolor='#FFFFFF'>" );
			sbPoliciesDetails.append( "<td nowrap='nowrap' align=left>" ).append(escapeText(condID)).append( "</td>" );
			sbPoliciesDetails.append( "<td nowrap='nowrap' align=left>" ).append(escapeText(condName)).append( "</td>" );
			sbPoliciesDetails.append( "<td nowrap='nowrap' align=right>" ).append(numOfRelIndications).append( "</tr>" );
		}
		
		sbPoliciesDetails.append("</tfoot>").append("</table>");
		sbPoliciesDetails.append("\";");
		
		return sbPoliciesDetails.toString();
	}
	
	/**
	 * Null input skips HTML escaping, and null is passed straight to EscapeChars. For example, a
	 * value of a"b first becomes a&quot;b, which contains no double quote for the JavaScript-level
	 * escaping to act on.
	 */
	private String escapeText(String text)
	{
		String html = text;
		if (text != null)
		{
			// Sized to the input length; entity replacements only grow it past that.
			StringBuilder sb = new StringBuilder(text.length());
			for (char c : text.toCharArray())
			{
				switch (c)
				{
					// Each character is examined once, so an ampersand produced by another entity
					// is never escaped again. For example, <b> becomes &lt;b&gt;, not
					// &amp;lt;b&amp;gt;.
					case '&': sb.append("&amp;"); break;
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '"': sb.append("&quot;"); break;
					case '\'': sb.append("&#39;"); break;
					default: sb.append(c);
				}
			}
			html = sb.toString();
		}
		return m_escapeCharacters.escape(html, m_chars2escape, m_chars2ignore);
	}
	
	/**
	 * Returns the map's keys ordered by their values, ascending, and reverses them when sortType
	 * equals DESCENDING. Collections.sort is stable, so keys with equal counts keep the map's
	 * iteration order after the ascending pass and appear in the opposite order after the
	 * reversal.
	 */
	private List<String> sortConditions(final Map<String, Integer> map, String sortType )
	{
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(map.keySet());
		
		Collections.sort(keys, new Comparator<Object>()
		{
			public int compare(Object o1, Object o2)
			{
				Object v1 = map.get(o1);
				Object v2 = map.get(o2);
				
				if (v1 == null)
				{
					// A null value sorts after any non-null one in the ascending pass, and
					// therefore before them after a DESCENDING reversal.
					return (v2 == null) ? 0 : 1;
				}
				else if (v1 instanceof Comparable)
				{
					// Integer values compare numerically. For example, 3 against 7 gives a
					// negative result, so the key with 3 comes first.
					return ((Comparable<Object>) v1).compareTo(v2);
				}
				else 
				{
					// Non-comparable values count as equal, so the stable sort leaves their
					// relative order unchanged.
					return 0;
				}
			}
		});
		
		if( sortType != null && sortType.equals( DESCENDING ) )
		{
			// Flipping the ascending list gives descending order: c1=3, c3=5, c2=7 becomes c2, c3,
			// c1.
			Collections.reverse( keys );
		}
		
		return keys;
	}
	
}
