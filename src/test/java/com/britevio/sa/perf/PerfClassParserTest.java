/*
 * Covers the parser for performance class specs. A "CLASS" line names the table, each field starts
 * with a "name = position" line, and the type lines that follow it give its type. The parser
 * builds a DDFTable whose fields are ordered by position, with a leading _TIME column. The main
 * method is run in a child JVM from a working directory that holds perf1.spec, and the parseFile
 * rules are then checked for line endings, a missing class and duplicate positions.
 */
package com.britevio.sa.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PerfClassParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File spec(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void specGivesTableWithFieldsInPositionOrder() throws Exception {
		// Type forms and what they become: no type line or NUMBER gives DOUBLE|0, VARCHAR 64 gives
		// VARCHAR|64, CODA_DATATYPE TIME gives BIGINT|20, and TYPE TEXT LENGTH 32 gives
		// VARCHAR|32.
		File f = spec("perf1.spec", "CLASS disk_usage\n\n"
				+ "ratio = 5\nPRECISION 2\n\n"
				+ "free = 1\nDATATYPE NUMBER\n\n"
				+ "mount = 2\nDATATYPE VARCHAR 64\n\n"
				+ "sampled = 3\nCODA_DATATYPE TIME\n\n"
				+ "label = 4\nTYPE TEXT LENGTH 32;\n");

		// main reads perf1.spec from the working directory and prints the table name
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), PerfClassParser.class.getName())
				.directory(tmp.getRoot()).redirectErrorStream(true).start();
		// The child runs with the same java binary and class path, and stderr is merged into
		// stdout, so any error text ends up in out.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue());
		assertEquals("disk_usage", out.trim());

		DDFTable table = new PerfClassParser().parseFile(f.getPath());
		assertEquals("disk_usage", table.m_tableName);
		// Fields appear by position (1 free to 5 ratio), not in file order, and _TIME comes first.
		assertEquals("_TIME/*BIGINT|20*/,free/*DOUBLE|0*/,mount/*VARCHAR|64*/,sampled/*BIGINT|20*/,"
				+ "label/*VARCHAR|32*/,ratio/*DOUBLE|0*/", table.getFieldNames());
		// With false, names are backquoted and sizes are written in brackets; a DOUBLE size of 0
		// is left out.
		assertEquals("`_TIME` BIGINT (20) DEFAULT NULL,`free` DOUBLE DEFAULT NULL,`mount` VARCHAR (64) DEFAULT NULL,"
				+ "`sampled` BIGINT (20) DEFAULT NULL,`label` VARCHAR (32) DEFAULT NULL,`ratio` DOUBLE DEFAULT NULL",
				DDFTable.normalizeFields(table.getFieldNames(), false));
		// With true, names are double-quoted and DOUBLE is written as NUMBER.
		assertEquals("\"free\" NUMBER DEFAULT NULL", DDFTable.normalizeFields("free/*DOUBLE|0*/", true));
	}

	@Test
	public void specRules() throws Exception {
		PerfClassParser parser = new PerfClassParser();

		// CRLF lines, a second '=' line inside an open field and a last field without a blank line
		DDFTable table = parser.parseFile(spec("crlf.spec", "CLASS cpu\r\nbusy = 1\r\nidle = 2\r\nDATATYPE BIGINT\r\n").getPath());
		// "idle = 2" inside the open busy field does not start a new field. The DATATYPE BIGINT
		// after it still applies to busy, which is stored even though no blank line closes it.
		assertEquals("_TIME/*BIGINT|20*/,busy/*BIGINT|20*/", table.getFieldNames());

		// A spec without a CLASS line gives null rather than an exception.
		assertNull(parser.parseFile(spec("noclass.spec", "busy = 1\n").getPath()));

		try {
			// Two fields at position 1 raise a RuntimeException whose message names the duplicate
			// position.
			parser.parseFile(spec("dup.spec", "CLASS cpu\nbusy = 1\n\nidle = 1\n").getPath());
			fail("two fields at one position");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Duplicate position"));
		}
	}
}
