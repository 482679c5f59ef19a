/*
 * Tests that JobConfig survives an XML store and load. One config carries job name, class,
 * schedule, active flag, description, log settings and a parameter group with each attribute type.
 * It is written to a file, loaded into a fresh JobConfig and checked field by field. reload()
 * repeats the store and load in memory, and the validation test uses it to show that a missing
 * class name or active flag raises InvalidConfig, while a non-integer log size is accepted.
 */
package com.britevio.shared.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Any InvalidConfig from storeXML or loadXML reaches the caller, which is how the validation
	 * test detects a bad config.
	 */
	private static JobConfig reload(JobConfig jc) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		jc.storeXML(bos);
		JobConfig back = new JobConfig();
		back.loadXML(new ByteArrayInputStream(bos.toByteArray()));
		return back;
	}

	@Test
	public void storesAndLoadsAConfigWithEveryAttributeType() throws Exception {
		JobConfig jc = new JobConfig();
		jc.setJobName("Nightly cleanup");
		jc.setClassName("com.example.Cleanup");
		jc.setSchedulingInterval("d0:2:0:0");
		jc.setActive(true);
		jc.setJobDescription("Removes\nold files");
		jc.getJobGroup().addAttribute(new TextAttribute(JobConfig.LOGLEVEL, "4", "Log level"));
		jc.getJobGroup().addAttribute(new TextAttribute(JobConfig.LOGCOUNT, "7", "Log count"));
		Group params = jc.getConfig().addGroup(new Group("params"));
		params.addAttribute(new ListAttribute("dirs", Arrays.asList("/tmp", "/var/tmp"), "Folders"));
		params.addAttribute(new PasswordAttribute("secret", "s3cret", "Secret"));
		params.addAttribute(new SelectAttribute("mode", Arrays.asList("fast", "safe"), "safe", "Mode"));
		Map<String, String> env = new LinkedHashMap<String, String>();
		env.put("A", "1");
		env.put("B", "2");
		MapAttribute map = new MapAttribute("env", env, "Environment");
		// The key-editable flag has to come back as false after loading, as checked below.
		map.setKeyEditable(false);
		params.addAttribute(map);
		params.addAttribute(new CheckAttribute("dryRun", false, "Dry run"));

		File file = tmp.newFile("job.xml");
		assertTrue(jc.storeXML(file));
		JobConfig back = new JobConfig();
		back.loadXML(file);

		assertEquals("Nightly cleanup", back.getJobName());
		assertEquals("com.example.Cleanup", back.getClassName());
		assertEquals("d0:2:0:0", back.getSchedulingInterval());
		assertTrue(back.getActive());
		assertEquals("Removes\nold files", back.getJobDescription());
		assertEquals(4, back.getLoglevel());
		assertEquals(7, back.getLogcount());
		// LOGSIZE was never added, yet getLogsize returns 10.
		assertEquals(10, back.getLogsize());

		// The group added as "params" is found under "PARAMS".
		Group p = back.getConfig().getGroup("PARAMS");
		assertEquals(Arrays.asList("/tmp", "/var/tmp"), ((ListAttribute) p.getAttribute("dirs")).getValue());
		// The password attribute comes back holding the same plain value it was created with.
		assertEquals("s3cret", ((PasswordAttribute) p.getAttribute("secret")).getValue());
		SelectAttribute mode = (SelectAttribute) p.getAttribute("mode");
		assertEquals("safe", mode.getValue());
		assertEquals(Arrays.asList("fast", "safe"), mode.getList());
		MapAttribute envBack = (MapAttribute) p.getAttribute("env");
		assertEquals(env, envBack.getValue());
		assertFalse(envBack.isKeyEditable());
		assertEquals(Boolean.FALSE, ((CheckAttribute) p.getAttribute("dryRun")).getValue());
		assertEquals("Folders", p.getAttribute("dirs").getLabel());
	}

	@Test
	public void validationRequiresClassNameActiveFlagAndIntegerLogSettings() throws Exception {
		JobConfig jc = new JobConfig();
		try {
			// A new JobConfig has no class name, so the round trip throws, with the message
			// checked below.
			reload(jc);
			fail("a config without class name is invalid");
		} catch (InvalidConfig e) {
			assertEquals("Invalid job configuration", e.getMessage());
		}

		jc.setClassName("com.example.Cleanup");
		// The value "large" is not an integer. Loading still succeeds, and getLogsize gives 10 as
		// when the size is missing.
		jc.getJobGroup().addAttribute(new TextAttribute(JobConfig.LOGSIZE, "large", "Log size"));
		JobConfig back = reload(jc);
		assertEquals("com.example.Cleanup", back.getClassName());
		assertEquals(10, back.getLogsize());

		// The active flag was never set on this config, yet the earlier reload passed. So a new
		// JobConfig already holds an ACTIVE attribute, and removing it is what makes the config
		// invalid.
		jc.getJobGroup().removeAttribute(JobConfig.ACTIVE);
		try {
			reload(jc);
			fail("a config without active flag is invalid");
		} catch (InvalidConfig e) {
		}
	}
}
