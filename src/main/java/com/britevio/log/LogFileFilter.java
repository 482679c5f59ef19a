package com.britevio.log;

import java.io.File;
import java.io.FileFilter;

/**
 * The utility class that implements some file matching criteria.
 * Used by Logger to determine log files to remove.
 *
 */
public class LogFileFilter implements FileFilter
{
   /**
    * 7 days in milliseconds: 7*24*60*60*1000 = 604,800,000. It is computed in int arithmetic and
    * fits below Integer.MAX_VALUE.
    */
   public static final long sevendays = 7*24*60*60*1000;
   
   //null-safe defaults
   String m_prefix = "";
   String m_suffix = ".log";

   /**
    * A null argument keeps the matching default, so accept() never sees a null prefix or suffix.
    */
   public LogFileFilter(String prefix, String suffix) 
   {
      if (prefix != null) {
         m_prefix = prefix;
      }
      if (suffix != null) {
         m_suffix = suffix;
      }
   }

   /**
    * Accepts the file for Logger to remove if prefix equal to m_prefix, filename ends with m_suffix and last modification 
    * time is greater than 7 days.
    * @param pathname the file to check
    * @return true if file suits
    */
   @Override
   public boolean accept(File pathname) 
   {
      boolean isOldLogFile = false;
      // A file qualifies only if all three tests hold. Its age is measured against the clock at
      // the moment of each call.
      if (pathname.getName().startsWith(m_prefix)
            && pathname.getName().endsWith(m_suffix) 
            && pathname.lastModified() < System.currentTimeMillis() - sevendays) 
      {
         isOldLogFile = true;
      }
      return isOldLogFile;
   }
}
