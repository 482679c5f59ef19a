/*
 * Reads policy XML files into Policy and MsgPolicy objects through PolicyFactory, stores them, and
 * reads them back to compare property sets. It also copies policies and checks that IDs are
 * renewed while filters are kept. Each CDATA block holds key=value entries ended by the separator
 * declared in the file: main settings first, then the condition group, then one block per
 * condition. The final tests cover rejected files, a missing file, a default reset and storing
 * into a missing folder.
 */
package com.britevio.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britevio.shared.exceptions.ConfigException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PolicyFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Entries end at the separator, not at a line break, so DESCRIPTION keeps its embedded
	 * newline. The second condition has no TEXT, and its DURATION is 2.
	 */
	static final String MONITOR_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<POLICY>\n"
			+ "  <SEPARATOR>\u25ba</SEPARATOR>\n"
			+ "  <VERSION>1</VERSION>\n"
			+ "  <SPI>DISK</SPI>\n"
			+ "  <MONITOR><![CDATA[NAME=disk_usage\u25ba\n"
			+ "DESCRIPTION=Disk usage\nper mount point\u25ba\n"
			+ "CALLTYPE=EXEC\u25ba\n"
			+ "MONPROG=check_disk --limit=5\u25ba\n"
			+ "TYPE=MAXTHRESHOLD\u25ba\n"
			+ "RESET=YES\u25ba\n"
			+ "INTERVAL=5m\u25ba\n"
			+ "POLICY_VERSION=1.3\u25ba\n"
			+ "MSGGRP=OS\u25ba\n"
			+ "]]>\n"
			+ "    <CONDITIONS><![CDATA[CONDITION_ID=2b0d4c1e-8c44-4f0e-9a51-6c1f0f4b7a10\u25ba\n"
			+ "DESCRIPTION=disk levels\u25ba\n"
			+ "]]>\n"
			+ "      <CONDITION><![CDATA[C_DESCRIPTION=critical\u25ba\n"
			+ "CONDITION_ID=7e3a9e52-14d4-4d8b-b0b5-3f1c2a6d9e01\u25ba\n"
			+ "THRESHOLD=90\u25ba\n"
			+ "RESET=85\u25ba\n"
			+ "DURATION=0\u25ba\n"
			+ "SEVERITY=critical\u25ba\n"
			+ "TEXT=Disk <$OBJECT> at <$VALUE>%\u25ba\n"
			+ "]]></CONDITION>\n"
			+ "      <CONDITION><![CDATA[C_DESCRIPTION=warning\u25ba\n"
			+ "CONDITION_ID=0c5f7a8b-2d3e-4f60-8a1b-9c2d3e4f5a62\u25ba\n"
			+ "THRESHOLD=70\u25ba\n"
			+ "RESET=65\u25ba\n"
			+ "DURATION=2\u25ba\n"
			+ "SEVERITY=warning\u25ba\n"
			+ "]]></CONDITION>\n"
			+ "    </CONDITIONS>\n"
			+ "  </MONITOR>\n"
			+ "</POLICY>\n";

	/**
	 * The message form uses a MESSAGE block with suppression settings. Its conditions carry text
	 * patterns, SET_SEVERITY, and ACTIONTYPE=STOP.
	 */
	static final String MESSAGE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<POLICY>\n"
			+ "  <SEPARATOR>\u25ba</SEPARATOR>\n"
			+ "  <VERSION>1</VERSION>\n"
			+ "  <SPI>SYSLOG</SPI>\n"
			+ "  <MESSAGE><![CDATA[NAME=syslog_watch\u25ba\n"
			+ "DESCRIPTION=Syslog messages\u25ba\n"
			+ "SUPP_TIME=2m\u25ba\n"
			+ "SUPP_COUNT=3\u25ba\n"
			+ "]]>\n"
			+ "    <CONDITIONS><![CDATA[CONDITION_ID=5a6b7c8d-9e0f-4a1b-8c2d-3e4f5a6b7c8d\u25ba\n"
			+ "]]>\n"
			+ "      <CONDITION><![CDATA[C_DESCRIPTION=disk full\u25ba\n"
			+ "CONDITION_ID=11111111-2222-4333-8444-555555555555\u25ba\n"
			+ "TEXT=Disk <@.disk> is <#.pct>% full\u25ba\n"
			+ "APPLICATION=syslog\u25ba\n"
			+ "SEVERITY=critical\u25ba\n"
			+ "SET_SEVERITY=major\u25ba\n"
			+ "]]></CONDITION>\n"
			+ "      <CONDITION><![CDATA[C_DESCRIPTION=login failed\u25ba\n"
			+ "CONDITION_ID=66666666-7777-4888-9999-aaaaaaaaaaaa\u25ba\n"
			+ "TEXT=Login failed for <*.user>\u25ba\n"
			+ "ACTIONTYPE=STOP\u25ba\n"
			+ "]]></CONDITION>\n"
			+ "    </CONDITIONS>\n"
			+ "  </MESSAGE>\n"
			+ "</POLICY>\n";

	static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void readsWritesAndReadsBackAMonitorPolicy() throws Exception {
		PolicyFactory pf = new PolicyFactory();
		Policy p = pf.initPolicy(write(tmp.getRoot(), "disk_usage.mon.xml", MONITOR_XML));

		assertEquals("disk_usage", p.getName());
		// The version comes from POLICY_VERSION, "1.3", not from the VERSION element; the SPI name
		// comes from the SPI element.
		assertEquals("1.3", p.getVersion());
		assertEquals("DISK", p.getSpiName());
		assertEquals("Disk usage\nper mount point", p.getDescription());
		// Only the first '=' splits key from value, so "--limit=5" stays part of MONPROG.
		assertEquals("check_disk --limit=5", p.getMonprog());
		List<Condition> cl = p.getConditions().getConditionList();
		assertEquals(2, cl.size());
		assertEquals("7e3a9e52-14d4-4d8b-b0b5-3f1c2a6d9e01", cl.get(0).getConditionId());
		assertEquals(90.0, cl.get(0).getThreshold(), 0);
		assertEquals(70.0, cl.get(1).getThreshold(), 0);
		// DURATION=2 is read as the silence count.
		assertEquals(2, cl.get(1).getSilenceCount());

		// a value holding the CDATA end marker and a line break must survive
		cl.get(1).setSetText("over ]]> limit\nsecond line");
		File out = tmp.newFolder("out");
		String file = pf.storePolicy(out.getPath(), p);
		// The stored file is named after the policy with a ".mon.xml" suffix, inside the given
		// folder.
		assertEquals(new File(out, "disk_usage.mon.xml").getPath(), file);

		Policy back = pf.initPolicy(new File(file));
		// Main, group and every condition property set must survive the store and read cycle
		// unchanged.
		assertEquals(p.getMainProperties(), back.getMainProperties());
		assertEquals(p.getConditions().getProperties(), back.getConditions().getProperties());
		List<Condition> bl = back.getConditions().getConditionList();
		assertEquals(2, bl.size());
		for (int i = 0; i < cl.size(); i++) {
			assertEquals(cl.get(i).getProperties(), bl.get(i).getProperties());
		}
		assertEquals("over ]]> limit\nsecond line", bl.get(1).getSetText());
	}

	@Test
	public void suppressionsOfPartMinutesSurviveStoreAndClone() throws Exception {
		PolicyFactory pf = new PolicyFactory();
		// The policy gets 90 s and the first condition 30 s, neither a whole number of minutes.
		MsgPolicy p = pf.initMsgPolicy(write(tmp.getRoot(), "syslog_watch.msg.xml", MESSAGE_XML.replace("SUPP_TIME=2m", "SUPP_TIME=90s")
				.replace("SEVERITY=critical\u25ba\n", "SEVERITY=critical\u25ba\nSUPP_TIME=30s\u25ba\n")));
		MsgPolicy back = pf.initMsgPolicy(new File(pf.storePolicy(tmp.newFolder("out").getPath(), p)));
		// Both values survive a store and a read back, and clone keeps the condition's value as
		// well.
		assertEquals(90, back.getSuppressTime());
		assertEquals(30, back.getConditions().getCondition(0).getSuppressInterval());
		assertEquals(30, p.getConditions().getCondition(0).clone().getSuppressInterval());
	}

	@Test
	public void readsWritesAMessagePolicyAndCopiesPolicies() throws Exception {
		PolicyFactory pf = new PolicyFactory();
		MsgPolicy p = pf.initMsgPolicy(write(tmp.getRoot(), "syslog_watch.msg.xml", MESSAGE_XML));

		assertEquals("syslog_watch", p.getName());
		assertEquals("SYSLOG", p.getSpiName());
		// SUPP_TIME=2m is read as 120 seconds.
		assertEquals(120, p.getSuppressTime());
		List<MsgCondition> cl = p.getConditions().getConditionList();
		assertEquals(2, cl.size());
		assertEquals("Disk <@.disk> is <#.pct>% full", cl.get(0).getTextFilter());
		assertEquals("major", cl.get(0).getSetSeverity());
		// ACTIONTYPE=STOP marks the second condition to end evaluation.
		assertTrue(cl.get(1).isStopEvaluation());

		File out = tmp.newFolder("out");
		MsgPolicy back = pf.initMsgPolicy(new File(pf.storePolicy(out.getPath(), p)));
		assertEquals(p.getMainProperties(), back.getMainProperties());
		assertEquals(p.getConditions().getProperties(), back.getConditions().getProperties());
		for (int i = 0; i < cl.size(); i++) {
			assertEquals(cl.get(i).getProperties(), back.getConditions().getConditionList().get(i).getProperties());
		}

		// A copy gets a "_copy" name and new condition, help text and group IDs, while filters
		// such as the text pattern stay the same.
		MsgPolicy copy = MsgPolicy.getCopy(p);
		assertTrue(copy.getName().startsWith("syslog_watch_copy"));
		List<MsgCondition> ccl = copy.getConditions().getConditionList();
		assertEquals(2, ccl.size());
		for (int i = 0; i < cl.size(); i++) {
			assertNotEquals(cl.get(i).getConditionId(), ccl.get(i).getConditionId());
			assertNotEquals(cl.get(i).getHelptextId(), ccl.get(i).getHelptextId());
			assertEquals(cl.get(i).getTextFilter(), ccl.get(i).getTextFilter());
		}
		assertNotEquals(p.getConditions().uuid, copy.getConditions().uuid);

		Policy mon = pf.initPolicy(write(tmp.getRoot(), "disk_usage.mon.xml", MONITOR_XML));
		Policy monCopy = Policy.getCopy(mon);
		assertTrue(monCopy.getName().startsWith("disk_usage_copy"));
		assertEquals(mon.getConditions().getConditionCount(), monCopy.getConditions().getConditionCount());
		assertNotEquals(mon.getConditions().getCondition(0).getConditionId(),
				monCopy.getConditions().getCondition(0).getConditionId());
		// Monitor copies keep the condition count and thresholds but also receive new IDs.
		assertEquals(90.0, monCopy.getConditions().getCondition(0).getThreshold(), 0);
		assertNotEquals(mon.getConditions().uuid, monCopy.getConditions().uuid);
	}

	@Test
	public void rejectsAFileOfTheOtherKindAndIgnoresAMissingOne() throws Exception {
		PolicyFactory pf = new PolicyFactory();
		File msg = write(tmp.getRoot(), "syslog_watch.msg.xml", MESSAGE_XML);
		try {
			// A message policy file handed to initPolicy raises PolicyParsingException with the
			// message "Invalid MONITOR policy".
			pf.initPolicy(msg);
			fail("a message policy is no monitor policy");
		} catch (PolicyParsingException e) {
			assertEquals("Invalid MONITOR policy", e.getMessage());
		}
		try {
			// With the CONDITIONS element renamed, reading fails, and the message checked contains
			// "Multiple CONDITIONS block found".
			pf.initMsgPolicy(write(tmp.getRoot(), "x.msg.xml", MESSAGE_XML.replace("<CONDITIONS>", "<X>")
					.replace("</CONDITIONS>", "</X>")));
			fail("no CONDITIONS block");
		} catch (PolicyParsingException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Multiple CONDITIONS block found"));
		}
		// A missing file gives null rather than an exception.
		assertNull(pf.initPolicy(new File(tmp.getRoot(), "missing.mon.xml")));
	}

	@Test
	public void aConditionWithoutResetTakesItsThreshold() throws Exception {
		Policy p = new PolicyFactory().initPolicy(write(tmp.getRoot(), "disk_usage.mon.xml",
				MONITOR_XML.replace("RESET=65\u25ba\n", "")));
		assertEquals(2, p.getConditions().getConditionCount());
		// With RESET removed from the warning condition, its reset takes the threshold value of
		// 70.
		assertEquals(70.0, p.getConditions().getCondition(1).getReset(), 0);
	}

	@Test
	public void storingIntoAMissingFolderFails() throws Exception {
		PolicyFactory pf = new PolicyFactory();
		Policy p = pf.initPolicy(write(tmp.getRoot(), "disk_usage.mon.xml", MONITOR_XML));
		try {
			// Storing into a folder that does not exist raises ConfigException.
			pf.storePolicy(new File(tmp.getRoot(), "missing").getPath(), p);
			fail("no file was written");
		} catch (ConfigException e) {
		}
	}
}
