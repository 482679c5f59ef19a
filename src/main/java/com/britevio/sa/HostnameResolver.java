/*
 * Maps alias host names to a canonical name read from a hosts-style text file, where the first
 * token on each line is the canonical name and the remaining tokens are its aliases. The
 * constructor loads the file once. reload clears and reloads the map under the write lock, while
 * getNameForAlias reads under the read lock, so lookups do not see a half-built map during a
 * reload. Lookups try an agent-specific "agentID|host" key before the plain host and otherwise
 * return the host itself.
 */
package com.britevio.sa;

import com.britevio.log.RTLogger;
import com.britevio.shared.utils.StrUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class parses file host file and provides real name of server using its virtual names.
 */
public class HostnameResolver {

    public File m_hosts = null;
    public String m_filepath = "hosts";
    //map: alias -> major name
    public TreeMap<String, String> m_map = new TreeMap<String, String>();
    public ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();
    /**
     * Applied both when loading and when looking up, so file entries and queried names are
     * compared without regard to case.
     */
    public boolean m_lowercase = false;

    public HostnameResolver(String filepath, boolean lowercase) {
        m_filepath = filepath;
        m_hosts = new File(filepath);
        m_lowercase = lowercase;
        readHosts();
    }

    public void reload() {
        m_lock.writeLock().lock();
        try {
            m_map.clear();
            readHosts();
        } finally {
            m_lock.writeLock().unlock();
        }
    }

    /**
     * resolve hostname using map; an "agentID|host" entry is preferred over a host-only entry
     * @param host
     * @param agentID
     * @return
     */
    public String getNameForAlias(String host, String agentID) {
        // A null host returns null; when the file was missing or unreadable the map is empty and
        // every host comes back unchanged.
        if(host==null)return host;
        if (m_lowercase) {
            host = host.toLowerCase();
            if (agentID != null) {
                agentID = agentID.toLowerCase();
            }
        }
        String res = host;

        m_lock.readLock().lock();
        try {
            if (agentID == null) {
                String hostOnlyRes = m_map.get(host);
                if (hostOnlyRes != null) {
                    res = hostOnlyRes;
                }
            } else {

                // For example, an entry with alias token "a7|web2" and canonical name "srv01"
                // makes ("web2", "a7") resolve to "srv01", while ("web2", null) matches only a
                // plain "web2" alias.
                StringBuffer sb = new StringBuffer(agentID);
                sb.append('|').append(host);

                String res2 = m_map.get(sb.toString());
                if (res2 != null) {
                    res = res2;
                } else {
                    //check hostname only
                    String res3 = m_map.get(host);
                    if (res3 != null) {
                        res = res3;
                    }
                }
            }
        } finally {
            m_lock.readLock().unlock();
        }
        return res;
    }

    /**
     * read hosts to memory
     */
    private void readHosts() {
        FileReader fr = null;
        BufferedReader br = null;
        if (m_hosts.exists()) {
            if (m_hosts.canRead()) {
                try {
                    fr = new FileReader(m_hosts);
                    br = new BufferedReader(fr);

                    String line = null;
                    int count = 0;
                    StrUtils strUtils = new StrUtils();
                    while ((line = br.readLine()) != null) {
                        // Counted before comment lines are skipped, so the logged line number
                        // matches the line in the file.
                        count++;
                        line = line.trim();
                        if (line.length() > 0) {
                            if (line.charAt(0) == '#') {
                                continue;
                            }
                        }
                        try {
                            // Tabs become spaces so that processQuoted handles tab-separated
                            // entries the same way as space-separated ones.
                            line = line.replace('\t', ' ');
                            String[] aliases = strUtils.processQuoted(line);
                            // A line with only one token has no aliases and adds nothing.
                            if (aliases.length > 1) {
                                String majorName = strUtils.removeQuotes(aliases[0]);
                                if (m_lowercase) {
                                    majorName = majorName.toLowerCase();
                                }

                                for (int i = 1; i < aliases.length; i++) {
                                    String hostAlias = strUtils.removeQuotes(aliases[i]);
                                    if (m_lowercase) {
                                        hostAlias = hostAlias.toLowerCase();
                                    }
                                    // A later line naming the same alias overwrites the earlier
                                    // mapping.
                                    m_map.put(hostAlias, majorName);
                                }
                            }
                        } catch (Throwable t) {
                            // A bad line is logged and skipped, and the lines after it are still
                            // read.
                            RTLogger.print(1,m_filepath + " line# " + count + " failed to process.");
                        }
                    }
                    RTLogger.print(1,m_filepath + " processed lines: " + count);
                } catch (Throwable t) {
                    // A failure opening or reading the file stops loading, and any entries added
                    // before it stay in the map.
                    RTLogger.print(1,"srv/etc/hosts. Reading error", t);
                } finally {
                    try {
                        br.close();
                    } catch (Throwable t) {
                    }
                    try {
                        fr.close();
                    } catch (Throwable t) {
                    }
                }
            } else {
                RTLogger.print(1,m_filepath + " file unreadable. Please check permissions");
            }
        } else {
            RTLogger.print(1,m_filepath + " file not found");
        }
    }
}
