package com.britevio.shared.utils;

import java.io.File;

/**
 * File filter to filter files by name suffix.
 */
public class FileFilter implements java.io.FileFilter {

    private String m_suffix = null;

    public FileFilter(String suffix) {
        m_suffix = suffix;
    }

    /**
     * Case-sensitive suffix match on the name alone. Directories are tested the same way.
     */
    @Override
    public boolean accept(File pathname) {
        return pathname.getName().endsWith(m_suffix);
    }

}
