/*
 * Unit tests for the server policy classes. Each test builds a policy, time mask or timed action,
 * and most send it through roundTrip to check that the copy is equal and still picks the same
 * events or time windows. utc() and restoreZone() wrap every test, so the hours and minutes that
 * dailyAt reads match the fixed T0 arithmetic. Several tests rely on the current clock, with daily
 * masks starting one hour before or after now. That way they are active or inactive without
 * depending on the day they run.
 */
package com.britevio.shared.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britevio.shared.IODataStream;
import com.britevio.shared.PatternMatchResult;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.Severity;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerPolicyTest {

	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;
	/** Tuesday 2030-01-15 09:00 UTC */
	private static final long T0 = 1894698000000L;

	/**
	 * Holds the default zone that utc() replaces, so restoreZone() can put it back and the UTC
	 * override doesn't carry over to later tests in the same JVM.
	 */
	private TimeZone m_zone;

	@Before
	public void utc() {
		m_zone = TimeZone.getDefault();
		// Calendar.getInstance() in dailyAt reads the default zone. UTC has no daylight-saving
		// shift, so whole-day offsets such as T0 + 3 * DAY keep the same clock hour.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(m_zone);
	}

	/** A daily mask starting at the hour and minute of the given time. */
	private static String dailyAt(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return "*/*/* *(*) " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":0";
	}

	/**
	 * Writes sent at protocol version 2 into memory, reads the bytes into the given blank instance
	 * and returns that instance. Asserting that read() then gives -1 proves the reader left no
	 * byte of what send wrote.
	 */
	private static <T extends IODataStream> T roundTrip(IODataStream sent, T empty) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sent.send(new SDataOutputStream(bytes, 2));
		SDataInputStream in = new SDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		empty.read(in);
		assertEquals(-1, in.read());
		return empty;
	}

	private static SEventFwd event(String node, int severity) {
		SEventFwd e = new SEventFwd();
		e.setNode(node);
		e.setSeverity(severity);
		e.setText("disk /var full");
		e.setT1("agent-7");
		return e;
	}

	private static Properties nodeGroup(String number, String paths) {
		Properties p = new Properties();
		p.setProperty(ForwardFilter.FILTER_NUMBER, number);
		p.setProperty(ForwardFilter.ATTRIBUTE, ForwardFilter.NODEGROUP);
		p.setProperty(ForwardFilter.PATTERN, paths);
		return p;
	}

	@Test
	public void policiesTravelTheWireAndPickEventsInTheirTimeWindow() throws Exception {
		long now = System.currentTimeMillis();
		ExtendedServerPolicy sp = new ExtendedServerPolicy("sp-1", "web maintenance");
		sp.setDescription("patching the web farm");
		sp.setOwner("ops");
		// parseFilters takes newline-separated KEY=pattern lines and all of them must match. web01
		// at critical passes, while db01 or web01 at major fails one line.
		sp.setFilters(AgentOutagePolicy.parseFilters("NODE=web<*>\nSEVERITY=critical"));
		sp.setExpectedDuration(2 * HOUR);
		// The interval starts two days back and repeats daily from the minute one hour before now
		// for 2 hours, so now is about an hour into an open window.
		sp.setTimeInterval(new TimeInterval(now - 2 * DAY, 2 * HOUR, new TimeMask(dailyAt(now - HOUR))));
		sp.setSetText("<$MSG_TEXT> (maintenance)");
		sp.setSetSeverity("warning");
		sp.setAwait(true);
		sp.setAwaitInterval("5m");
		sp.setSetKey("maint");
		sp.addCAs("CA1", "maintenance");
		sp.addNodeGroupFilter((NodeGroupForwardFilter) ForwardFilter.getInstance(nodeGroup("9", "/eu/web")));

		// The blank id and name given to the target must be overwritten by what was read,
		// otherwise the equality and name checks below fail.
		ExtendedServerPolicy read = roundTrip(sp, new ExtendedServerPolicy("", ""));
		assertEquals(sp, read);
		assertEquals("web maintenance", read.getName());
		assertEquals("patching the web farm", read.getDescription());
		assertEquals("<$MSG_TEXT> (maintenance)", read.getSetText());
		assertEquals("maintenance", read.getCA("CA1"));
		assertEquals("/eu/web", ((NodeGroupForwardFilter) read.getNodeGroupFilters().get(0)).getPath());
		// getAction reports ACTION_MODIFY_INT although setAction was never called on sp.
		assertEquals(ServerPolicyTemplate.ACTION_MODIFY_INT, read.getAction());

		SEventFwd matching = event("web01", Severity.CRITICAL);
		// check fails here even though the filters match and the window is open, and it only
		// passes once setEnabled has been called.
		assertFalse("disabled", read.check(matching));
		read.setEnabled("ops");
		assertTrue(read.check(matching));
		assertFalse(read.check(event("db01", Severity.CRITICAL)));
		assertFalse(read.check(event("web01", Severity.MAJOR)));

		// a window that opens in an hour
		OutagePolicy later = new OutagePolicy("op-1", "later");
		later.setFilters(AgentOutagePolicy.parseFilters("NODE=web<*>"));
		// This window opens at the minute one hour after now and lasts 30 minutes, so the matching
		// event is refused now.
		later.setTimeInterval(new TimeInterval(now - 2 * DAY, HOUR / 2, new TimeMask(dailyAt(now + HOUR))));
		OutagePolicy laterRead = roundTrip(later, new OutagePolicy(null, null));
		assertEquals(later, laterRead);
		laterRead.setEnabled("ops");
		assertFalse(laterRead.check(matching));
		// dailyAt drops the seconds, so truncating now + HOUR to whole minutes gives the exact
		// begin the mask produces, and the window is active at that instant.
		assertTrue(laterRead.getTimeInterval().isActive((now + HOUR) / 60000 * 60000));

		// The map stands for a stored row with mixed value types: a Long start, -1L as the end
		// time and the string "1" as the enabled flag.
		Map<String, Object> row = new HashMap<>();
		row.put(AgentOutagePolicy.ID, "ao-1");
		row.put(AgentOutagePolicy.AGENTID, "agent-7");
		row.put(AgentOutagePolicy.PATTERNS, "TEXT=disk <*>\nSEVERITY=critical");
		row.put(AgentOutagePolicy.STARTTIME, now - HOUR);
		row.put(AgentOutagePolicy.EXPDURATION, 3 * HOUR);
		row.put(AgentOutagePolicy.ENDTIME, -1L);
		row.put(AgentOutagePolicy.ENABLED, "1");
		row.put(AgentOutagePolicy.ACTION, ServerPolicyTemplate.ACTION_DROP_INT);
		row.put(AgentOutagePolicy.POSTACTION, ServerPolicyTemplate.ACTION_PUBLISH_INT);
		AgentOutagePolicy ao = new AgentOutagePolicy(row);
		assertTrue(ao.isEnabled());
		assertTrue(ao.check(matching));
		assertFalse(ao.check(event("web01", Severity.MAJOR)));
		AgentOutagePolicy aoRead = roundTrip(ao, new AgentOutagePolicy());
		assertEquals("agent-7", aoRead.getAgentID());
		// Each filter line comes back followed by a newline, including the last.
		assertEquals("TEXT=disk <*>\nSEVERITY=critical\n", aoRead.getFiltersAsString());
		assertEquals(ao.getTimeInterval(), aoRead.getTimeInterval());
		assertEquals(3 * HOUR, aoRead.getExpectedDuration());
		assertEquals(ServerPolicyTemplate.ACTION_PUBLISH_INT, aoRead.getPostAction());
	}

	@Test
	public void timeMasksGiveTheNextTimeAndTimedActionsTheirWindow() throws Exception {
		// 10:30 is 90 minutes after T0's 09:00 on the same day.
		assertEquals(T0 + 90 * 60000L, new TimeMask("*/*/* *(*) 10:30:0", T0).getNextTime());
		// Friday 2030-01-18 08:00
		assertEquals(T0 + 3 * DAY - HOUR, new TimeMask("*/*/* fri(*) 8:00:00", T0).getNextTime());
		// last day of January
		assertEquals(T0 + 16 * DAY - 9 * HOUR, new TimeMask("*/*/1L *(*) 0:0:0", T0).getNextTime());
		// first Monday of the month: 2030-02-04 09:30
		assertEquals(T0 + 20 * DAY + 30 * 60000L, new TimeMask("*/jan-mar/* mon(1) 9:30:0", T0).getNextTime());
		// a later month or year starts from its first day: after 2030-01-20 10:00
		assertEquals(T0 + 31 * DAY, new TimeMask("*/feb/15 *(*) 9:0:0", T0 + 5 * DAY + HOUR).getNextTime());
		// A mask fixed to the following year starts from its first day at 9:00, which is 351 whole
		// days after T0.
		assertEquals(T0 + 351 * DAY, new TimeMask("2031/*/* *(*) 9:0:0", T0 + 5 * DAY + HOUR).getNextTime());

		// A daily 10:00 mask with a 2-hour length, so each day is open from T0 + HOUR up to T0 + 3
		// * HOUR.
		TimeInterval window = new TimeInterval(T0, 2 * HOUR, new TimeMask("*/*/* *(*) 10:0:0", T0));
		assertFalse(window.isActive(T0 + HOUR - 1));
		assertTrue(window.isActive(T0 + HOUR));
		assertTrue(window.isActive(T0 + DAY + 2 * HOUR));
		// T0 + DAY + 3 * HOUR is the 2-hour end of the next day's window, and it already counts as
		// closed.
		assertFalse(window.isActive(T0 + DAY + 3 * HOUR));

		long now = System.currentTimeMillis();
		// The "2h" length and a daily start one hour ago put now inside the current run.
		TimedActionCfg running = TimedActionCfg.getInstance(dailyAt(now - HOUR), "2h");
		assertTrue(running.isActive());
		// The begin time is the start minute with seconds and millis removed, matching what
		// dailyAt wrote.
		assertEquals((now - HOUR) / 60000 * 60000, running.getCurrentBeginTime());
		// setDisabled makes isActive false even though the time window is still open.
		running.setDisabled();
		assertFalse(running.isActive());
		assertFalse(TimedActionCfg.getInstance(dailyAt(now + HOUR), "2h").isActive());
	}

	@Test
	public void timeMasksRefuseBadPatterns() throws Exception {
		// The constructor must throw for each pattern: month 13, an unknown month name, day 32, a
		// number in the weekday place, weekday occurrence 6, hour 25, L on the hour, "*:*:30", and
		// free text.
		String[] bad = { "*/13/* *(*) 0:0:0", "*/june/* *(*) 0:0:0", "*/*/32 *(*) 0:0:0", "*/*/* 8(*) 0:0:0",
				"*/*/* *(6) 0:0:0", "*/*/* *(*) 25:0:0", "*/*/* *(*) 5L:0:0", "*/*/* *(*) *:*:30", "daily at noon" };
		for (String mask : bad) {
			try {
				new TimeMask(mask, T0);
				fail("accepted " + mask);
			} catch (Exception expected) {
			}
		}
		try {
			// A mask for a past year can still be built, but getNextTime throws because no time is
			// left.
			new TimeMask("2020/*/* *(*) 0:0:0", T0).getNextTime();
			fail("a past year has no next time");
		} catch (Exception expected) {
		}
		try {
			TimedActionCfg.getInstance("*/*/* *(*) 10:0:0", "0s");
			fail("zero duration");
		} catch (Exception expected) {
		}
	}

	@Test
	public void policyRules() throws Exception {
		ModifyServerPolicy mp = new ModifyServerPolicy("mp-1", "relabel");
		// ModifyServerPolicy ignores both setters: the action stays ACTION_MODIFY_INT and the post
		// action stays ACTION_NONE_INT.
		mp.setAction(ServerPolicyTemplate.ACTION_DROP_INT);
		mp.setPostAction(ServerPolicyTemplate.ACTION_PUBLISH_INT);
		assertEquals(ServerPolicyTemplate.ACTION_MODIFY_INT, mp.getAction());
		assertEquals(ServerPolicyTemplate.ACTION_NONE_INT, mp.getPostAction());
		// <*.host> and <@.fs> capture into the named variables. Node web01 gives host "web" and
		// the text "disk /var full" gives fs "/var", while web02 fails on the literal 01.
		mp.setFilters(AgentOutagePolicy.parseFilters("NODE=<*.host>01\nTEXT=disk <@.fs> full"));
		mp.setSetHost("<$host>-farm");
		ModifyServerPolicy read = roundTrip(mp, new ModifyServerPolicy("", ""));
		assertEquals(mp, read);
		PatternMatchResult r = read.checkR(event("web01", Severity.CRITICAL));
		assertTrue(r.isMatch());
		assertEquals("web", r.getValue("host"));
		assertEquals("/var", r.getValue("fs"));
		assertFalse(read.checkR(event("web02", Severity.CRITICAL)).isMatch());

		// only true, 1 or "1" enable an agent outage; its post action picks the disable event
		Object[] enabled = { Boolean.TRUE, 1, 1L, "1" };
		Object[] disabled = { Boolean.FALSE, 2, null };
		Map<String, Object> row = new HashMap<>();
		row.put(AgentOutagePolicy.PATTERNS, "");
		// The constructor accepts the start time as a string and the duration and end time as
		// ints.
		row.put(AgentOutagePolicy.STARTTIME, "1700000000000");
		row.put(AgentOutagePolicy.EXPDURATION, 0);
		row.put(AgentOutagePolicy.ENDTIME, 0);
		row.put(AgentOutagePolicy.ACTION, 1);
		row.put(AgentOutagePolicy.POSTACTION, 1);
		for (Object o : enabled) {
			row.put(AgentOutagePolicy.ENABLED, o);
			assertTrue("" + o, new AgentOutagePolicy(row).isEnabled());
		}
		for (Object o : disabled) {
			row.put(AgentOutagePolicy.ENABLED, o);
			assertFalse("" + o, new AgentOutagePolicy(row).isEnabled());
		}
		row.put(AgentOutagePolicy.ENABLED, 1);
		AgentOutagePolicy ao = new AgentOutagePolicy(row);
		List<Integer> events = new ArrayList<>();
		ao.addListener((eventno, spt) -> events.add(eventno));
		// The second call fires no further event. The listener gets a single
		// ON_DISABLE_POSTACTION_DROP, taken from the post action stored in the row.
		ao.setDisabledByAgent();
		ao.setDisabledByAgent();
		assertEquals(List.of(IServerPolicyListener.ON_DISABLE_POSTACTION_DROP), events);
		assertFalse(ao.isEnabled());
	}

	@Test
	public void timeMasksGiveNoPassedTimeAndFindNextYearsDate() throws Exception {
		// 09:00:00 has passed at 09:00:20: tomorrow, not 20 seconds ago
		assertEquals(T0 + DAY, new TimeMask("*/*/* *(*) 9:0:0", T0 + 20000).getNextTime());
		// With seconds 0 and 30 listed, the next time after 09:00:20 is 10:30:00.
		assertEquals(T0 + 90 * 60000L, new TimeMask("*/*/* *(*) 10:30:0,30", T0 + 20000).getNextTime());
		// At 09:00:50 the 9 o'clock hour doesn't match, so the first fit is 10:00:30, which is T0
		// + HOUR + 30000.
		assertEquals(T0 + HOUR + 30000, new TimeMask("*/*/* *(*) 10:*:30", T0 + 50000).getNextTime());
		// 10 January has passed on the 15th: 2031-01-10
		assertEquals(T0 + 360 * DAY, new TimeMask("*/jan/10 *(*) 9:0:0", T0).getNextTime());
	}

	@Test
	public void timedActionsKeepTheirWindowOverTheWireAndInACopy() throws Exception {
		TimedActionCfg running = TimedActionCfg.getInstance(dailyAt(System.currentTimeMillis() - HOUR), "2h");
		assertTrue(roundTrip(running, new TimedActionCfg()).isActive());
		// A clone must keep the same mask and length as the original, so it still decodes to an
		// active action.
		assertTrue(roundTrip(running.clone(), new TimedActionCfg()).isActive());
	}
}
