/*
 * Tests two file loggers and the filters used to pick old log files. RTLogger is set up through
 * static calls, so each test resets it in a finally block. SALogger is built per instance with its
 * folder, prefix and limits. The checks cover level filtering, removal of expired files with the
 * logger's own prefix, size rotation that keeps a fixed number of files, and a fallback when the
 * folder name is empty. Files are backdated through their modification time so that the age
 * filters can be tested without waiting.
 */
package com.britevio.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogRotationTest {

	/**
	 * One day in milliseconds, 86,400,000; every test age is a multiple of it.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The written file is backdated by age, so a filter reading its modification time sees it as
	 * that old.
	 */
	private static File file(File dir, String name, long age) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), "old line\n".getBytes(StandardCharsets.UTF_8));
		f.setLastModified(System.currentTimeMillis() - age);
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * File.list gives no fixed order, so the names are sorted before they are compared.
	 */
	private static String[] sorted(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void loggersWriteIntoTheFolderAndKeepTheNewestFiles() throws Exception {
		File rtDir = tmp.newFolder("rt");
		// Eight days old with the logger's prefix, so it is removed; the six-day file and the file
		// with a different prefix must stay.
		File expired = file(rtDir, "RT_2020.1.1_1.log", 8 * DAY);
		File recent = file(rtDir, "RT_2020.1.2_1.log", 6 * DAY);
		File foreign = file(rtDir, "other_2020.1.1_1.log", 8 * DAY);
		try {
			RTLogger.setMaxCount(0);
			RTLogger.setDir(rtDir.getPath(), "RT_");
			// Only the level 1 line is written; its newline is turned into a tab, giving " <1>
			// disk full\ton /var" at the end of the file.
			RTLogger.print(1, "disk full\non /var");
			RTLogger.print(2, "too detailed");
			RTLogger.flush();
			File current = new File(RTLogger.getCurrentFileName());
			assertEquals(rtDir.getCanonicalFile(), current.getParentFile().getCanonicalFile());
			assertTrue(current.getName().startsWith(RTLogger.getTodayPrefix()));
			String text = read(current);
			assertTrue(text, text.endsWith(" <1> disk full\ton /var\n"));
			assertFalse(text.contains("too detailed"));
			assertFalse(expired.exists());
			assertTrue(recent.exists() && foreign.exists());
		} finally {
			// RTLogger state is static, so it is restored here to keep later tests unaffected.
			RTLogger.setPrintStream(System.out);
			RTLogger.setDir(null, null);
		}

		File saDir = tmp.newFolder("sa");
		// Twenty lines of about fifty characters each far exceed 200 bytes, so the logger rotates
		// several times and keeps only two files.
		SALogger sa = new SALogger(saDir.getPath(), "SA_", 2, 200);
		for (int i = 1; i <= 20; i++) {
			sa.print(1, String.format("line %02d of the size rotation test ...........", i));
		}
		String today = sa.getTodayPrefix();
		String last = sa.getCurrentFileName();
		// The name is the today prefix plus an index plus ".log"; for example P5.log gives index
		// 5, so the folder must hold exactly P4.log and P5.log.
		int index = Integer.parseInt(last.substring(today.length(), last.length() - 4));
		// An index above 3 shows that files were rotated and the older ones were deleted.
		assertTrue(last, index > 3);
		String[] expected = { today + (index - 1) + ".log", last };
		Arrays.sort(expected);
		assertEquals(Arrays.asList(expected), Arrays.asList(sorted(saDir)));
		assertTrue(read(new File(saDir, last)).contains("line 20 of"));
		// A disabled logger drops the line and leaves the file unchanged.
		sa.setEnabled(false);
		sa.print(1, "not written");
		assertFalse(read(new File(saDir, last)).contains("not written"));
	}

	@Test
	public void anEmptyFolderLogsToStandardOutput() {
		try {
			// An empty folder name counts as no folder, so getDir is null and printing still works
			// without throwing.
			RTLogger.setDir("", "RT_");
			assertNull(RTLogger.getDir());
			RTLogger.print(1, "still logged");
		} finally {
			RTLogger.setDir(null, null);
		}
		SALogger sa = new SALogger("", "SA_", 0, 0);
		assertNull(sa.getDir());
		sa.print(1, "still logged");
	}

	@Test
	public void filtersPickByPrefixSuffixAndAge() throws Exception {
		File dir = tmp.getRoot();
		File oldLog = file(dir, "app_1.log", 8 * DAY);
		File newLog = file(dir, "app_2.log", DAY);
		File oldText = file(dir, "app_3.txt", 8 * DAY);
		File otherLog = file(dir, "web_1.log", 8 * DAY);

		// With null prefix and suffix, the filter accepts .log files older than a week whatever
		// their prefix, and rejects the one-day log and the .txt file.
		LogFileFilter defaults = new LogFileFilter(null, null);
		assertTrue(defaults.accept(oldLog) && defaults.accept(otherLog));
		assertFalse(defaults.accept(newLog) || defaults.accept(oldText));
		LogFileFilter text = new LogFileFilter("app_", ".txt");
		assertTrue(text.accept(oldText));
		assertFalse(text.accept(oldLog));

		// The week filter adds the prefix check, so the old "web_" log is rejected too.
		LogFileFilterWeekOlder week = new LogFileFilterWeekOlder("app_");
		assertTrue(week.accept(oldLog));
		assertFalse(week.accept(newLog) || week.accept(oldText) || week.accept(otherLog));

		// This filter ignores age; a null suffix still limits it to .log files.
		LogFileFilterAll all = new LogFileFilterAll("app_", null);
		assertTrue(all.accept(oldLog) && all.accept(newLog));
		assertFalse(all.accept(oldText) || all.accept(otherLog));

		// a size limit without a count limit (or the reverse) falls back to daily files
		SALogger sa = new SALogger(tmp.newFolder("daily").getPath(), "D_", 0, 1024);
		// With a count of 0, the 1024 size limit is dropped as well, and both getters read 0.
		assertEquals(0, sa.getMaxSize());
		assertEquals(0, sa.getMaxFileCount());
		sa.setEnabled(false);
	}
}
