/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server policies and forwarding (protocol.md 3.7).
 */
package com.britevio.stub;

import com.britevio.shared.ext.AgentOutagePolicy;
import com.britevio.shared.ext.ExtendedServerPolicy;
import com.britevio.shared.ext.ForwardPolicy;
import com.britevio.shared.ext.ModifyServerPolicy;
import com.britevio.shared.ext.OutagePolicy;
import com.britevio.shared.ext.ServerPolicyStatus;
import com.britevio.shared.ext.ServerPolicyTemplate;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server policies of four kinds (command suffix "" outage, "_MOD" modify, "_EXT" extended, "_AOP"
 * agent outage), each an ordered list in memory, for the master and for each named slave. Forward
 * policies (name.fwd.xml) and the forward filters are files under forward/ in the data folder.
 */
class ServerPolicyHandlers
{
   private static final String[]                         KINDS         = { "", "_MOD", "_EXT", "_AOP" };
   private static final String                           FILTERS       = "filters.xml";
   private static final String                           FWD           = ".fwd.xml";
   private static final Pattern                          ACTIVE        = Pattern.compile (ForwardPolicy.IS_ACTIVE + "=\\w*");

   private final ManagementServerStub                    m_server;
   /** "slave►kind" -> policies of that kind in their order; the master's slave name is "" */
   private final Map<String, List<ServerPolicyTemplate>> m_policies    = new HashMap<String, List<ServerPolicyTemplate>> ();

   ServerPolicyHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      for (String kind : KINDS)
      {
         handlers.put ("GET_SERVER_POLICY" + kind, (session, is, os) -> get (kind, is, os));
         handlers.put ("GET_SERVER_POLICIES_STATUS" + kind, (session, is, os) -> list (kind, os));
         handlers.put ("SAVE_SERVER_POLICIES" + kind, (session, is, os) -> save ("", kind, is, os));
         handlers.put ("ENABLE_SERVER_POLICIES" + kind, (session, is, os) -> enable (kind, is, os));
         handlers.put ("DELETE_SERVER_POLICIES" + kind, (session, is, os) -> delete (kind, is, os));
         if (!kind.equals ("_AOP"))
         {
            handlers.put ("SAVE_SLAVE_POLICIES" + kind, (session, is, os) -> save (is.readUTF (), kind, is, os));
            handlers.put ("SET_SERVER_POLICIES_ORDER" + kind, (session, is, os) -> order ("", kind, is, os));
            handlers.put ("SET_SLAVE_POLICIES_ORDER" + kind, (session, is, os) -> order (is.readUTF (), kind, is, os));
         }
      }
      handlers.put ("UPDATE_FORWARD_POLICIES", this::putForwardPolicy);
      handlers.put ("DELETE_FORWARD_POLICIES", this::deleteForwardPolicy);
      handlers.put ("ACTIVATE_FORWARD_POLICIES", this::activateForwardPolicy);
      handlers.put ("GET_FORWARD_POLICIES", this::getForwardPolicies);
      handlers.put ("PUT_FORWARD_FILTERS", (session, is, os) ->
      {
         is.readFile (forward (FILTERS).getPath ());
         os.writeUTF ("T");
      });
      handlers.put ("GET_FORWARD_FILTERS", (session, is, os) ->
      {
         File filters = forward (FILTERS);
         FileHandlers.sendFile (os, FILTERS, filters);
         FileHandlers.status (os, filters.exists (), "No forward filters on the server");
      });
   }

   private List<ServerPolicyTemplate> policies (String slave, String kind)
   {
      return m_policies.computeIfAbsent (slave + '\u25ba' + kind, key -> new ArrayList<ServerPolicyTemplate> ());
   }

   private static int indexOf (List<ServerPolicyTemplate> list, String id)
   {
      for (int i = 0; i < list.size (); i++)
      {
         if (id.equals (list.get (i).getID ()))
         {
            return i;
         }
      }
      return -1;
   }

   private static ServerPolicyTemplate newPolicy (String kind)
   {
      switch (kind)
      {
         case "_MOD":
            return new ModifyServerPolicy ("", "");
         case "_EXT":
            return new ExtendedServerPolicy ("", "");
         case "_AOP":
            return new AgentOutagePolicy ();
         default:
            return new OutagePolicy ("", "");
      }
   }

   /** U policyID -> I 1 and the policy, or I 0 when it is not held */
   private synchronized void get (String kind, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<ServerPolicyTemplate> list = policies ("", kind);
      int i = indexOf (list, is.readUTF ());
      os.writeInt (i == -1 ? 0 : 1);
      if (i != -1)
      {
         list.get (i).send (os);
      }
   }

   /** I n, n × (policy, status), in the list's order */
   private synchronized void list (String kind, SDataOutputStream os) throws IOException
   {
      List<ServerPolicyTemplate> list = policies ("", kind);
      os.writeInt (list.size ());
      for (ServerPolicyTemplate policy : list)
      {
         policy.send (os);
         // isActive sets the active flag from the time mask; the status copies the flag
         policy.isActive ();
         new ServerPolicyStatus (policy, ServerPolicyStatus.ACCESS_EDIT_DELETE).send (os);
      }
   }

   /** I n, n × policy: a new id is appended, a known one replaced in place keeping its enabled state */
   private synchronized void save (String slave, String kind, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<ServerPolicyTemplate> list = policies (slave, kind);
      int n = is.readInt ();
      for (int k = 0; k < n; k++)
      {
         ServerPolicyTemplate policy = newPolicy (kind);
         policy.read (is);
         int i = indexOf (list, policy.getID ());
         if (i == -1)
         {
            list.add (policy);
         }
         else
         {
            ServerPolicyTemplate old = list.get (i);
            policy.setEnabledFORCE (old.isEnabled ());
            policy.setEnabledByFORCE (old.getEnabledBy ());
            policy.setDisabledByFORCE (old.getDisabledBy ());
            list.set (i, policy);
         }
      }
      os.writeUTF ("T");
   }

   /** I n, n × U policyID: these first, in this order, then the others in their old order */
   private synchronized void order (String slave, String kind, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<ServerPolicyTemplate> list = policies (slave, kind);
      List<ServerPolicyTemplate> ordered = new ArrayList<ServerPolicyTemplate> ();
      String status = "T";
      for (String id : ServerInfoHandlers.readParameters (is))
      {
         int i = indexOf (list, id);
         if (i == -1)
         {
            status = "Unknown server policy: " + id;
         }
         else
         {
            ordered.add (list.remove (i));
         }
      }
      list.addAll (0, ordered);
      os.writeUTF (status);
   }

   /** B enable, U byWhom, I overridePostAction, {U policyID}* */
   private synchronized void enable (String kind, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<ServerPolicyTemplate> list = policies ("", kind);
      boolean enable = is.readBoolean ();
      String byWhom = is.readUTF ();
      // the override of the post action acts on held indications, which the stand-in does not keep
      is.readInt ();
      String status = "T";
      while (is.readBoolean ())
      {
         String id = is.readUTF ();
         int i = indexOf (list, id);
         if (i == -1)
         {
            status = "Unknown server policy: " + id;
         }
         else if (enable)
         {
            list.get (i).setEnabled (byWhom);
         }
         else
         {
            list.get (i).setDisabled (byWhom);
         }
      }
      os.writeUTF (status);
   }

   /** I n, n × U policyID, U byWhom */
   private synchronized void delete (String kind, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<ServerPolicyTemplate> list = policies ("", kind);
      String[] ids = ServerInfoHandlers.readParameters (is);
      is.readUTF (); // byWhom
      String status = "T";
      for (String id : ids)
      {
         int i = indexOf (list, id);
         if (i == -1)
         {
            status = "Unknown server policy: " + id;
         }
         else
         {
            list.remove (i);
         }
      }
      os.writeUTF (status);
   }

   private File forward (String name)
   {
      return m_server.file ("forward/" + name);
   }

   /** U name, FILE -> forward/name.fwd.xml */
   private void putForwardPolicy (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      is.readFile (forward (is.readUTF () + FWD).getPath ());
      os.writeUTF ("T");
   }

   private void deleteForwardPolicy (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String name = is.readUTF ();
      FileHandlers.status (os, forward (name + FWD).delete (), "Unknown forward policy: " + name);
   }

   /** U name, B activate: sets the policy file's IS_ACTIVE entry */
   private void activateForwardPolicy (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String name = is.readUTF ();
      boolean activate = is.readBoolean ();
      File file = forward (name + FWD);
      if (!file.exists ())
      {
         os.writeUTF ("Unknown forward policy: " + name);
         return;
      }
      String text = new String (Files.readAllBytes (file.toPath ()), StandardCharsets.UTF_8);
      Matcher active = ACTIVE.matcher (text);
      if (!active.find ())
      {
         os.writeUTF ("Forward policy " + name + " has no " + ForwardPolicy.IS_ACTIVE + " entry");
         return;
      }
      Files.write (file.toPath (), active.replaceAll (ForwardPolicy.IS_ACTIVE + "=" + activate).getBytes (StandardCharsets.UTF_8));
      os.writeUTF ("T");
   }

   /** I n, n × (U fileName, L size, FILE if size > 0), U st */
   private void getForwardPolicies (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<File> files = FileHandlers.files (forward (""), FWD);
      os.writeInt (files.size ());
      for (File file : files)
      {
         FileHandlers.sendFile (os, file.getName (), file);
      }
      os.writeUTF ("T");
   }
}
