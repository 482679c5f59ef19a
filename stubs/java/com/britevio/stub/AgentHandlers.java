/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * agents (protocol.md 3.2). The agent cards are the server's m_agents, seeded from agents.seed,
 * which also holds the labels of the custom attributes; custom attributes and inventory cards are
 * kept here; the policies deployed on an agent are the server's m_deployed.
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.in.ScGetAgentCMLabels;
import com.britevio.ctrl.sc.in.ScGetAgentCardSingle;
import com.britevio.ctrl.sc.in.ScGetAgentsCM;
import com.britevio.ctrl.sc.in.ScPutAgentsCM;
import com.britevio.ctrl.sc.in.ScSetAgentAttribute;
import com.britevio.shared.AgentCardCM;
import com.britevio.shared.AgentInventoryCard;
import com.britevio.shared.BM;
import com.britevio.shared.IAgentCMRepository;
import com.britevio.shared.sc.CMDS;
import com.britevio.shared.utils.IResolveAgentID;
import com.britevio.shared.utils.VersionComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class AgentHandlers implements IResolveAgentID<StubAgentCard>, IAgentCMRepository
{
   private final ManagementServerStub            m_server;
   /** agent id -> custom attributes */
   private final Map<String, AgentCardCM>        m_agentsCM  = new ConcurrentHashMap<String, AgentCardCM> ();
   /** custom attribute field -> label (seeded) */
   private final Map<String, String>             m_labels    = new LinkedHashMap<String, String> ();
   /** agent id -> inventory card, made when the agent's inventory upload is triggered */
   private final Map<String, AgentInventoryCard> m_inventory = new ConcurrentHashMap<String, AgentInventoryCard> ();

   AgentHandlers (ManagementServerStub server) throws IOException
   {
      m_server = server;
      for (String line : ManagementServerStub.seed ("agents.seed"))
      {
         String[] f = line.split (";");
         if (f[0].equals ("agent"))
         {
            StubAgentCard card = new StubAgentCard (f[1], f[2], f[3], f[4]);
            card.setMode (Integer.parseInt (f[5]));
            if (!Boolean.parseBoolean (f[6]))
            {
               card.setUnApproved ();
            }
            card.m_version = f[7];
            m_server.m_agents.put (card.getID (), card);
         }
         else if (f[0].equals ("label"))
         {
            m_labels.put (f[1], f[2]);
         }
      }
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("ProcessAGENT", (session, is, os) -> {
         boolean delete = is.readUTF ().equals (CMDS.ACTION_DELETE_OBJECT);
         int n = is.readInt ();
         for (int i = 0; i < n; i++)
         {
            StubAgentCard card = (StubAgentCard) new StubAgentCard ().read (is);
            if (delete)
            {
               removeAgent (card.getID ());
            }
            else
            {
               StubAgentCard old = m_server.m_agents.put (card.getID (), card);
               card.m_version = old != null ? old.m_version : "";
            }
         }
         os.writeUTF ("T");
      });
      handlers.put ("TRIGGER_AGENT_INVENTORY_CARD", (session, is, os) -> {
         for (String id : is.readUTF ().split (","))
         {
            StubAgentCard card = m_server.m_agents.get (id);
            if (card != null)
            {
               AgentInventoryCard inventory = new AgentInventoryCard (id);
               inventory.setAttribute (AgentInventoryCard.getPath (AgentInventoryCard.HOSTNAME), card.getAgentHost ());
               inventory.setAttribute (AgentInventoryCard.getPath (AgentInventoryCard.IP), card.getAgentIP ());
               inventory.setAttribute (AgentInventoryCard.getPath (AgentInventoryCard.OS_NAME), card.getOSName ());
               inventory.setAttribute (AgentInventoryCard.getPath (AgentInventoryCard.AGENT_VERSION), card.m_version);
               m_inventory.put (id, inventory);
            }
         }
         os.writeUTF ("T");
      });
      handlers.put ("GET_AGENT_INVENTORY_CARD", (session, is, os) -> {
         String id = is.readUTF ();
         AgentInventoryCard inventory = m_inventory.get (id);
         (inventory != null ? inventory : new AgentInventoryCard (id)).send (os);
         FileHandlers.status (os, inventory != null, "no inventory card for agent " + id);
      });
      handlers.put ("JOB", (session, is, os) -> {
         String job = is.readUTF ();
         String[] parameters = ServerInfoHandlers.readParameters (is);
         String server = session.m_opts.get ("BOOM_SERVER");
         session.m_opts.clear ();
         os.writeUTF (job (job, parameters, server));
      });
      handlers.put ("GETAGENTCARDS", (session, is, os) -> {
         synchronized (m_server.m_agents)
         {
            os.writeInt (m_server.m_agents.size ());
            for (StubAgentCard card : m_server.m_agents.values ())
            {
               card.send (os);
            }
         }
         os.writeUTF ("T");
      });
      handlers.put ("GETAGENTCARD_SINGLE", (session, is, os) -> {
         try
         {
            new ScGetAgentCardSingle (null, null, null).runCommandServer (is, os, this);
         }
         catch (InterruptedException e)
         {
            throw new IOException (e);
         }
      });
      handlers.put ("GET_AGENT_VERSIONS", (session, is, os) -> {
         List<String> versions = new ArrayList<String> ();
         synchronized (m_server.m_agents)
         {
            for (StubAgentCard card : m_server.m_agents.values ())
            {
               versions.add (card.getID () + card.m_version);
            }
         }
         os.writeUTF (String.join ("|", versions));
         os.writeUTF ("T");
      });
      handlers.put ("GET_AGENTS_CM", (session, is, os) -> {
         os.writeUTF ("T");
         new ScGetAgentsCM (null).runCommandOnServer (is, os, m_agentsCM);
      });
      handlers.put ("GET_AGENT_CM_LABELS", (session, is, os) -> {
         os.writeUTF ("T");
         new ScGetAgentCMLabels (null).runCommandOnServer (os, m_labels);
      });
      handlers.put ("PUT_AGENTS_CM", (session, is, os) -> {
         os.writeUTF ("T");
         saveAgentCardCM (new ScPutAgentsCM (null, null).runCommandOnServer (is).values ());
      });
      handlers.put ("SET_AGENT_ATTRIBUTE", (session, is, os) -> {
         Map<String, String> label2Field = new HashMap<String, String> ();
         for (Map.Entry<String, String> en : m_labels.entrySet ())
         {
            label2Field.put (en.getValue (), en.getKey ());
         }
         try
         {
            new ScSetAgentAttribute (null, null, null, null).runCommandOnServer (is, os, this, label2Field);
         }
         catch (InterruptedException e)
         {
            throw new IOException (e);
         }
      });
      handlers.put ("GET_AGENT_POLICIES", (session, is, os) -> {
         String id = is.readUTF ();
         if (!m_server.m_agents.containsKey (id))
         {
            os.writeUTF ("unknown agent " + id);
            return;
         }
         os.writeUTF ("T");
         for (Map.Entry<String, String[]> en : deployed (id).entrySet ())
         {
            os.writeBoolean (true);
            os.writeUTF (en.getKey ());
            os.writeUTF (en.getValue ()[0]);
            os.writeUTF (en.getValue ()[1]);
            os.writeUTF (en.getValue ()[2]);
            os.writeBoolean (Boolean.parseBoolean (en.getValue ()[3]));
         }
         os.writeBoolean (false);
         os.writeUTF ("T");
      });
      handlers.put ("GETASSIGNED", (session, is, os) -> {
         String id = is.readUTF ();
         if (!m_server.m_agents.containsKey (id))
         {
            os.writeUTF ("F");
            return;
         }
         // monitors and messages: name, server version; assignments (every other type): name,
         // type, server version, deployment status
         Map<String, String[]> deployed = deployed (id);
         for (String section : new String[] {BM.type_mon, BM.type_msg, BM.type_asn})
         {
            boolean assignments = section.equals (BM.type_asn);
            List<String> names = new ArrayList<String> ();
            for (Map.Entry<String, String[]> en : deployed.entrySet ())
            {
               String type = en.getValue ()[0];
               if (assignments ? !type.equals (BM.type_mon) && !type.equals (BM.type_msg) : type.equals (section))
               {
                  names.add (en.getKey ());
               }
            }
            os.writeUTF (section);
            os.writeInt (names.size ());
            for (String name : names)
            {
               os.writeUTF (name);
               if (assignments)
               {
                  os.writeUTF (deployed.get (name)[0]);
               }
               os.writeUTF (deployed.get (name)[2]);
               if (assignments)
               {
                  os.writeInt (0);
               }
            }
         }
         os.writeUTF ("T");
      });
   }

   /** a JOB: "T" or the error text */
   private String job (String job, String[] parameters, String server)
   {
      if (job.equals (CMDS.JOB_CREATE_AGENT))
      {
         for (String host : parameters)
         {
            StubAgentCard card = new StubAgentCard (UUID.randomUUID ().toString (), host, host, "");
            card.setRelatedServer (server);
            card.m_version = newestVersion ();
            m_server.m_agents.put (card.getID (), card);
         }
         return "T";
      }
      String result = "T";
      for (String id : parameters)
      {
         StubAgentCard card = m_server.m_agents.get (id);
         if (card == null)
         {
            result = "unknown agent " + id;
         }
         else if (job.equals (CMDS.JOB_APPROVE_AGENT))
         {
            card.setApproved ();
         }
         else if (job.equals (CMDS.JOB_AGENT_RESTART))
         {
            card.setMode (card.getDefaultMode ());
         }
         else if (job.equals (CMDS.JOB_AGENT_REDEPLOY))
         {
            card.m_version = newestVersion ();
         }
         else if (job.equals (CMDS.JOB_DELETE_AGENT))
         {
            removeAgent (id);
         }
         else
         {
            return "unknown job " + job;
         }
      }
      return result;
   }

   /** the newest agent version the stand-in holds: what a (re)deployed agent gets */
   private String newestVersion ()
   {
      String newest = "";
      synchronized (m_server.m_agents)
      {
         for (StubAgentCard card : m_server.m_agents.values ())
         {
            if (new VersionComparator ().compare (card.m_version, newest) > 0)
            {
               newest = card.m_version;
            }
         }
      }
      return newest;
   }

   private void removeAgent (String id)
   {
      m_server.m_agents.remove (id);
      m_agentsCM.remove (id);
      m_inventory.remove (id);
   }

   /** policy name -> {type, version on agent, version on server, disabled} */
   private Map<String, String[]> deployed (String agentID)
   {
      Map<String, String[]> deployed = m_server.m_deployed.get (agentID);
      return deployed != null ? deployed : new HashMap<String, String[]> ();
   }

   // IResolveAgentID (ScGetAgentCardSingle's server half)

   public String resolve (String agentID)
   {
      StubAgentCard card = m_server.m_agents.get (agentID);
      return card != null ? card.getLabel () : agentID;
   }

   public Map<String, StubAgentCard> getAgentCards ()
   {
      return m_server.m_agents;
   }

   public StubAgentCard getAgentCardByID (String agentID)
   {
      return m_server.m_agents.get (agentID);
   }

   public List<StubAgentCard> getExternalHosts (String host)
   {
      return new ArrayList<StubAgentCard> ();
   }

   // IAgentCMRepository (ScSetAgentAttribute's server half)

   public Map<String, AgentCardCM> getAgentCardCMLocalOnly ()
   {
      return m_agentsCM;
   }

   public Map<String, AgentCardCM> getAgentCardCM ()
   {
      return m_agentsCM;
   }

   public Map<String, String> getAgentCardCMLabels ()
   {
      return m_labels;
   }

   public AgentCardCM getAgentCardCM (String id)
   {
      return m_agentsCM.get (id);
   }

   public void saveAgentCardCM (AgentCardCM agentCardCM)
   {
      m_agentsCM.put (agentCardCM.getID (), agentCardCM);
   }

   public void saveAgentCardCM (Collection<AgentCardCM> agentCardCMs)
   {
      for (AgentCardCM agentCardCM : agentCardCMs)
      {
         saveAgentCardCM (agentCardCM);
      }
   }

   public void reloadAgentCardCM ()
   {
   }
}
