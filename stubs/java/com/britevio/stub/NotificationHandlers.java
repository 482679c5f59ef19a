/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * notifications (protocol.md 3.9).
 */
package com.britevio.stub;

import java.util.Map;

class NotificationHandlers
{
   private final ManagementServerStub m_server;

   NotificationHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
