/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * node groups (protocol.md 3.5).
 */
package com.britevio.stub;

import java.util.Map;

class NodeGroupHandlers
{
   private final ManagementServerStub m_server;

   NodeGroupHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
