/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the agent card the
 * stand-in holds. AbstractAgentCard declares no abstract member; the card class is the caller's.
 */
package com.britevio.stub;

import com.britevio.shared.AbstractAgentCard;

public class StubAgentCard extends AbstractAgentCard
{
   /** version of the agent software (GET_AGENT_VERSIONS); not part of the card on the wire */
   public String m_version = "";

   public StubAgentCard ()
   {
   }

   public StubAgentCard (String agentID, String hostname, String ip, String os)
   {
      m_agentID = agentID;
      m_hostname = hostname;
      m_hostIP = ip;
      m_os = os;
      m_desc = "";
      m_label = hostname;
   }
}
