package com.britevio.shared.utils;

import com.britevio.log.RTLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Утилиты для сравнения файлов и директорий между различными ветками для
 * обеспечения возможности их синхронизации.
 * 
 * Содержит 2 класса методов. Первый записывает дайджест каждого файла, включая
 * файлы во вложенных директориях. Второй записывает по одному дайджесту на
 * каждую вложенную директорию целиком.
 */
public class FileSyncUtils {

	public final static String MARK_MODIFIED = "[M]"; /* modified at destination */
	public final static String MARK_ADDED = "[A]"; /* added at destination */
	public final static String MARK_DELETED = "[D]"; /* deleted at destination */
	public final static String MARK_CONFLICT = "[!]"; /* file/directory type mismatch */
	public final static String MARK_OK = "[OK]"; /* unchanged */
	
	/**
	 * Stubs stand in for a hash. "name/" maps to DIR_STUB when the directory is listed file by
	 * file, and "/" maps to EMPTY_DIR_STUB when the listed directory holds nothing.
	 */
	static final byte[] DIR_STUB = "<dir>".getBytes();
	static final byte[] EMPTY_DIR_STUB = "<empty>".getBytes();

	/*
	 * Hex forms of the directory stubs, as they appear in a parsed digest
	 */
	static final String DIR_HASH = byteArray2Hex(DIR_STUB);
	/**
	 * Verification compares parsed hex strings, so the stubs are kept in hex too. "<dir>" is 5
	 * bytes, giving 10 hex characters.
	 */
	static final String EMPTY_DIR_HASH = byteArray2Hex(EMPTY_DIR_STUB);	
	
	/*
	 * ********************************************************************************************************
	 * Этот класс содержит методы, вычисляющие дайджест для каждого файла,
	 * включая файлы во вложенных директориях.
	 ********************************************************************************************************/
	
	/* get digest for a directory (or file) - helper method */
	public static String getDigest(File f) throws Exception {
		HashMap<String, byte[]> digests = getDigestMap(f);
		return formatDigest(digests);
	}

	/*
	 * *********************************************************************************
	 * Вычисляет дайджест для строки с заданным именем файла. </br>
	 * *********************************************************************************
	 */	
	public static String getDigest(String fileName, String content) throws Exception {
		HashMap<String, byte[]> digests = new HashMap<String, byte[]>();
        Digest algorithm = new Shabal256();		
		// string2digest feeds the name and then the content, as file2digest does for a file. So
		// getDigest("a.txt", "x") matches the digest of a file named a.txt holding "x" in the
		// default charset.
		digests.put(fileName, string2digest(algorithm, fileName, content));
		return formatDigest(digests);
	}
	
	/* вычисляет и возвращает хэш */
	public static HashMap<String, byte[]> getDigestMap(File f) throws Exception {

		// Keys are paths relative to f: "a.txt" for a top file, "sub/" with DIR_STUB for a nested
		// directory, and "sub/b.txt" for a file inside it. A path that is neither file nor
		// directory, or whose listing fails, yields an empty map.
		HashMap<String, byte[]> digests = new HashMap<String, byte[]>();
        Digest algorithm = new Shabal256();

		if (f.isFile()) {
			
			// For a single file the only key is its bare name, which verifyDigest looks up by
			// f.getName().
			digests.put(f.getName(), FileSyncUtils.file2digest(algorithm, f));
		}
		else if (f.isDirectory()) {
			
			File[] children = f.listFiles();
			if (children != null) {
				
				for (File child : children) {
					
					if (child.isFile()) {
						
						digests.put(child.getName(), FileSyncUtils.file2digest(algorithm, child));
					}
					else {
						/* nested directory */
						digests.putAll(collectDirDigest(child.getName() + "/", algorithm, child));
					}
				}
				/* empty directory special case */
				if (children.length == 0) {
					// Only a top-level empty directory gets the "/" entry. An empty nested
					// directory is recorded by its "sub/" stub alone.
					digests.put("/", EMPTY_DIR_STUB);
				}
			}
		}

		return digests;
	}

	/*
	 * переводит значения дайджеста в hex-строки, отсортированные по имени
	 */
	public static Map<String, String> formatDigestMap(Map<String, byte[]> digest) {
		
		// TreeMap gives name order for display. formatDigest writes in HashMap order, and
		// parseDigest does not depend on that order.
		TreeMap<String, String> result = new TreeMap<String, String>();

		for(Entry<String, byte[]> e : digest.entrySet()){
			result.put(e.getKey(), byteArray2Hex(e.getValue()));
		}

		return result;
	}

