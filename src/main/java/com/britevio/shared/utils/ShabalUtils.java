/*
 * Feeds files, directory trees, streams or strings into a Digest and renders the final hash as
 * lowercase hex. The Shabal256 and MD5 helpers create a fresh digest, feed it through
 * updateDisgest or processDirectory, and finish with getHex. File and directory names are hashed
 * as well as contents, so renaming a file changes the result.
 */
package com.britevio.shared.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Formatter;

public class ShabalUtils {
	
	
    /**
     * Hashes the directory name, then recurses depth-first in listFiles order, which the File API
     * does not fix. dir must be a readable directory; otherwise listFiles returns null and the
     * loop throws.
     */
    public static void processDirectory(File dir, Digest algorithm) throws Exception {
        algorithm.update(dir.getName().getBytes());
        File[] list = dir.listFiles();
	    for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                processDirectory(list[i], algorithm);
            } else {
                updateDisgest(algorithm, list[i]);
            }
        }	 
	}
	
	/**
	 * Always adds the file name first; a zero-length file contributes only its name.
	 */
	public static void updateDisgest(Digest algorithm, File file) throws Exception {
	    algorithm.update(file.getName().getBytes());
	    if (file.length() == 0) {
	        return;
	    }
	    
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            // Reads in 64 KiB chunks and passes only the count actually read, so a short final
            // read adds no stale bytes.
            byte[] arr = new byte[1024 * 64];
            int count = -1;
            while ((count = bis.read(arr)) != -1) {
                algorithm.update(arr, 0, count);
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Throwable e) {
                    //do nothing
                }            
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable e) {
                    //do nothing
                }                        
            }
        }
	}
	
    /**
     * Each byte becomes exactly two lowercase hex digits, so 0x0a gives "0a" and -1 gives "ff"
     * (Formatter treats a negative byte as unsigned); a 16-byte hash gives 32 characters.
     */
    private static String byteArray2Hex(final byte[] hash) {
        Formatter formatter = null;
        String result = null;
        try {
            formatter = new Formatter();
            for (byte b : hash) {
                formatter.format("%02x", b);
            }
            result = formatter.toString();
        } finally {
            if (formatter != null) {
                try {
                    formatter.close();
                } catch (Throwable e) {
                    //do nothing
                }
            }
        }
        return result;
    }

    /**
     * Calls digest(), which completes the hash, so this should be the last call made on the
     * algorithm.
     */
    public static String getHex(Digest algorithm) {
        byte[] hash = algorithm.digest();
        String res = byteArray2Hex(hash);
        return res;
    }	

    /**
     * Closing the buffered wrapper also closes the caller's stream; use updateDisgestKSO when the
     * stream must stay open.
     */
    public static void updateDisgest(Digest algorithm, InputStream is) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] arr = new byte[1024 * 64];
        int count = -1;
        while ((count = bis.read(arr)) != -1) {
            algorithm.update(arr, 0, count);
        }
        bis.close();
    }

    //DO NOT CLOSE STREAM!!!!!!!!!!!!!!!!!!!!!
    public static void updateDisgestKSO(Digest algorithm, InputStream is) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] arr = new byte[1024 * 64];
        int count = -1;
        while ((count = bis.read(arr)) != -1) {
            algorithm.update(arr, 0, count);
        }
    }

    public static String getShabal256Hex(File file) throws Exception {
	    Shabal256 sh256 =  new Shabal256();
	    updateDisgest(sh256, file);
        return ShabalUtils.getHex(sh256);
    }
    
    public static String getShabal256Hex4Dir(File dir) throws Exception {	    
	    Shabal256 sh256 =  new Shabal256();
	    processDirectory(dir, sh256);

        return ShabalUtils.getHex(sh256);  
    }
    
    public static String getMD5Hex(File file) throws Exception {
        MD5 md5 = new MD5();
        updateDisgest(md5, file);
        return ShabalUtils.getHex(md5);
    }
    
    public static String getMD5Hex4Dir(File dir) throws Exception {       
        MD5 md5 = new MD5();
        processDirectory(dir, md5);
        return ShabalUtils.getHex(md5);
    }
    
    /**
     * data.getBytes uses the platform default charset, so the same string can hash differently
     * across configurations.
     */
    public static String getMD5(String data) throws Exception {
        MD5 md5 = new MD5();
        md5.update(data.getBytes());
        return ShabalUtils.getHex(md5);  
    }

    
}
