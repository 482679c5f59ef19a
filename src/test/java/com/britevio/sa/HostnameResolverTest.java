/*
 * Checks that a hosts-style file, holding a canonical name and then its aliases on each line, maps
 * aliases back to that name. An alias written as agent|alias applies only to that agent and takes
 * priority over a plain alias. The test also covers case folding, reload after the file is
 * rewritten, and a missing file.
 */
package com.britevio.sa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HostnameResolverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aliasesResolveToTheirCanonicalName() throws Exception {
		File hosts = tmp.newFile("hosts");
		// Tokens are split by a tab or by runs of spaces. A quoted alias may hold a space,
		// "agent-7|dbhost" ties dbhost to one agent, "lonely" has no aliases, and the '#' line is
		// skipped.
		Files.write(hosts.toPath(), ("# canonical alias...\n"
				+ "Web01.example.com\twww  W1\n"
				+ "db01 agent-7|dbhost\n"
				+ "db02 dbhost \"db two\"\n"
				+ "lonely\n").getBytes(StandardCharsets.UTF_8));
		// With true, names are lowercased on both sides, so "Web01.example.com" comes back as
		// "web01.example.com" and "WWW" matches "www".
		HostnameResolver r = new HostnameResolver(hosts.getPath(), true);
		assertEquals("web01.example.com", r.getNameForAlias("WWW", null));
		assertEquals("web01.example.com", r.getNameForAlias("w1", "agent-7"));
		assertEquals("db02", r.getNameForAlias("db two", null));
		// an agent-specific line wins over a host-only line
		assertEquals("db01", r.getNameForAlias("dbhost", "agent-7"));
		// Any other agent, or none at all, falls back to the plain alias on the db02 line.
		assertEquals("db02", r.getNameForAlias("dbhost", "agent-8"));
		assertEquals("db02", r.getNameForAlias("dbhost", null));
		assertEquals("lonely", r.getNameForAlias("Lonely", null));
		// With lowercasing on, the agent ID is also compared without regard to case.
		assertEquals("db01", r.getNameForAlias("dbhost", "AGENT-7"));

		Files.write(hosts.toPath(), "web02 www\n".getBytes(StandardCharsets.UTF_8));
		r.reload();
		assertEquals("web02", r.getNameForAlias("www", null));
		// After reload only the new file counts: w1 is no longer known, and an unknown alias is
		// returned unchanged.
		assertEquals("w1", r.getNameForAlias("w1", null));

		HostnameResolver caseKept = new HostnameResolver(hosts.getPath(), false);
		assertEquals("WWW", caseKept.getNameForAlias("WWW", null));
		// A missing file raises no error, and every lookup returns the alias as given.
		assertEquals("unknown", new HostnameResolver(new File(tmp.getRoot(), "missing").getPath(), false)
				.getNameForAlias("unknown", null));
	}
}