	/*
	 * ********************************************************************************************************
	 * Этот класс содержит методы, которые хэшируют каждую вложенную директорию
	 * целиком и записывают для неё одну запись вида имя/.</br></br>
	 * Для проверки используются verifyDigest и verifyDigestPackages */
	/********************************************************************************************************/

	/** получить хэш файла или директории, вложенные директории хэшируются целиком */
	public static String getShortDigest(File f) throws Exception {

		HashMap<String, byte[]> digests = getShortDigestMap(f);
		return formatDigest(digests);
	}

	public static String getShortDigestPackages(File f) throws Exception {
		// пользуем эту функцию для обработки целых пакетов, то есть запаковываем
		// лишь директории во вложениях директории для проверки пакетов.
		HashMap<String, byte[]> digests = getShortDigestMapPackages(f);
		return formatDigest(digests);
	}
	
	public static HashMap<String, byte[]> getShortDigestMap(File f) throws Exception {

		// The top level is keyed as in getDigestMap, but a nested directory becomes one "sub/"
		// entry holding dir2digest. A change anywhere inside it therefore shows as one modified
		// entry.
		HashMap<String, byte[]> digests = new HashMap<String, byte[]>();
        Digest algorithm = new Shabal256();

		if (f.isFile()) {
			digests.put(f.getName(), FileSyncUtils.file2digest(algorithm, f));
		}
		else if (f.isDirectory()) {
			
			File[] children = f.listFiles();
			if (children != null) {
				
				for (File child : children) {
					
					if (child.isFile()) {
						
						digests.put(child.getName(), FileSyncUtils.file2digest(algorithm, child));
					}
					else {
						/* single digest for the whole nested directory */
						digests.put(child.getName() + "/", FileSyncUtils.dir2digest(algorithm, child));
					}
				}
				/* empty directory special case */
				if (children.length == 0) {
					digests.put("/", EMPTY_DIR_STUB);
				}
			}
		}

		return digests;
	}

	public static HashMap<String, byte[]> getShortDigestMapPackages(File f) throws Exception {

		HashMap<String, byte[]> digests = new HashMap<String, byte[]>();
        Digest algorithm = new Shabal256();
		
		if (f.isFile()) {
			// одиночный файл хэшируется как есть
			digests.put(f.getName(), FileSyncUtils.file2digest(algorithm, f));
		}
		else if (f.isDirectory()){
			File[] children = f.listFiles();
			if (children != null) {
				
				for (File child : children) {
					
					// Top-level files are skipped, so changes to them never show in this digest.
					if (!child.isFile()) { // обрабатываем лишь вложеные директории
						/* single digest for the whole nested directory */
						digests.put(child.getName() + "/", FileSyncUtils.dir2digest(algorithm, child));
					}					
				}
		
				// для директорий без вложенных директорий
				if (digests.size() == 0){
					digests.put("/", EMPTY_DIR_STUB);
				}
			}		
		}

		return digests;
	}
	
	public static String verifyDigest(File f, String digest, boolean verbose) throws Exception{		
		/* parse digest data */
		HashMap<String, String> original = parseDigest(digest);
		/* prepare to collect status of each entry */		
		HashMap<String, String> result = new HashMap<String, String>();
		/* check if we deal with empty directory: */
		String signature = original.remove("/");
		// Removing "/" up front keeps it out of the leftover loop at the end, where it would be
		// reported as deleted. The assert runs only with assertions enabled.
		if (signature != null) {
			assert signature.equals(EMPTY_DIR_HASH);
			if (f.isFile()) {
				/* conflict: directory expected, found file */
				result.put("/", MARK_CONFLICT);
			}
			else {
				/* every actual entry is new */				
				File[] children = f.listFiles();				
				if(children != null){
					for (File child : children) {
						String name = child.getName();
						if(child.isDirectory()){
							// Directories get a trailing '/' so report names match digest keys.
							name = name+"/";
						}
						result.put(name, MARK_ADDED);
					}
				}
			}
		}
		else {
			/* not an empty directory:*/
	        Digest algorithm = new Shabal256();
			/* verify data against actual files and directories using 'algorithm' */
			if (f.isFile()) {
				/* 'f' is actually a file */
				result = verifyFileDigest(original, f.getName(), algorithm, f);
			}
			else {
				// The verify helpers remove each key they match from original. Whatever is still
				// left after this scan is reported as deleted in the loop below.
				File[] children = f.listFiles();
				if (children != null) {
					for (File child : children) {
						// verifyDirDigest reads both layouts: a DIR_HASH stub means per-file keys
						// follow, and any other value is a whole-directory hash. So getDigest and
						// getShortDigest output are checked alike.
						if (child.isFile()) {
							/* normal case - collect list of changes */
							result.putAll(verifyFileDigest(original, child.getName(), algorithm, child));
						}
						else {
							/* nested recursive directory */
							result.putAll(verifyDirDigest(original, child.getName(), algorithm, child));
						}
					}
				}
			}
		}
		/* remaining entries represent missing files */
		for (String key : original.keySet()) {
			result.put(key, MARK_DELETED);
		}

		return formatReport(result, verbose);
	}
	
