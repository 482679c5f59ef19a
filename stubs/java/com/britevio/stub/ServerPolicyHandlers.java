/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server policies and forwarding (protocol.md 3.7).
 */
package com.britevio.stub;

import java.util.Map;

class ServerPolicyHandlers
{
   private final ManagementServerStub m_server;

   ServerPolicyHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
