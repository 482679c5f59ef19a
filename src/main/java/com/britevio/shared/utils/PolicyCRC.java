/*
 * Computes a checksum of a text file line by line, skipping every line that contains any of a set
 * of marker strings (by default "POLICY_VERSION") and trimming edge whitespace from the rest. Two
 * files that differ only in skipped lines or edge whitespace therefore get the same result. The
 * CRC32 methods return a long, and the MD5 methods return a hex string built with
 * ShabalUtils.getHex. Any failure while reading yields 0 or an empty string instead of an
 * exception.
 */
package com.britevio.shared.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

public class PolicyCRC {
    
    /**
     * A single static set that every default overload shares, so changing it changes the default
     * for all callers.
     */
    private static Set<String> IGNORE_POLICY_VERSION = new HashSet<>();
    
    static {
        IGNORE_POLICY_VERSION.add("POLICY_VERSION");
    }

    /**
     * Returns a long CRC32, unlike doChecksum(File), which returns an MD5 hex string.
     */
    public static long doChecksum(String filePath) {
        return doChecksumCRC32(new File(filePath));
    }
    
    public static long doChecksumCRC32(File file) {
        return doChecksumCRC32(file, IGNORE_POLICY_VERSION);
    }

    public static long doChecksumCRC32(File file, Collection<String> ignoreLines) {

        long checksum = 0;

        CRC32 cksum = new CRC32();

        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);

            String line = null;
            while ((line = br.readLine()) != null) {
                boolean ignoreThisLine = false;

                // Matching is by substring, so a line such as "POLICY_VERSION=3" is skipped whole.
                for (String s : ignoreLines) {
                    if (line.contains(s)) {
                        ignoreThisLine = true;
                        break;
                    }
                }

                //remove whitespace on edges
                if (!ignoreThisLine) {
                    // Line separators are never hashed, so lines "ab" and "cd" give the same
                    // checksum as a single line "abcd".
                    line = line.trim().replaceAll("[\r\n]", "");
                    // getBytes uses the platform default charset, so non-ASCII text can hash
                    // differently on differently configured machines.
                    cksum.update(line.getBytes());
                }
            }

            // Reached only after the whole file is read; on any throw the catch leaves checksum at
            // 0.
            checksum = cksum.getValue();

        } catch (Throwable e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e) {
                    //do nothing
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable e) {
                    //do nothing
                }
            }
        }

        return checksum;
    }

    public static String doChecksum(File file) {
        return doChecksum(file, IGNORE_POLICY_VERSION);
    }

    public static String doChecksum(File file, Collection<String> ignoreLines) {

        String checksum = "";

        MD5 cksum = new MD5();

        FileReader in = null;
        BufferedReader br = null;
        try {
            in = new FileReader(file);
            br = new BufferedReader(in);

            String line = null;
            while ((line = br.readLine()) != null) {
                boolean ignoreThisLine = false;

                for (String s : ignoreLines) {
                    if (line.contains(s)) {
                        ignoreThisLine = true;
                        break;
                    }
                }

                //remove whitespace on edges
                if (!ignoreThisLine) {
                    // Same trimming as the CRC32 variant, so both methods skip and normalise
                    // exactly the same lines.
                    line = line.trim().replaceAll("[\r\n]", "");
                    cksum.update(line.getBytes());
                }
            }

            // getHex finishes the digest; if anything before this throws, the method returns the
            // initial empty string.
            checksum = ShabalUtils.getHex(cksum);
        } catch (Throwable e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e) {
                    //do nothing
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    //do nothing
                }
            }
        }

        return checksum;
    }

}
