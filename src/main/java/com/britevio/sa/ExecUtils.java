/*
 * Runs external commands with a time limit and gathers their stdout and stderr as lists of lines.
 * A static initializer builds the shared `envp` array once. It takes system properties, overlays
 * the OS environment, drops `java.`, `sun.` and `awt.` keys, adds fallback path entries, detects
 * the Windows console code page and appends `spi` subdirectories to path-like variables. The
 * static `exec2` creates a new instance for each call and dispatches on `SystemUtils.OS` to
 * `execUnix2` or `execWindows2`. Both start the process with `envp`, poll its exit status every
 * 100 ms while draining output, then read to end or destroy it on timeout. Partial lines are held
 * in the per-instance `m_tempBuffer` between polls.
 */
package com.britevio.sa;

import com.britevio.log.RTLogger;
import com.britevio.shared.os.SystemUtils;
import com.britevio.shared.utils.StrUtils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExecUtils {

	/**
	 * EXecuting commands
	 * 
	 */

	public static final String EMERGENCY_UNIX_PATH = "PATH=/bin:/usr/bin:/sbin:/usr/sbin:/usr/local:/usr/local/bin:/usr/local/sbin";
	public static final String EMERGENCY_WIN_PATH = "Path=%SystemRoot%;%SystemRoot%\\system32";
	public static final String EMERGENCY_UNIX_LDATH = "LD_LIBRARY_PATH=/lib:/usr/lib:/usr/share/lib";
	/**
	 * Cap on characters kept per instance, counted across both streams together (8 * 1024 * 1024 =
	 * 8,388,608); `\r` and `\n` are not counted.
	 */
	public static final int MAX_CHARS_TOREAD = 1024 * 1024 * 8;

	/**
	 * Decodes Unix process output; the constructor replaces it with `os400.job.file.encoding` when
	 * `SystemUtils.UNIX_WHO` equals 6.
	 */
	Charset s_charset = Charset.defaultCharset();
	/**
	 * Environment passed to every process from `execUnix2`/`execWindows2`, one `name=value` string
	 * per slot; built in the static block and grown by `addEnvVariable`.
	 */
	private static String[] envp = null;
	/**
	 * Set only by `getWindowsConsoleCharset`, which runs only on Windows, so it stays null on
	 * other systems; when null, `execWindows2` falls back to the platform default reader.
	 */
	private static Charset m_win_charset = null;
	private static Map<String, String> envMap = new HashMap<String, String>();

	/**
	 * Maps each process stream to its unfinished line so a line split across two polls is joined;
	 * with load factor 100 the small table never resizes for the two streams used.
	 */
	private Map<InputStream, CharArrayWriter> m_tempBuffer = new HashMap<InputStream, CharArrayWriter>(
			3, 100.0f);
	/**
	 * Running count of characters appended by `readInputStream`/`readInputStreamTillEnd`; compared
	 * with `MAX_CHARS_TOREAD`.
	 */
	private int m_totalBytes = 0;

	private static boolean isWindows = false;

	static {
		synchronized (ExecUtils.class) {
			Iterator<Map.Entry<Object, Object>> it = System.getProperties()
					.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<Object, Object> entr = it.next();
				if (entr.getKey() != null && entr.getValue() != null
						&& entr.getValue() instanceof String
						&& entr.getKey() instanceof String)
					envMap.put((String) entr.getKey(),
							(String) entr.getValue());
			}

			// Applied after the properties, so an environment variable replaces a system property
			// of the same name.
			envMap.putAll(System.getenv());
			// The iterator's own `remove` is used so keys can be dropped while walking the key set
			// without a `ConcurrentModificationException`.
			Iterator<String> envIt0 = envMap.keySet().iterator();
			while (envIt0.hasNext()) {
				String name = envIt0.next();
				if (name.startsWith("java.") || name.startsWith("sun.")
						|| name.startsWith("awt."))
					envIt0.remove();
			}

			ManagementFactory.getOperatingSystemMXBean();

			String osName = System.getProperty("os.name");
			if (osName != null && osName.toLowerCase().contains("windows"))
				isWindows = true;

			// On Unix one extra slot is reserved at the end for `UNIX95=1`; e.g. 40 map entries
			// give an array of 41, with `envp[40]` preset and the loop filling indices 0 to 39.
			if (!isWindows) { // unix start
				envp = new String[envMap.size() + 1];
				envp[envMap.size()] = "UNIX95=1";
			}
			else {// win
				envp = new String[envMap.size()];
				// Called for its side effect of setting `m_win_charset`; the returned name is
				// ignored.
				getWindowsConsoleCharset();
				if (m_win_charset == null)
					RTLogger.print(2, "CHARSET can't be detected");
			}
			int i = 0;
			boolean pathFound = false;
			boolean ldPathFound = false;
			for (Iterator<String> envIt = envMap.keySet().iterator(); envIt
					.hasNext();) {
				String name = envIt.next();
				// Case-insensitive so the Windows spelling `Path` also counts as found.
				if ("PATH".equalsIgnoreCase(name))
					pathFound = true;
				if ("LD_LIBRARY_PATH".equalsIgnoreCase(name))
					ldPathFound = true;
				envp[i] = name + "=" + envMap.get(name);

				RTLogger.print(3, "ENV>> " + envp[i]);
				i++;
			}

			// Appended after the loop because `addEnvVariable` grows the array that the loop has
			// just filled.
			if (!pathFound) {
				if (!isWindows)
					addEnvVariable(EMERGENCY_UNIX_PATH);
				else
					addEnvVariable(EMERGENCY_WIN_PATH);
			}
			if (!ldPathFound && (!isWindows))
				addEnvVariable(EMERGENCY_UNIX_LDATH);

			// Runs last so that any fallback PATH or `LD_LIBRARY_PATH` added above also receives
			// the `spi` directories.
			setPATHForUnix();
		}
	}

	/**
	 * Copies `envp` into an array one slot longer and puts the new entry at the end; no duplicate
	 * check is made. Only processes started afterwards see the entry.
	 */
	public synchronized static void addEnvVariable(String variable) {// "Path=%SystemRoot%;%SystemRoot%\\system32"
		final String[] nenvp = new String[envp.length + 1];
		System.arraycopy(envp, 0, nenvp, 0, envp.length);
		nenvp[envp.length] = variable;
		envp = nenvp;
	}

	// if "spi" folder exists - we need to declare it (and its subfolders)
	// in the PATH-like variables
	public static void setPATHForUnix() {
		// `spi` is resolved against the JVM's working directory; nothing changes when it is absent
		// or is not a directory.
		final StringBuilder sb = new StringBuilder();
		final File root = new File("spi");
		if (!root.exists() || !root.isDirectory())
			return;
		addSubDirs(sb, root);

		// The builder ends up as every subdirectory followed by the path separator, then `spi`
		// itself; e.g. `spi/jars` and `spi/lib` on Unix give `spi/jars:spi/lib:spi`.
		sb.append("spi");
		for (int i = 0; i < envp.length; i++)
			if (envp[i].startsWith("PATH=") || envp[i].startsWith("Path=")
					|| envp[i].startsWith("LD_LIBRARY_PATH=")
					|| envp[i].startsWith("java.library.path=")) {

				// The whole joined string is appended only when not already present, so a second
				// call leaves the entries unchanged; `Path=` entries are edited as well as the
				// Unix keys.
				if (!envp[i].contains(sb)) {
					envp[i] += File.pathSeparatorChar + sb.toString();
				}
				RTLogger.print(3, "ENV>> " + envp[i]);
			}
	}

	/**
	 * Walks depth-first, adding each directory before its own subdirectories, with the path
	 * separator after every path; `indexOf` skips a path already in the builder.
	 */
	public static void addSubDirs(StringBuilder sb, File root) {
		if (sb == null)
			sb = new StringBuilder();

		// `listFiles` returns null when the path cannot be listed, which ends that branch.
		final File[] subDirs = root.listFiles();
		if (subDirs == null)
			return;
		for (File files : subDirs)
			if (files.isDirectory()) {
				try {
					final String dirPath = files.getPath()
							+ File.pathSeparatorChar;
					if (sb.indexOf(dirPath) == -1) {
						sb.append(dirPath);
					}
				}
				catch (Throwable e) {
				}

				addSubDirs(sb, files);
			}
	}

	/**
	 * Instances are made only through the static `exec2`, so the buffers and character counter
	 * start empty for each command.
	 */
	private ExecUtils() {

		if (SystemUtils.UNIX_WHO == 6) {
			final String codePage = System
					.getProperty("os400.job.file.encoding");
			try {
				s_charset = Charset.forName(codePage);
			}
			catch (Throwable t) {
				RTLogger
						.print(1,
								"Error init charset: "
										+ codePage);
			}
		}
	}

	/**
	 * Trims and hands the string to `Runtime.exec`, which splits it on whitespace and uses the
	 * JVM's own environment rather than `envp`.
	 */
	public static synchronized Process execRuntime(String cmd) throws IOException {
		cmd = cmd.trim();
		return Runtime.getRuntime().exec(cmd);
	}

	public static synchronized Process execRuntime(String[] cmd) throws IOException {
		return Runtime.getRuntime().exec(cmd);
	}

	/**
	 * A null working directory becomes the current directory `.`; the command is trimmed and
	 * logged before dispatch.
	 */
	public static ExecResult exec2(final String cmd, File workingDir, int seconds)
			throws IOException {
		if (workingDir == null)
			workingDir = new File(".");

		final String cmd1 = cmd.trim();
		RTLogger.print(3, "Exec: " + cmd1);
		ExecResult result = new ExecUtils()
				.exec2(cmd1, SystemUtils.OS, workingDir, seconds);

		return result;

	}

	/**
	 * OS value 1 selects the Windows path and 2 the Unix path; 0 and any other value throw
	 * `IllegalStateException`.
	 */
	ExecResult exec2(final String cmd, int os, File workingDir, int seconds)
			throws IOException {
		if (cmd == null) {
			throw new IllegalArgumentException("Path must not be empty");
		}
		else {
			switch (os) {
			case 1:
				return execWindows2(cmd, workingDir, seconds);
			case 2:
				return execUnix2(cmd, workingDir, seconds);
			case 0:
				throw new IllegalStateException("Unsupported operating system");
			default:
				throw new IllegalStateException("Exception caught when determining operating system");
			}

		}
	}
	
	private ExecResult execUnix2(String cmd, File workingDir, int seconds)
			throws IOException {

		InputStreamReader in = null;
		InputStreamReader err = null;
		InputStream errorStream = null;
		InputStream inputStream = null;

		ExecResult result = new ExecResult();
		Process pr = null;

		final StrUtils strUtils = new StrUtils();
		// `processQuoted` splits the command into arguments, keeping quoted parts together, and
		// each argument is then unquoted. Passing an array means no shell parses the command.
		String[] cmdArgs = strUtils.processQuoted(cmd);
		for (int i = 0; i < cmdArgs.length; i++) {
			final String curParam = strUtils.removeQuotes(cmdArgs[i]);
			cmdArgs[i] = curParam;
		}

		RTLogger.print(5, "Exec recon3: " + Arrays.toString(cmdArgs));
		long startTime = System.currentTimeMillis();
		// Absolute deadline; e.g. 30 seconds gives start + 30000 ms. With 0 seconds the poll loop
		// never runs and the process is destroyed as timed out.
		long maxWaitTime = startTime + seconds * 1000;
		try {
			pr = Runtime.getRuntime().exec(cmdArgs, envp, workingDir);
			errorStream = pr.getErrorStream();
			inputStream = pr.getInputStream();
			err = new InputStreamReader(errorStream, s_charset);
			in = new InputStreamReader(inputStream, s_charset);

			// First read, made after a single 100 ms wait when neither stream has data yet.
			readResults(in, err, errorStream, inputStream, result);
		}
		catch (Throwable t) {
			// A null process means `exec` itself failed: the result gets code 1 and a message. A
			// failure after start falls through to polling.
			if (pr == null) {
				maxWaitTime = 0;
				result.resultCode = 1;
				result.m_errorMessages.add("Error executing command: "
						+ cmd);
				return result;
			}
		}
		long sec = 0;
		boolean finished = false;
		// `exitValue` throws `IllegalThreadStateException` while the child runs; each such pass
		// drains the available output so the child's pipes do not fill, then sleeps 100 ms.
		while (System.currentTimeMillis() < maxWaitTime) {
			// Logs the remaining time only when its whole-second value changes, not on every 100
			// ms pass.
			if (sec != (maxWaitTime - System.currentTimeMillis()) / 1000) {
				sec = (maxWaitTime - System.currentTimeMillis()) / 1000;
				RTLogger.print(5, "Exec: seconds to wait="
						+ (maxWaitTime - System.currentTimeMillis()) / 1000);
			}
			try {
				try {
					result.resultCode = pr.exitValue();
					readTillEnd(in, err, inputStream, errorStream, result);
					finished = true;
					break;
				}
				catch (IllegalThreadStateException exc) {
					// It should be still working...
					RTLogger.print(5, Arrays.toString(cmdArgs)
							+ " process still running");
					readDuringRun(in, err, errorStream, inputStream, result);
				}
			}
			finally {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException iexc) {
				}
			}
		}
		// On Unix a timeout is marked by `Integer.MAX_VALUE` with no entry in the error list,
		// unlike the Windows path.
		if ((maxWaitTime > 0)
				&& !finished) {

			result.resultCode = Integer.MAX_VALUE;
			pr.destroy();
			RTLogger
					.print(5,
							Arrays.toString(cmdArgs)
									+ "Process has been not finished. Timeout reached");
		}

		try {
			// Adds any unterminated last line still buffered, which remains after a timeout; after
			// a normal exit `readInputStreamTillEnd` has already flushed and reset it.
			final CharArrayWriter caw = m_tempBuffer.get(errorStream);
			if (caw != null && caw.size() > 0) {
				result.m_errorMessages.add(caw.toString());
			}
		}
		catch (Throwable t) {
		}

		try {
			final CharArrayWriter caw = m_tempBuffer.get(inputStream);
			if (caw != null && caw.size() > 0) {
				result.m_outMessages.add(caw.toString());
			}
		}
		catch (Throwable t) {
		}
		finally {
			// Buffers are cleared before the readers, the raw streams and the child's stdin are
			// closed, each close ignoring its own failure.
			m_tempBuffer.clear();// release it imminently
			if (in != null)
				try {
					in.close();
				}
				catch (Throwable t) {
				}
			if (err != null)
				try {
					err.close();
				}
				catch (Throwable t) {
				}
			if (inputStream != null)
				try {
					inputStream.close();
				}
				catch (Throwable t) {
				}
			if (errorStream != null)
				try {
					errorStream.close();
				}
				catch (Throwable t) {
				}

			if (pr != null && pr.getOutputStream() != null)
				try {
					pr.getOutputStream().close();
				}
				catch (Throwable t) {
				}
		}
		return result;
	}

	/**
	 * Reads stderr before stdout, each only as far as is currently available.
	 */
	private void readDuringRun(InputStreamReader in, InputStreamReader err,
			InputStream errorStream, InputStream inputStream, ExecResult result)
			throws IOException {
		readInputStream(err, errorStream, result.m_errorMessages);
		readInputStream(in, inputStream, result.m_outMessages);

	}

	/**
	 * Each stream is read in its own try so a failure on stderr still lets stdout be read.
	 */
	private void readTillEnd(InputStreamReader in, InputStreamReader err,
			InputStream inIS, InputStream errIS, ExecResult result) {
		try {
			readInputStreamTillEnd(err, errIS, result.m_errorMessages);
		}
		catch (Throwable t) {
		}
		try {
			readInputStreamTillEnd(in, inIS, result.m_outMessages);
		}
		catch (Throwable t) {
		}

	}

	/**
	 * Sleeps once for 100 ms if neither reader is ready, giving a fresh process time to write
	 * before the first read.
	 */
	private void readResults(InputStreamReader in, InputStreamReader err,
			InputStream errorStream, InputStream inputStream, ExecResult result)
			throws IOException {

		if (!in.ready() && !err.ready()) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException iexc) {
			}
		}
		readInputStream(err, errorStream, result.m_errorMessages);
		readInputStream(in, inputStream, result.m_outMessages);
	}

	/**
	 * Non-blocking read: returns when the reader is not ready, and loops only while the stream
	 * reports available bytes. Text is split on `\n` and `\r` is dropped. E.g. a chunk `ab\r\ncd`
	 * adds line `ab`, leaves `cd` in the buffer for the next call, and raises `m_totalBytes` by 4.
	 */
	private void readInputStream(InputStreamReader reader, InputStream stream,
			List<String> output) throws IOException {
		if (reader == null)
			return;
		char[] buffer = new char[1024];
		int count = 0;

		if (!reader.ready())
			return;

		CharArrayWriter caw = m_tempBuffer.get(stream);
		if (caw == null) {
			caw = new CharArrayWriter(1024);
			m_tempBuffer.put(stream, caw);
		}

		// `available()` is checked first so `read` is not called when it would block on a
		// still-running process.
		while (stream.available() > 0 && (count = reader.read(buffer)) > 0) {
			// The limit is tested per 1024-char chunk, so a chunk starting just under it is kept
			// whole and the total can pass the cap by up to 1023.
			if (m_totalBytes >= MAX_CHARS_TOREAD) {
				continue;// limit reached: the rest is read and dropped
			}
			for (int i = 0; i < count; i++) {
				final char ch = buffer[i];
				if ('\r' == ch)
					continue;
				else if ('\n' == ch) {
					final String line = caw.toString();
					output.add(line);
					caw.reset();
					RTLogger.print(6, "\t" + line);
				}
				else {
					caw.append(ch);
					m_totalBytes++;
				}

			}

		}
	}

	/**
	 * Used after the process has exited, so reading runs to end of stream; it still returns at
	 * once when the reader is not ready.
	 */
	private void readInputStreamTillEnd(InputStreamReader reader,
			InputStream stream, List<String> output) throws IOException {
		if (reader == null)
			return;
		char[] buffer = new char[1024];
		int count = 0;

		if (reader != null && !reader.ready())
			return;

		CharArrayWriter caw = m_tempBuffer.get(stream);
		if (caw == null) {
			caw = new CharArrayWriter(1024);
			m_tempBuffer.put(stream, caw);
		}

		// `read` returns -1 at end of stream; the chunk-level cap works as in `readInputStream`.
		while ((count = reader.read(buffer)) != -1) {
			if (m_totalBytes >= MAX_CHARS_TOREAD) {
				continue;// limit reached: the rest is read and dropped
			}
			for (int i = 0; i < count; i++) {

				final char ch = buffer[i];
				if ('\r' == ch)
					continue;
				else if ('\n' == ch) {
					final String line = caw.toString();
					output.add(line);
					caw.reset();
					RTLogger.print(6, "\t" + line);
				}
				else {
					caw.append(ch);
					m_totalBytes++;
				}

			}
		}
		// Flushes the unterminated final line and resets the buffer so the caller's buffer check
		// does not add it a second time.
		if (caw.size() > 0) {
			output.add(caw.toString());
			caw.reset();
		}
	}

	/**
	 * Runs the command through `cmd.exe /C` as a single string, so the shell parses it and
	 * built-in commands work.
	 */
	private ExecResult execWindows2(final String cmd, File workingDir, int sec)
			throws IOException {
		int seconds = sec;
		final String[] cmdAttrbs = { "cmd.exe", "/C", cmd };

		final StrUtils strUtils = new StrUtils();

		// Before starting, checks the first token for an executable extension. A zero-length file
		// of that name, either under `workingDir` or relative to the JVM's directory, raises
		// `IOException`.
		final String[] arrPrg = strUtils.processQuoted(cmd);
		if (arrPrg != null && arrPrg.length > 0) {
			String programm = strUtils.removeQuotesStrict(arrPrg[0]);
			programm = programm.replace("\"", "");
			final String prgLowerCase = programm.toLowerCase();
			if (prgLowerCase.endsWith(".exe") || prgLowerCase.endsWith(".com")
					|| prgLowerCase.endsWith(".application")
					|| prgLowerCase.endsWith(".gadget")) {
				File prg = new File(workingDir, programm);
				if (prg.exists() && prg.isFile()) {
					if (prg.length() == 0)
						throw new IOException(
								"Can't start application. It's a zero-size file: "
										+ programm);
				}
				prg = new File(programm);
				if (prg.exists() && prg.isFile()) {
					if (prg.length() == 0)
						throw new IOException(
								"Can't start application. It's a zero-size file: "
										+ programm);
				}
			}
		}

		InputStreamReader in = null;
		InputStreamReader err = null;

		ExecResult result = new ExecResult();

		Process pr = null;
		InputStream errorStream = null;
		InputStream inputStream = null;
		long startTime = System.currentTimeMillis();
		// Same deadline rule as the Unix path: `sec` seconds from now, in milliseconds.
		long maxWaitTime = startTime + seconds * 1000;
		try {
			pr = Runtime.getRuntime().exec(cmdAttrbs, envp, workingDir);
			errorStream = pr.getErrorStream();
			inputStream = pr.getInputStream();

			if (m_win_charset != null) {
				in = new InputStreamReader(inputStream, m_win_charset);
				err = new InputStreamReader(errorStream, m_win_charset);
			}
			else {
				in = new InputStreamReader(inputStream);
				err = new InputStreamReader(errorStream);
			}
			readResults(in, err, errorStream, inputStream, result);
		}
		catch (Throwable t) {
			// A null process gives code 1 and a message; otherwise the failure is logged and
			// polling continues on the started process.
			if (pr == null) {
				maxWaitTime = 0;
				result.resultCode = 1;
				result.m_errorMessages
						.add("Exec cannot create a Process object.");
				return result;
			}

			RTLogger.print(5, "Exec failed. ", t);
		}

		boolean finished = false;
		while (System.currentTimeMillis() < maxWaitTime) {
			try {
				try {
					result.resultCode = pr.exitValue();
					readTillEnd(in, err, inputStream, errorStream, result);
					finished = true;
					break;
				}
				catch (IllegalThreadStateException exc) {
					readDuringRun(in, err, errorStream, inputStream, result);
				}
			}
			finally {
				seconds--;
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException iexc) {
				}
			}
		}

		// A Windows timeout sets code 1 and records a message naming the requested seconds, then
		// destroys the process.
		if ((maxWaitTime != 0) && !finished) {
			result.resultCode = 1;
			pr.destroy();
			String error = "Timeout! Process has been not finished in specified "
					+ sec + " seconds.";
			result.m_errorMessages.add(error);
			RTLogger.print(5, error);
		}

		try {
			final CharArrayWriter caw = m_tempBuffer.get(errorStream);
			if (caw != null && caw.size() > 0) {
				result.m_errorMessages.add(caw.toString());
			}
		}
		catch (Throwable t) {
		}

		try {
			final CharArrayWriter caw = m_tempBuffer.get(inputStream);
			if (caw != null && caw.size() > 0) {
				result.m_outMessages.add(caw.toString());
			}
		}
		catch (Throwable t) {
		}
		finally {
			m_tempBuffer.clear();// release it imminently
			if (in != null)
				try {
					in.close();
				}
				catch (Throwable t) {
				}
			if (err != null)
				try {
					err.close();
				}
				catch (Throwable t) {
				}
			if (inputStream != null)
				try {
					inputStream.close();
				}
				catch (Throwable t) {
				}
			if (errorStream != null)
				try {
					errorStream.close();
				}
				catch (Throwable t) {
				}

			if (pr != null && pr.getOutputStream() != null)
				try {
					pr.getOutputStream().close();
				}
				catch (Throwable t) {
				}
		}
		return result;
	}
	
	/**
	 * Runs `chcp` and takes the number from the first output line with whitespace followed by
	 * digits; e.g. `Active code page: 850` gives `Cp850`. If `Charset.forName` rejects the name,
	 * it tries an extended provider from a local `charsets.jar`. If that also fails, it rethrows
	 * to the outer catch, which tries `Cp850` and then the JVM default. The returned name changes
	 * only when `forName` succeeds.
	 */
	private static String getWindowsConsoleCharset() {
		String charset = "Cp850";
		final String[] cmdAttrbs = { "cmd.exe", "/C", "chcp" };

		BufferedReader in = null;
		Process pr = null;
		InputStream inputStream = null;
		try {
			String line = null;
			final Pattern cp = Pattern.compile(".*\\s+(\\d+).*");
			pr = Runtime.getRuntime().exec(cmdAttrbs);
			inputStream = pr.getInputStream();
			in = new BufferedReader(new InputStreamReader(inputStream));

			line = null;
			while ((line = in.readLine()) != null) {
				final Matcher m = cp.matcher(line);
				if (m.matches()) {
					final String cpage = m.group(1);
					final int charCode = Integer.parseInt(cpage);
					final String charsetTemp = "Cp" + charCode;
					try {
						m_win_charset = Charset.forName(charsetTemp);
						charset = charsetTemp;
						RTLogger.print(3, "console charset: " + charset);
					}
					catch (Throwable t) {
						// The jar is looked for as `charsets.jar`, then `spi/charsets.jar`, then
						// `spi/jars/charsets.jar`, all relative to the working directory.
						File cFile = new File("charsets.jar");
						if (!cFile.exists()) {
							cFile = new File("spi/charsets.jar");
							if (!cFile.exists())
								cFile = new File("spi/jars/charsets.jar");
						}

						URLClassLoader urlClassLoader = null;
						try {// load the extended charset provider from a local charsets.jar
							URL[] urls = new URL[] { cFile.toURI()
									.toURL() };
							urlClassLoader = new URLClassLoader(urls,
									ClassLoader.getSystemClassLoader());
							@SuppressWarnings("unchecked")
							Class<CharsetProvider> extendedClass = (Class<CharsetProvider>) urlClassLoader
									.loadClass("sun.nio.cs.ext.ExtendedCharsets");
							CharsetProvider extendedProvider = extendedClass
									.newInstance();
							m_win_charset = extendedProvider
									.charsetForName(charsetTemp);
						}
						catch (Throwable t1) {
							RTLogger.print(2,
									"Error getting actual console charset decoder: "
											+ charsetTemp);
							// Rethrows the first failure so the outer catch applies the `Cp850`
							// fallback.
							throw t;
						}
						finally {
							// The loader is closed only when no charset came out of it; it stays
							// open while `m_win_charset` depends on its classes.
							if (urlClassLoader != null && m_win_charset == null)
								try {
									urlClassLoader.close();
								}
								catch (Throwable t1) {
								}
						}
					}

					// Only the first matching line of `chcp` output is used.
					break;
				}

			}

		}
		catch (Throwable t) {

			try {
				// `charset` still holds `Cp850` here, since it is updated only after a successful
				// lookup.
				m_win_charset = Charset.forName(charset);
				RTLogger.print(2,
						"Error getting actual console charset. Using default: "
								+ charset);
			}
			catch (Throwable t1) {
				final String javaHome = System.getProperty("java.home");
				RTLogger.print(1,
						"JRE has not installed support for additional languages. ");
				RTLogger.print(1, "Missed " + javaHome
						+ "\\libs\\charsets.jar");

				m_win_charset = Charset.defaultCharset();
				if (m_win_charset != null) {
					RTLogger.print(1,
							"Using java default codepage for external binaries: "
									+ m_win_charset.name());

				}
				else {
					RTLogger.print(1,
							"Default charset is NULL!!!");
				}

			}
		}
		finally {
			if (in != null)
				try {
					in.close();
				}
				catch (Throwable t) {
				}
			if (inputStream != null)
				try {
					inputStream.close();
				}
				catch (Throwable t) {
				}
			if (pr != null && pr.getOutputStream() != null)
				try {
					pr.getOutputStream().close();
				}
				catch (Throwable t) {
				}
			// Closes stderr and waits for `chcp` to exit so the process is reaped.
			if (pr != null)
				try {
					pr.getErrorStream().close();
					pr.waitFor();
				}
				catch (Throwable t) {
				}
		}
		return charset;
	}
	
	/**
	 * Returns the detected Windows console charset; it is null on non-Windows systems and may be
	 * null if detection failed.
	 */
	public static Charset getDefaultCharset() {
		return m_win_charset;
	}
	/**
	 * Returns the live map; changing it does not rebuild `envp`.
	 */
	public static Map<String, String> getEnvMap() {
		return envMap;
	}

	/**
	 * Returns the current array itself; `addEnvVariable` swaps in a new array, so a reference held
	 * earlier does not see later entries.
	 */
	public static String[] getEnvp() {
		return envp;
	}

}
