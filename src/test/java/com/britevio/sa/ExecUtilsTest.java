/*
 * Checks ExecUtils.exec2 on Unix, skipping elsewhere. It covers the exit code, stdout and stderr
 * split into lines, the working directory, a time limit that returns Integer.MAX_VALUE and stops
 * the process, and a missing command that returns 1.
 */
package com.britevio.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.britevio.shared.os.SystemUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandGivesExitCodeAndLinesOrIsReportedPastItsLimit() throws Exception {
		// assumeTrue skips the test rather than failing it on systems without sh.
		assumeTrue(SystemUtils.OS == SystemUtils.UNIX);
		// stdout and stderr are collected apart; "last" has no trailing newline and still counts
		// as a line, and the exit code 3 comes through unchanged.
		ExecResult r = ExecUtils.exec2("sh -c \"echo one; echo two; echo oops >&2; printf last; exit 3\"", tmp.getRoot(), 10);
		assertEquals(3, r.resultCode);
		assertEquals(Arrays.asList("one", "two", "last"), r.m_outMessages);
		assertEquals(Arrays.asList("oops"), r.m_errorMessages);
		assertEquals("one two last", r.getOutputSingleLine());

		r = ExecUtils.exec2("pwd", tmp.getRoot(), 10);
		assertEquals(0, r.resultCode);
		// Both paths are made canonical because the temporary folder may be reached through a
		// symbolic link.
		assertEquals(tmp.getRoot().getCanonicalPath(), new File(r.getOutput()).getCanonicalPath());

		long start = System.currentTimeMillis();
		// exec lets sleep replace the shell; with a one-second limit the call returns well before
		// the three-second sleep ends and keeps the output printed so far.
		r = ExecUtils.exec2("sh -c \"echo started; exec sleep 3\"", tmp.getRoot(), 1);
		assertEquals(Integer.MAX_VALUE, r.resultCode);
		assertEquals(Arrays.asList("started"), r.m_outMessages);
		assertTrue(System.currentTimeMillis() - start < 2500);

		// A command that cannot be started gives result code 1 and an error text.
		r = ExecUtils.exec2("no-such-command-here", tmp.getRoot(), 10);
		assertEquals(1, r.resultCode);
		assertTrue(r.toStringOnError().contains("Error executing command"));
	}

	@Test
	public void aCommandPastItsLimitIsStopped() throws Exception {
		assumeTrue(SystemUtils.OS == SystemUtils.UNIX);
		// The wait runs past the sleep; if the process had survived its one-second limit it would
		// have created "late".
		ExecResult r = ExecUtils.exec2("sh -c \"sleep 2; touch late\"", tmp.getRoot(), 1);
		assertEquals(Integer.MAX_VALUE, r.resultCode);
		Thread.sleep(2500);
		assertFalse(new File(tmp.getRoot(), "late").exists());
	}
}
