/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * deployment (protocol.md 3.4). What is deployed is the server's m_deployed: agent id -> policy
 * name -> {type, version on the agent, version on the server, disabled}. A DEPLOY request names
 * agents ("agt" pairs) and the policies to deploy to them. A deployment that waits for its trigger
 * has a server version that differs from the agent's; a waiting undeployment has no server version
 * (""). The stand-in contacts no agent, so a virtual deployment (recorded, not sent) ends as a
 * deployment does. Each (agent, policy) pair is one assignment, with an id computed from the pair.
 */
package com.britevio.stub;

import com.britevio.shared.AbstractPolicy;
import com.britevio.shared.BM;
import com.britevio.shared.io.SDataInputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class DeploymentHandlers
{
   private final ManagementServerStub m_server;

   DeploymentHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      for (String command : new String[] {"DEPLOY", "DEPLOY_DELAYED", "DEPLOY_VIRTUAL", "UNDEPLOY", "UNDEPLOY_DELAYED"})
      {
         handlers.put (command, (session, is, os) -> PolicyHandlers.reply (os, deploy (command, is)));
      }
      handlers.put ("UNDEPLOY_ALL", (session, is, os) -> {
         for (String agentID : ServerInfoHandlers.readParameters (is))
         {
            m_server.m_deployed.remove (agentID);
         }
         os.writeUTF ("T");
      });
      // the agent takes what the server holds for it: waiting undeployments go, waiting
      // deployments reach the agent's version
      handlers.put ("DEPLOYMENT_TRIGGER", (session, is, os) -> os.writeUTF (apply (Arrays.asList (ServerInfoHandlers.readParameters (is)), null, true)));
      handlers.put ("DEPLOYMENT_TRIGGER_FILTERED", (session, is, os) -> os.writeUTF (apply (null, Arrays.asList (ServerInfoHandlers.readParameters (is)), true)));
      // the server takes back to what the agent has
      handlers.put ("DEPLOYMENT_CANCEL", (session, is, os) -> os.writeUTF (apply (null, Arrays.asList (ServerInfoHandlers.readParameters (is)), false)));
   }

   /** the id of the assignment of the policy to the agent */
   static String assignmentID (String agentID, String policyName)
   {
      return UUID.nameUUIDFromBytes ((agentID + '/' + policyName).getBytes (StandardCharsets.UTF_8)).toString ();
   }

   /** U actionID, I n, n×(U type, U name); returns {text, null} or {text, error} */
   private String[] deploy (String command, SDataInputStream is) throws IOException
   {
      is.readUTF (); // action id, or schedule for UNDEPLOY_DELAYED: the stand-in runs no schedule
      List<String> agentIDs = new ArrayList<String> ();
      List<String[]> policies = new ArrayList<String[]> ();
      for (int n = is.readInt (); n > 0; n--)
      {
         String type = is.readUTF ();
         String name = is.readUTF ();
         if (type.equals (BM.type_agt))
         {
            agentIDs.add (name);
         }
         else
         {
            policies.add (new String[] {type, name});
         }
      }
      for (String agentID : agentIDs)
      {
         if (!m_server.m_agents.containsKey (agentID))
         {
            return new String[] {"", "unknown agent " + agentID};
         }
      }
      boolean undeploy = command.startsWith ("UNDEPLOY");
      List<AbstractPolicy> stored = new ArrayList<AbstractPolicy> ();
      for (String[] policy : policies)
      {
         stored.add (PolicyHandlers.readPolicy (m_server, policy[1], policy[0]));
         if (stored.get (stored.size () - 1) == null && !undeploy)
         {
            return new String[] {"", "no policy " + policy[1] + " (" + policy[0] + ")"};
         }
      }
      for (String agentID : agentIDs)
      {
         Map<String, String[]> deployed = m_server.m_deployed.computeIfAbsent (agentID, id -> new ConcurrentHashMap<String, String[]> ());
         for (int i = 0; i < policies.size (); i++)
         {
            String name = policies.get (i)[1];
            String[] old = deployed.get (name);
            if (command.equals ("UNDEPLOY"))
            {
               deployed.remove (name);
            }
            else if (undeploy)
            {
               if (old != null)
               {
                  old[2] = "";
               }
            }
            else
            {
               String version = stored.get (i).getVersion ();
               String agentVersion = !command.equals ("DEPLOY_DELAYED") ? version : old != null ? old[1] : "";
               deployed.put (name, new String[] {policies.get (i)[0], agentVersion, version, "" + !stored.get (i).isEnabled ()});
            }
         }
      }
      return new String[] {"" + agentIDs.size () * policies.size (), null};
   }

   /**
    * For the agents (or, with agentIDs null, the assignments) given: trigger = the agent takes the
    * server version (none: the policy goes), cancel = the server takes the agent version (none: the
    * policy goes). Returns the status.
    */
   private String apply (List<String> agentIDs, List<String> assignmentIDs, boolean trigger)
   {
      List<String> found = new ArrayList<String> ();
      for (Map.Entry<String, Map<String, String[]>> agent : m_server.m_deployed.entrySet ())
      {
         for (Iterator<Map.Entry<String, String[]>> it = agent.getValue ().entrySet ().iterator (); it.hasNext ();)
         {
            Map.Entry<String, String[]> en = it.next ();
            String id = assignmentID (agent.getKey (), en.getKey ());
            if (agentIDs != null ? !agentIDs.contains (agent.getKey ()) : !assignmentIDs.contains (id))
            {
               continue;
            }
            found.add (id);
            String[] entry = en.getValue ();
            String version = trigger ? entry[2] : entry[1];
            if (version.isEmpty ())
            {
               it.remove ();
            }
            else
            {
               entry[1] = version;
               entry[2] = version;
            }
         }
      }
      if (assignmentIDs != null)
      {
         for (String id : assignmentIDs)
         {
            if (!found.contains (id))
            {
               return "unknown assignment " + id;
            }
         }
      }
      return "T";
   }
}
