/*
 * Matches forwarded events against node group membership held in a static repository, falling back
 * to the agent IDs of external hosts found through a static resolver. Both statics are shared by
 * all instances; when the repository is unset, every non-null agent ID matches, and when the
 * resolver is unset, no external hosts are found. Instances are built from Properties by
 * getInstance and init and turned back into Properties by getProperties, with PATTERN holding the
 * raw path string. getPaths splits that string on '|' into a cached set, and convert maps the set
 * to PGItems.
 */
package com.britevio.shared.ext;

import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.PatternB;
import com.britevio.shared.PatternMatchResult;
import com.britevio.shared.SEvent;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.pg.ObjectType;
import com.britevio.shared.pg.PGEntityAction;
import com.britevio.shared.pg.PGEntityPermissionFlag;
import com.britevio.shared.pg.PGItem;
import com.britevio.shared.utils.IResolveAgentID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Legacy "node group forward filter" which is in fact a list of node group paths
 * separated by '|'.
 */
@Deprecated
public class NodeGroupForwardFilter extends ForwardFilter {
  public static final String     BYHOST      = "BYHOST";
  public static INodeGroupRepository m_NGR       = null;
  public static IResolveAgentID m_RA        = null;
  protected String               m_path      = "";
  protected Set<String>          m_paths     = null;   //contains m_path splitted and trimmed
  public static ForwardFilter getInstance(Properties prop) {
    NodeGroupForwardFilter ff = new NodeGroupForwardFilter();
    return ff.init(prop, ff);
  }
  /**
   * NAME and DESCRIPTION fall back to defaults when absent, but ATTRIBUTE is required. The match
   * pattern is always the wildcard pattern, while PATTERN is kept as the path list. A missing or
   * non-numeric FILTER_NUMBER makes Integer.valueOf throw, and that is rethrown as a
   * RuntimeException naming the filter.
   */
  protected ForwardFilter init(Properties prop, NodeGroupForwardFilter ff) {
    ff.m_name = prop.getProperty("NAME","not specified");
    ff.m_description = prop.getProperty("DESCRIPTION","");
    String attribute = prop.getProperty("ATTRIBUTE");
    if(attribute == null) {
      throw new RuntimeException("Required attribute ATTRIBUTE not found");
    } else {
      ff.m_attribute = getAttributeNumber(attribute);
    }
    try {
      String pattern = "<*>";
      ff.m_pattern = PatternB.getPattern(pattern);
      ff.m_path = prop.getProperty("PATTERN");
      if(ff.m_path == null) {
        ff.m_path = "";
      }
    } catch (Throwable e) {
      // ignore broken patterns
    }
    try {
      ff.m_number = Integer.valueOf(prop.getProperty("FILTER_NUMBER"));
    } catch (Throwable e) {
      throw new RuntimeException("FILTER_NUMBER is invalid for the ForwardFilter "+ff.m_name);
    }
    return ff;
  }

  @Override
  public PatternMatchResult checkEventR(SEvent se) {
    PatternMatchResult isMatched = PatternMatchResult.FALSE;
    if (se instanceof SEventFwd) {
      SEventFwd sef = (SEventFwd)se;
      isMatched = check(sef.getT1());
      if(!isMatched.isMatch()) {
        isMatched = checkExternalHosts(sef.getNode());
      }
    } else {
      isMatched = PatternMatchResult.FALSE;
    }
    return isMatched;
  }

  /**
   * Gives no match for a null host or when no external hosts are found. Otherwise the membership
   * map is fetched once, and the first host whose agent ID is in it gives a match; without a
   * repository, the host must instead pass check. The result carries a null variable map.
   */
  public PatternMatchResult checkExternalHosts(String host) {
    boolean isMatched = false;
    if (host != null) {
      List<? extends AbstractAgentCard> list = getExternalHosts(host);
      if (list.size() > 0) {
        Map<String, Object> map = m_NGR == null ? null : m_NGR.getAssociatedAgentIDsMap(this);
        for (AbstractAgentCard ac : list) {
          if (map == null ? check(ac.getAgentID()).isMatch() : map.containsKey(ac.getAgentID())) {
            isMatched = true;
            break;
          }
        }
      }
    }
    return new PatternMatchResult(isMatched, null);
  }

