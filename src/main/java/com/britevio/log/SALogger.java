/*
 * Writes timestamped, level-filtered log lines either to standard output or to dated, numbered log
 * files in a configured directory. Every write first calls getPrintStream, which works out today's
 * file name from the prefix, date and highest existing counter, moving to the next counter once
 * SIZE_LIMIT is passed. When that name or the directory changes, rotateLogfile opens the file for
 * appending, swaps it in through setPrintStream and prunes old files by count or age. Two static
 * maps shared by every instance link open streams to their File and full paths to File objects,
 * and writes lock on that File. Output stays on System.out until setDir is given a non-empty
 * directory.
 */
package com.britevio.log;

import com.britevio.shared.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SALogger {

	/**
	 * Markers around the numeric level, so a line reads like "yyMMdd HH:mm:ss <2> message".
	 */
	protected static final String LL_START = " <";
	protected static final String LL_END = "> ";

	/**
	 * A message is written only when its level is less than or equal to this value, so the default
	 * of 1 passes level 1 alone.
	 */
	protected int m_level = 1;
	public static int LEVEL_1 = 1;
	public static int LEVEL_2 = 2;
	public static int LEVEL_3 = 3;
	public static int LEVEL_OFF = 0;

	/**
	 * While this is System.out, getPrintStream skips all file checks unless the directory has just
	 * changed.
	 */
	protected PrintStream m_log = System.out; 		// default log-printstream;
	
	protected String m_dir = null;					// directory of log files
	protected String m_currentFile = null;			// current log filename (without directory part, just name which is set in m_currentFile)
	protected String FILE_PREFIX = "RTlog_";
	/**
	 * Recomputed from the directory listing on every call to getCurrentLogFilename, so it never
	 * drifts from the files on disk.
	 */
	protected int m_count = 1;						// subfile index
	
	/**
	 * Zero disables size-based moves to the next counter; zero FILE_LIMIT makes rotation prune by
	 * age through deleteOlds instead of by count.
	 */
	protected long SIZE_LIMIT = 0;
	protected int FILE_LIMIT = 0;

	// helper mappings to get filename and file-object for a particular active PrintStream. file denotes the File for the PrintStream
	protected static Map<PrintStream, File> m_streamMap = new ConcurrentHashMap<>();
	
	// helper map to store open logfiles mapping filename->logfile, used in rotate to reuse already open fileobject
	protected static Map<String, File> m_logfiles = new ConcurrentHashMap<>();


	public SimpleDateFormat m_sdf_rtlogger = new SimpleDateFormat("yyMMdd HH:mm:ss");
	
	public AtomicBoolean m_enabled = new AtomicBoolean(true);	

	public SALogger() {
	}

	/**
	 * Limits are set before setDir so the first file name and the pruning done during that first
	 * rotation already see them.
	 */
	public SALogger(String dir, String prefix, int logCount, long sizelimit) {
		setMaxCount(logCount);
		setMaxSize(sizelimit);
		setDir(dir, prefix);
		checkLogLimits();
	}

	public boolean isEnabled() {
		return m_enabled.get();
	}

	public void setEnabled(boolean enabled) {
		// compareAndSet succeeds only on a real transition, so repeating the current value does
		// nothing.
		boolean changed = m_enabled.compareAndSet(!enabled, enabled);
		if (changed && !enabled) {
			// if false: close current logger stream
			try {
				// Drops the current stream's mapping and closes every other stream registered for
				// the same file.
				File f = m_streamMap.remove(m_log);
				closeAllStreams(f);
			} catch (Throwable ignore) { }
		}
	}

	public void print(int level, String msg) {
		if ((msg == null) || !isEnabled())
			return;

		try {
			// Blank or whitespace-only text is dropped, and newlines become tabs so each entry
			// stays on one line.
			if ((level <= m_level) && (msg.trim().length() > 0)) {
				StringBuilder sb = new StringBuilder();
				sb.append(getTime());
				sb.append(LL_START);
				sb.append(level);
				sb.append(LL_END);
				sb.append(msg.replace('\n', '\t')); // replace all newline-chars with whitespace

				// May rotate to a new file before writing, so every message triggers the date,
				// size and error checks.
				PrintStream printStream = getPrintStream(false);
				
				// The lock is the File object shared through m_logfiles, so instances writing one
				// path do not interleave lines; System.out has no mapping and is written unlocked.
				File f = m_streamMap.get(printStream);
				if (f != null) {
					synchronized (f) {
						printStream.println(sb.toString());
					}
				} else {
					printStream.println(sb.toString());
				}
			}
		} catch (Throwable ignore) { }
	}
	
	/*  
	 *  inserts log-level information at the beginning of the given StringBuffer content [msg-parameter], and logs msg-content to logger
	 */
	public void print(int level, StringBuffer msg){
		try {
			if ((msg == null) || !isEnabled())
				return;

			if ((level <= m_level) && (msg.length() > 0)) {
				
				// The caller's buffer is modified in place and still carries the prefix after the
				// call.
				msg.insert(0, LL_END); 					// inserted at first ...
				msg.insert(0, level);
				msg.insert(0, LL_START);
				msg.insert(0, getTime()); 				// ... most beginning!

				PrintStream printStream = getPrintStream(false);
				
				File f = m_streamMap.get(printStream);
				if (f != null) {
					synchronized (f) {
						printStream.println(msg.toString());
					}
				} else {
					printStream.println(msg.toString());
				}
			}
		} catch (Throwable ignore) { }
	}
	
	/*  
	 *  inserts log-level information at the beginning of the given StringBuilder content [msg-parameter], and logs msg-content to logger
	 */
	public void print(int level, StringBuilder msg) {
		try {
			if ((msg == null) || !isEnabled()) 
				return;

			if ((level <= m_level) && (msg.length() > 0)) {
				// Each insert goes to index 0, so the last insert ends up first and the result
				// reads time, marker, level, marker, message.
				msg.insert(0, LL_END); 					// inserted at first ...
				msg.insert(0, level);
				msg.insert(0, LL_START);
				msg.insert(0, getTime()); 				// ... most beginning!
				
				PrintStream printStream = getPrintStream(false);
				
				File f = m_streamMap.get(printStream);
				if (f != null) {
					synchronized (f) {
						printStream.println(msg.toString());
					}
				} else {
					printStream.println(msg.toString());
				}
			}
		} catch (Throwable ignore) { }
	}
	
	/* 
	 *  directly print msg to current logger, without any changes to msg-content (e.g. print("=====================))
	 */
	public void printStringDirect(String msg) {
		// No level check and no timestamp; only a null message or a disabled logger suppresses the
		// line.
		if ((msg == null) || !isEnabled())
			return;

		PrintStream printStream = getPrintStream(false);
		File f = m_streamMap.get(printStream);
		if (f != null) {		
			synchronized (f) {
				printStream.println(msg.toString());
			}
		} else {
			printStream.println(msg.toString());
		}
	}

	public void print(int level, String msg, Throwable e) {
		if ((msg == null) || !isEnabled())
			return;

		// Unlike the plain String overload, blank messages are not filtered here. A null e makes
		// getMessage throw, which the catch swallows, so nothing is written.
		if (level <= m_level) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(getTime());
				sb.append(LL_START);
				sb.append(level);
				sb.append(LL_END);
				sb.append(msg);
				sb.append(" Exception:");
				sb.append(e.getMessage());
				
				PrintStream printStream = getPrintStream(false);
				File f = m_streamMap.get(printStream);
				if (f != null) {		
					synchronized (f) {
						printStream.println(sb.toString());
						// Printing to m_log reaches the same stream as printStream, because
						// getPrintStream returns m_log.
						e.printStackTrace(m_log);
					}
				} else {
					printStream.println(sb.toString());
					e.printStackTrace(m_log);
				}
			} catch (Throwable ignore) { }
		}
	}

	public void print(int level, String msg, Object... arguments) {
		// Formatting happens outside any try block, so a format error or a null msg propagates to
		// the caller.
		print(level, String.format(msg, arguments));
	}

	/* 
	 *  getPrintStream with option to close current PrintStream for logging and rotate to new one 
	 */
	public PrintStream getPrintStream(boolean isDirChanged) {
		
		try {
			if (isDirChanged || (m_log != System.out)) {
				
				String old = m_currentFile;
				m_currentFile = getCurrentLogFilename();

				// If the name is unchanged, the stream is reopened only when the file was removed
				// on disk or the stream reports an error. A null name makes the File constructor
				// throw, and the catch falls back to System.out.
				if (!isDirChanged && (m_currentFile == null || m_currentFile.equals(old))) {

					File cf = new File(m_dir, m_currentFile);
					if (!cf.exists() || m_log.checkError()) { // rotate if m_log not exists (TODO: performance of checkError()??)
						rotateLogfile(m_dir, m_currentFile);
					}
				} else {
					// A new name or directory forces a rotation, for example when ..._1.log has
					// outgrown SIZE_LIMIT and the name moves to ..._2.log.
					rotateLogfile(m_dir, m_currentFile);
				}
			}
				
		} catch (Throwable e) {
			// Any failure falls back to the console, which also closes the previous file stream
			// through setPrintStream.
			setPrintStream(null, System.out);
		}
		return m_log;
	}
	
	public String getCurrentFileName() {
		return m_currentFile;
	}


	public void setPrintStream(File file, PrintStream out) {
		// The old file's streams are closed before the new pair is registered, so reopening the
		// same File does not close the fresh stream along with the old ones.
		if ((m_log != null) && (m_log != System.out) && (m_log != out)) {
			closeAllStreams(m_streamMap.get(m_log));
		}
		if(file != null){
			m_streamMap.put(out, file);
		}
		m_log = out;
	}

	public String getDir() {
		return m_dir;
	}

	public void setDir(String logFileDir, String prefix) {
		
		// An empty directory switches logging back to the console and leaves the prefix and limits
		// untouched.
		if (logFileDir == null || logFileDir.length() == 0) {
			m_dir = null;
			setPrintStream(null, System.out);
			return;
		}

		setPrefix(prefix);
		checkLogLimits();
		logFileDir = normalizePath(logFileDir);
		// The counter is seeded only on the first directory assignment, from today's existing
		// files.
		if( m_dir == null){
			// check logfile to get start value for m_count (to get highest index of subfiles for today!)
			m_count = getMaxCountForToday(logFileDir);
		}
		
		boolean isDirChanged = (logFileDir == null) ? true : !(logFileDir.equals(m_dir));
		m_dir = logFileDir;

		File checkDir = new File(m_dir);
		if(!checkDir.exists()){
			checkDir.mkdirs();
		}

		// A changed directory forces a rotation into it; otherwise only the usual checks run.
		getPrintStream(isDirChanged);
	}

	public static String normalizePath(String logFileDir) {
		
		if( logFileDir == null || logFileDir.length() == 0){
			return null;
		}
			
		// The trailing separator matters because file paths are later built by plain concatenation
		// of m_dir and the name. For example, "logs\app" on a '/' system becomes "logs/app/".
		logFileDir = FileUtils.resolveEnvVars(logFileDir);
		if (File.separator.equals("/")) {
			logFileDir = logFileDir.replace("\\", File.separator);
		} else {
			logFileDir = logFileDir.replace("/", File.separator);
		}
		if (!logFileDir.endsWith(File.separator)) {
			logFileDir = logFileDir + File.separator;
		}
		return logFileDir;
	}

	protected int getMaxCountForToday(String logFileDir) {

		// Files are matched by contains, not startsWith. After the prefix and ".log" are removed,
		// the remainder is parsed as the counter: files ending _1.log and _3.log give 3. Names
		// that do not parse are skipped, and the result is never below 1.
		String fullTodayPrefix = getTodayPrefix(); // e.g. RTlog_YYYY.M.D_
		
		try {	
			File logDir = new File(logFileDir);
			File[] todayFiles = logDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return (name.contains(fullTodayPrefix));
				}
			});
			
			if (todayFiles != null && todayFiles.length > 0){

				int maxExistingCounter = 1;
				for (int i=0; i < todayFiles.length; i++) {
					String name = todayFiles[i].getName();
					name = name.replace(fullTodayPrefix, "");
					name = name.replace(".log", "");
					
					try{
						int counter = Integer.parseInt(name);
						maxExistingCounter = Math.max(maxExistingCounter, counter);
					} catch(Throwable ignore) { }
				}
				return maxExistingCounter;
			} 
				
		} catch (Throwable ignore) { }
		
		
		return 1;
	}

	protected String getTodayPrefix() {
	
		Calendar rightNow = Calendar.getInstance();
		int dom = rightNow.get(Calendar.DAY_OF_MONTH);
		
		StringBuilder mid = new StringBuilder();
		mid.append(FILE_PREFIX);
		mid.append(rightNow.get(Calendar.YEAR)).append('.');
		// Calendar months are zero-based, hence the +1. No zero padding is added, so day 5 appears
		// as "5".
		mid.append(rightNow.get(Calendar.MONTH)+1).append('.');
		mid.append(dom).append('_');
		return mid.toString();
	}

	// open (append) the logfile with the new name and delete old logfiles
	protected void rotateLogfile(String directory, String newFilename) {
		try {
			String fullPath = directory + newFilename;
			File nlf = null;

			// Reusing the cached File keeps a single lock object per path across instances.
			nlf = m_logfiles.get(fullPath);				// optimization to add new file to already opened logfiles
			if (nlf == null) {
				nlf = new File(directory + newFilename);
				m_logfiles.put(fullPath, nlf);
			}

			FileOutputStream fos = new FileOutputStream(nlf, true); // append

			setPrintStream(nlf, new PrintStream(fos, true));	// autoflush
		} catch (Throwable e) {
			setPrintStream(null, System.out);
		}
		
		// Pruning runs after every rotation, even when opening the file failed.
		if (FILE_LIMIT > 0) {
			deleteOlds2(directory);
		} else {
			deleteOlds(directory);
		}
	}
	
	/** 
	 * returns the maximal logfile name for the current day in specified log dir
	 */
	protected String getCurrentLogFilename() {
		
		String fname = null;
		try {
			fname = null;
			String mid = getTodayPrefix();
			// Starts from the highest counter already on disk for today.
			m_count = getMaxCountForToday(getDir());
			StringBuilder fin = new StringBuilder();
			fin.append(mid); // RTlog_DATE_
			fin.append(m_count);
			fin.append(".log");
			fname = fin.toString();
			
			File f = new File(m_dir + fname);
			if (m_log != null){
				try{
					// Flushing first makes f.length include buffered output.
					m_log.flush();
				}catch(Throwable ignore){ }
			}
			// A missing file has length 0, so the loop stops at the first missing or small file.
			// For example, with a 10 MB limit, a 12 MB _3.log and no _4.log, the result is _4.log.
			while ((SIZE_LIMIT > 0) && (f.length() > SIZE_LIMIT)) {
				++m_count;
				fin = new StringBuilder();
				fin.append(mid);
				fin.append(m_count);
				fin.append(".log");
				fname = fin.toString();
				f = new File(m_dir + fname);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return fname;
	}

	protected void checkLogLimits() {
		// If exactly one limit is zero, setMaxCount(0) clears both. For example, 5 MB with count 0
		// ends as 0 and 0, so count pruning needs both limits set.
		if (((getMaxSize() == 0) || (getMaxFileCount() == 0)) && ((getMaxSize() != 0) || (getMaxFileCount() != 0))) {
			setMaxCount(0); // force no count limitation
		}
	}

	// delete logfiles which are older than 1 week
	protected void deleteOlds(String logFileDir) {
		try {
			String dir = logFileDir;
			if (dir.endsWith(File.separator)) {
				dir = logFileDir.substring(0, logFileDir.length() - 1);
			}
			File[] oldfiles = new File(dir).listFiles(new LogFileFilterWeekOlder(getFilePrefix()));
			if (oldfiles != null) {
				for (int i = 0; i < oldfiles.length; i++) {
					File file = oldfiles[i];
					// A file still held open can fail to delete on some platforms, so its streams
					// are closed and the delete retried.
					if (!file.delete()) {
						closeAllStreams(file);
						file.delete();
					}
				}
			}
		} catch (Throwable ignore) {
		}
	}

	//  delete logfile with more than <FILE_LIMIT> files
	protected void deleteOlds2(String logFileDir) {
		try {
			File[] oldfiles2 = new File(logFileDir).listFiles(new LogFileFilterAll(getFilePrefix(), null));
			
			Comparator<File> comp = new Comparator<File>() {
				public int compare(File o1, File o2) {
					// Sorts oldest first by modification time in whole seconds. Files touched in
					// the same second are ordered by the number between the last '_' and the last
					// '.'.
					long time1 = o1.lastModified() / 1000;
					long time2 = o2.lastModified() / 1000;
					int timeOrder = ((time1 == time2) ? 0 : 1);
					int result = ((time1 < time2) ? -1 : timeOrder);
					if (result == 0) {

						String name1 = o1.getName();
						String number1 = name1.substring(name1.lastIndexOf('_') + 1, name1.lastIndexOf('.'));
						String name2 = o2.getName();
						String number2 = name2.substring(name2.lastIndexOf('_') + 1, name2.lastIndexOf('.'));
						
						Integer index1 = Integer.parseInt(number1);
						Integer index2 = Integer.parseInt(number2);
						result = index1.compareTo(index2);
					}
					return result;
				}
			};
			
			Arrays.sort(oldfiles2, comp);
			if (oldfiles2 != null) {
				// Deletes everything except the newest FILE_LIMIT files: 7 files with a limit of 5
				// removes the first 2. With fewer files than the limit, the bound is negative and
				// nothing is deleted.
				for (int i = 0; i < (oldfiles2.length - FILE_LIMIT); i++) {
					File file = oldfiles2[i];
					m_logfiles.remove(file.getName());
					if (file.exists() && !file.delete()) {
						closeAllStreams(file);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
		} catch (Throwable ignore) {
		}
	}

	protected void closeAllStreams(File file) {
		if (file == null) {
			return;
		}
		try {
			Set<Entry<PrintStream, File>> entrySet = m_streamMap.entrySet();
			// Closes and unregisters every stream mapped to the file, and also discards entries
			// that have no file.
			for (Iterator<Entry<PrintStream, File>> it = entrySet.iterator(); it.hasNext();) {
				Entry<PrintStream, File> entry = it.next();
				File value = entry.getValue();
				if (file.equals(value)) {
					PrintStream key = entry.getKey();
					if(key != null){
						key.close();
					}
					it.remove();
				} else {
					if (value == null) {
						it.remove();
					}
				}
			}
		} catch (Throwable ignore){}
	}

	public String getFilePrefix() {
		return FILE_PREFIX;
	}

	protected void setPrefix(String prefix) {
		FILE_PREFIX = prefix;
	}

	public String getTime() {
		Date d = new Date();
		// print is not synchronized, and SimpleDateFormat is not thread-safe.
		synchronized (m_sdf_rtlogger) {
			return m_sdf_rtlogger.format(d);
		}
	}

	public void setLevel(int i) {
		// The notice is printed before the change, so it is filtered by the old level.
		print(1, "Loglevel set to " + i);
		m_level = i;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (m_log != null && m_log != System.out) {
			m_log.close();
		}
	}

	public int getCurrentLevel() {
		return m_level;
	}


	static Pattern m_pattern_size = Pattern.compile("\\s*(\\d+)\\s*(\\w*)\\s*");

	public long parseMaxSize(String size) {

		// Each returning path overwrites this starting value with the parsed size.
		long maxSize = 10 * 1024 * 1024;

		size = size.toLowerCase();
		
		Matcher m = m_pattern_size.matcher(size);
		if (m.matches()) {

			String digits = m.group(1);
			long di = 0;
			try {
				di = Long.parseLong(digits);
			} catch (Throwable ignore) {
				throw new RuntimeException("invalid logfile size input string: " + size);
			}

			// "20kb" gives 20480 bytes. An empty or unknown suffix counts as megabytes, so "5"
			// gives 5242880. Digits too long for a long are reported as invalid input.
			String suffix = m.group(2).toLowerCase();

			long mult = 1;
			if (suffix.equalsIgnoreCase("kb"))
				mult = 1024;
			else if (suffix.equalsIgnoreCase("mb") || suffix.equalsIgnoreCase("m"))
				mult = 1024*1024;
			else if (suffix.equalsIgnoreCase("gb"))
				mult = 1024*1024*1024;
			else
				mult = 1024*1024; // DEFAULT = MB

			maxSize = di * mult;
		} else {
			throw new RuntimeException("invalid logfile size input string: " + size);
		}
		return maxSize;
	}
	
	public long getMaxSize(){
		return SIZE_LIMIT;
	}
	
	public long getMaxSizeMB(){
		// Integer division rounds down, so 1.5 MB reports 1.
		return SIZE_LIMIT / (1024*1024);
	}
	
	
	public int getMaxFileCount(){
		return FILE_LIMIT;
	}

	public void setMaxCount(int maxLogFilesCount) {
		// Negative counts are ignored, and zero clears the size limit as well.
		if (maxLogFilesCount > 0) {
			FILE_LIMIT = maxLogFilesCount;

		} else if (maxLogFilesCount == 0) {
			FILE_LIMIT = 0;
			SIZE_LIMIT = 0;
		}
	}

	public void setMaxSize(long maxSize) {
		// Non-positive sizes are ignored, so only setMaxCount(0) can clear SIZE_LIMIT.
		if (maxSize > 0) {
			SIZE_LIMIT = maxSize;
		}
	}

}