	public static String verifyDigestPackages(File f, String digest, boolean verbose) throws Exception{		
		/* parse digest data */
		HashMap<String, String> original = parseDigest(digest);
		/* prepare to collect status of each entry */		
		HashMap<String, String> result = new HashMap<String, String>();
		/* check if we deal with empty directory: */
		String signature = original.remove("/");
		if (signature != null) {
			assert signature.equals(EMPTY_DIR_HASH);
			if (f.isFile()) {
				/* conflict: directory expected, found file */
				result.put("/", MARK_CONFLICT);
			}
			else {
				/* every actual entry is new */				
				File[] children = f.listFiles();				
				if(children != null){
					for (File child : children) {
						String name = child.getName();
						if(child.isDirectory()){
							name = name+"/";
						}
						// top-level files are not part of a package digest
						if (!child.isFile()) {
							result.put(name, MARK_ADDED);
						}
					}
				}
			}
		}
		else {
			/* not an empty directory:*/
	        Digest algorithm = new Shabal256();
			/* verify data against actual files and directories using 'algorithm' */
			if (f.isFile()) {
				/* 'f' is actually a file */
				result = verifyFileDigest(original, f.getName(), algorithm, f);
			}
			else {
				File[] children = f.listFiles();
				if (children != null) {
					for (File child : children) {
						// Top-level files are never looked up. A digest from
						// getShortDigestPackages has no file keys, and any file key it did hold
						// would be left over and reported deleted.
						if (!child.isFile()) {
							// проверяем лишь вложенные директории, файлы игнорим
							result.putAll(verifyDirDigest(original, child.getName(), algorithm, child));
						}
					}
				}
			}
		}
		/* remaining entries represent missing files */
		for (String key : original.keySet()) {
			result.put(key, MARK_DELETED);
		}

		return formatReport(result, verbose);
	}

	/*
	 * ********************************************************************************************************
	 * Общие "технические" методы
	 ********************************************************************************************************/
	
	/* get digest for file - helper method */
	public static byte[] file2digest(Digest algorithm, File file) throws Exception {

		// clone just in case
		algorithm = algorithm.copy();
		// prepare
		algorithm.reset();
		// process
		updateDigest(algorithm, file);
		// done
		return algorithm.digest();
	}

	/* for string values */
	public static byte[] string2digest(Digest algorithm, String filename, String content) throws Exception {

		// clone just in case
		algorithm = algorithm.copy();
		// prepare
		algorithm.reset();
		// name
		algorithm.update(filename.getBytes());
		// process
		if (content.length() != 0) {
			
			// String.getBytes uses the platform default charset, so names and content hash the
			// same on two hosts only when their default charsets agree.
			ByteArrayInputStream bis = new ByteArrayInputStream(content.getBytes());
			updateDigest(algorithm, bis);
		}
		// done
		return algorithm.digest();
	}

	/* update algorithm instance with a given file content */
	public static void updateDigest(Digest algorithm, File file) throws Exception {

		// include file name
		algorithm.update(file.getName().getBytes());
		// special case - empty file
		if (file.length() == 0) {
			// An empty file adds only its name and is never opened. string2digest skips empty
			// content the same way, so the two stay equal.
			return;
		}

		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		// The stream overload closes bis, and closing bis also closes fis.
		updateDigest(algorithm, bis);	
	}

