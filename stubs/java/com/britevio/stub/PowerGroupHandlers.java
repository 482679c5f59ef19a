/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * power groups (protocol.md 3.11).
 */
package com.britevio.stub;

import java.util.Map;

class PowerGroupHandlers
{
   private final ManagementServerStub m_server;

   PowerGroupHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
