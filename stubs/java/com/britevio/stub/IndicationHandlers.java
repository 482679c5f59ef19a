/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * indications (protocol.md 3.1).
 */
package com.britevio.stub;

import java.util.Map;

class IndicationHandlers
{
   private final ManagementServerStub m_server;

   IndicationHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
