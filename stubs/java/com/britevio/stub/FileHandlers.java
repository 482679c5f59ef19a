/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server files under the data folder (protocol.md 3.6).
 */
package com.britevio.stub;

import java.util.Map;

class FileHandlers
{
   private final ManagementServerStub m_server;

   FileHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
