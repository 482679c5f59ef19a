package com.britevio.log;

import java.io.File;
import java.io.FileFilter;

/**
 * The utility class that implements some file matching criteria. Used in {@link RTLogger} to find for considerable old 
 * log files.
 *
 */
public class LogFileFilterWeekOlder implements FileFilter
{
   /**
    * 7 days in milliseconds: 604,800,000. This fits in int, so the int product needs no long cast.
    */
   public static final long sevendays = 7*24*60*60*1000;
   private String m_prefix = null;

   public LogFileFilterWeekOlder(String prefix) 
   {
      // The prefix is stored as given, with no default applied.
      m_prefix = prefix;
   }

   /**
    * Accepts the file for Logger to remove if it starts with the prefix, ends with ".log" and its modification time
    * is older than a week.
    * @param pathname the file to check.
    * @return true if not modified within last week.
    */
   @Override
   public boolean accept(File pathname) 
   {
      boolean isOldLogFile = false;
      // The ".log" suffix is fixed here, unlike LogFileFilter where it can be configured.
      if (pathname.getName().startsWith(m_prefix)
            && pathname.getName().endsWith(".log") 
            && pathname.lastModified() < System.currentTimeMillis() - sevendays) 
      {
         isOldLogFile = true;
      }
      return isOldLogFile;
   }
}
