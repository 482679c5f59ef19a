/*
 * Checks the event statistics. Four forwarded events from two agents are counted per agent and per
 * policy. The counts are then given as JSON, as text and as an HTML page. Agents come from an
 * in-memory map behind the resolver interface, and the event with an empty agent ID is expected to
 * be counted for the agent whose host matches its node.
 */
package com.britevio.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.SEvent;
import com.britevio.shared.SEventFwd;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StatisticsTest {

	private static AbstractAgentCard card(String id, String host, int port) {
		// An anonymous subclass is used because the agent ID field is set directly in an
		// initializer block; host, port and label go through setters.
		AbstractAgentCard ac = new AbstractAgentCard() {
			{
				m_agentID = id;
			}
		};
		ac.setNewAgentHost(host);
		ac.setAgentPort(port);
		ac.setLabel(id + "-label");
		return ac;
	}

	/**
	 * The source holds three colon-separated parts, and the second part is the policy name the
	 * policy counts use (polA, polB); every event gets the same time.
	 */
	private static SEventFwd event(String id, String agentID, String node, String source, int severity) {
		SEventFwd e = new SEventFwd();
		e.setID(id);
		e.setT1(agentID);
		e.setNode(node);
		e.setSource(source);
		e.setSeverity(severity);
		e.setTime(1000);
		return e;
	}

	@Test
	public void countsAgentsAndPoliciesAsJsonTextAndHtml() {
		final Map<String, AbstractAgentCard> cards = new HashMap<String, AbstractAgentCard>();
		AbstractAgentCard a1 = card("a1", "host1", 23021);
		AbstractAgentCard ext = card("ext", "hostX", 0);
		cards.put("a1", a1);
		cards.put("ext", ext);
		IResolveAgentID<AbstractAgentCard> resolver = new IResolveAgentID<AbstractAgentCard>() {
			public String resolve(String agentID) {
				// Display names are the ID with -name appended, which is why the JSON label is
				// a1-name and not the card's own a1-label.
				return agentID + "-name";
			}

			public Map<String, AbstractAgentCard> getAgentCards() {
				return cards;
			}

			public AbstractAgentCard getAgentCardByID(String agentID) {
				return cards.get(agentID);
			}

			public List<AbstractAgentCard> getExternalHosts(String host) {
				return new ArrayList<AbstractAgentCard>();
			}
		};
		List<SEvent> events = Arrays.<SEvent>asList(
				event("e1", "a1", "host1", "Message:polA:c1", 5),
				event("e2", "a1", "host1", "Monitor:polB:c2", -1),
				event("e3", "a1", "host1", "Message:polA:c3", 1),
				event("e4", "", "hostX", "Message:polA:c1", 2));

		Statistics st = new Statistics(resolver, null, events.iterator(), null);
		JsonArray top = st.topAgentsToJsonArray(10);
		assertEquals(2, top.size());
		JsonObject first = top.get(0).getAsJsonObject();
		assertEquals("a1", first.get("id").getAsString());
		assertEquals("a1-name", first.get("label").getAsString());
		// virtual comes as a string: "false" for a1, and "true" for ext, which was built with port
		// 0.
		assertEquals("false", first.get("virtual").getAsString());
		// a1 has e1, e2 and e3, so its total is 3, split by severity into two critical and one
		// normal; ext gets e4 with severity 2 as one warning.
		assertEquals(3, first.get("total").getAsInt());
		assertEquals(2, first.get("critical").getAsInt());
		assertEquals(1, first.get("normal").getAsInt());
		JsonObject second = top.get(1).getAsJsonObject();
		assertEquals("ext", second.get("id").getAsString());
		assertEquals("true", second.get("virtual").getAsString());
		assertEquals(1, second.get("warning").getAsInt());

		// The text form is one line per entry, with name=count followed by a blank; polA counts 3
		// from e1, e3 and e4 across both agents, while polB counts 1.
		assertTrue(st.topAgentsToText(1).startsWith("a1-name=3 "));
		String policies = st.topPoliciesToText(10);
		assertTrue(policies.startsWith("polA=3 "));
		assertTrue(policies.contains("\npolB=1 "));

		String html = st.toHTML();
		// Every placeholder of the page template must be replaced, and the two arrays must list
		// one entry per agent and one per policy.
		assertFalse(html.contains("[TOP_AGENTS]") || html.contains("[AGENT_DETAILS]")
				|| html.contains("[TOP_POLICIES]") || html.contains("[POLICIES_DETAILS]"));
		assertTrue(html.contains("var topAgentsHTML="));
		assertTrue(html.contains("new Array(A0,A1);"));
		assertTrue(html.contains("new Array(P0,P1);"));
		assertTrue(html.contains(">polA</td>"));
	}
}
