/*
 * Holds an outage-policy variant that adds settings for inserting events closed, for await
 * handling with an interval and text, for key, close-mask and auto-action overrides, and for
 * deduplication and AV/KPI flags, plus node-group forward filters and a map of named CA values.
 * read and send move these settings over a stream in one fixed order, and the filter, CA and
 * trailing lists are each framed by boolean continuation flags. Two transient fields hold runtime
 * state that is never written: the await interval parsed to milliseconds, and a map from agent ID
 * to a last-touched time that is seeded from the node-group filters. updateFrom copies settings
 * from another policy and then reconciles that map, and checkNodeGroupsAndApplyTime stamps the map
 * for each incoming event.
 */
package com.britevio.shared.ext;

import com.britevio.log.RTLogger;
import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.Interval;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.DiffComparable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ExtendedServerPolicy extends ModifyServerPolicy
{
    protected boolean m_insertAsClosed = false;
    protected Map<String, String> m_CAs = null;
    protected boolean m_await = false;
    protected boolean m_awaitDropOriginal = false;
    protected boolean m_awaitAcknowledge = false;
    protected boolean m_awaitInsertAsClosed = false;
    protected String m_awaitInterval = "";
    protected String m_awaitSetText = "";
    protected String m_setKey = "";
    protected String m_setCloseMask = "";
    protected String m_setAutoAction = "";
    protected String m_setAutoActionNode = "";
    /**
     * Defaults to 120 seconds until read or updateFrom replaces it.
     */
    protected int m_setAutoActionTimeoutSec = 120;
    protected boolean m_overwriteAV_KPI = false;
    protected boolean m_AV = false;
    protected boolean m_KPI = false;
    protected boolean m_overwriteDeDuplication = false;
    /**
     * Deduplication starts switched on, unlike the other flags here.
     */
    protected boolean m_deduplicate = true;
    protected boolean m_deduplicateKeyOnly = false;

    /**
     * Only entries that are NodeGroupForwardFilter instances add agent IDs to the runtime time
     * map; any other ForwardFilter is serialized and compared but ignored there.
     */
    protected List<ForwardFilter> m_nodeGroupFilters = new ArrayList<ForwardFilter>(0);

    /**
     * A value of 0 means the interval has not been parsed yet; getRuntimeAwaitInterval_ms fills it
     * lazily, and setAwaitInterval and updateFrom reset it to 0.
     */
    protected transient long m_runtimeAwaitInterval_ms = 0;

    /**
     * Maps agent ID to the last time in milliseconds it was stamped; stays null until
     * getAgent2TimeRtMap or rebuildAgent2TimeRtMap first runs.
     */
    protected transient Map<String, Long> m_runtimeAgent2Time = null;
    
    /**
     * After the super copy, the await and insert-as-closed settings are reset rather than copied,
     * and m_awaitInterval becomes null instead of the empty-string default; the remaining fields
     * keep their initializer values.
     */
    public ExtendedServerPolicy(ModifyServerPolicy mp)
    {
        super(mp);
        m_awaitInterval = null;
        m_awaitSetText = "";
        m_CAs = null;
        m_await = false;
        m_awaitDropOriginal = false;
        m_awaitAcknowledge = false;
        m_awaitInsertAsClosed = false;
        m_insertAsClosed = false;
        m_runtimeAwaitInterval_ms = 0;
    }

    public ExtendedServerPolicy(String uuid, String name)
    {
        super(uuid, name);
    }

    @Override
    public Object read(SDataInputStream is) throws IOException
    {
        // The superclass fields come first so the stream position lines up with the order send
        // writes.
        super.read(is);
        // Each read here must match the write at the same position in send; reordering or adding a
        // field on one side only misaligns every later value.
        m_insertAsClosed = is.readBoolean();
        m_await = is.readBoolean();
        m_awaitDropOriginal = is.readBoolean();
        m_awaitAcknowledge = is.readBoolean();
        m_awaitInterval = is.readUTF();
        m_awaitSetText = is.readUTF();
        m_awaitInsertAsClosed = is.readBoolean();
        m_setKey = is.readUTF();
        m_setCloseMask = is.readUTF();
        m_setAutoAction = is.readUTF();
        m_setAutoActionNode = is.readUTF();
        m_deduplicate = is.readBoolean();
        m_deduplicateKeyOnly = is.readBoolean();
        m_setAutoActionTimeoutSec = is.readInt();
        m_overwriteAV_KPI = is.readBoolean();
        m_overwriteDeDuplication = is.readBoolean();
        m_AV = is.readBoolean();
        m_KPI = is.readBoolean();
        // Each filter is preceded by a true flag, then a property count and key/value pairs; a
        // false flag ends the list. For example, one filter with two properties arrives as true,
        // 2, k1, v1, k2, v2, false.
        while (is.readBoolean()) {
            int countProps = is.readInt();
            Properties prop = new Properties();
            for (int i = 0; i < countProps; i++) {
                String key = is.readUTF();
                String value = is.readUTF();
                prop.setProperty(key,value);
            }
            // A filter that cannot be built is logged at level 2 and dropped, but its properties
            // are already consumed, so the stream stays aligned for the following sections.
            try {
                ForwardFilter ff = ForwardFilter.getInstance(prop); 
                m_nodeGroupFilters.add(ff);
            } catch (Throwable e) {
                RTLogger.print(2, "Invalid NGFilter: " + prop, e);
            }
        }
        // The CA map is created only when at least one entry arrives, so an empty list leaves
        // m_CAs as it was, which is null on a newly constructed instance.
        while (is.readBoolean()) {
            if (m_CAs == null) {
                m_CAs = new HashMap<String, String>(2);
            }
            String caName = is.readUTF();
            String value = is.readUTF();
            m_CAs.put(caName, value);
        }
        // send always writes a single false here, so for data written by this class this loop
        // reads nothing.
        while (is.readBoolean()) {
            // skip trailing entries, their values are not used
            is.readUTF();
        }
        
        return this;
    }

    @Override
    public void send(SDataOutputStream os) throws IOException
    {
        // The order below is the same as in read; both methods must be changed together.
        super.send(os);
        os.writeBoolean(m_insertAsClosed);
        os.writeBoolean(m_await);
        os.writeBoolean(m_awaitDropOriginal);
        os.writeBoolean(m_awaitAcknowledge);
        os.writeUTF(m_awaitInterval);
        os.writeUTF(m_awaitSetText);
        os.writeBoolean(m_awaitInsertAsClosed);
        os.writeUTF(m_setKey);
        os.writeUTF(m_setCloseMask); 
        os.writeUTF(m_setAutoAction);
        os.writeUTF(m_setAutoActionNode);
        os.writeBoolean(m_deduplicate);
        os.writeBoolean(m_deduplicateKeyOnly);
        os.writeInt(m_setAutoActionTimeoutSec);
        os.writeBoolean(m_overwriteAV_KPI);
        os.writeBoolean(m_overwriteDeDuplication);
        os.writeBoolean(m_AV);
        os.writeBoolean(m_KPI);
        // The first flag says whether any filter follows, and after each filter another flag says
        // whether one more follows, which is the framing read's while loop expects.
        Iterator<ForwardFilter> it = getNodeGroupFilters().iterator();
        os.writeBoolean(it.hasNext());
        while (it.hasNext()) {
            ForwardFilter forwardFilter = it.next();
            Properties p = forwardFilter.getProperties();
            os.writeInt(p.size());
            for (Entry<Object, Object> en : p.entrySet()) {
                // Keys and values are cast to String, so a non-String entry in a filter's
                // Properties throws ClassCastException here.
                String key = (String) en.getKey();
                String value = (String) en.getValue();
                // A null value is written as an empty string, so after a round trip it reads back
                // as "" rather than null.
                if (value == null)
                    value = "";
                os.writeUTF(key);
                os.writeUTF(value);
            }
            os.writeBoolean(it.hasNext());
        }
        
        // CAs
        if (m_CAs != null && m_CAs.size() > 0) {
            for (Entry<String, String> en : m_CAs.entrySet()) {
                os.writeBoolean(true);
                os.writeUTF(en.getKey());
                os.writeUTF(en.getValue());
            }
            os.writeBoolean(false);
        } else {
            os.writeBoolean(false);
        }
        // Closes the trailing list that the last loop in read consumes.
        os.writeBoolean(false);
    }



    public boolean isInsertAsClosed()
    {
        return m_insertAsClosed;
    }

    public void setInsertAsClosed(boolean insertAsClosed)
    {
        this.m_insertAsClosed = insertAsClosed;
    }

    

    /**
     * Returns the live map, or null when no CA has been added or read.
     */
    public Map<String, String> getCAs() {
        return m_CAs;
    }

    /**
     * Creates the map on first use; adding an existing name replaces its value.
     */
    public void addCAs(String caName, String value)
    {
        if (m_CAs == null) {
            m_CAs = new HashMap<String, String>(2);
        }
        m_CAs.put(caName, value);
    }

    public String getCA(String caName)
    {
        return (m_CAs == null) ? null : m_CAs.get(caName);
    }

    public boolean isAwait()
    {
        return m_await;
    }

    public void setAwait(boolean createNewIndi)
    {
        m_await = createNewIndi;
    }

    public boolean isAwaitAcknowlede()
    {
        return m_awaitAcknowledge ;
    }

    public void setAwaitAcknowledge(boolean doAcknowlede)
    {
        this.m_awaitAcknowledge = doAcknowlede;
    }

    public String getAwaitInterval()
    {
        return m_awaitInterval;
    }

    /**
     * Clearing the cached milliseconds makes the next getRuntimeAwaitInterval_ms parse the new
     * text.
     */
    public void setAwaitInterval(String awaitInterval)
    {
        this.m_awaitInterval = awaitInterval;
        m_runtimeAwaitInterval_ms = 0;
    }

    /**
     * Parses only when await is enabled and nothing is cached. A result under 1000 ms disables the
     * policy: for example, 500 is cached, so setDisabled runs once, but 0 looks uncached, so every
     * later call parses again and calls setDisabled again. With await off, it returns the cached
     * value, normally 0.
     */
    public long getRuntimeAwaitInterval_ms()
    {
        if (m_await && m_runtimeAwaitInterval_ms == 0) {
            m_runtimeAwaitInterval_ms = Interval.parseInterval(m_awaitInterval, -1).getIntervalMilliseconds();
            if (m_runtimeAwaitInterval_ms < 1000) {
                setDisabled("Server detects invalid interval");
            }
        }
        return m_runtimeAwaitInterval_ms;
    }

    public String getAwaitSetText()
    {
        return m_awaitSetText;
    }

    public void setAwaitSetText(String awaitSetText)
    {
        this.m_awaitSetText = awaitSetText;
    }

    public boolean isAwaitInsertAsClosed()
    {
        return m_awaitInsertAsClosed;
    }

    public void setAwaitInsertAsClosed(boolean awaitInsertAsClosed)
    {
        this.m_awaitInsertAsClosed = awaitInsertAsClosed;
    }

    public boolean isAwaitDropOriginal()
    {
        return m_awaitDropOriginal;
    }

    public void setAwaitDropOriginal(boolean dropOriginal)
    {
        this.m_awaitDropOriginal = dropOriginal;
    }

    /**
     * Copies every extended setting only when sp is also an ExtendedServerPolicy; for other types
     * only the superclass update applies. The filter list and CA map are taken by reference, so
     * both policies then share and see changes to the same objects.
     */
    @Override
    public void updateFrom(OutagePolicy sp)
    {
        super.updateFrom(sp);
        if (sp instanceof ExtendedServerPolicy) {
            ExtendedServerPolicy ep = ((ExtendedServerPolicy) sp);
            m_insertAsClosed = ep.m_insertAsClosed;
            m_await = ep.m_await;
            m_awaitDropOriginal = ep.m_awaitDropOriginal;
            m_awaitAcknowledge = ep.m_awaitAcknowledge;
            m_awaitInterval = ep.m_awaitInterval;
            // Resetting the cache forces the copied interval text to be parsed again on next use.
            m_runtimeAwaitInterval_ms = 0;
            m_awaitSetText = ep.m_awaitSetText;
            m_awaitInsertAsClosed = ep.m_awaitInsertAsClosed;
            m_setKey = ep.m_setKey;
            m_setCloseMask = ep.m_setCloseMask;
            m_setAutoAction = ep.m_setAutoAction;
            m_setAutoActionNode = ep.m_setAutoActionNode;
            m_deduplicate = ep.m_deduplicate;
            m_deduplicateKeyOnly = ep.m_deduplicateKeyOnly;
            m_setAutoActionTimeoutSec = ep.m_setAutoActionTimeoutSec;
            m_overwriteAV_KPI = ep.m_overwriteAV_KPI;
            m_overwriteDeDuplication = ep.m_overwriteDeDuplication;
            m_AV = ep.m_AV;
            m_KPI = ep.m_KPI;
            m_nodeGroupFilters = ep.getNodeGroupFilters();
            m_CAs = ep.getCAs();
            // Must run after m_nodeGroupFilters is replaced, because the agent IDs it reconciles
            // come from those filters.
            rebuildAgent2TimeRtMap();
        }
    }

    /**
     * The hash depends only on m_name, so changing any other setting does not move the object
     * within hash-based collections.
     */
    @Override
    public int hashCode()
    {
        return (m_name == null) ? 0 : m_name.hashCode();
    }


    
    /**
     * Equal only when obj is an ExtendedServerPolicy that the superclass also finds equal; the
     * extended strings are then compared null-safely and the flags and timeout are compared
     * directly, followed by the CA maps and the node-group filters.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        boolean eq = false;
        if (obj instanceof ExtendedServerPolicy) {
            eq = super.equals(obj);
            if (eq) {
                ExtendedServerPolicy other = (ExtendedServerPolicy) obj;
                eq = ((m_awaitInterval == null) ? other.m_awaitInterval == null : m_awaitInterval
                        .equals(other.m_awaitInterval))
                        && ((m_awaitSetText == null) ? other.m_awaitSetText == null : m_awaitSetText
                                .equals(other.m_awaitSetText))
                        && m_await == other.m_await
                        && m_awaitDropOriginal == other.m_awaitDropOriginal
                        && m_awaitAcknowledge == other.m_awaitAcknowledge
                        && m_insertAsClosed == other.m_insertAsClosed
                        && m_awaitInsertAsClosed == other.m_awaitInsertAsClosed
                        && (m_setKey == null ? other.m_setKey == null : m_setKey.equals(other.m_setKey))
                        && (m_setCloseMask == null ? other.m_setCloseMask == null : m_setCloseMask
                                .equals(other.m_setCloseMask))
                        && (m_setAutoAction == null ? other.m_setAutoAction == null : m_setAutoAction
                                .equals(other.m_setAutoAction))
                        && (m_setAutoActionNode == null ? other.m_setAutoActionNode == null:  m_setAutoActionNode
                                .equals(other.m_setAutoActionNode))
                        && m_deduplicate == other.m_deduplicate
                        && m_deduplicateKeyOnly == other.m_deduplicateKeyOnly
                        && m_setAutoActionTimeoutSec == other.m_setAutoActionTimeoutSec
                        && m_overwriteAV_KPI == other.m_overwriteAV_KPI
                        && m_overwriteDeDuplication == other.m_overwriteDeDuplication
                        && m_AV == other.m_AV 
                        && m_KPI == other.m_KPI;                
                if (eq) {
                    // A null map and an empty map both count as size 0, so they compare as equal.
                    int size = (m_CAs == null) ? 0 : m_CAs.size();
                    int otherSize = (other.m_CAs == null) ? 0 : other.m_CAs.size();
                    eq = size == otherSize;
                    if (eq && size > 0) {
                        for (Iterator<Entry<String,String>> i = m_CAs.entrySet().iterator(); i.hasNext();) {
                            Entry<String, String> en = i.next();
                            // get returns null for a missing key, so an entry here with a null
                            // value matches a key that is absent in other.
                            String otherValue = other.m_CAs.get(en.getKey());
                            eq = ((en.getValue() == null) ? otherValue == null : en.getValue().equals(
                                    otherValue));
                            if (!eq) {
                                break;
                            }
                        }
                    }
                    if (eq) {
                        // Filters are compared position by position, so the same filters in a
                        // different order make the policies unequal.
                        if (m_nodeGroupFilters.size() == other.m_nodeGroupFilters.size()) {
                            for (int i = 0; i < m_nodeGroupFilters.size(); i++) {
                                ForwardFilter f1 = m_nodeGroupFilters.get(i);
                                ForwardFilter f2 = other.m_nodeGroupFilters.get(i);
                                // Two null slots at the same position count as matching.
                                if (f1 != null || f2 != null) {
                                    try {
                                        // m_attribute is compared with !=, while m_pattern is
                                        // compared with equals.
                                        if (f1 == null || f2 == null || f1.m_attribute != f2.m_attribute
                                                || !f1.m_pattern.equals(f2.m_pattern)) {
                                            eq = false;
                                            break;
                                        }
                                    } catch (Throwable e) {
                                        eq = false;
                                        break;
                                    }
                                }
                            }
                        } else {
                            eq = false;
                        }
                    }
                }
            }
        }
        return eq;
    }

    public String getSetKey()
    {
        return m_setKey;
    }

    public void setSetKey(String setKey)
    {
        this.m_setKey = setKey;
    }

    public String getSetCloseMask()
    {
        return m_setCloseMask;
    }

    public void setSetCloseMask(String setCloseMask)
    {
        this.m_setCloseMask = setCloseMask;
    }

    /**
     * The filter is appended without touching the runtime time map; its agents are tracked only
     * after rebuildAgent2TimeRtMap or a fresh getAgent2TimeRtMap.
     */
    public void addNodeGroupFilter(NodeGroupForwardFilter f)
    {
        m_nodeGroupFilters.add(f);
    }

    /**
     * Returns the live list, so callers that modify it change this policy directly.
     */
    public List<ForwardFilter> getNodeGroupFilters()
    {
        return m_nodeGroupFilters;
    }

    /**
     * Replaces the list without rebuilding the runtime time map.
     */
    public void setNodeGroupFilters(List<ForwardFilter> nodeGroupFilters)
    {
        this.m_nodeGroupFilters = nodeGroupFilters;
    }

    public String getSetAutoAction()
    {
        return m_setAutoAction;
    }

    public void setSetAutoAction(String setAutoAction)
    {
        this.m_setAutoAction = setAutoAction;
    }

    public String getSetAutoActionNode()
    {
        return m_setAutoActionNode;
    }

    public void setSetAutoActionNode(String setAutoActionNode)
    {
        this.m_setAutoActionNode = setAutoActionNode;
    }

    public boolean isDeduplicate()
    {
        return m_deduplicate;
    }

    public void setDeduplicate(boolean deduplicate)
    {
        this.m_deduplicate = deduplicate;
    }

    public boolean isDeduplicateKeyOnly()
    {
        return m_deduplicateKeyOnly;
    }

    public void setDeduplicateKeyOnly(boolean deduplicateKeyOnly)
    {
        this.m_deduplicateKeyOnly = deduplicateKeyOnly;
    }

    public int getSetAutoActionTimeoutSec()
    {
        return m_setAutoActionTimeoutSec;
    }

    public void setSetAutoActionTimeoutSec(int setAutoActionTimeoutSec)
    {
        this.m_setAutoActionTimeoutSec = setAutoActionTimeoutSec;
    }

    public boolean isAV()
    {
        return m_AV;
    }

    public void setAV(boolean aV)
    {
        m_AV = aV;
    }

    public boolean isKPI()
    {
        return m_KPI;
    }

    public void setKPI(boolean kPI)
    {
        m_KPI = kPI;
    }

    public boolean isOverwriteAV_KPI()
    {
        return m_overwriteAV_KPI;
    }

    public void setOverwriteAV_KPI(boolean overwriteAVKPI)
    {
        m_overwriteAV_KPI = overwriteAVKPI;
    }

    public boolean isOverwriteDeDuplication()
    {
        return m_overwriteDeDuplication;
    }

    public void setOverwriteDeDuplication(boolean overwriteDeDuplication)
    {
        m_overwriteDeDuplication = overwriteDeDuplication;
    }
    
    /**
     * When the map already exists, the current agent IDs are collected from the node-group
     * filters, and the diff against the map's keys removes those reported as deleted and adds
     * those reported as new with the current time; IDs in neither set keep their stored time. When
     * the map is null, it is built from scratch instead.
     */
    public void rebuildAgent2TimeRtMap() 
    {
        if (m_runtimeAgent2Time != null) {
            // Only the keys of mapNow are used; its time values are never read.
            Map<String,Long> mapNow = new HashMap<String,Long>();
            for (ForwardFilter ff: m_nodeGroupFilters) {
                if (ff instanceof NodeGroupForwardFilter) {
                    NodeGroupForwardFilter ngff = (NodeGroupForwardFilter) ff;
                    for (String agentID : ngff.getAllAgentIDs().keySet()) {
                        mapNow.put(agentID, System.currentTimeMillis());
                    }
                }
            }
            DiffComparable<String> idDiff = new DiffComparable<String>(mapNow.keySet(), m_runtimeAgent2Time.keySet());
            m_runtimeAgent2Time.keySet().removeAll(idDiff.deletedObjects.keySet());
            for (String id : idDiff.newObjects.keySet()) {
                m_runtimeAgent2Time.put(id, System.currentTimeMillis());
            }
        } else {
            getAgent2TimeRtMap();
        }        
    }
    
    /**
     * Built once as a ConcurrentHashMap that stamps every agent ID from the node-group filters
     * with the current time; later calls return the same map even if the filters changed, until
     * rebuildAgent2TimeRtMap reconciles it.
     */
    public Map<String,Long> getAgent2TimeRtMap() 
    {
        if (m_runtimeAgent2Time == null) {
            m_runtimeAgent2Time = new ConcurrentHashMap<String, Long>();
            for (ForwardFilter ff: m_nodeGroupFilters) {
                if (ff instanceof NodeGroupForwardFilter) {
                    NodeGroupForwardFilter ngff = (NodeGroupForwardFilter) ff;
                    for (String agentID : ngff.getAllAgentIDs().keySet()) {
                        m_runtimeAgent2Time.put(agentID, System.currentTimeMillis());
                    }
                }
            }
        }
        return m_runtimeAgent2Time;
    }

    /**
     * Stamps the current time on the event's T1 agent and on each external host of the event's
     * node found through each node-group filter, but only for IDs the map already tracks;
     * untracked IDs are ignored and never added. The returned list can repeat an ID: with T1 "a"
     * tracked and a filter whose hosts are a and b, both tracked, the result is [a, a, b].
     */
    public List<String> checkNodeGroupsAndApplyTime(SEventFwd sef)
    {
        List<String> matchedAgentIDs = new ArrayList<String>(2);
        Map<String,Long> agent2TimeRtMap = getAgent2TimeRtMap();
        // The map is a ConcurrentHashMap, which rejects null keys, so an event whose T1 is null
        // makes containsKey throw NullPointerException.
        if (agent2TimeRtMap.containsKey(sef.getT1())) {
            agent2TimeRtMap.put(sef.getT1(), System.currentTimeMillis());
            matchedAgentIDs.add(sef.getT1());
        }
        for (ForwardFilter ff: m_nodeGroupFilters) {
            if (ff instanceof NodeGroupForwardFilter) {
                NodeGroupForwardFilter ngff = (NodeGroupForwardFilter) ff;
                // Each filter is asked separately, so a host reachable through several filters is
                // stamped and listed once per filter.
                List<? extends AbstractAgentCard> externalHosts = ngff.getExternalHosts(sef.getNode());
                for (AbstractAgentCard ac: externalHosts) {
                    if (agent2TimeRtMap.containsKey(ac.getAgentID())) {
                        agent2TimeRtMap.put(ac.getAgentID(), System.currentTimeMillis());
                        matchedAgentIDs.add(ac.getAgentID());
                    }
                }
            }
        }
        return matchedAgentIDs;
    }

    

}
