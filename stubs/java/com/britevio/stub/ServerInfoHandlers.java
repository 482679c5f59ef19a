/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server information and the pending-command queue (protocol.md 3.13). Help texts are the files of
 * srv/help under the data folder; slaves are the folders under slaves/ (filled by PUT_FILE_SLAVE).
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.CMD;
import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ServerInfoHandlers
{
   private final ManagementServerStub m_server;

   ServerInfoHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("GST", (session, is, os) -> os.writeUTF (String.valueOf (System.currentTimeMillis ())));
      handlers.put ("GET_SLAVES", (session, is, os) -> {
         for (File slave : FileHandlers.files (m_server.file (FileHandlers.SLAVES), ""))
         {
            os.writeBoolean (true);
            os.writeUTF (slave.getName ());
            os.writeUTF (m_server.m_user);
            os.writeInt (0);
         }
         os.writeBoolean (false);
      });
      handlers.put ("TRIGGER_MASTER_UPDATE", (session, is, os) -> {
         is.readUTF (); // action
         String slave = is.readUTF ();
         FileHandlers.status (os, m_server.file (FileHandlers.SLAVES + "/" + slave).isDirectory (), "unknown slave " + slave);
      });
      handlers.put ("GETPENDING", (session, is, os) -> {
         List<CMD> pending = new ArrayList<CMD> (m_server.m_pending.getOrDefault (session.m_user, Collections.emptyList ()));
         os.writeInt (pending.size ());
         for (CMD cmd : pending)
         {
            cmd.send (os);
         }
         os.writeUTF ("T");
      });
      handlers.put ("CLEAR_PENDING", (session, is, os) -> {
         m_server.m_pending.remove (session.m_user);
         os.writeUTF ("T");
      });
      handlers.put ("GET_HELP", (session, is, os) -> {
         String id = is.readUTF ();
         File help = m_server.file ("srv/help/" + id);
         boolean found = help.isFile ();
         os.writeUTF (found ? read (help) : "");
         FileHandlers.status (os, found, "no help " + id);
      });
      handlers.put ("GET_HELPS", (session, is, os) -> {
         List<File> helps = FileHandlers.files (m_server.file ("srv/help"), "");
         os.writeInt (helps.size ());
         for (File help : helps)
         {
            os.writeUTF (help.getName ());
            os.writeUTF (read (help));
         }
         os.writeUTF ("T");
      });
      handlers.put ("GET_STRINGS", (session, is, os) -> {
         String className = is.readUTF ();
         String[] prefixes = readParameters (is);
         List<String> values;
         try
         {
            values = constants (Class.forName (className), prefixes);
         }
         catch (ClassNotFoundException e)
         {
            os.writeBoolean (false);
            os.writeUTF ("unknown class " + className);
            return;
         }
         for (String value : values)
         {
            os.writeBoolean (true);
            os.writeUTF (value);
         }
         os.writeBoolean (false);
         os.writeUTF ("T");
      });
      handlers.put ("GET_IODATASTREAM_OBJECTS", (session, is, os) -> {
         String className = is.readUTF ();
         readParameters (is);
         List<IODataStream> objects = held (className);
         if (objects != null)
         {
            for (IODataStream object : objects)
            {
               os.writeBoolean (true);
               object.send (os);
            }
         }
         os.writeBoolean (false);
         FileHandlers.status (os, objects != null, "no objects of " + className);
      });
      handlers.put ("JSON", (session, is, os) -> {
         String url = is.readUTF ();
         JsonObject json = new JsonObject ();
         int names = is.read ();
         for (int i = 0; i < names; i++)
         {
            String agentID = is.readUTF ();
            StubAgentCard card = m_server.m_agents.get (agentID);
            JsonObject fields = new JsonObject ();
            int keys = is.read ();
            for (int k = 0; k < keys; k++)
            {
               String key = is.readUTF ();
               if (card != null)
               {
                  fields.addProperty (key, agentField (card, key));
               }
            }
            json.add (agentID, fields);
         }
         boolean known = "agents".equals (url);
         os.writeUTF (known ? "T" : "F");
         os.writeUTF (known ? json.toString () : "unknown url " + url);
      });
   }

   /** the objects the stand-in holds of the class: agent cards */
   private List<IODataStream> held (String className)
   {
      try
      {
         if (AbstractAgentCard.class.isAssignableFrom (Class.forName (className)))
         {
            return new ArrayList<IODataStream> (m_server.m_agents.values ());
         }
      }
      catch (ClassNotFoundException e)
      {
      }
      return null;
   }

   /** an agent card's field by the AbstractAgentCard key names */
   private static String agentField (AbstractAgentCard card, String key)
   {
      switch (key)
      {
         case AbstractAgentCard.HOSTNAME:
            return card.getAgentHost ();
         case AbstractAgentCard.IP:
            return card.getAgentIP ();
         case AbstractAgentCard.OS:
            return card.getOSName ();
         case AbstractAgentCard.LABEL:
            return card.getLabel ();
         case AbstractAgentCard.DESCRIPTION:
            return card.getDescription ();
         default:
            return null;
      }
   }

   /** the values of the class's public static String fields that start with one of the prefixes (all without prefixes) */
   private static List<String> constants (Class<?> type, String[] prefixes) throws IOException
   {
      List<String> values = new ArrayList<String> ();
      for (Field field : type.getFields ())
      {
         if (Modifier.isStatic (field.getModifiers ()) && field.getType () == String.class)
         {
            try
            {
               String value = (String) field.get (null);
               boolean match = prefixes.length == 0;
               for (String prefix : prefixes)
               {
                  match |= value != null && value.startsWith (prefix);
               }
               if (match)
               {
                  values.add (value);
               }
            }
            catch (IllegalAccessException e)
            {
               throw new IOException (e);
            }
         }
      }
      return values;
   }

   /** I n, n×U */
   static String[] readParameters (SDataInputStream is) throws IOException
   {
      String[] params = new String[is.readInt ()];
      for (int i = 0; i < params.length; i++)
      {
         params[i] = is.readUTF ();
      }
      return params;
   }


   private static String read (File f) throws IOException
   {
      return new String (Files.readAllBytes (f.toPath ()), StandardCharsets.UTF_8);
   }
}
