/*
 * Creates and extracts zip archives with the Apache Ant zip classes, naming each entry relative to
 * a root directory. The public zipping methods open a ZipOutputStream on the target path and
 * normalize the source path's separators and trailing separator. They then hand off to the
 * recursive zipDir or zipDirZero, which write directory entries and pass files to zipFile or
 * zipFileZero. Instance state persists across calls: the exception masks skip matching files when
 * zipping and spare them in deleteFilesExcept, and a selected agent ID makes zipFile substitute
 * agent-specific data for .asf files. unzip creates directories in a first pass and writes files
 * in a second, rejecting entry names that resolve outside the target directory.
 */
package com.britevio.shared.utils;

import com.britevio.log.RTLogger;
import com.britevio.shared.exceptions.LockedFileException;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZIP {

	/**
	 * Message prefix of the FileNotFoundException that the recursive zipDir throws for an empty
	 * directory; callers catch it to mean "add nothing here".
	 */
	public static final String DIRECTORY_IS_EMPTY = "Directory is empty";

	/**
	 * Masks are matched with matches() against a file's whole canonical path, so a mask must cover
	 * the full path and not just the file name.
	 */
	protected List<Pattern> exceptMasks = new ArrayList<Pattern>();

	/**
	 * Field with selected agent ID to process ASF files for.
	 */
	protected String specificAgentID = null;
	/**
	 * Selected agent specific ASF file found state.
	 */
	protected boolean isSpecificFound = false;

	public ZIP() {
	}
	
	/**
	 * Turns a wildcard mask into a regex by escaping dots and then widening "*" and "?"; for
	 * example "*.log" becomes ".*\.log", which matches "/tmp/a.log". Other regex metacharacters
	 * pass through unescaped.
	 */
	public void addExceptionMask(String mask) {
		mask = mask.replace(".", "\\.");
		mask = mask.replace("*", ".*");
		mask = mask.replace("?", ".");
		Pattern p = Pattern.compile(mask);
		exceptMasks.add(p);
	}
	
	/**
	 * Masks stay active across every later zip and delete call until they are cleared here.
	 */
	public void cleanExceptions() {
		exceptMasks.clear();
	}

	/**
	 * Writes the agent file at the archive root, an explicit "conf/" directory entry, the conf
	 * file under it, and then the contents of sourcePath relative to that path.
	 */
	public void zipAgent(String sourcePath, String targetZipPath, File agent, File conf) throws FileNotFoundException, IOException {

		FileOutputStream fos = null;
		ZipOutputStream zos = null;

		try {
			fos = new FileOutputStream(targetZipPath);
			zos = new ZipOutputStream(fos);

			// Both separator styles become the platform separator so that the root-length
			// substring in zipFile lines up with what File.getPath returns.
			sourcePath = sourcePath.replace('\\', File.separatorChar);
			sourcePath = sourcePath.replace('/', File.separatorChar);
			//check for separator in end of string and remove it
			if (sourcePath.endsWith(File.separator)) {
				sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
			}

			// Using the agent's parent directory plus a separator as the root leaves just the file
			// name as the entry name; if the name ends in .asf, agent-specific substitution
			// applies.
			zipFile(zos, agent, agent.getParentFile().getPath() + File.separatorChar);

			// Create folder which must explicitly stored in archieve
			ZipEntry anEntry = new ZipEntry("conf/");
			// The same Unix mode, 16877, is set on every directory entry this class writes.
			anEntry.setUnixMode(16877);
			zos.putNextEntry(anEntry);

			zipAgent(zos, "conf/", conf);

			// With the trailing separator kept, substring(zipRootPath.length()) yields relative
			// names: root "/data/src/" and file "/data/src/a/b.txt" give "a/b.txt".
			String zipRootPath = sourcePath + File.separatorChar;

			// A FileNotFoundException from anywhere in the walk, including an empty source
			// directory, ends the walk here, and the archive is kept with what was written so far.
			try {
				zipDir(sourcePath, zos, zipRootPath);
			} catch (FileNotFoundException e) {
				//ignore exception,, just don't add any files to agent archieve 
			}

			// The stream is closed inside the try and nulled so that finally only closes it,
			// quietly, when an exception cut the normal path short.
			zos.close();
			zos = null;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (Throwable t) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable t) {
				}
			}
		}

	}

	/**
	 * Archives the whole tree under sourcePath; unlike zipAgent, the empty-directory
	 * FileNotFoundException from the top level reaches the caller.
	 */
	public void zipDir(String sourcePath, String targetZipPath) throws FileNotFoundException, IOException {

		FileOutputStream fos = null;
		ZipOutputStream zos = null;

		try {
			fos = new FileOutputStream(targetZipPath);
			zos = new ZipOutputStream(fos);

			sourcePath = sourcePath.replace('\\', File.separatorChar);
			sourcePath = sourcePath.replace('/', File.separatorChar);
			//check for separator in end of string and remove it
			if (sourcePath.endsWith(File.separator)) {
				sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
			}

			String zipRootPath = sourcePath + File.separator;

			zipDir(sourcePath, zos, zipRootPath);

			zos.close();
			zos = null;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (Throwable t) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable t) {
				}
			}
		}

	}

	/**
	 * Archives only the named subdirectories. Names that are missing or are not directories are
	 * skipped silently, and each one that exists gets a directory entry even when empty. Entry
	 * names keep the subdirectory prefix: source "/d" with ["lib"] gives "lib/" and then
	 * "lib/x.jar".
	 */
	public void zipDir(String sourcePath, List<String> onlySubDirs,
			String targetZipPath) throws FileNotFoundException, IOException {

		FileOutputStream fos = null;
		ZipOutputStream zos = null;

		try {
			fos = new FileOutputStream(targetZipPath);
			zos = new ZipOutputStream(fos);

			sourcePath = sourcePath.replace('\\', File.separatorChar);
			sourcePath = sourcePath.replace('/', File.separatorChar);
			//check for separator in end of string and remove it
			if (sourcePath.endsWith(File.separator)) {
				sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
			}

			String zipRootPath = sourcePath + File.separator;

			for (int i = 0; i < onlySubDirs.size(); i++) {

				File f = new File(sourcePath, onlySubDirs.get(i));

				if (f.exists() && f.isDirectory()) {
					String filePath = f.getPath();
					String zipPath = f.getPath().substring(zipRootPath.length());

					ZipEntry anEntry = new ZipEntry(zipPath + "/");
					anEntry.setUnixMode(16877);
					zos.putNextEntry(anEntry);

					try {
						zipDir(filePath, zos, zipRootPath);
					} catch (FileNotFoundException e) {
						//ignore exception,, just don't add any files
					}
				}

			}

			zos.close();
			zos = null;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (Throwable t) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable t) {
				}
			}
		}

	}

	/**
	 * Builds the same tree of entries as zipDir but with empty file entries, so the archive
	 * records names only; an empty directory raises no exception.
	 */
	public void zipDirZero(String sourcePath, String targetZipPath) throws FileNotFoundException, IOException {
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		
		try {
			fos = new FileOutputStream(targetZipPath);
			zos = new ZipOutputStream(fos);

			sourcePath = sourcePath.replace('\\', File.separatorChar);
			sourcePath = sourcePath.replace('/', File.separatorChar);
			//check for separator in end of string and remove it
			if (sourcePath.endsWith(File.separator)) {
				sourcePath = sourcePath.substring(0, sourcePath.length() - 1);
			}

			String zipRootPath = sourcePath + File.separator;

			zipDirZero(sourcePath, zos, zipRootPath);

			zos.close();
			zos = null;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (Throwable t) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable t) {
				}
			}
		}
	}
	/**
	 * Every directory gets an entry before its contents are written recursively; files that match
	 * an exception mask are logged and left out.
	 */
	public void zipDirZero(String dir2zip, ZipOutputStream zos, String zipRootPath) throws FileNotFoundException, IOException {
		File zipDir = new File(dir2zip);

		String[] dirList = zipDir.list();

		for (int i = 0; i < dirList.length; i++) {
			File f = new File(zipDir, dirList[i]);

			if (f.isDirectory()) {
				String filePath = f.getPath();
				String zipPath = f.getPath().substring(zipRootPath.length());
				ZipEntry anEntry = new ZipEntry(zipPath + "/");
				anEntry.setUnixMode(16877);
				zos.putNextEntry(anEntry);

				zipDirZero(filePath, zos, zipRootPath);
			} else {
				if (exceptMasks.size() > 0) {
					boolean toSkip = false;
					for (Iterator<Pattern> it = exceptMasks.iterator(); it
							.hasNext();) {
						Pattern p = it.next();
						// Each file's canonical path is what the masks test, so symbolic links are
						// matched by the path they resolve to.
						String cpath = f.getCanonicalPath();
						Matcher m = p.matcher(cpath);
						if (m.matches()) {
							toSkip = true;
							RTLogger.print(4,
									"Skipped zipping file: " + cpath);
							break;
						}
					}
					if (toSkip)
						continue;
				}

				zipFileZero(zos, f, zipRootPath);
			}

		}
	}

	/**
	 * Recursive worker shared by the zipDir and zipAgent entry points; zipRootPath stays the same
	 * through the recursion, so all names are relative to the top directory.
	 */
	public void zipDir(String dir2zip, ZipOutputStream zos, String zipRootPath) throws FileNotFoundException, IOException {

		File zipDir = new File(dir2zip);

		String[] dirList = zipDir.list();

		// Only the caller of the top directory sees this exception; for subdirectories it is
		// caught below, so an empty subdirectory still appears as its directory entry.
		if (dirList.length == 0) {
			throw new FileNotFoundException(DIRECTORY_IS_EMPTY + " {" + dir2zip + "}");
		}
		
		for (int i = 0; i < dirList.length; i++) {
			File f = new File(zipDir, dirList[i]);

			if (f.isDirectory()) {
				String filePath = f.getPath();
				String zipPath = f.getPath().substring(zipRootPath.length());
				ZipEntry anEntry = new ZipEntry(zipPath + "/");
				anEntry.setUnixMode(16877);
				zos.putNextEntry(anEntry);

				try {
					zipDir(filePath, zos, zipRootPath);
				} catch (FileNotFoundException e) {
					//ignore exception, just don't add any files
				}
			} else {
				if (!exceptMasks.isEmpty()) {
					boolean toSkip = false;
					for (Iterator<Pattern> it = exceptMasks.iterator(); it
							.hasNext();) {
						Pattern p = it.next();
						String cpath = f.getCanonicalPath();
						Matcher m = p.matcher(cpath);
						if (m.matches()) {
							toSkip = true;
							RTLogger.print(4,
									"Skipped zipping file: " + cpath);
							break;
						}
					}
					if (toSkip)
						continue;
				}
				zipFile(zos, f, zipRootPath);
			}

		}
	}

	/**
	 * Requires rootPath to be a prefix of f.getPath(). The entry name is the remainder with
	 * backslashes turned into "/".
	 */
	public void zipFile(ZipOutputStream zos, File f, String rootPath) throws FileNotFoundException, IOException {

		byte[] readBuffer = new byte[2048];
		int bytesIn = 0;
		InputStream fis = null;

		try {
			String zipPath = f.getPath().substring(rootPath.length());
			zipPath = zipPath.replace('\\', '/');
			ZipEntry anEntry = new ZipEntry(zipPath);
			zos.putNextEntry(anEntry);

			// check asf files for selected agent data and replace only
			// selected data
			if (isForceAgentSpecificFilesProcessing()
					&& f.getName().toLowerCase().endsWith(".asf")) {
				// A null result means the file is archived unchanged; otherwise the returned text,
				// encoded with the platform default charset, replaces the file's contents.
				String data = AsfUtils.getAgentSpecificJson(f, specificAgentID);
				if (data == null) {
					fis = new FileInputStream(f);
				} else {
					fis = new ByteArrayInputStream(data.getBytes());
					// Once set, the flag stays true for the rest of the zipping until
					// setForceAgentSpecificFilesProcessing resets it.
					isSpecificFound = true;
				}
			} else {
				fis = new FileInputStream(f);
			}

			// Copies in 2048-byte chunks; the entry ends implicitly at the next putNextEntry or
			// when the stream is closed.
			while ((bytesIn = fis.read(readBuffer)) != -1) {
				zos.write(readBuffer, 0, bytesIn);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Writes an entry header with no data; the name keeps the platform separator and is not
	 * converted to "/".
	 */
	public void zipFileZero(ZipOutputStream zos, File f, String rootPath) throws FileNotFoundException, IOException {

		String zipPath = f.getPath().substring(rootPath.length());

		ZipEntry anEntry = new ZipEntry(zipPath);
		zos.putNextEntry(anEntry);
	}

	/**
	 * The file is opened before the entry is written, so a missing file throws before anything
	 * reaches the archive. The entry name is zipPath with a trailing "/" plus the file name, e.g.
	 * "conf" and "agent.cfg" give "conf/agent.cfg".
	 */
	public void zipAgent(ZipOutputStream zos, String zipPath, File f) throws FileNotFoundException, IOException {

		byte[] readBuffer = new byte[2048];
		int bytesIn = 0;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(f);

			if (!zipPath.endsWith("/")) {
				zipPath = zipPath + "/";
			}

			zipPath = zipPath.replace('\\', '/');

			ZipEntry anEntry = new ZipEntry(zipPath + f.getName());
			zos.putNextEntry(anEntry);

			while ((bytesIn = fis.read(readBuffer)) != -1) {
				zos.write(readBuffer, 0, bytesIn);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Returns the canonical paths of every directory and file extracted, in archive order, and
	 * creates targetDir if it is missing.
	 */
	public List<String> unzip(String zipfile, String targetDir) throws IOException, LockedFileException {

		List<String> result = new LinkedList<String>();
		File targetD = new File(targetDir);

		if (!targetD.exists()) {
			targetD.mkdirs();
		}

		ZipFile zipFile = new ZipFile(zipfile);

		try {

			Enumeration<ZipEntry> entries = zipFile.getEntries();

			//first we will make directories
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();

				String name = entry.getName();

				name = name.replace('\\', File.separatorChar);
				name = name.replace('/', File.separatorChar);

				// The parent of every entry, files included, is created in this first pass so that
				// the file pass can open outputs directly.
				String parent = (new File(name)).getParent();

				if (parent != null) {
					// resolveEntry throws IOException for a name that escapes targetD, which
					// aborts the whole unzip.
					resolveEntry(targetD, parent).mkdirs();
				}

				if (entry.isDirectory()) {

					name = name.replace('\\', File.separatorChar);
					name = name.replace('/', File.separatorChar);

					File dir = resolveEntry(targetD, name);

					if (!dir.exists()) {
						dir.mkdirs();
					}
				}
			}

			//second we will extract files
			entries = zipFile.getEntries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();

				String name = entry.getName();

				name = name.replace('\\', File.separatorChar);
				name = name.replace('/', File.separatorChar);

				if (entry.isDirectory()) {

					File dir = resolveEntry(targetD, name);
					if (!dir.exists()) {
						dir.mkdirs();
					} else if (dir.isFile()) {
						dir.delete();
						dir.mkdirs();
					}

					result.add(dir.getCanonicalPath());
				} else {

					File nf = resolveEntry(targetD, name);

					// A directory sitting where a file entry belongs is removed with its contents
					// before the file is written.
					if (nf.isDirectory()) {
						FileUtils.deleteDirectoryRecursive(nf.getCanonicalPath());
					}

					FileOutputStream fileOutputStream =  null;
					
					try {
						// A failure to open the output, such as a file held open elsewhere, stops
						// the unzip as LockedFileException; files already extracted stay on disk.
						fileOutputStream = new FileOutputStream(nf, false);
					} catch (Throwable t) {
						//locked files are reported to the caller
						throw new LockedFileException(t);
					}
					
					// A copy failure stops the whole unzip with its IOException; a possibly partial
					// file may stay on disk.
					try {
						// copyInputStream closes both streams, including fileOutputStream through
						// the buffered wrapper, so the close in finally is a second, silent one.
						copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(fileOutputStream));
					} catch (IOException e) {
						//copy errors are reported to the caller
						throw e;
					} finally {
						try {
							fileOutputStream.close();
						} catch (Throwable t) {
						}
					}

					result.add(nf.getCanonicalPath());
				}

			}
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Throwable t) {
				}
			}
		}

		return result;
	}

	/**
	 * Walks rootDir depth first and deletes every file whose canonical path is not in
	 * canonical_names (for example, the list unzip returns), sparing files that match an exception
	 * mask. Directories left empty are deleted unless they are listed.
	 */
	public void deleteFilesExcept(List<String> canonical_names, String rootDir) {
		File targetD = new File(rootDir);

		if (targetD.exists() && targetD.isDirectory()) {
			File[] list = targetD.listFiles();

			for (int i = 0; i < list.length; i++) {
				try {
					String cname = list[i].getCanonicalPath();
					// Symbolic links to directories are handled as plain entries, so the walk
					// never descends through them.
					if (list[i].isDirectory() && !Files.isSymbolicLink(list[i].toPath())) {
						deleteFilesExcept(canonical_names, cname);
						File[] rest = list[i].listFiles();
						// Only directories that are empty after their own pass are removed; one
						// still holding kept files stays.
						if (rest != null && rest.length == 0) {
							if (!canonical_names.contains(cname)) {
								list[i].delete();
							}
						}
					} else {
						if (!canonical_names.contains(cname)) {
							if (!exceptMasks.isEmpty()) {
								boolean toSkip = false;
								for (Iterator<Pattern> it = exceptMasks
										.iterator(); it.hasNext();) {
									Pattern p = it.next();
									String cpath = list[i].getCanonicalPath();
									Matcher m = p.matcher(cpath);
									if (m.matches()) {
										toSkip = true;
										break;
									}
								}
								if (toSkip)
									continue;
							}
							list[i].delete();
						}
					}
				} catch (Throwable e) {
					// A failure on one entry is logged at level 3, and the walk goes on with the
					// next sibling.
					RTLogger.print(3, "Can't delete file: " + list[i].getName());
				}
			}
		}
	}

	/**
	 * Compares canonical paths: base "/t" with name "../x" resolves to "/x", which lacks the
	 * prefix "/t/" and is rejected. The appended separator keeps "/t2" from passing as inside
	 * "/t".
	 */
	private static File resolveEntry(File baseDir, String name) throws IOException {
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + name);
		}
		return target;
	}

	/**
	 * Copies until read returns -1, flushes, then closes both streams even on failure; it is
	 * synchronized on this instance.
	 */
	private synchronized void copyInputStream(InputStream in, OutputStream out) throws IOException {

		try {
			byte[] buffer = new byte[2048];
			int len = 0;

			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable t) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Returns true if agent specific files processing is enabled: this means
	 * that ASF file agent specific data must be matched with selected agent ID
	 * and selected agent data must be added into into corresponding zip file
	 * instead of all agents list.
	 * 
	 * If enabled - only specific agent ID data must be added into ZIP file.
	 * 
	 * @return Returns true if agent specific files processing is enabled.
	 */
	public boolean isForceAgentSpecificFilesProcessing() {
		// Agent-specific processing is on exactly when an agent ID has been set, whatever its
		// value.
		if (specificAgentID != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method is called to set or reset agent ID for which it's necessary to
	 * process ASF files for.
	 * 
	 * @param agentID
	 *            Agent ID to set.
	 */
	public void setForceAgentSpecificFilesProcessing(String agentID) {
		// Passing null turns substitution off; any call also clears the found flag, so each
		// selection starts from false.
		specificAgentID = agentID;
		isSpecificFound = false;
	}

	/**
	 * Method returns true if any matching agent specific ASF files have been
	 * found, otherwise false.
	 * 
	 * @return Returns true if any matching agent specific ASF files have been
	 *         found, otherwise false.
	 */
	public boolean isAgentSpecificFileFound() {
		// The flag is reset only by setForceAgentSpecificFilesProcessing and not by the zipping
		// calls themselves.
		return isSpecificFound;
	}
}
