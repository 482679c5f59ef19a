/*
 * Represents a window that opens at a first start time and lasts a number of milliseconds,
 * optionally repeated by a TimeMask. Without a mask the window is first start up to first start
 * plus interval; a Long.MAX_VALUE interval means it never closes. With a mask, later windows begin
 * at the mask's next time, and isActive and getCurrentStart reposition the mask, so they change
 * the shared TimeMask.
 */
package com.britevio.shared.ext;

/**
 * Time interval expressed in milliseconds from a starting time,
 * optionally repeated according to a time mask.
 */

public class TimeInterval {
  public long m_firstStart = 0;
  public long m_interval = Long.MAX_VALUE;
  public TimeMask m_timeMask = null;
  
  public TimeInterval(long firstStart, long interval, TimeMask tm) throws Exception {
    super();
    m_firstStart = firstStart;
    // The interval must be more than one second: 1000 is rejected, 1001 is accepted.
    if( interval <= 0 ) {
      throw new Exception("Invalid Interval");
    }
    if( interval <= 1000 ) {
      throw new Exception("Invalid Interval (less than a second)");
    }
    m_interval = interval;
    m_timeMask = tm;
    // With a mask, a first start of zero or less is replaced by the mask's next time; an exception
    // from the mask propagates to the caller.
    if( m_timeMask != null ) {
      long nextstart = m_timeMask.getNextTime();
      if( firstStart <= 0 ) {
        m_firstStart = nextstart;
      }
    }
  }
  
  public TimeInterval(long firstStart, long interval) throws Exception {
    this(firstStart, interval, null);    
  }
  
  public TimeInterval(long firstStart) throws Exception {
    this(firstStart,  Long.MAX_VALUE, null);
  }
  
  public long getFirstStart() {
    return m_firstStart;
  }
  
  public TimeMask getTimeMask() {
    return m_timeMask;
  }
  
  public boolean isActive() {
    long t = System.currentTimeMillis();
    boolean r = isActive(t);
    return r;
  }
  
  public boolean isActive(long t) {
    boolean isActive = false;
    try {
      // For first start 10000 and interval 5000 without a mask, t 12000 is active and t 15000 is
      // not.
      if( t < m_firstStart ) {
        // before the scheduled!
        isActive = false;
      }
      else if( t >= m_firstStart && (m_interval == Long.MAX_VALUE || (t < m_firstStart + m_interval && m_timeMask == null)) ) {
        // boundary 
        isActive = true;
      }
      else if ( m_timeMask != null ) {
        // Moving the mask back by one interval makes its next time p the latest window start that
        // could still cover t; t is active when p is at most t and t is before p plus interval,
        // and any exception yields false.
        m_timeMask.setTime(t - m_interval);
        long p = m_timeMask.getNextTime();
        if( t >=p && (m_interval == Long.MAX_VALUE || t < p + m_interval) ) {
          isActive = true;
        }
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return isActive;
  }
  
  /**
   * True only when there is a mask and it can produce a next time without throwing.
   */
  public boolean isScheduled() {
    boolean isSch = false;
    if( m_timeMask != null ) {
      try {
        m_timeMask.getNextTime();
        isSch = true;
      }
      catch(Exception e) {
        // no next time
      }
    }
    return isSch;
  }

  public long getInterval() {
    return m_interval;
  }
  
  public long getCurrentStart() {
    long now = System.currentTimeMillis();
    return getCurrentStart(now);    
  }
  
  public long getCurrentStart(long t) {
    long res = -1;
    // Before a positive future first start, that first start is returned; outside every window,
    // with no mask or a failing mask, the result is -1.
    if( m_firstStart > 0 && t < m_firstStart) {
      res = m_firstStart;
    }
    else {
      if( t >= m_firstStart && (m_interval == Long.MAX_VALUE || t < m_firstStart + m_interval) ) {
        res = m_firstStart;
      }
      else if( isScheduled() ) {
        m_timeMask.setTime(t - m_interval + 1);
        res = -1;
        try {
          res = m_timeMask.getNextTime();
        }
        catch(Exception e) {
          res = -1;
        }
      }
    }
    return res;
  }

  /**
   * Combines the same three fields that equals compares, so equal intervals have equal hashes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (int) (m_firstStart ^ (m_firstStart >>> 32));
    result = prime * result + (int) (m_interval ^ (m_interval >>> 32));
    result = prime * result
        + ((m_timeMask == null) ? 0 : m_timeMask.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if( this == obj ) {
      return true;
    }
    if( obj == null ) {
      return false;
    }
    if( getClass() != obj.getClass() ) {
      return false;
    }
    TimeInterval other = (TimeInterval) obj;
    if( m_firstStart != other.m_firstStart ) {
      return false;
    }
    if( m_interval != other.m_interval ) {
      return false;
    }
    if( m_timeMask == null ) {
      if( other.m_timeMask != null ) {
        return false;
      }
    }
    else if( !m_timeMask.equals(other.m_timeMask) ) {
      return false;
    }
    return true;
  }
  
}
