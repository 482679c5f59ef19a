/*
 * Tests the digest and checksum helpers. A digest string taken from a folder is later checked
 * against the changed folder. A hash from Shabal256 is compared with a fixed hex value. Policy
 * file checksums are compared across files that differ only in blanks and in the version line.
 */
package com.britevio.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DigestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates missing parent folders first, so nested paths such as sub/c.txt can be written in
	 * one call; the text is stored as UTF-8 and replaces any earlier content, which lets the test
	 * change a.txt in place.
	 */
	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void folderDigestReportsChangedAddedAndDeletedFiles() throws Exception {
		File dir = tmp.newFolder("dir");
		write(new File(dir, "a.txt"), "one");
		write(new File(dir, "b.txt"), "two");
		write(new File(dir, "sub/c.txt"), "three");
		String digest = FileSyncUtils.getDigest(dir);

		write(new File(dir, "a.txt"), "changed");
		new File(dir, "b.txt").delete();
		write(new File(dir, "sub/d.txt"), "new");

		// The report is expected to hold one line per difference: [M] for the changed file, [D]
		// for the deleted one and [A] for the added one, with paths relative to the folder and
		// forward slashes; comparing as sets ignores the line order.
		String report = FileSyncUtils.verifyDigest(dir, digest, false);
		assertEquals(new HashSet<String>(Arrays.asList("[M]a.txt", "[D]b.txt", "[A]sub/d.txt")),
				new HashSet<String>(Arrays.asList(report.split("\n"))));
	}

	@Test
	public void shabalAndPolicyChecksums() throws Exception {
		Shabal256 sh = new Shabal256();
		sh.update("helloworld".getBytes(StandardCharsets.US_ASCII));
		assertEquals("d945dee21ffca23ac232763aa9cac6c15805f144db9d6c97395437e01c8595a8", ShabalUtils.getHex(sh));

		// the checksum skips the POLICY_VERSION line and trims the others
		File p1 = tmp.newFile("p1.msg.xml");
		File p2 = tmp.newFile("p2.msg.xml");
		write(p1, "  <a>\nPOLICY_VERSION=1\n<b>\n");
		write(p2, "<a>  \nPOLICY_VERSION=2\n<b>\n");
		// The expected value shows that the kept lines are joined with nothing between them, so "
		// <a>" and "<b>" give the MD5 of "<a><b>".
		assertEquals(ShabalUtils.getMD5("<a><b>"), PolicyCRC.doChecksum(p1));
		assertEquals(PolicyCRC.doChecksum(p1), PolicyCRC.doChecksum(p2));
		assertEquals(PolicyCRC.doChecksumCRC32(p1), PolicyCRC.doChecksumCRC32(p2));
		write(p2, "<a>\n<c>\n");
		assertNotEquals(PolicyCRC.doChecksum(p1), PolicyCRC.doChecksum(p2));
	}

	@Test
	public void packageDigestOfAnUnchangedFolderWithOnlyFilesReportsNothing() throws Exception {
		File dir = tmp.newFolder("pkgs");
		write(new File(dir, "a.txt"), "one");
		write(new File(dir, "b.txt"), "two");
		// A folder of plain files checked against its own digest must give the empty string as its
		// report.
		String digest = FileSyncUtils.getShortDigestPackages(dir);
		assertEquals("", FileSyncUtils.verifyDigestPackages(dir, digest, false));
	}
}
