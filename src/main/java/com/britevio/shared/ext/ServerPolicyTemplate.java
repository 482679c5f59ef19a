/*
 * Holds one forwarding policy: an action and post-action code, a list of filters, a time interval,
 * and the enabled and active flags together with who changed them. check() reports a match only
 * when the policy is enabled, its interval is active at the current time and every filter accepts
 * the event. isActive() re-evaluates the interval on each call and, through setActive, notifies
 * listeners when the result changes. setEnabled and setDisabled flip the enabled flag atomically,
 * record the trigger, stamp times and notify listeners with numeric event codes. read and send
 * must keep the same field order; the FORCE setters change state without notifying anyone.
 */
package com.britevio.shared.ext;

import com.britevio.log.RTLogger;
import com.britevio.shared.IODataStream;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerPolicyTemplate implements IODataStream {

  /**
   * ACTION
   * <p>
   * What is done by this policy, the action is the default action.
   *
   */
  public static final String ACTION_UNKNOWN = "UNKNOWN";
  public static final String ACTION_NONE = "NONE";
  public static final String ACTION_DROP = "DROP"; 
  public static final String ACTION_DELAY = "DELAY";
  public static final String ACTION_HIDE = "HIDE"; 
  public static final String ACTION_MODIFY = "MODIFY";
  public static final String ACTION_PUBLISH = "PUBLISH";
  
  public static final int ACTION_NONE_INT = 0;
  public static final int ACTION_DROP_INT = 1;
  public static final int ACTION_DELAY_INT = 2;
  public static final int ACTION_HIDE_INT = 3;
  public static final int ACTION_MODIFY_INT = 4;
  public static final int ACTION_PUBLISH_INT = 5;
  
  /**
   * New policies start with the HIDE action (3) and no post action (0).
   */
  protected int m_action = ACTION_HIDE_INT;
  
  protected String m_disabledBy = "";
  
  
  /**
   * not serializable! 
   */
  protected AtomicBoolean m_enabled = new AtomicBoolean(false);
  
  /**
   * Expected duration of the policy
   */
  protected long m_expectedDuration = -1L;
  
  /**
   * Returned directly by getFilters, so callers that change that list change this policy's
   * filters.
   */
  protected List<ForwardFilter> m_filters = new ArrayList<ForwardFilter>(1);
  
  /**
   * Both times stay -1 until the first enable or disable; onEnable resets the end time to -1
   * again.
   */
  protected long m_isEnableTime = -1;
  
  protected long m_isDisableTime = -1;
  
  /**
   * not serializable! 
   */
  protected List<IServerPolicyListener> m_listeners = new ArrayList<IServerPolicyListener>(1);
    
  protected int m_postAction = ACTION_NONE_INT;
  
  /**
   * equals and hashcode
   */
  protected String m_UUID = null;
  
  protected AtomicBoolean m_active = new AtomicBoolean(false);
 
  /**
   * interval
   */
  protected TimeInterval m_timeInterval = null;
  
  protected String m_enabledBy = "";
  
  protected String m_owner = "";
  
  /**
   * Uses the current time with a Long.MAX_VALUE interval and no mask, so the new policy's interval
   * is active from now on with no end; those arguments pass the TimeInterval checks, so the catch
   * is not reached.
   */
  public ServerPolicyTemplate() {
    try {
      m_timeInterval = new TimeInterval(System.currentTimeMillis());
    }
    catch(Exception e) {
      // impossible!
    }
  }
  
  /**
   * Maps a code back to its constant label; a code outside 0 to 5, for example 9, gives "UNKNOWN".
   */
  public static String getActionLabel(int iAction) {
    String sAction = "";
    switch(iAction) {
      case ACTION_NONE_INT:
        sAction = ACTION_NONE;
        break;
      case ACTION_DROP_INT:
        sAction = ACTION_DROP;
        break;
      case ACTION_DELAY_INT:
        sAction = ACTION_DELAY;
        break;
      case ACTION_HIDE_INT:
        sAction = ACTION_HIDE;
        break;
      case ACTION_MODIFY_INT:
        sAction = ACTION_MODIFY;
        break;
      case ACTION_PUBLISH_INT:
        sAction = ACTION_PUBLISH;
        break;
      default:
        sAction = ACTION_UNKNOWN;
    }
    return sAction;
  } 
  
  /**
   * Matching ignores case, so "drop" gives 1; null, "UNKNOWN" and any other text give -1, because
   * each comparison fails and the final else runs.
   */
  public static int getAction(String sAction) {
    int iAction = 0;
    if( ACTION_DROP.equalsIgnoreCase(sAction) ) {
      iAction = ACTION_DROP_INT;
    }
    else if( ACTION_DELAY.equalsIgnoreCase(sAction) ) {
      iAction = ACTION_DELAY_INT;
    }
    else if( ACTION_HIDE.equalsIgnoreCase(sAction) ) {
      iAction = ACTION_HIDE_INT;
    }
    else if( ACTION_MODIFY.equalsIgnoreCase(sAction) ) {
      iAction = ACTION_MODIFY_INT;
    }
    else if( ACTION_NONE.equalsIgnoreCase(sAction) ) {
      iAction = ACTION_NONE_INT;
    }
    else if( ACTION_PUBLISH.equalsIgnoreCase(sAction) ) {
      iAction = ACTION_PUBLISH_INT;
    }
    else {
      iAction = -1;
    }
    return iAction;
  }
    
  /**
   * Keeps track of time and check if the current time 
   * is in interval with the mask.
   */
  public boolean isActive() {
    // With a null interval the flag is not recomputed, so it keeps whatever setActive or
    // setActiveFORCE last stored.
    if( m_timeInterval != null ) {
      setActive(m_timeInterval.isActive());
    }
    return m_active.get();
  }
  
  /**
   * determine if policy is enabled
   * @return true if it is enabled
   */
  public boolean isEnabled() {
    return m_enabled.get();
  }
  
  public void setTimeInterval(TimeInterval tm) {
    m_timeInterval = tm;    
  }
  
  public TimeInterval getTimeInterval() {
    return m_timeInterval;
  }
  
  /**
   * Expected duration of the enabled action
   * @return
   */
  public long getExpectedDuration() {
    return m_expectedDuration;
  }
  
  public void setExpectedDuration(long d) {
    m_expectedDuration = d;
  }
  
  /**
   * <p>What is done by this policy, the action is the default action.
   * @return
   */
  public int getAction() {
    return m_action;
  }
  
  public String getActionName() {
    return getActionLabel(m_action);
  }
  
  public void setAction(int iAction) {
    m_action = iAction;
  }
  
  public int getPostAction() {
    return m_postAction;
  }
  
  public void setPostAction(int iAction) {
    m_postAction = iAction;
  }
  
  /**
   * Check the event matches the filter.
   * An empty filter list matches all the events.
   * @param indication
   * @return
   */
  public boolean check(SEventFwd indication) {
    boolean isMatch = false;
    // isEnabled is tested first, so the interval check and its possible listener notification
    // happen only for enabled policies; the loop stops at the first filter that rejects the event.
    if( isEnabled() && isActive() ) {
      isMatch = true;
      Iterator it = m_filters.iterator();
      while( isMatch && it.hasNext() ) {
        ForwardFilter ff = (ForwardFilter)it.next();
        if( !ff.checkEvent(indication) ) {
          isMatch = false;
        }
      }
    }
    return isMatch;
  }
  
  /**
   * Who enabled the policy
   * @return
   */
  public String getEnabledBy() {
    return m_enabledBy;
  }
    
  /**
   * Get the unique identifier of the object
   * @return
   */
  public String getID() {
    return m_UUID;
  }
  
  /**
   * Force (or force change) the identifier of the object.
   * Repetition of the identified is not checked here
   * @param id
   */
  public void setID(String id) {
    m_UUID = id;
  }
  
  public long getIsEnableTime()  {
    return m_isEnableTime;
  }
  
  public long getIsEndTime() {
    return m_isDisableTime;
  }
  
  protected void setIsEndTime(long iTime) {
    m_isDisableTime = iTime;
  }
  
  protected void setIsEnableTime(long iTime) {
    m_isEnableTime = iTime;
  }
  
  public String getDisabledBy() {
    return m_disabledBy;
  }
  
  public List<ForwardFilter> getFilters() {
    return m_filters;
  }
  
  public void setFilters(List<ForwardFilter> filters) {
    // Clears and refills the same list object, so references obtained earlier from getFilters see
    // the new contents.
    m_filters.clear();
    addFilters(filters);
  }
  
  public boolean addFilters(List<ForwardFilter> filters) {
    return m_filters.addAll(filters);
  }
  
  public void addFilter(ForwardFilter ff) {
    m_filters.add(ff);    
  }
  
  public boolean removeFilter(ForwardFilter ff) {
    return m_filters.remove(ff);    
  }
  
  /**
   * A separate list, so iterating it is unaffected by later filter changes on this policy.
   */
  public List<ForwardFilter> getFiltersCopy() {
    return new ArrayList<ForwardFilter>(m_filters); 
  }
  
  public void setNewFilters(List<ForwardFilter> filters) {
    m_filters.clear();
    m_filters.addAll(filters);
  }
  
  //-------------------------------------------------------------------------------
  // Dispatch events for the enable and disable action
  //-------------------------------------------------------------------------------
  protected void onActivate() {
    // Each registered listener receives code 1 with this policy; onDeactivate sends code 2 the
    // same way.
    Iterator<IServerPolicyListener> it = m_listeners.iterator();
    while(it.hasNext()) {
      IServerPolicyListener l = it.next();
      l.onEvent(1, this);
    }
  }
  
  protected void onDeactivate() {
    Iterator<IServerPolicyListener> it = m_listeners.iterator();
    while(it.hasNext()) {
      IServerPolicyListener l = it.next();
      l.onEvent(2, this);
    }
  }
  
  protected void setActive(boolean isActive) {
    // The swap succeeds only when the stored value really changes, so repeated isActive() calls
    // with the same result notify nobody, and of two threads making the same change only one
    // notifies.
    if( m_active.compareAndSet(!isActive, isActive) ) {
      if( isActive ) {
        onActivate();
      }
      else {
        onDeactivate();
      }
    }
    
  }
  
  public void addListener(IServerPolicyListener l) {
    // Duplicates are detected with the listener's equals, so the same listener is registered once.
    if( !m_listeners.contains(l) ) {
      m_listeners.add(l);
    }
  }
  
  public void setEnabled(String trigger) {
    // Calling this while already enabled does nothing, so the first trigger is kept and no event
    // is sent.
    if( m_enabled.compareAndSet(false, true) ) {
      m_enabledBy = trigger;
      m_disabledBy = "";
      onEnable();
    }
  }
  
  public void setDisabled(String trigger, int retCode) {
    if( m_enabled.compareAndSet(true, false) ) {
      m_disabledBy = trigger;
      onDisable(retCode);
    }
  }
  
  /**
   * The return code follows the post action: DROP (1) gives 6, PUBLISH (5) gives 7, and every
   * other value, including DELAY, HIDE and NONE, keeps 5; for example a policy with post action 1
   * sends 6 to listeners.
   */
  public void setDisabled(String trigger) {
    if( m_enabled.compareAndSet(true, false) ) {
      m_disabledBy = trigger;
      int retCode = 5;
      switch(m_postAction) {
        case ServerPolicyTemplate.ACTION_DROP_INT:
          retCode = 6;
          break;
        case ServerPolicyTemplate.ACTION_PUBLISH_INT:
          retCode = 7;
          break; 
        case ServerPolicyTemplate.ACTION_DELAY_INT:
        case ServerPolicyTemplate.ACTION_HIDE_INT:
        case ServerPolicyTemplate.ACTION_NONE_INT:
        default:
      }
      onDisable(retCode);
    }
  }
  
  /**
   * Stamps the enable time, clears the end time and sends code 3 to each listener.
   */
  protected void onEnable() {
    m_isEnableTime = System.currentTimeMillis();
    setIsEndTime(-1);
    Iterator<IServerPolicyListener> it = m_listeners.iterator();
    while(it.hasNext()) {
      IServerPolicyListener l = it.next();
      l.onEvent(3, this);
    }
  }
  
  /**
   * Stamps the end time and sends the fixed code 4; the overload below sends the caller's code
   * instead.
   */
  protected void onDisable() {
    setIsEndTime(System.currentTimeMillis());
    Iterator<IServerPolicyListener> it = m_listeners.iterator();
    while(it.hasNext()) {
      IServerPolicyListener l = it.next();
      l.onEvent(4, this);
    }
  }
  
  protected void onDisable(int retCode) {
    setIsEndTime(System.currentTimeMillis());
    Iterator<IServerPolicyListener> it = m_listeners.iterator();
    while(it.hasNext()) {
      IServerPolicyListener l = it.next();
      l.onEvent(retCode, this);
    }
  }
  
  /**
   * Uses only the identifier; equals also requires the same identifier, so equal policies always
   * share a hash.
   */
  @Override
  public int hashCode() {    
    return m_UUID == null ? 0 : m_UUID.hashCode();
  }
  
  @Override
  public boolean equals(Object o) {
    boolean ie = false;
    // Compares the persisted settings plus the enabled flag, but not the enable time, the active
    // flag or the listeners; filters must be equal element by element in the same order.
    if( o instanceof ServerPolicyTemplate ) {
      ServerPolicyTemplate sp = (ServerPolicyTemplate)o;
      ie = 
          (m_UUID == sp.m_UUID || (m_UUID != null && m_UUID.equals(sp.m_UUID))) &&
          (m_owner == sp.m_owner || (m_owner != null && m_owner.equals(sp.m_owner))) && 
          m_action == sp.m_action && 
          m_postAction == sp.m_postAction && 
          m_expectedDuration == sp.m_expectedDuration &&          
          (m_disabledBy == sp.m_disabledBy || (m_disabledBy != null && m_disabledBy.equals(sp.m_disabledBy))) && 
          m_enabled.get() == sp.m_enabled.get() && 
          (m_enabledBy == sp.m_enabledBy || (m_enabledBy != null && m_enabledBy.equals(sp.m_enabledBy))) && 
          m_isDisableTime == sp.m_isDisableTime && 
          (m_timeInterval == sp.m_timeInterval || (m_timeInterval != null && m_timeInterval.equals(sp.m_timeInterval))) 
          ;
      if( ie ) {
        Object a1[] = m_filters.toArray();
        Object a2[] = sp.m_filters.toArray();
        ie = Arrays.equals(a1, a2);
      }
    }
    return ie;
  }
  
  @Override
  public Object read(SDataInputStream is) throws IOException {
    // Fields are read in exactly the order send writes them; filters read here are appended to the
    // existing list rather than replacing it.
    m_UUID = is.readUTF();
    m_owner = is.readUTF();
    m_action = is.readInt();
    m_expectedDuration= is.readLong();
    m_isEnableTime = is.readLong();
    m_isDisableTime = is.readLong();
    m_postAction = is.readInt();
    // timeinterval
    long firstStart = is.readLong();
    long interval = is.readLong();
    String sMask = is.readUTF();   
    // filters
    while( is.readBoolean() ) {
      int c = is.readInt();
      Properties props = new Properties();
      for(int i = 0; i < c; i++) {
        String key = is.readUTF();
        String value = is.readUTF();
        props.setProperty(key, value);
      }
      // A filter that cannot be built from its properties is logged and skipped, and reading
      // continues with the next one.
      try {
        ForwardFilter ff = ForwardFilter.getInstance(props);
        m_filters.add(ff);
      }
      catch(Throwable t) {
        RTLogger.print(2, new StringBuilder("Invalid Filter: ").append(props).toString(), t);
      }
    }
    TimeMask tm = null;
    // An empty mask string, as send writes when there is no mask, leads to a null mask.
    if( sMask != null && sMask.length() > 0 ) {
      try {
        tm = new TimeMask(sMask);
      }
      catch(Exception e) {
        RTLogger.print(2, new StringBuilder("Invalid TimeMask: ").append(sMask).toString(), e);
      }
    }
    // If the stored interval is rejected, the failure is logged and a second construction is
    // attempted, and any failure of that attempt is ignored.
    try {
      m_timeInterval = new TimeInterval(firstStart, interval, tm);
    }
    catch(Exception e) {
      RTLogger.print(2, new StringBuilder("Invalid TimeInterval: ").append(interval).toString(), e);
      try {
        m_timeInterval = new TimeInterval(firstStart, 0, tm);
      }
      catch(Exception e0) {
      }
    }
    return this;
  }
  
  @Override
  public void send(SDataOutputStream os) throws IOException {
    os.writeUTF(m_UUID);
    os.writeUTF(m_owner);
    os.writeInt(m_action);
    os.writeLong(m_expectedDuration);
    os.writeLong(m_isEnableTime);
    os.writeLong(m_isDisableTime);
    os.writeInt(m_postAction);
    // timeinterval
    os.writeLong(m_timeInterval.getFirstStart());
    os.writeLong(m_timeInterval.getInterval());
    String sMask = "";
    if( m_timeInterval.getTimeMask() != null ) {
      sMask = m_timeInterval.getTimeMask().getMask();
    }
    os.writeUTF(sMask);   
    // filters
    Iterator it = getFilters().iterator();
    // Writes the leading flag, then after each filter a flag saying whether another follows,
    // matching the loop in read.
    os.writeBoolean(it.hasNext());
    while(it.hasNext()) {
      ForwardFilter ff = (ForwardFilter)it.next();
      Properties p = ff.getProperties();
      // Writes the property count, then each key and value; keys and values are cast to String.
      os.writeInt(p.size());
      Iterator<Map.Entry<Object, Object>> en = p.entrySet().iterator();
      while(en.hasNext()) {
        Map.Entry<Object, Object>  e = en.next();
        String key = (String)e.getKey();
        String value = (String)e.getValue();
        // Null values are written as empty strings.
        if( value == null ) {
          value = "";
        }
        os.writeUTF(key);
        os.writeUTF(value);
      }
      os.writeBoolean(it.hasNext());
    }
  }

  public String getOwner() {
    return m_owner;
  }

  public void setOwner(String owner) {
    m_owner = owner;
  }

  /**
   * These FORCE setters write the fields directly, without compare-and-set, timestamps or listener
   * events.
   */
  public void setActiveFORCE(boolean isActive) {
    m_active.set(isActive);
  }

  public void setEnabledByFORCE(String who) {
    m_enabledBy = who;
  }

  public void setDisabledByFORCE(String who) {
    m_disabledBy = who;
  }

  public void setEnabledFORCE(boolean isEnabled) {
    m_enabled.set(isEnabled);
  }
  
}
