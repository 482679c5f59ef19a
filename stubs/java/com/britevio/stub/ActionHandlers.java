/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * actions (protocol.md 3.12).
 */
package com.britevio.stub;

import java.util.Map;

class ActionHandlers
{
   private final ManagementServerStub m_server;

   ActionHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
