package com.britevio.log;

import java.io.File;
import java.io.FileFilter;

/**
 * The utility class that implements some file matching criteria. Used by Logger to keep just max 
 * available log files. Removes the extra (older) log files.
 *
 */
public class LogFileFilterAll implements FileFilter
{
   //null-safe defaults
   String m_prefix = "";
   String m_suffix = ".log";

   /**
    * A null argument keeps the default, so the Logger can pass null to get the ".log" suffix.
    */
   public LogFileFilterAll(String prefix, String suffix) 
   {
      if (prefix != null) {
         m_prefix = prefix;
      }
      if (suffix != null) {
         m_suffix = suffix;
      }
   }

   /**
    * Accepts the file for Logger to remove if prefix equal to m_prefix, filename ends with m_suffix.
    * @param pathname the file to check
    * @return true if file suits
    */
   @Override
   public boolean accept(File pathname) 
   {
      String name = pathname.getName();
      // There is no age test here. The caller decides how many of the matching files to remove.
      if (name.startsWith(m_prefix) && name.endsWith(m_suffix)) 
      {
         return true;
      }
      return false;
   }
}
