/*
 * Builds a JOB_CREATE_AGENT job for the given agent hosts with the DEFAULT_TIMEOUT_60000 timeout,
 * and passes the server as the BOOM_SERVER option.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScCreateAgentSlave extends ScJob
{
  public String m_server = null;

  public ScCreateAgentSlave(IServerAuth auth, String server, String[] agentHostnamesOrIPs)
  {
    super(auth, "JOB_CREATE_AGENT", agentHostnamesOrIPs, DEFAULT_TIMEOUT_60000);
    m_server = server;
    addOption("BOOM_SERVER", m_server);
  }

}
