/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server jobs (protocol.md 3.10).
 */
package com.britevio.stub;

import java.util.Map;

class JobHandlers
{
   private final ManagementServerStub m_server;

   JobHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
