/*
 * Exercises how conditions are evaluated. Message conditions are matched on text, node,
 * application and severity, and they expose named variables. Message policies hand their
 * suppression settings down to their conditions. The tests also cover PatternB nesting, line-break
 * counts, negation and numeric ranges; threshold policies with reset hysteresis; Interval parsing;
 * and copying of both kinds of policy.
 */
package com.britevio.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class PolicyEvaluationTest {

	/**
	 * Arguments come in key and value pairs, so an odd count fails on the missing value.
	 */
	private static Properties props(String... keyValues) {
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	private static Properties condition(String object, String threshold, String reset, String severity) {
		return props("OBJECT", object, "THRESHOLD", threshold, "RESET", reset, "DURATION", "0", "SEVERITY", severity);
	}

	/**
	 * Every threshold policy shares the name "cpu", the EXTERNAL call type and one condition group
	 * ID, and varies only TYPE, RESET and its conditions.
	 */
	private static Policy policy(String type, String reset, Properties... conditions) {
		Properties main = props("NAME", "cpu", "CALLTYPE", "EXTERNAL", "TYPE", type, "RESET", reset);
		Properties group = props("CONDITION_ID", "2b0d4c1e-8c44-4f0e-9a51-6c1f0f4b7a10");
		return Policy.createPolicy("\u25ba", main, group, Arrays.asList(conditions));
	}

	@Test
	public void messageConditionMatchesAndGivesItsVariables() throws Exception {
		// <@.disk> captured "/var" and <#.pct> captured the digits "95". "syslog|kernel" accepts
		// either application, and the node pattern captures the host part before ".example.com".
		MsgCondition c = MsgCondition.getInstance(props("TEXT", "Disk <@.disk> is <#.pct>% full",
				"NODE", "<*.host>.example.com", "APPLICATION", "syslog|kernel", "SEVERITY", "critical"), 0, 0);

		assertTrue(c.isMatch("Disk /var is 95% full", "db1.example.com", "OS", "kernel", "", "critical"));
		Map<String, String> vars = c.getVariables();
		assertEquals("/var", vars.get("disk"));
		assertEquals("95", vars.get("pct"));
		assertEquals("db1", vars.get("host"));

		// Each of these four calls breaks one filter only: the number is missing, the application
		// is not listed, the node has another domain, or the severity differs.
		assertFalse(c.isMatch("Disk /var is full", "db1.example.com", "OS", "kernel", "", "critical"));
		assertFalse(c.isMatch("Disk /var is 95% full", "db1.example.com", "OS", "mail", "", "critical"));
		assertFalse(c.isMatch("Disk /var is 95% full", "db1.example.org", "OS", "kernel", "", "critical"));
		assertFalse(c.isMatch("Disk /var is 95% full", "db1.example.com", "OS", "kernel", "", "warning"));
	}

	@Test
	public void messagePolicyConditionsKeepItsSuppressionAndOnlyTheirOwnVariables() throws Exception {
		MsgPolicy p = MsgPolicy.create("\u25ba", props("NAME", "syslog", "SUPP_TIME", "3m", "SUPP_COUNT", "4"),
				props("CONDITION_ID", "2b0d4c1e-8c44-4f0e-9a51-6c1f0f4b7a10"),
				Arrays.asList(props("NODE", "<*.host>.example.org"), props("TEXT", "<*>", "SUPP_TIME", "1m")));
		MsgCondition a = p.getConditions().getCondition(0);
		MsgCondition b = p.getConditions().getCondition(1);
		// SUPP_TIME "3m" becomes 180 seconds, and the count of 4 is passed down too. b has its own
		// "1m", which becomes 60.
		assertEquals(180, a.getSuppressInterval());
		assertEquals(4, a.getSuppressCount());
		assertEquals(60, b.getSuppressInterval());

		assertTrue(a.isMatch("disk full", "web1.example.org", "", "syslog", "", "warning"));
		assertEquals("web1", a.getVariables().get("host"));
		assertTrue(b.isMatch("disk full", "db2.example.com", "", "syslog", "", "warning"));
		// b's text filter, <*>, has no name, so no variables are set, and a's host variable is not
		// carried into b.
		assertTrue(b.getVariables().isEmpty());
		// The shared TRUE result must still hold no variables after the matches above.
		assertTrue(PatternMatchResult.TRUE.getVariableMap().isEmpty());
	}

	@Test
	public void nestedPatternWithoutVariableKeepsTheLaterVariables() throws Exception {
		PatternB p = PatternB.getPattern("Disk <[<@>|unknown]> failed on <*.host>");
		// The nested alternative matched through its literal "unknown", and the named host after
		// it is still captured.
		assertEquals("server9", p.matchesR("Disk unknown failed on server9").getValue("host"));
	}

	@Test
	public void maximumThresholdPolicyPicksConditionWithResetHysteresis() {
		Policy p = policy("MAXTHRESHOLD", "YES", condition("/<*.fs>", "90", "80", "critical"),
				condition("<*>", "70", "60", "warning"));
		Condition critical = p.getConditions().getCondition(0);
		Condition warning = p.getConditions().getCondition(1);
		Map<String, String> vars = new HashMap<String, String>();
		List<Condition> next = new ArrayList<Condition>();

		// 95 passes the threshold of 90, and "/var" matches "/<*.fs>", which puts fs = "var" into
		// vars.
		assertSame(critical, p.getSeverity(95, "/var", vars, next));
		assertEquals("var", vars.get("fs"));
		// the object filter of the first condition does not match, so only the second is left
		assertSame(warning, p.getSeverity(95, "C:", vars, next));
		// below the threshold but above the reset value the condition holds
		assertSame(critical, p.getSeverity(85, "/var", vars, next));
		// The list is refilled on each call. At 85 it holds only warning, whose threshold of 70
		// the value also passes.
		assertEquals(Arrays.asList(warning), next);
		// At 75 the value is below critical's reset of 80, so warning applies. At 65 it is below
		// warning's threshold of 70 but above its reset of 60, so warning is held. At 50 it is
		// below every reset, and NaN matches nothing.
		assertSame(warning, p.getSeverity(75, "/var", vars, next));
		assertSame(warning, p.getSeverity(65, "/var", vars, next));
		assertNull(p.getSeverity(50, "/var", vars, next));
		assertNull(p.getSeverity(Double.NaN, "/var", vars, next));

		Policy min = policy("MINTHRESHOLD", "NO", condition("<*>", "10", "10", "critical"),
				condition("<*>", "20", "20", "warning"));
		// For a minimum policy the value must fall to a threshold or below it: 5 ≤ 10 gives
		// critical, 15 ≤ 20 gives warning, and 25 gives none.
		assertSame(min.getConditions().getCondition(0), min.getSeverity(5, null, vars, next));
		assertSame(min.getConditions().getCondition(1), min.getSeverity(15, null, vars, next));
		assertNull(min.getSeverity(25, null, vars, next));
		// above every threshold: a condition that ignores reset leaves no reset condition behind
		Properties ignoring = condition("<*>", "15", "15", "minor");
		ignoring.setProperty("IGNORE_RESET", "true");
		Policy minReset = policy("MINTHRESHOLD", "YES", condition("<*>", "5", "8", "critical"), ignoring);
		assertNull(minReset.getSeverity(25, null, vars, next));
	}

	@Test
	public void intervalParsing() {
		// 1 day + 2 hours + 30 minutes = 86 400 + 7200 + 1800 = 95 400 seconds.
		assertEquals(95400, Interval.parseInterval("1d2h30m", 0).getIntervalSeconds());
		assertEquals(90, Interval.parseInterval("sec:90", 0).getIntervalSeconds());
		Interval daily = Interval.parseInterval("d0:6:30:0", 0);
		assertEquals(Interval.FIXED_DAILY, daily.getType());
		assertEquals(Interval.OneDay, daily.getIntervalSeconds());
		// The shift is 6 hours 30 minutes into the day: 6 × 3600 + 30 × 60 = 23 400.
		assertEquals(23400, daily.getShiftSeconds());
		// units out of order: the fallback value, or -1 without one
		assertEquals(60, Interval.parseInterval("5s3m", 60).getIntervalSeconds());
		assertEquals(-1, Interval.parseInterval("5s3m", -1).getIntervalSeconds());
	}

	@Test
	public void countedLineBreakTokenMatchesLineBreaks() throws Exception {
		PatternB p = PatternB.getPattern("end<3/>start");
		// "\n\r\n" is three line-break characters and matches a count of 3. Two newlines do not,
		// and literal slashes are not line breaks.
		assertTrue(p.matchesR("end\n\r\nstart").isMatch());
		assertFalse(p.matchesR("end///start").isMatch());
		assertFalse(p.matchesR("end\n\nstart").isMatch());
	}

	@Test
	public void nestedPatternsUnderANegationAndNumericRangesMatchOnlyTheirText() throws Exception {
		PatternB p = PatternB.getPattern("<[db<#.n>].node> state <!down>");
		// The first text matches even though "down" occurs later in it, while "db1 state down"
		// does not.
		assertTrue(p.matchesR("db1 state up (web state down)").isMatch());
		assertFalse(p.matchesR("db1 state down").isMatch());
		PatternB range = PatternB.getPattern("<1 -le [<*.v>] -le 10>");
		// 5 lies within 1 to 10; "abc" is not a number and fails the range.
		assertTrue(range.matchesR("5").isMatch());
		assertFalse(range.matchesR("abc").isMatch());
	}

	@Test
	public void minuteScheduleShiftStaysWithinItsPeriodAndBareNumbersAreMinutes() {
		// In a 15-minute period a 5-minute shift is 300 seconds, while a 20-minute shift exceeds
		// the period and gives null.
		assertEquals(300, Interval.parseInterval("m15:0:5:0", -1).getShiftSeconds());
		assertNull(Interval.parseInterval("m15:0:20:0", -1));
		// A shift of 2 hours cannot fit a 1-minute period, so the check fails.
		assertFalse(Interval.checkInterval("m1:2:0:0", 60));
		assertFalse(Interval.checkInterval("m15:0:20:0"));
		// A bare "15" is read as 15 minutes, which is 900 seconds.
		assertEquals(900, Interval.parseInterval("15", -1).getIntervalSeconds());
	}

	@Test
	public void aPolicyWithoutVersionCanBeCopied() throws Exception {
		MsgPolicy p = MsgPolicy.create("\u25ba", props("NAME", "syslog"),
				props("CONDITION_ID", "2b0d4c1e-8c44-4f0e-9a51-6c1f0f4b7a10"), Arrays.asList(props("TEXT", "<*>")));
		// Copying works without a VERSION property, and the name gets a "_copy" suffix.
		assertTrue(MsgPolicy.getCopy(p).getName().startsWith("syslog_copy"));
		Policy mon = policy("MAXTHRESHOLD", "YES", condition("<*>", "90", "80", "critical"));
		assertTrue(Policy.getCopy(mon).getName().startsWith("cpu_copy"));
	}
}
