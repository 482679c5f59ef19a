/*
 * Checks SystemUtils' static OS detection against the running JVM's os.name. Windows, Linux and
 * macOS names must map to the matching OS and UNIX variant constants, and on Debian-based or Mac
 * systems the full name must be filled. On any other system only osNameStr is compared.
 */
package com.britevio.shared.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SystemUtilsTest {

	@Test
	public void namesThisMachinesSystem() {
		String name = System.getProperty("os.name");
		assertEquals(name, SystemUtils.osNameStr);
		String lower = name.toLowerCase();
		if (lower.contains("windows")) {
			assertEquals(SystemUtils.WINDOWS, SystemUtils.OS);
		} else if (lower.contains("linux")) {
			assertEquals(SystemUtils.UNIX, SystemUtils.OS);
			assertEquals(SystemUtils.UNIX_LINUX, SystemUtils.UNIX_WHO);
			// The full name must be one non-empty line, whichever source provided it.
			if (new File("/etc/debian_version").exists()) {
				// from lsb_release or from the release file, such as "Debian 12.11"
				assertFalse(SystemUtils.osNameFullStr.isEmpty());
				assertFalse(SystemUtils.osNameFullStr.contains("\n"));
			}
		} else if (lower.contains("mac os x")) {
			assertEquals(SystemUtils.UNIX, SystemUtils.OS);
			assertEquals(SystemUtils.UNIX_MAC, SystemUtils.UNIX_WHO);
			assertTrue(SystemUtils.osNameFullStr.length() > 0);
		}
	}
}
