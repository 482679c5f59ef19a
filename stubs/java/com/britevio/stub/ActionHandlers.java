/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * actions (protocol.md 3.12). The action configuration is the folder srv/actions of the data folder
 * with one action file per action group, <group>.act.xml: a properties file holding each action's
 * properties (Action.getProperties) under "<action ID>.<key>". An ACTION on the node BOOM_SERVER
 * runs the action's call through ExecUtils on this machine; on an agent it is answered from the
 * server's agents (the stand-in contacts no agent).
 */
package com.britevio.stub;

import com.britevio.sa.ExecResult;
import com.britevio.sa.ExecUtils;
import com.britevio.shared.Action;
import com.britevio.shared.BM;
import com.britevio.shared.sc.CMDS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class ActionHandlers
{
   static final String                ACTIONS = "srv/actions";

   private final ManagementServerStub m_server;

   ActionHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("UPDATEACTION", (session, is, os) -> {
         String group = is.readUTF ();
         Action action = Action.getNew ();
         action.read (is);
         File f = groupFile (group);
         if (!f.isFile ())
         {
            os.writeUTF ("");
            os.writeUTF ("unknown action group " + group);
            return;
         }
         remove (action.m_ID);
         Properties props = load (f);
         for (Map.Entry<Object, Object> en : action.getProperties ().entrySet ())
         {
            props.put (action.m_ID + "." + en.getKey (), en.getValue ());
         }
         store (f, props);
         os.writeUTF (action.m_ID);
         os.writeUTF ("T");
      });
      handlers.put ("UPDATEACTIONTREE", (session, is, os) -> {
         String operation = is.readUTF ();
         os.writeUTF (updateTree (operation, ServerInfoHandlers.readParameters (is)));
      });
      handlers.put ("GETACTIONS", (session, is, os) -> {
         List<File> files = groupFiles ();
         os.writeInt (files.size ());
         for (File f : files)
         {
            FileHandlers.sendFile (os, f.getName (), f);
         }
         os.writeUTF ("T");
      });
      handlers.put ("ACTION", (session, is, os) -> {
         is.readUTF (); // the console's uuid for the answers
         String id = is.readUTF ();
         String nodes = is.readUTF ();
         int timeoutSeconds = is.readInt ();
         Action action = find (id);
         if (action == null)
         {
            os.writeUTF ("");
            os.writeUTF ("unknown action " + id);
            return;
         }
         StringBuilder text = new StringBuilder ();
         String status = "T";
         for (String node : nodes.split (";"))
         {
            if (node.equals ("BOOM_SERVER"))
            {
               ExecResult result = ExecUtils.exec2 (action.m_call, m_server.m_dataDir, timeoutSeconds);
               text.append (result.getOutput ()).append ('\n');
               if (result.resultCode != 0)
               {
                  status = action.m_label + " ended with code " + result.resultCode;
               }
            }
            else if (m_server.m_agents.containsKey (node))
            {
               text.append (m_server.m_agents.get (node).getLabel ()).append (": ").append (action.m_label).append (" requested\n");
            }
            else
            {
               status = "unknown node " + node;
            }
         }
         os.writeUTF (text.toString ().trim ());
         os.writeUTF (status);
      });
   }

   /** an UPDATEACTIONTREE operation: "T" or the error text */
   private String updateTree (String operation, String[] parameters) throws IOException
   {
      File f = groupFile (parameters[0]);
      if (operation.equals (CMDS.ACT_ADD_GRP))
      {
         if (f.exists ())
         {
            return "action group exists: " + parameters[0];
         }
         store (f, new Properties ());
         return "T";
      }
      if (operation.equals (CMDS.ACT_DELETE_GRP))
      {
         return f.delete () ? "T" : "unknown action group " + parameters[0];
      }
      if (operation.equals (CMDS.ACT_RENAME_GRP))
      {
         File to = groupFile (parameters[1]);
         return !to.exists () && f.renameTo (to) ? "T" : "cannot rename action group " + parameters[0] + " to " + parameters[1];
      }
      if (operation.equals (CMDS.ACT_DELETE))
      {
         return remove (parameters[0]) ? "T" : "unknown action " + parameters[0];
      }
      return "unknown operation " + operation;
   }

   /** the action with this ID, or null */
   private Action find (String id) throws IOException
   {
      for (File f : groupFiles ())
      {
         Properties props = load (f);
         if (props.containsKey (id + "." + Action.ID))
         {
            Properties action = new Properties ();
            for (String key : props.stringPropertyNames ())
            {
               if (key.startsWith (id + "."))
               {
                  action.setProperty (key.substring (id.length () + 1), props.getProperty (key));
               }
            }
            return new Action (action);
         }
      }
      return null;
   }

   /** removes the action from the group that holds it; false when no group does */
   private boolean remove (String id) throws IOException
   {
      boolean removed = false;
      for (File f : groupFiles ())
      {
         Properties props = load (f);
         if (props.keySet ().removeIf (key -> key.toString ().startsWith (id + ".")))
         {
            store (f, props);
            removed = true;
         }
      }
      return removed;
   }

   private File groupFile (String group)
   {
      return m_server.file (ACTIONS + "/" + group + BM.file_extension_act);
   }

   private List<File> groupFiles ()
   {
      return FileHandlers.files (m_server.file (ACTIONS), BM.file_extension_act);
   }

   private static Properties load (File f) throws IOException
   {
      Properties props = new Properties ();
      try (InputStream in = new FileInputStream (f))
      {
         props.loadFromXML (in);
      }
      return props;
   }

   private static void store (File f, Properties props) throws IOException
   {
      f.getParentFile ().mkdirs ();
      try (OutputStream out = new FileOutputStream (f))
      {
         props.storeToXML (out, null);
      }
   }
}
