/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * deployment (protocol.md 3.4).
 */
package com.britevio.stub;

import java.util.Map;

class DeploymentHandlers
{
   private final ManagementServerStub m_server;

   DeploymentHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
   }
}
