/*
 * Holds a server connection target: host name, port, user and a scenario code meant to be one of
 * the four constants here. toString renders it as host:port (user), for example "srv:7000
 * (admin)".
 */
package com.britevio.shared.ext;

import com.britevio.shared.BM;

public class SSCLite  {
  public static final int    SCENARIO_ZERO       = 0;
  public static final int    SCENARIO_FULLMASTER = 1;
  public static final int    SCENARIO_FWDCONTROL = 2;
  public static final int    SCENARIO_READONLY   = 3;
  protected String           m_hostname;
  /**
   * The constructor always replaces this default port.
   */
  protected int              m_port      = BM.CLIENT_PORT;
  protected String           m_user;
  protected int              m_scenario;

  public SSCLite(String hostname,int port,String user,int scenario) {
    m_hostname = hostname;
    m_port = port;
    m_user = user;
    m_scenario = scenario;
  }
  public String getHostName() {
    return m_hostname;
  }
  public String getUser() {
    return m_user;
  }
  public int getScenario() {
    return m_scenario;
  }
  @Override
  public String toString() {
    return m_hostname+":"+m_port+" ("+m_user+")";
  }
}
