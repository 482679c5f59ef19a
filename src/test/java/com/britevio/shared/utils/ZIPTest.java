/*
 * Tests the archive helper. A folder is packed and unpacked with its subfolders, and an agent
 * specific file is cut down to one agent's part. Entry names must survive a path that repeats the
 * folder's own path. An entry leading outside the target, or one with corrupt data, must make
 * unzip throw. Deleting a tree must leave the folder behind a symbolic link inside it untouched.
 */
package com.britevio.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZIPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws IOException {
		// Creates the parent folders so nested paths can be written directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** an archive in the temporary folder holding one entry with the text */
	private File zipOf(String name, String entry, String text) throws IOException {
		File zip = new File(tmp.getRoot(), name);
		// Writing the entry by hand allows any entry name, such as the ../evil.txt used below.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry(entry));
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		zos.write(data, 0, data.length);
		zos.close();
		return zip;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void packsAndUnpacksAFolder() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "a.txt"), "alpha");
		write(new File(src, "sub/b.txt"), "beta");
		// users.asf holds a JSON object keyed by agent ID; after packing for a1, the unpacked file
		// must equal the value under a1 alone, compared as parsed JSON so that blanks and key
		// order do not matter.
		write(new File(src, "sub/users.asf"), "{\"a1\": {\"user\": \"u1\"}, \"a2\": {\"user\": \"u2\"}}");
		File zip = new File(tmp.getRoot(), "out.zip");

		// packed for agent a1, an agent specific file keeps only that agent's part
		ZIP packer = new ZIP();
		packer.setForceAgentSpecificFilesProcessing("a1");
		packer.zipDir(src.getPath(), zip.getPath());
		// Reports that such a file was met while packing.
		assertTrue(packer.isAgentSpecificFileFound());
		File target = new File(tmp.getRoot(), "target");
		new ZIP().unzip(zip.getPath(), target.getPath());

		assertEquals("alpha", read(new File(target, "a.txt")));
		assertEquals("beta", read(new File(target, "sub/b.txt")));
		assertEquals(JsonParser.parseString("{\"user\": \"u1\"}"), JsonParser.parseString(read(new File(target, "sub/users.asf"))));
	}

	@Test
	public void entryNamesLoseOnlyTheLeadingFolder() throws Exception {
		File pkg = tmp.newFolder("pkg");
		// the folder's own path recurs inside it
		String inner = "lib" + pkg.getPath() + "/mod.txt";
		// If the folder is /t/pkg, the inner path is lib/t/pkg/mod.txt, so stripping every
		// occurrence of the folder path from entry names would break it; only the leading
		// occurrence may go.
		write(new File(pkg, inner), "mod");
		File zip = new File(tmp.getRoot(), "pkg.zip");
		new ZIP().zipDir(pkg.getPath(), zip.getPath());
		File target = new File(tmp.getRoot(), "target");
		new ZIP().unzip(zip.getPath(), target.getPath());
		assertEquals("mod", read(new File(target, inner)));
	}

	@Test
	public void refusesAnEntryOutsideTheTarget() throws Exception {
		// ../evil.txt resolves to the parent of the target folder, which is the temporary root
		// where the last assertion checks that nothing was written.
		File zip = zipOf("evil.zip", "../evil.txt", "x");

		File target = new File(tmp.getRoot(), "target");
		try {
			new ZIP().unzip(zip.getPath(), target.getPath());
			fail("entry outside the target was unpacked");
		} catch (IOException e) {
			// refused
		}
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void aCorruptEntryFailsTheUnzip() throws Exception {
		File zip = zipOf("bad.zip", "a.txt", "hello hello hello");
		// the first byte of the deflated data announces the reserved block type 3
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// In a ZIP local file header, bytes 26-27 and 28-29 hold the little-endian name and extra
		// field lengths, and the fixed header is 30 bytes, so the entry data starts at 30 plus
		// both lengths; for the name a.txt and no extra field, that is byte 35.
		int nameLen = (bytes[26] & 0xff) | (bytes[27] & 0xff) << 8;
		int extraLen = (bytes[28] & 0xff) | (bytes[29] & 0xff) << 8;
		bytes[30 + nameLen + extraLen] = (byte) 0xff;
		Files.write(zip.toPath(), bytes);

		try {
			// The failed inflate must reach the caller as an IOException.
			new ZIP().unzip(zip.getPath(), new File(tmp.getRoot(), "target").getPath());
			fail("a corrupt entry was reported as extracted");
		} catch (IOException e) {
			// reported
		}
	}

	@Test
	public void deletingATreeLeavesALinkedFolderOutsideAlone() throws Exception {
		File outside = tmp.newFolder("outside");
		write(new File(outside, "keep.txt"), "keep");
		File tree = tmp.newFolder("tree");
		// The link inside tree points to a folder outside it, and deleting must not follow the
		// link into that folder.
		Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());

		// With an empty list of names to keep, the link is deleted; the content behind it must
		// stay.
		new ZIP().deleteFilesExcept(new ArrayList<String>(), tree.getPath());
		assertEquals("keep", read(new File(outside, "keep.txt")));

		// Making the link again only succeeds because the call above removed the first one;
		// deleteDirectoryRecursive must then remove tree together with the link, but not keep.txt.
		Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
		FileUtils.deleteDirectoryRecursive(tree.getPath());
		assertFalse(tree.exists());
		assertEquals("keep", read(new File(outside, "keep.txt")));
	}
}
