/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * users, roles and messages (protocol.md 3.8).
 */
package com.britevio.stub;

import java.util.Map;

class UserHandlers
{
   private final ManagementServerStub m_server;

   UserHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
