/*
 * Counts running SchedulerTask passes: SchedulerTask calls registerRun and registerStop on each
 * change of its running flag. The task argument is ignored, and this class never checks the count
 * against the stored maximum (default 100).
 */
package com.britevio.sa;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadGroup {
  
  private String m_name = null;
  private AtomicInteger m_count = new AtomicInteger(0);
  private AtomicInteger m_maximum = new AtomicInteger(100);
  
  public ThreadGroup(String name){
    m_name = name;
  }
  
  public void registerRun(SchedulerTask task){
    m_count.incrementAndGet();
  }
  
  public void registerStop(SchedulerTask task){
    m_count.decrementAndGet();
  }

  public String getName() {
    return m_name;
  }

  public int getActiveCount() {
    return m_count.get();
  }

  public int getMaximum() {
    return m_maximum.get();
  }

  public void setMaximum(int maximumTheads) {
    this.m_maximum.set(maximumTheads);
  }
}
