/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * agents (protocol.md 3.2).
 */
package com.britevio.stub;

import java.util.Map;

class AgentHandlers
{
   private final ManagementServerStub m_server;

   AgentHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
