package com.britevio.log;

import com.britevio.shared.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The logger with synchronized static logging methods and rotation of log files. 
 * The directory and file name prefix are set by {@link com.britevio.log.RTLogger#setDir(String, String) setDir}.
 * The behavior is controlled by the limits for one of these modes:<br>
 * <b>1) Daily rotation</b> (no size and count limits): logs every day into a separate file, log files
 * with the prefix older than 7 days are removed.
 * <p>
 * <b>2) Size rotation</b> (both {@link #setMaxSize(long)} and {@link #setMaxCount(int)} set): if one file reaches 
 * the size limit, then the second file, third file etc are created, like log-prefix_yyyy.m.d_4.log. Only the newest
 * files up to the count limit are kept.
 * 
 */
public class RTLogger extends Logger
{
   /**
    * These wrap the level in each line, for example "<timestamp> <2> text".
    */
   private static final String LL_START = " <";
   private static final String LL_END = "> ";

   /**
    * Current printstream for log
    */
   private static PrintStream m_log = System.out;
   
   /**
    * Current directory for log-files
    */
   private static String m_dir = null;
   
   /**
    * Last current file for log
    */
   private static String m_currentFile =  null; 

   /**
    * Current prefix, set using {@link com.britevio.log.RTLogger#setDir(String, String) setDir} method
    */
   private static String FILE_PREFIX = "RTlog_";
   
   /**
    * Logging level
    */   
   public static AtomicInteger m_level = new AtomicInteger(1);
   
   /**
    * Logging level constant for suitable method call.
    */
   public static int LEVEL_1 = 1;

   /**
    * Logging level constant for suitable method call.
    */
   public static int LEVEL_2 = 2;
   
   /**
    * Logging level constant for suitable method call.
    */
   public static int LEVEL_3 = 3;
   
   /**
    * Logging is disabled
    */
   public static int LEVEL_OFF = 0;
   
   /**
    * Counter for search for non-full log file to rotate to
    */
   private static int m_count= 1;
   
   /**
    * Max size limit for rotation files, set by static RTLogger.setMaxSize(long bytes) method
    */
   private static long SIZE_LIMIT = 0;
   
   /**
    * Max count limit for rotation files (this trigger the auto rotation algorithm), 
    * set by static RTLogger.setMaxCount({@code int}) method
    */
   private static int FILE_LIMIT = 0;

   /**
    * Constructor of the superclass that inits the names
    * @param name the name of Logger, may be null
    * @param resourceBundleName resource bundle name to initialize the base class, may be null
    */
   public RTLogger(String name, String resourceBundleName) 
   {
      // All logging state is static, so every instance shares one stream, directory and limit set.
      super(name, resourceBundleName);
   }

   /**
    * Synchronized simple logging method with logging level param.
    * Writes into log file timestamp, level and message text. Exceptions are ignored. 
    * @param level integer value of the current logging level
    * @param msg the string to print into log, ignored if null
    */
   public static synchronized void print(int level, String msg) 
   {
      if (msg == null)
         return;
      try
      {
         // A level of 0 or below forces a log-file check before writing. It also passes the level
         // test whenever m_level is 0 or more, so such messages are written even at LEVEL_OFF.
         if (level <= 0)
            getPrintStream(false);

         if (level <= m_level.get() && msg.trim().length() > 0) 
         {
            StringBuilder sb = new StringBuilder();
            // Newlines become tabs so each message stays on one log line.
            sb.append(getTime()).append(LL_START).append(level).append(LL_END).append(msg.replace('\n', '\t'));

            getPrintStream(false).println(sb.toString());
         }
      }
      catch (Throwable e){}
   }
   
   /**
    * Synchronized logging method for saving server cycles to catenate strings. 
    * Writes into log file timestamp, level and message text. Exceptions are ignored. 
    * @param level integer value of the current logging level
    * @param msg the StringBuffer for print into log, ignored if null
    */
   public static synchronized void print(int level, StringBuffer msg) 
   {
      try
      {
         if (msg == null)
            return;

         // A level of 0 or below reopens the current log file, because true makes getPrintStream
         // rotate unconditionally.
         if (level <= 0)
            getPrintStream(true);

         if (level <= m_level.get() && msg.length() > 0)
         {
            // The inserts go at index 0 in reverse order, so the result reads time, " <", level,
            // "> ", text. The caller's buffer is modified.
            msg.insert(0, LL_END);
            msg.insert(0, level);
            msg.insert(0, LL_START);
            msg.insert(0, getTime());

            getPrintStream(false).println(msg.toString());
         }
      }
      catch (Throwable e){}
   }
   
   /**
    * Synchronized logging method for saving server cycles to catenate strings. 
    * Writes into log file timestamp, level and message text. Exceptions are ignored. 
    * @param level integer value of the current logging level
    * @param msg the StringBuilder for print into log, ignored if null
    */
   public static synchronized void print(int level, StringBuilder msg) 
   {
      try
      {
         if (msg == null)
            return;

         if (level <= 0)
            getPrintStream(true);

         if (level <= m_level.get() && msg.length() > 0)
         {
            // The inserts go in reverse order for the same reason as the StringBuffer overload.
            // The caller's builder is modified.
            msg.insert(0, LL_END);
            msg.insert(0, level);
            msg.insert(0, LL_START);
            msg.insert(0, getTime());

            getPrintStream(false).println(msg.toString());
         }
      }
      catch (Throwable e){}
   }

   /**
    * Synchronized logging method that handles exceptions.
    * Writes into log file timestamp, level and message text followed by exception stacktrace. 
    * @param level selected logging level
    * @param msg message text
    * @param e the exception to log
    */
   public static synchronized void print(int level, String msg, Throwable e)
   {
      if (level <= m_level.get())
      {
         try
         {
            StringBuilder sb = new StringBuilder();
            sb.append(getTime()).append(LL_START).append(level).append(LL_END).append(msg)
            .append(" Exception:").append(e.getMessage());
            getPrintStream(false).println(sb.toString());
            // The stack trace goes to m_log after getPrintStream has refreshed it, so it lands in
            // the same file as the header line.
            e.printStackTrace(m_log);
         }
         catch (Throwable e1){}
      }
   }

   /**
    * Synchronized logging method that handles values formatting with string.format method calling.
    * Writes into log file timestamp, level and message text. 
    * @param level selected logging level
    * @param msg message text
    * @param arguments arguments to format
    */
   public static synchronized void print(int level, String msg, Object... arguments)
   {
      // The formatted text goes through the String overload, so it gets the null check, the empty
      // check and newline flattening.
      print(level, String.format(msg, arguments));
   }


   /**
    * Allows to write already prepared text messages into logs.
    * @param level selected logging level
    * @param msg the text to write without timestamp and level
    */
   private static void printAsIs(int level, String msg)
   {
      if (msg == null)
         return;
      if (level <= m_level.get())
         getPrintStream(false).println(msg);
   }


   /**
    * Returns printstream to write logs to. Switches to the current log file if needed.
    * @param isDirChanged if true, the current log file is reopened  
    * @return the current printstream
    */
   public static PrintStream getPrintStream(boolean isDirChanged)
   {
      try
      {
         // While logging goes to System.out and the directory is unchanged, no file check is done.
         if (isDirChanged || m_log != System.out)
         {
            //check log file consistency. Rename to new file if exceeds
            String old = m_currentFile;
            synchronized(RTLogger.class)
            {
               // The name is recomputed on every call, so a new day or an overfull file gives a
               // different name and triggers rotation.
               m_currentFile = getCurrentLogFilename();
            }

            if (isDirChanged || (m_currentFile != null && !m_currentFile.equals(old)))
            {
               rotateLogfile(m_currentFile);
            }
            else
            {
               //check already existing file and validate that it is alive
               File cf = new File(m_currentFile);
               // The same file is reopened if it was deleted externally or the stream has reported
               // a write error.
               if (!cf.exists() || m_log.checkError())
                  rotateLogfile(m_currentFile);
            }
            
         }
      }
      catch (Throwable e)
      {
         // Any failure during the check falls back to System.out, so logging continues.
         setPrintStream(System.out);
      }
      return m_log;
   }

   /**
    * Returns the last log file name
    * @return current file name, or null if no log file was chosen yet
    */
   public static String getCurrentFileName()
   {
      return m_currentFile;
   }

   public static void setPrintStream(PrintStream out)
   {
      // The previous stream is closed unless it is System.out, which must stay open.
      if (System.out != m_log && m_log != null)
      {
         try
         {
            m_log.close();
         }
         catch (Throwable e){}
      }

      synchronized(RTLogger.class)
      {
         m_log = out; 
      }
   }
   
   public static String getDir()
   {
      return m_dir;
   }

   /**
    * Sets the directory and log file name prefix and switches logging to the current log file.
    * @param logFileDir absolute path to log-file directory to use. If null, the System.out is used for logging and method ends
    * @param prefix log file name prefix
    */
   public static synchronized void setDir(String logFileDir, String prefix)
   {
      //set log to stdout
      if (logFileDir == null || logFileDir.length() == 0)
      {
         m_dir = null;
         setPrintStream(System.out);
         return;
      }

      // The prefix must be set before the today-prefix is built, and the limits are validated
      // before any file is chosen.
      setPrefix(prefix);
      checkLogLimits();

      //if prefix, SIZE_LIMIT or FILE_LIMIT changed - recheck the m_count to find non-full file
      logFileDir = normalizePath(logFileDir);
      
      // m_count is only seeded on the first switch away from stdout.
      if (m_dir == null)
         m_count = getMaxCountForToday(logFileDir, getTodayPrefix());
      
      boolean isDirChanged = (logFileDir == null) ? true : !logFileDir.equals(m_dir);
      m_dir = logFileDir;

      File checkDir = new File(m_dir);
      // The directory is created before getPrintStream, so FileOutputStream can create the log
      // file inside it.
      if (!checkDir.exists())
         checkDir.mkdirs();

      getPrintStream(isDirChanged);
   }
   
   public static String normalizePath(String logFileDir)
   {
      if (logFileDir == null || logFileDir.length() == 0)
         return null;
      logFileDir = FileUtils.resolveEnvVars(logFileDir);
      // All separators are converted to the platform's own. For example, "C:/logs" on Windows
      // becomes "C:\logs\". A trailing separator is added so file names can be appended directly.
      if(File.separator.equals("/")) 
         logFileDir = logFileDir.replace("\\", File.separator);
      else 
         logFileDir = logFileDir.replace("/", File.separator);
      if (!logFileDir.endsWith(File.separator))
         logFileDir += File.separator;
      return logFileDir;
   }

   /**
    * Returns max count of filename extension (yyyy.mm.dd_count.log)
    * @param logFileDir logging directory not null and existing
    * @param fullTodayPrefix logfile part to search files by
    * @return either max counter of today extensions or 1 
    */
   protected static int getMaxCountForToday(String logFileDir, final String fullTodayPrefix)
   {
      int maxExistingCounter = 1;

      // Without a size limit there is only one file per day, so its index is always 1.
      if (SIZE_LIMIT <= 0)
         return maxExistingCounter;

      try
      {
         //find all log files with today-prefix and return counter of newest
         File[] todayFiles = new File(logFileDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name)
            {
               // contains() is used, so the today-prefix may appear anywhere in the name.
               return name.contains(fullTodayPrefix);
            }
         });

         if(todayFiles == null || todayFiles.length <= 0)
            return 1;

         for (int i = 0; i < todayFiles.length; i++)
         {
            String name = todayFiles[i].getName();
            //strip name from begin and existing numbers
            name = name.replace(fullTodayPrefix, "");  //contains tailing underscore to prevent Lex_partial.log
            name = name.replace(".log", "");

            try 
            {
               // Once the prefix and ".log" are removed, "P12.log" leaves "12". A remainder that
               // is not a number is skipped.
               int counter = Integer.parseInt(name);
               maxExistingCounter = Math.max(maxExistingCounter, counter);
            }
            catch(Throwable e) 
            {
            }
         }
      }
      catch (Throwable e)
      {
      }

      return maxExistingCounter;
   }


   /**
    * Opens the given log file for appending and sets it as the current PrintStream, then removes old log files.
    */
   private static void rotateLogfile(String newFilename)
   {
      try
      {
         // The file is opened in append mode, so reopening the same day's file keeps earlier
         // lines. If opening fails, the previous stream stays in use.
         FileOutputStream fos = new FileOutputStream(newFilename, true);
         BufferedOutputStream bos = new BufferedOutputStream(fos);
         PrintStream out = new PrintStream(bos);
         setPrintStream(out);
      }
      catch (FileNotFoundException e)
      {
      }
      
      //if limit by file count is defined - delete all olds with prefix
      if (FILE_LIMIT > 0)
         deleteOlds2(m_dir);
      else //else clear logs older than a week
         deleteOlds(m_dir);
   }


   /**
    * Gets the current log filename. Chooses new filename for the log file if size exceeds the allowed one. 
    * @return log filename for write
    */
   private static synchronized String getCurrentLogFilename()
   {
      String fname = null;
      try
      {
         fname = null;
         String mid = getTodayPrefix();
         
         // The count restarts from the highest existing index for today, not from the in-memory
         // value.
         m_count = getMaxCountForToday(getDir(), mid);
         
         StringBuilder fin = new StringBuilder(); 
         fin.append(mid).append(m_count).append(".log");
         fname = fin.toString();
         File f = new File(getDir() + fname);
         // Buffered output is flushed first, so f.length() includes it.
         flush();
         // The loop skips every file over the limit. A file that does not exist has length 0, so
         // the loop stops at the first new index. Example: with a 10 MB limit and P3.log at 12 MB,
         // the result is P4.log.
         while (SIZE_LIMIT > 0 && f.length() > SIZE_LIMIT)
         {
            m_count++;
            fin = new StringBuilder(); 
            fin.append(mid).append(m_count).append(".log");
            fname = fin.toString();
            f = new File(getDir() + fname);
         }
      }
      catch (Throwable e)
      {
      }
      return getDir() + fname;
   }

   protected static String getTodayPrefix()
   {
      Calendar rightNow = Calendar.getInstance();
      int dom = rightNow.get(Calendar.DAY_OF_MONTH);
      StringBuilder mid = new StringBuilder();
      // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded: day 3 of
      // month 5 gives ".5.3_". The trailing underscore separates the date from the counter.
      mid.append(FILE_PREFIX).append(rightNow.get(Calendar.YEAR)).append('.')
      .append(rightNow.get(Calendar.MONTH) + 1).append('.').append(dom).append('_');
      return mid.toString();
   }
   

   /**
    * Checks parameters of maximum count and log files rotation size limit. Resets both to zero if only one is set.
    */
   private static void checkLogLimits()
   {

      // Size rotation needs both limits. When exactly one is zero, setMaxCount(0) clears both and
      // daily mode is used.
      if ((getMaxSize() == 0 || getMaxFileCount() == 0)
            && !(getMaxSize() == 0 && getMaxFileCount() == 0))  //if exactly one of them is zero
      {
         setMaxCount(0);

         print(1,"Both of LOGCOUNT and LOGSIZE parameters must be a positive values");
         print(1,"Reset LOGCOUNT and LOGSIZE to zero");
         print(1,"Logging switched to daily rotation with 7 days history");
      }
   }

   /**
    * Removes logfiles older than 1 week. Prints debug messages to the current logger.
    * @param logFileDir the log directory
    */
   private static void deleteOlds(String logFileDir)
   {
      try
      {
         String dir = logFileDir;
         // The trailing separator from normalizePath is stripped before listing.
         if (dir.endsWith(File.separator))
            dir = logFileDir.substring(0, logFileDir.length()-1);

         File[] oldFiles = new File(dir).listFiles(new LogFileFilterWeekOlder(getFilePrefix()));

         if(oldFiles != null)
         {
            for (int i = 0; i < oldFiles.length; i++)
            {
               String fileName = oldFiles[i].getName();
               if(oldFiles[i].delete()) 
                  print(4, "Old logfile: " + fileName + " removed");
               else
                  print(4, "Old logfile: " +  fileName + " failed to be removed"); 

            }
         }
      }
      catch (RuntimeException e)
      {
         print(4, "Err removing logfile: ", e);
      }
   }

   /**
    * Removes the oldest logfiles so that at most FILE_LIMIT files with the prefix remain.
    * @param logFileDir the log directory
    */
   private static void deleteOlds2(String logFileDir) 
   {
      try 
      {
         File[] oldFiles = new File(logFileDir).listFiles(new LogFileFilterAll(getFilePrefix(), null));

         Comparator<File> comp = new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
               // Files are ordered oldest first by modification time, and equal times compare as
               // 0.
               int lastModifiedCompare = o1.lastModified() == o2.lastModified() ? 0 : 1;
               return o1.lastModified() < o2.lastModified() ? -1 : lastModifiedCompare;
            }
         };

         if(oldFiles != null) 
         {
            Arrays.sort(oldFiles, comp);

            // The oldest files beyond the limit are deleted. Example: 7 matching files with
            // FILE_LIMIT 5 removes the 2 oldest. Fewer files than the limit deletes nothing.
            for (int i = 0; i < oldFiles.length - FILE_LIMIT; i++) 
            {
               String fileName = oldFiles[i].getName();
               if(!oldFiles[i].delete()) 
                  print(4,"Err removing logfile: " + oldFiles[i].getName());
               else 
                  print(4, "Old logfile: " + fileName + " removed");
            }
         }
      }
      catch (RuntimeException e) 
      {
         print(4, "Err removing logfile: ", e);
      }
   }

   public static String getFilePrefix()
   {
      return FILE_PREFIX;
   }

   private static void setPrefix(String prefix)
   {
      synchronized(RTLogger.class)
      {
         FILE_PREFIX = prefix;
      }
   }
   
   
   public static String getTime()
   {
      // A new SimpleDateFormat is created per call because the class is not thread-safe and
      // getTime is not synchronized. Example output: "yyMMdd HH:mm:ss".
      SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HH:mm:ss");
      return sdf.format(new Date());
   }

   public static void setLevel(int i)
   {
      m_level.set(i);
      // The confirmation is logged at level 1, so it is written unless the new level is 0 or
      // below.
      print(1, "Loglevel set to "+m_level);
   }

   @Override
   protected void finalize() throws Throwable
   {
      super.finalize();

      // This closes the shared static stream whenever any instance is finalized, unless it is System.out.
      if (m_log != null && m_log != System.out)
      {
         try
         {
            m_log.close();
         }
         catch (Throwable e){}
      }
   }

   public static int getCurrentLevel()
   {
      return m_level.get();
   }

   
   static Pattern m_pattern_size = Pattern.compile("\\s*(\\d+)\\s*(\\w*)\\s*");
   public static long parseMaxSize(String size)
   {
      // This default is never returned. Input either matches and is computed, or the method
      // throws.
      long maxSize = 10 * 1024l * 1024l;
      size = size.toLowerCase();
      Matcher m = m_pattern_size.matcher(size);
      if (m.matches())
      {
         String digits = m.group(1);
         long number = 0;
         try
         {
            // Digits too large for a long are reported as invalid input.
            number = Long.parseLong(digits);
         }
         catch (Throwable e)
         {
            throw new RuntimeException("invalid logfile size input string: " + size);
         }
         String suffix = m.group(2).toLowerCase();
         long mult = 1l;
         // "kb" multiplies by 1024, "mb" or "m" by 1,048,576, and "gb" by 1,073,741,824. Any other
         // suffix, including none, is treated as MB. Examples: "512 kb" gives 524,288, and "20"
         // gives 20,971,520.
         if (suffix.equalsIgnoreCase("kb"))
            mult = 1024l;
         else if (suffix.equalsIgnoreCase("mb") || suffix.equalsIgnoreCase("m"))
            mult = 1024l * 1024;
         else if (suffix.equalsIgnoreCase("gb"))
            mult = 1024l * 1024l * 1024l;
         else
            mult = 1024l * 1024l;

         maxSize = number * mult;
      }
      else
         throw new RuntimeException("invalid logfile size input string: " + size);
      
      return maxSize;
   }


   public static long getMaxSize()
   {
      return SIZE_LIMIT;
   }
   
   public static long getMaxSizeMB()
   {
      // Integer division truncates, so 1.5 MB reports 1.
      return SIZE_LIMIT / 1024l / 1024l;
   }
   
   public static int getMaxFileCount()
   {
      return FILE_LIMIT;
   }


   public static void setMaxCount(int maxLogFilesCount)
   {
      // Negative values are ignored. Zero clears both limits, which selects daily rotation.
      if (maxLogFilesCount > 0)
         FILE_LIMIT = maxLogFilesCount;
      else if (maxLogFilesCount == 0)
      {
         FILE_LIMIT = 0;
         SIZE_LIMIT = 0;
      }
   }


   public static void setMaxSize(long maxSize)
   {
      // Values of 0 or below are ignored, so only setMaxCount(0) can clear the size limit.
      if (maxSize > 0)
         SIZE_LIMIT = maxSize;
   }

   public static void flush()
   {
      if (m_log != null)
      {
         try
         {
            m_log.flush();
         }
         catch (Throwable e) {}
      }
   }
}