  public Map<String, Object> getAllAgentIDs() {
    return m_NGR == null ? new HashMap<String, Object>() : m_NGR.getAssociatedAgentIDsMap(this);
  }

  protected static ArrayList<AbstractAgentCard> EMPTY_AA_LIST = new ArrayList<>(0);

  public List<? extends AbstractAgentCard> getExternalHosts(String host) {
    return m_RA==null ? EMPTY_AA_LIST : m_RA.getExternalHosts(host);
  }

  /**
   * Checks if the agentID is within the NodeGroup.
   * @param agentID
   * @return {@code true} if the agentID is included in {@code this } NodeGroup or no repository is set, {@code false} otherwise.
   */
  @Override
  public PatternMatchResult check(final String agentID) {
    boolean isMatched = false;
    if(agentID != null) {
      if(m_NGR != null) {
        Map<String,Object> map = m_NGR.getAssociatedAgentIDsMap(this);
        isMatched = map.containsKey(agentID);
      } else {
        isMatched = true;
      }
    } else  {
      isMatched = false;
    }
    return new PatternMatchResult(isMatched,PatternMatchResult.EMPTY);
  }

  @Override
  public Properties getProperties() {
    // Writes the same keys that init reads, so a filter can be rebuilt from this output.
    Properties p = new Properties();
    p.setProperty("FILTER_NUMBER", m_number+"");
    p.setProperty("NAME", m_name);
    p.setProperty("DESCRIPTION", m_description);
    p.setProperty("ATTRIBUTE", getAttributeName(m_attribute));
    p.setProperty("PATTERN",m_path);
    return p;
  }

  public void setPaths(String paths) {
    m_path = paths;
    m_paths = null;  //makes this lazy initialise of m_paths
  }
  public String getPath() {
    return m_path;
  }
  public Set<String> getPaths() {
    // Splits on a literal '|', quoted because '|' means alternation in a regex. Each part is
    // trimmed and empty parts are dropped; the set stays cached until setPaths. For example "a |
    // b||c " gives {a, b, c}, and an empty path gives an empty set.
    if(m_paths == null) {
      String[] arr = m_path.split("\\Q|\\E");
      m_paths = new HashSet<String>();
      for (String p: arr) {
        if(p != null) {
          p = p.trim();
          if(p.length()>0) {
            m_paths.add(p);
          }
        }
      }
    }
    return m_paths;
  }
  /**
   * Converts the paths into a list of PGItems.
   * @return the list, or {@code null} if there are no paths
   */
  public List<PGItem> convert() {
    List<PGItem> list = null;
    Set<String> paths = getPaths();
    // Each path becomes a PGItem with ENFORCE, READ and the ngr object type; the list follows
    // HashSet iteration order, which is not fixed.
    if(paths.size()>0) {
      list = new ArrayList<PGItem>(paths.size());
      for (String path : paths) {
        PGItem pg = new PGItem(PGEntityPermissionFlag.ENFORCE,PGEntityAction.READ,ObjectType.ngr, path);
        list.add(pg);
      }
    }
    return list;
  }

  @Override
  public boolean equals(Object obj) {
    // Compares the raw path string rather than the parsed set, so "a|b" and "b|a" are unequal;
    // base filter equality is checked after that.
    if(obj == null || !(obj instanceof NodeGroupForwardFilter)) {
      return false;
    }
    NodeGroupForwardFilter obj2 = (NodeGroupForwardFilter)obj;
    return (m_path == null ? obj2.m_path == null : m_path.equals(obj2.m_path)) &&
           super.equals(obj);
  }
}