	/* update algorithm instance with a given stream content; closes the stream */
	public static void updateDigest(Digest algorithm, InputStream stream) throws IOException {
		try {
			// Only numRead bytes of each read are fed, so a short final read adds no stale bytes.
			byte[] data = new byte[65536];
			int numRead;
			while ((numRead = stream.read(data)) != -1) {
				algorithm.update(data, 0, numRead);
			}
		}
		finally {
			stream.close();
		}
	}

	/* get digest for directory - helper method */
	public static byte[] dir2digest(Digest algorithm, File dir) throws Exception {

		// clone just in case
		algorithm = algorithm.copy();
		// prepare
		algorithm.reset();
		// process
		updateDigestRecursively(algorithm, dir);
		// done
		return algorithm.digest();
	}

	/*
	 * update algorithm instance with content of all files within a given
	 * directory
	 */
	public static void updateDigestRecursively(Digest algorithm, File dir) throws Exception {

		// include directory name
		algorithm.update((dir.getName() + "/").getBytes());
		// get directory entries
		String[] children = dir.list();
		// The directory's own name plus '/' goes in first, and each file adds its name before its
		// bytes. So renaming or moving an entry changes the hash even when no content changes.
		if (children != null) {
			// sort entry names (to eliminate OS-specific platform behavior)
			Arrays.sort(children);
			// update algorithm with directory nested entries
			for (String name : children) {
				// Entries that are not plain files are recursed into. If listing such an entry
				// fails, only its "name/" is added.
				File f = new File(dir, name);
				if (f.isFile()) {
					updateDigest(algorithm, f);
				}
				else {
					updateDigestRecursively(algorithm, f);
				}
			}
		}
	}

	/* render Hex string representing byte digest */
	public static String byteArray2Hex(byte[] hash) {
		Formatter formatter = null;
		try {
			formatter = new Formatter();
			for (byte b : hash) {
				// %02x on a byte prints its unsigned value, so {0x0a, -1} renders as "0aff".
				formatter.format("%02x", b);
			}
			return formatter.toString();
		}
		finally {
			if (formatter != null) {
				try {
					formatter.close();
				}
				catch (Throwable e) {/* ignore */
				}
			}
		}
	}

	/*
	 * Parse digest string, rendered by formatDigest(). Note 'result' map
	 * entries contain name=hash format for the sake of convenience for
	 * verify() implementation. Directory names end with '/'</br>
	 * Строка имеет вид имя_файла\nхэш\nимя_файла\nхэш\nимя_файла\n хэш\n
	 */
	public static HashMap<String, String> parseDigest(String digest) {

		HashMap<String, String> result = new HashMap<String, String>();
		int offset = 0;
		// Example: "a.txt\nab12\nsub/\ncd34\n" parses to {a.txt=ab12, sub/=cd34}. Names and hashes
		// cannot contain '\n', and a repeated name keeps the later hash.
		while (offset != -1) {
			/* next entry name */
			int start = offset;
			// The search starts one past start, so a name is at least one character long. A string
			// with no newline after its first character throws.
			int mid = digest.indexOf('\n', start + 1);
			if (mid == -1) {
				RTLogger.print(3, new StringBuffer("Malformed Digest: ").append(digest));
				/* malformed string */
				throw new RuntimeException("Malformed digest string: ");
			}
			/* next hash */
			int end = digest.indexOf('\n', mid + 1);
			if (end == -1) {
				end = digest.length();
				offset = -1;
			}
			else {
				// A trailing '\n' ends parsing here; without one, the last hash runs to the end of
				// the string.
				if (end == digest.length() - 1) {
					/* ending '\n' */
					offset = -1;
				}
				else {
					offset = end + 1;
				}
			}

			String name = digest.substring(start, mid);
			String hash = digest.substring(mid + 1, end);
			result.put(name, hash);
		}

		return result;
	}

