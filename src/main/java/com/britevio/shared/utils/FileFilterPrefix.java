/*
 * Accepts files whose name, not the full path, starts with the prefix given at construction. A
 * null prefix makes startsWith throw NullPointerException.
 */
package com.britevio.shared.utils;

import java.io.File;

/**
 * File filter to filter files by prefix.
 */
public class FileFilterPrefix implements java.io.FileFilter {

   private String m_prefix = null;

   public FileFilterPrefix(String prefix) {
      m_prefix = prefix;
   }

   @Override
   public boolean accept(File pathname) {
      return pathname.getName().startsWith(m_prefix);
   }

}
