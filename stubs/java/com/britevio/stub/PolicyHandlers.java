/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * policies and the assignment tree (protocol.md 3.3).
 */
package com.britevio.stub;

import java.util.Map;

class PolicyHandlers
{
   private final ManagementServerStub m_server;

   PolicyHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
