/*
 * Sends an SEventFwd through sendSv2 and reads it back with readSv2, then checks that the fields
 * survive and that forward filters pick the event. Filters come either from properties through
 * ForwardFilter.getInstance or from text lines through AgentOutagePolicy.parseFilters, and named
 * pattern parts come back as variables. Further tests cover wire limits, rejected filter
 * definitions, agent ID filters, and the users and filter lists of a ForwardPolicy.
 */
package com.britevio.shared.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britevio.shared.PatternMatchResult;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.Severity;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class ForwardFilterTest {

	private static SEventFwd event() {
		SEventFwd e = new SEventFwd();
		e.setID("ev-1");
		e.setTime(1700000000000L);
		e.setNode("web01.example.com");
		e.setApplication("shop");
		e.setGroup("db");
		e.setObject("disk");
		e.setSeverity(Severity.CRITICAL);
		e.setText("disk /var 95% full");
		e.setKey("web01:disk");
		e.setValue(95.0);
		e.setDuplicate(3);
		e.addAnnotation("seen by ops");
		e.setCA3("region=eu");
		e.setT1("agent-7");
		return e;
	}

	/**
	 * The version is handed to SDataOutputStream, and -1 after readSv2 shows that the reader
	 * consumed exactly what was written.
	 */
	private static SEventFwd roundTrip(SEventFwd e, int version) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		e.sendSv2(new SDataOutputStream(bytes, version));
		SDataInputStream in = new SDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		SEventFwd read = (SEventFwd) new SEventFwd().readSv2(in);
		assertEquals(-1, in.read());
		return read;
	}

	/**
	 * A null number leaves FILTER_NUMBER unset, which getInstance rejects.
	 */
	private static Properties filter(String number, String attribute, String pattern) {
		Properties p = new Properties();
		if (number != null)
			p.setProperty(ForwardFilter.FILTER_NUMBER, number);
		p.setProperty(ForwardFilter.ATTRIBUTE, attribute);
		p.setProperty(ForwardFilter.PATTERN, pattern);
		return p;
	}

	@Test
	public void eventReadBackFromTheWireIsPickedByFilters() throws Exception {
		SEventFwd e = roundTrip(event(), 2);
		assertEquals("ev-1", e.getID());
		assertEquals(1700000000000L, e.getTime());
		assertEquals("web01.example.com", e.getNode());
		// Severity.CRITICAL is read back as the string "critical".
		assertEquals("critical", e.getSeverity());
		assertEquals("disk /var 95% full", e.getText());
		assertEquals("web01:disk", e.getKeyConfigured());
		assertEquals(95.0, e.getValue(), 0.0);
		assertEquals(3, e.getDuplicates());
		assertEquals(Arrays.asList("seen by ops"), e.getAnnotations());
		// CA3 "region=eu" is exposed as the attribute region with the value "eu".
		assertEquals("eu", e.getAttribute("region"));
		assertEquals("agent-7", e.getT1());
		// The internal key of the read event equals that of a freshly built one.
		assertEquals(event().getKeyInternal(), e.getKeyInternal());

		List<ForwardFilter> filters = AgentOutagePolicy.parseFilters(
				"NODE=<*.host>.example.com\r\nno filter on this line\nTEXT=disk <@.fs> <#.pct>% full\nCA=region=<*.region>");
		assertEquals(3, filters.size());
		assertEquals("0", filters.get(0).getID());
		assertEquals(ForwardFilter.TYPE_TEXT, filters.get(1).getType());
		assertEquals("2", filters.get(1).getID());
		PatternMatchResult host = filters.get(0).checkEventR(e);
		PatternMatchResult text = filters.get(1).checkEventR(e);
		// "CA=region=<*.region>" splits at its first '=' and matches the custom attribute
		// region=eu.
		PatternMatchResult ca = filters.get(2).checkEventR(e);
		assertTrue(host.isMatch() && text.isMatch() && ca.isMatch());
		assertEquals("web01", host.getValue("host"));
		assertEquals("/var", text.getValue("fs"));
		assertEquals("95", text.getValue("pct"));
		assertEquals("eu", ca.getValue("region"));

		ForwardFilter severity = ForwardFilter.getInstance(filter("7", "SEVERITY", "major"));
		// The severity filter fails on critical and passes once the event is set to major.
		assertFalse(severity.checkEvent(e));
		ForwardFilter ca3 = ForwardFilter.getInstance(filter("8", "CA3", "region=us"));
		assertEquals(ForwardFilter.TYPE_CA3, ca3.getType());
		assertFalse(ca3.checkEvent(e));
		e.setSeverity(Severity.MAJOR);
		assertTrue(severity.checkEvent(e));
	}

	@Test
	public void wireDropsEmptyAttributesAndCutsLongCustomOnes() throws Exception {
		SEventFwd e = event();
		char[] longText = new char[1500];
		Arrays.fill(longText, 'x');
		e.setCA5(new String(longText));
		e.setT2("");
		e.setValue(Double.NaN);
		SEventFwd read = roundTrip(e, 1);
		// The 1500-character CA5 arrives cut to 1024 characters, the empty T2 is not sent, and a
		// NaN value is read back as -1.
		assertEquals(1024, read.m_CustomAttributes.get("CA5").length());
		assertFalse(read.m_CustomAttributes.containsKey("T2"));
		assertEquals(-1.0, read.getValue(), 0.0);
	}

	@Test
	public void filtersRefuseBadDefinitions() {
		// An unknown attribute and a filter without a number both raise a RuntimeException.
		Properties[] bad = { filter("1", "COLOUR", "red"), filter(null, "NODE", "web<*>") };
		for (Properties p : bad) {
			try {
				ForwardFilter.getInstance(p);
				fail("accepted " + p);
			} catch (RuntimeException expected) {
			}
		}
		// "ca7" gives 0 while "CA7" is known, yet "node" in lower case maps to the host type.
		assertEquals(0, ForwardFilter.getAttributeNumber("ca7"));
		assertEquals(ForwardFilter.TYPE_CA7, ForwardFilter.getAttributeNumber("CA7"));
		assertEquals(ForwardFilter.TYPE_HOST, ForwardFilter.getAttributeNumber("node"));

		// NODEGROUP and AGENTID filters hold a list of agent IDs and match the event's T1
		ForwardFilter agents = ForwardFilter.getInstance(filter("3", "AGENTID", "agent-7 | agent-9"));
		assertTrue(agents instanceof AgentIDForwardFilter);
		SEventFwd e = event();
		assertTrue(agents.checkEvent(e));
		e.setT1("agent-8");
		assertFalse(agents.checkEvent(e));
	}

	@Test
	public void forwardPolicyUsersAndDuplicate() {
		Properties main = new Properties();
		main.setProperty(ForwardPolicy.NAME, "to_ops");
		main.setProperty(ForwardPolicy.POLICY_VERSION, "1.3");
		main.setProperty("VERSION", "2");
		main.setProperty(ForwardPolicy.FILTER_LIST, "3, 1");
		Properties group = new Properties();
		group.setProperty("CONDITION_ID", "0f8fad5b-d9cb-469f-a165-70867728950e");
		Properties c1 = new Properties();
		c1.setProperty(ForwardConditions.TO, "anna, bob");
		Properties c2 = new Properties();
		c2.setProperty(ForwardConditions.TO, "bob,carl");
		ForwardPolicy fp = new ForwardPolicy("\u25BA", main, group, Arrays.asList(c1, c2));
		// The TO lists "anna, bob" and "bob,carl" join into trimmed names in first-seen order,
		// with bob kept once.
		assertEquals(Arrays.asList("anna", "bob", "carl"), fp.getAllUsers());
		// FILTER_LIST "3, 1" is parsed into numbers and sorted to [1, 3].
		assertEquals(Arrays.asList(1, 3), fp.getFilters());
		assertTrue(fp.isUserPolicy());
		assertFalse(fp.isUserPolicyValid());

		ForwardPolicy dup = ForwardPolicy.getDuplicate(fp);
		// The duplicate keeps POLICY_VERSION as policy_version and VERSION as syntax.
		assertEquals("1.3", dup.policy_version);
		assertEquals("2", dup.syntax);
		assertEquals(fp.getAllUsers(), dup.getAllUsers());
	}
}