	/* verify individual disk file against existing entry (if any) */
	private static HashMap<String, String> verifyFileDigest(Map<String, String> original, String name, Digest algorithm,
			File f) throws Exception {

		HashMap<String, String> result = new HashMap<String, String>();

		// A "name/" key means the recorded entry was a directory, so it is reported as a conflict.
		// Its nested "name/x" keys stay in original and end up reported as deleted.
		String signature = original.remove(name + "/");
		if (signature != null) {
			/* file stub conflicts with existing directory entry */
			if (original.containsKey(name)) {
				/*
				 * should not happen - only single entry can match: either name/
				 * or name
				 */
				throw new RuntimeException("Invalid digest: ambiguous data for " + name);
			}
			/* mark at target */
			result.put(name, MARK_CONFLICT);
			return result;
		}
		signature = original.remove(name);
		if (signature == null) {
			/* item added */
			result.put(name, MARK_ADDED);
		}
		else {
			/* have local checksum - verify with actual content */
			byte[] b = file2digest(algorithm, f);
			if (!signature.equals(byteArray2Hex(b))) {
				/* item modified */
				result.put(name, MARK_MODIFIED);
			}
			else {
				/* all cool */
				result.put(name, MARK_OK);
			}
		}
		return result;
	}

	/* verify individual disk directory against existing entry (if any) */
	private static HashMap<String, String> verifyDirDigest(Map<String, String> original, String name, Digest algorithm,
			File dir) throws Exception {

		HashMap<String, String> result = new HashMap<String, String>();

		// The bare name is checked first: a recorded file that is now a directory is a conflict,
		// and nothing under it is verified.
		String signature = original.remove(name);
		name = name + "/";
		if (signature != null) {
			/* directory stub conflicts with existing file entry */
			result.put(name, MARK_CONFLICT); /* conflict mark */
			return result;
		}
		signature = original.remove(name);
		if (signature == null) {
			/* directory stub add */
			result.put(name, MARK_ADDED);
		}
		else {
			// DIR_HASH marks the per-file layout from getDigest, so children are checked under
			// their "name/child" keys. Any other value is a dir2digest hash from getShortDigest.
			// The directory itself is reported OK here whatever its children show.
			if (signature.equals(DIR_HASH)) {
				/* have directory stub in local cache, treat as plain list of files */
				result.put(name, MARK_OK);
				File[] children = dir.listFiles();
				if (children != null) {
					for (File f : children) {
						if (f.isFile()) {
							result.putAll(verifyFileDigest(original, name + f.getName(), algorithm, f));
						}
						else {
							result.putAll(verifyDirDigest(original, name + f.getName(), algorithm, f));
						}
					}
				}
			}
			else {
				/*
				 * digest of the whole directory - compare with actual content
				 */
				String actual = byteArray2Hex(dir2digest(algorithm, dir));
				if (actual == null || !actual.equals(signature)) {
					/* item modified */
					result.put(name, MARK_MODIFIED);
				}
				else {
					/* all cool */
					result.put(name, MARK_OK);
				}
			}
		}
		return result;
	}

	/* collect digests of all files under a nested directory, keyed by relative path */
	private static HashMap<String, byte[]> collectDirDigest(String name, Digest algorithm, File dir) throws Exception {

		// Callers must pass a name ending in '/', so child keys come out as "sub/b.txt" with '/'
		// on every OS.
		assert name.endsWith("/");

		HashMap<String, byte[]> digests = new HashMap<String, byte[]>();
		/* directory stub */
		digests.put(name, DIR_STUB);
		/* collect nested digests */
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isFile()) {
					digests.put(name + f.getName(), file2digest(algorithm, f));
				}
				else {
					digests.putAll(collectDirDigest(name + f.getName() + "/", algorithm, f));
				}
			}
		}

		return digests;
	}

	// отображение результатов работы функций ветки verifyDigest*****
	public static String formatReport(Map<String, String> m, boolean verbose) {
		// build newline delimited list
		StringBuilder sb = new StringBuilder(m.size() * 256);
		for (Entry<String, String> e : m.entrySet()) {
			/* exclude entries with OK status unless in verbose mode */
			if (!verbose && e.getValue().equals(FileSyncUtils.MARK_OK)) {
				continue;
			}
			// Each entry becomes one line with the mark first, such as "[M]sub/a.txt".
			sb.append(e.getValue()).append(e.getKey()).append('\n');
		}
		return sb.toString();
	}

	public static String formatDigest(Map<String, byte[]> m) {

		// build newline delimited list
		StringBuilder sb = new StringBuilder(m.size() * 256);
		for (Entry<String, byte[]> e : m.entrySet()) {
			// Every entry, the last included, ends with '\n', which parseDigest accepts.
			sb.append(e.getKey()).append('\n').append(byteArray2Hex(e.getValue())).append('\n');
		}
		return sb.toString();
	}
}
