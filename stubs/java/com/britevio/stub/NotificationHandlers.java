/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * notifications (protocol.md 3.9).
 *
 * State: notification configurations (NovelConfig) by id, in memory, and the notifier started for
 * a configuration. A notifier is the project's Notifier with its Worker; the stand-in's plain part
 * is the sending: the worker appends each message to notify/<configuration id>.sent under the
 * data folder, so no mail or SMS leaves the machine. Indications pushed to a notifier are the
 * server's m_indications.
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.INotiMgr;
import com.britevio.ctrl.sc.in.ScPushIndi2Notifier;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.notify.NotificationMsg;
import com.britevio.shared.notify.Notifier;
import com.britevio.shared.notify.NotifierQueueFull;
import com.britevio.shared.notify.NotifierStatus;
import com.britevio.shared.notify.NotifierStopped;
import com.britevio.shared.notify.NovelConfig;
import com.britevio.shared.notify.Worker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

class NotificationHandlers implements INotiMgr
{
   private static final String             NOT_FOUND = "Notification interface not found!";

   private final ManagementServerStub      m_server;
   private final Map<String, NovelConfig>  m_configs   = Collections.synchronizedMap (new LinkedHashMap<String, NovelConfig> ());
   private final Map<String, StubNotifier> m_notifiers = new ConcurrentHashMap<String, StubNotifier> ();

   NotificationHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("GET_INOTIFY_LIST", this::list);
      handlers.put ("GET_SMS_AVAILABLE_TRANSPORT_LIST", this::smsTransports);
      handlers.put ("SAVE_NOTIFIER_CONF", (s, is, os) -> {
         NovelConfig cf = new NovelConfig ();
         cf.read (is);
         saveConfig (cf);
         os.writeUTF ("T");
      });
      handlers.put ("DELETE_NOTIFIER_CONF", (s, is, os) -> {
         String id = is.readUTF ();
         is.readUTF (); // type
         FileHandlers.status (os, deleteConfig (id, s.m_user), NOT_FOUND);
      });
      handlers.put ("START_NOTIFIER", (s, is, os) -> os.writeUTF (start (is.readUTF ())));
      handlers.put ("STOP_NOTIFIER", (s, is, os) -> os.writeUTF (stop (is.readUTF ())));
      handlers.put ("TEST_NOTIFIER_CONF", (s, is, os) -> {
         NovelConfig cf = new NovelConfig ();
         cf.read (is);
         String error = testConfig (cf, is.readUTF ());
         os.writeUTF (error == null ? "Test message sent" : error);
         os.writeUTF (error == null ? "T" : "F");
      });
      handlers.put ("PUSH_INDI2NOTI", (s, is, os) -> new ScPushIndi2Notifier (null, null, null).runCommandServer (is, os, this,
            m_server.m_indications::get, s.m_user));
   }

   /** I n, n configurations with the status of their notifier, "T" */
   private void list (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<NovelConfig> configs = getConfigs ();
      os.writeInt (configs.size ());
      for (NovelConfig cf : configs)
      {
         StubNotifier n = m_notifiers.get (cf.getId ());
         cf.setNotifierStatus (n == null ? new NotifierStatus () : n.getActualStatus ());
         cf.send (os);
      }
      os.writeUTF ("T");
   }

   /** the SMS transports a configuration can name (NovelConfig's sms.transport values) */
   private void smsTransports (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      List<String> transports = Arrays.asList (NovelConfig.MODEM, NovelConfig.BULKSMS, NovelConfig.CLICKATEL, NovelConfig.SKYPE, NovelConfig.EZTEXTING);
      os.writeInt (transports.size ());
      for (String t : transports)
      {
         os.writeUTF (t);
      }
      os.writeUTF ("T");
   }

   private String start (String id)
   {
      NovelConfig cf = getConfig (id);
      if (cf == null)
      {
         return NOT_FOUND;
      }
      StubNotifier n = m_notifiers.get (id);
      if (n == null || !n.isStarted ())
      {
         n = new StubNotifier (cf);
         n.init ();
         m_notifiers.put (id, n);
      }
      return "T";
   }

   private String stop (String id)
   {
      StubNotifier n = m_notifiers.remove (id);
      if (n == null)
      {
         return getConfig (id) == null ? NOT_FOUND : "Notification interface is not running!";
      }
      n.shutdown ();
      return "T";
   }

   public Notifier getNotifier (String alias, boolean isName)
   {
      return m_notifiers.get (alias);
   }

   public NovelConfig getConfig (String alias)
   {
      return m_configs.get (alias);
   }

   public Properties getConfigProperties (String alias)
   {
      NovelConfig cf = getConfig (alias);
      return cf == null ? null : cf.getProperties ();
   }

   public List<NovelConfig> getConfigs ()
   {
      return new ArrayList<NovelConfig> (m_configs.values ());
   }

   public boolean deleteConfig (String alias, String authuser)
   {
      stop (alias);
      return m_configs.remove (alias) != null;
   }

   public boolean saveConfig (NovelConfig cf)
   {
      m_configs.put (cf.getId (), cf);
      return true;
   }

   /** sends one message to authUser through a notifier's worker; null or the error */
   public String testConfig (NovelConfig cf, String authUser)
   {
      StubNotifier n = new StubNotifier (cf);
      NotificationMsg msg = n.createNotificationMsg (authUser, cf.getFrom (), "Test", "Test message", cf.isHTML ());
      try
      {
         return n.getWorker ().sendMessage (msg, System.currentTimeMillis ()) ? "Test message to " + authUser + " failed" : null;
      }
      catch (InterruptedException e)
      {
         return e.toString ();
      }
   }

   public NotificationMsg sendAsNotification (String confName, SEventFwd ev, String authUser) throws NotifierStopped, NotifierQueueFull
   {
      Notifier n = getNotifier (confName, false);
      if (n == null)
      {
         throw new NotifierStopped ();
      }
      NovelConfig cf = n.getConfig ();
      return n.enqueueMsg (ev.getSeverity () + " " + ev.getNode (), ev.getText (), cf.getTo (), cf.getFrom (), cf.isHTML ());
   }

   /** A notifier whose worker writes each message to notify/<id>.sent in the data folder. */
   private class StubNotifier extends Notifier
   {
      private final LinkedBlockingQueue<NotificationMsg> m_queue;
      private final LinkedBlockingQueue<NotificationMsg> m_failed  = new LinkedBlockingQueue<NotificationMsg> ();
      private final LinkedBlockingQueue<NotificationMsg> m_expired = new LinkedBlockingQueue<NotificationMsg> ();
      private final Worker                               m_worker;

      StubNotifier (NovelConfig conf)
      {
         super (conf);
         m_queue = new LinkedBlockingQueue<NotificationMsg> (conf.getMaxQueueSize ());
         m_worker = new Worker (this)
         {
            public boolean sendMessage (NotificationMsg msg, long start)
            {
               File out = m_server.file ("notify/" + m_config.getId () + ".sent");
               out.getParentFile ().mkdirs ();
               String text = "To: " + msg.getTo () + "\nFrom: " + msg.getFrom () + "\nSubject: " + msg.getSubject () + "\n\n" + msg.getText () + "\n\n";
               try
               {
                  Files.write (out.toPath (), text.getBytes (StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
               }
               catch (IOException e)
               {
                  return true;
               }
               // sent: the worker put it on the failed queue before sending
               m_failed.remove (msg);
               return false;
            }

            public void shutDownHook ()
            {
               isStarted = false;
            }
         };
         m_worker.setDaemon (true);
      }

      public NotificationMsg enqueueMsg (String subj, String messg, String to, String from, boolean isHtml) throws NotifierStopped, NotifierQueueFull
      {
         if (!isStarted)
         {
            throw new NotifierStopped ();
         }
         NotificationMsg msg = createNotificationMsg (to, from, subj, messg, isHtml);
         if (!m_queue.offer (msg))
         {
            throw new NotifierQueueFull ();
         }
         return msg;
      }

      public void init ()
      {
         isStarted = true;
         m_worker.start ();
      }

      public void shutdown ()
      {
         isStarted = false;
         m_worker.interrupt ();
      }

      public int getQueSize ()
      {
         return m_queue.size ();
      }

      public int getFailedQueSize ()
      {
         return m_failed.size ();
      }

      public int getFailedFinal ()
      {
         return m_expired.size ();
      }

      public Worker getWorker ()
      {
         return m_worker;
      }

      public NotificationMsg createNotificationMsg (String to, String from, String subj, String msg, boolean isHtml)
      {
         return new NotificationMsg (m_config, to, from, subj, msg, isHtml);
      }

      public NotifierStatus getActualStatus ()
      {
         NotifierStatus status = new NotifierStatus ();
         status.setStarted (isStarted);
         status.setQueueSize (getQueSize ());
         status.setFailedCount (getFailedQueSize ());
         return status;
      }

      public long getRetryInterval ()
      {
         return m_config.getRetryInterval ();
      }

      public LinkedBlockingQueue<NotificationMsg> getQueue ()
      {
         return m_queue;
      }

      public LinkedBlockingQueue<NotificationMsg> getFailedQueue ()
      {
         return m_failed;
      }

      public LinkedBlockingQueue<NotificationMsg> getExpiredQueue ()
      {
         return m_expired;
      }
   }
}
