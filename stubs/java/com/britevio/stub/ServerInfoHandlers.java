/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server information and the pending-command queue (protocol.md 3.13).
 */
package com.britevio.stub;

import java.util.Map;

class ServerInfoHandlers
{
   private final ManagementServerStub m_server;

   ServerInfoHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
