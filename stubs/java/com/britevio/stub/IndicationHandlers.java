/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * indications (protocol.md 3.1).
 *
 * State: the server's m_indications holds the active (state '-') and closed ('O', 'A') indications,
 * seeded from indications.seed; m_archived holds the archived ones. An owned indication carries its
 * owner as the first line of T5 (where the console's Owned column reads it) and the locked flag;
 * annotations are the event's own list. Every change is appended to m_changes; a change list (new,
 * updated, closed/deleted ids, archived ids) gives the changes of its kind since the console's last
 * read of that list (a console is known by its session id, or by its user when it sends none; the
 * first read gives all changes since the start). The outage (_O) commands act on the same indications.
 */
package com.britevio.stub;

import com.britevio.shared.Annotation;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class IndicationHandlers
{
   private static final String             NEW       = "new";
   private static final String             UPDATED   = "updated";
   /** closed or deleted: the id carries the state char */
   private static final String             CLOSED    = "closed";
   private static final String             ARCHIVED  = "archived";

   private final ManagementServerStub      m_server;
   /** archived indications by id */
   private final Map<String, SEventFwd>    m_archived = new LinkedHashMap<String, SEventFwd> ();
   /** changes in order: {kind, id} */
   private final List<String[]>            m_changes  = new ArrayList<String[]> ();
   /** console + kind -> number of changes already read */
   private final Map<String, Integer>      m_read     = new HashMap<String, Integer> ();

   IndicationHandlers (ManagementServerStub server) throws IOException
   {
      m_server = server;
      for (String line : ManagementServerStub.seed ("indications.seed"))
      {
         // id|severity|state|node|application|group|object|stime|text
         String[] f = line.split ("\\|", 9);
         SEventFwd e = new SEventFwd ();
         e.setID (f[0]);
         e.setSeverity (Integer.parseInt (f[1]));
         e.setState (f[2].charAt (0));
         e.setNode (f[3]);
         e.setApplication (f[4]);
         e.setGroup (f[5]);
         e.setObject (f[6]);
         e.setSTime (Long.parseLong (f[7]));
         e.setTime (e.getSTime ());
         e.setText (f[8]);
         m_server.m_indications.put (e.getID (), e);
      }
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      put (handlers, (s, is, os) -> writeHeld (os, false), "GETACTIVEMESSAGES_EXT_ZIP", "GETACTIVEMESSAGES_EXT_ZIP_O");
      put (handlers, (s, is, os) -> writeHeld (os, true), "GETACKNMESSAGES_EXT_ZIP", "GETACKNMESSAGES_EXT_ZIP_O");
      put (handlers, this::getNew, "GETUPDATENEW_EXT", "GETUPDATENEW_EXT_O");
      put (handlers, (s, is, os) -> writeEvents (os, active (unread (s, UPDATED))), "GETUPDATEUPDATED_EXT", "GETUPDATEUPDATED_EXT_O");
      put (handlers, (s, is, os) -> writeIDs (os, unread (s, CLOSED)), "GETUPDATEDELETED", "GETUPDATEDELETED_O");
      put (handlers, (s, is, os) -> writeIDs (os, unread (s, ARCHIVED)), "GETARCHIVED", "GETARCHIVED_O");
      put (handlers, (s, is, os) -> writeIDs (os, ids (held (true))), "GET_ACKN_IDS");
      put (handlers, this::getArchived, "GET_ARCHIVED");
      put (handlers, this::close, "ACKN_MSG", "ACKN_MSG_O");
      put (handlers, this::archive, "ARCH_MSG", "ARCH_MSG_O");
      put (handlers, this::delete, "DELETE_MSG", "DELETE_MSG_O");
      put (handlers, (s, is, os) -> own (is, os, true), "CMD_OWN");
      put (handlers, (s, is, os) -> own (is, os, false), "CMD_DISOWN");
      put (handlers, this::reopen, "REOPEN_INDI");
      put (handlers, this::updateAttribute, "UPD_INDI_ATTR");
      put (handlers, this::update, "UPDATE_INDICATION");
      put (handlers, this::putAnnotation, "PUT_ANNOT");
      put (handlers, this::getAnnotations, "GET_ANNOT");
   }

   /** registers the handler under the names; it runs holding the indications' lock */
   private void put (Map<String, ManagementServerStub.Handler> handlers, ManagementServerStub.Handler handler, String... names)
   {
      for (String name : names)
      {
         handlers.put (name, (s, is, os) -> {
            synchronized (m_server.m_indications)
            {
               handler.handle (s, is, os);
            }
         });
      }
   }

   private void getNew (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<SEventFwd> events = active (unread (session, NEW));
      os.writeInt (events.size ());
      writeEvents (os, events);
   }

   private void getArchived (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      long from = is.readLong ();
      long to = is.readLong ();
      List<String> uuids = Arrays.asList (is.readUTF ().split (","));
      List<SEventFwd> events = new ArrayList<SEventFwd> ();
      long minStime = 0;
      for (SEventFwd e : m_archived.values ())
      {
         if (from <= e.getSTime () && e.getSTime () <= to && (uuids.contains ("") || uuids.contains (e.getID ())))
         {
            minStime = events.isEmpty () ? e.getSTime () : Math.min (minStime, e.getSTime ());
            events.add (e);
         }
      }
      writeBlock (os, events);
      // no record left: the whole range goes in one reply
      os.writeInt (0);
      os.writeLong (minStime);
      os.writeUTF ("T");
   }

   private void close (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      int count = 0;
      for (String id : is.readUTF ().split (","))
      {
         SEventFwd e = m_server.m_indications.get (id);
         if (e != null && e.isActive ())
         {
            e.setState (SEventFwd.STATE_OPERATOR_CLOSED_CH);
            e.setAnnotationClosedByUser (session.m_user);
            change (CLOSED, id + SEventFwd.STATE_OPERATOR_CLOSED_CH);
            count++;
         }
      }
      writeCount (os, count);
   }

   private void archive (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      int count = 0;
      for (String id : is.readUTF ().split (","))
      {
         SEventFwd e = m_server.m_indications.remove (id);
         if (e != null)
         {
            m_archived.put (id, e);
            change (ARCHIVED, id);
            count++;
         }
      }
      writeCount (os, count);
   }

   private void delete (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      int count = 0;
      for (String id : is.readUTF ().split (","))
      {
         SEventFwd e = m_server.m_indications.remove (id);
         if (e != null || m_archived.remove (id) != null)
         {
            change (CLOSED, id + SEventFwd.STATE_DELETED);
            count++;
         }
      }
      writeCount (os, count);
   }

   private void own (SDataInputStream is, SDataOutputStream os, boolean own) throws IOException
   {
      String user = is.readUTF ();
      for (String id : ServerInfoHandlers.readParameters (is))
      {
         SEventFwd e = m_server.m_indications.get (id);
         if (e != null)
         {
            if (own)
            {
               e.setT5 (user + "\n");
            }
            else
            {
               e.m_CustomAttributes.remove (SEventFwd.T5);
            }
            e.setLockedFlag (own);
            change (UPDATED, id);
         }
      }
      os.writeUTF ("T");
   }

   private void reopen (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      for (String id : ServerInfoHandlers.readParameters (is))
      {
         SEventFwd e = m_server.m_indications.get (id);
         if (e != null && e.isClosed ())
         {
            e.setState (SEventFwd.STATE_ACTIVE_CH);
            change (NEW, id);
         }
      }
      os.writeUTF ("T");
   }

   private void updateAttribute (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String id = is.readUTF ();
      String name = is.readUTF ();
      String value = is.readUTF ();
      SEventFwd e = m_server.m_indications.get (id);
      if (e == null)
      {
         os.writeUTF ("Unknown indication " + id);
         return;
      }
      e.m_CustomAttributes.put (name, value);
      change (UPDATED, id);
      os.writeUTF ("T");
   }

   /** each event sent replaces the one held under its id, or is added as a new one */
   private void update (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      while (is.readBoolean ())
      {
         SEventFwd e = new SEventFwd ();
         e.readSv2 (is);
         change (m_server.m_indications.put (e.getID (), e) == null ? NEW : UPDATED, e.getID ());
      }
      os.writeUTF ("T");
   }

   private void putAnnotation (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String id = is.readUTF ();
      String text = is.readUTF ();
      SEventFwd e = find (id);
      if (e == null)
      {
         os.writeUTF ("Unknown indication " + id);
         return;
      }
      e.addAnnotation (new Annotation (text, System.currentTimeMillis (), Annotation.MANUAL_ANNOTATION).toString ());
      change (UPDATED, id);
      os.writeUTF ("T");
   }

   private void getAnnotations (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String id = is.readUTF ();
      SEventFwd e = find (id);
      List<String> annotations = e == null ? new ArrayList<String> () : e.getAnnotations ();
      os.writeInt (annotations.size ());
      for (String annotation : annotations)
      {
         os.writeUTF (annotation);
      }
      os.writeUTF (e == null ? "Unknown indication " + id : "T");
   }

   private SEventFwd find (String id)
   {
      SEventFwd e = m_server.m_indications.get (id);
      return e != null ? e : m_archived.get (id);
   }

   /** the active (closed = false) or closed indications held */
   private List<SEventFwd> held (boolean closed)
   {
      List<SEventFwd> events = new ArrayList<SEventFwd> ();
      for (SEventFwd e : m_server.m_indications.values ())
      {
         if (closed ? e.isClosed () : e.isActive ())
         {
            events.add (e);
         }
      }
      return events;
   }

   /** the indications of these ids that are held and active now */
   private List<SEventFwd> active (Collection<String> ids)
   {
      List<SEventFwd> events = new ArrayList<SEventFwd> ();
      for (String id : ids)
      {
         SEventFwd e = m_server.m_indications.get (id);
         if (e != null && e.isActive ())
         {
            events.add (e);
         }
      }
      return events;
   }

   private static List<String> ids (List<SEventFwd> events)
   {
      List<String> ids = new ArrayList<String> ();
      for (SEventFwd e : events)
      {
         ids.add (e.getID ());
      }
      return ids;
   }

   private void change (String kind, String id)
   {
      m_changes.add (new String[] {kind, id});
   }

   /** the ids in the changes of this kind that the session's console has not read yet; they count as read now */
   private Set<String> unread (ManagementServerStub.Session session, String kind)
   {
      Integer from = m_read.put ((session.m_sessionID != null ? session.m_sessionID : session.m_user) + " " + kind, m_changes.size ());
      Set<String> ids = new LinkedHashSet<String> ();
      for (String[] change : m_changes.subList (from == null ? 0 : from, m_changes.size ()))
      {
         if (change[0].equals (kind))
         {
            ids.add (change[1]);
         }
      }
      return ids;
   }

   /** the active (closed = false) or closed indications held, as event blocks, then the status */
   private void writeHeld (SDataOutputStream os, boolean closed) throws IOException
   {
      writeBlock (os, held (closed));
      os.writeUTF ("T");
   }

   /** event blocks (protocol.md 2.3): one block with all events, then the end mark */
   private static void writeBlock (SDataOutputStream os, List<SEventFwd> events) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
      writeFlagged (new SDataOutputStream (bytes, os.getVersion ()), events);
      os.writeInt (bytes.size ());
      os.write (bytes.toByteArray ());
      os.writeInt (0);
   }

   private static void writeEvents (SDataOutputStream os, List<SEventFwd> events) throws IOException
   {
      writeFlagged (os, events);
      os.writeUTF ("T");
   }

   private static void writeFlagged (SDataOutputStream os, List<SEventFwd> events) throws IOException
   {
      for (SEventFwd e : events)
      {
         os.writeBoolean (true);
         e.sendSv2 (os);
      }
      os.writeBoolean (false);
   }

   private static void writeIDs (SDataOutputStream os, Collection<String> ids) throws IOException
   {
      for (String id : ids)
      {
         os.writeBoolean (true);
         os.writeUTF (id);
      }
      os.writeBoolean (false);
      os.writeUTF ("T");
   }

   /** reply of the id-list commands: the number of indications changed, then the status */
   private static void writeCount (SDataOutputStream os, int count) throws IOException
   {
      os.writeUTF ("" + count);
      os.writeUTF ("T");
   }
}
