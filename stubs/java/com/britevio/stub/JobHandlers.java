/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server jobs (protocol.md 3.10). The jobs are JobConfig files in srv/jobs of the data folder; the
 * stand-in holds the set loaded at start or by SJOBS_RELOAD, changed by SJOBS_SETCONFIG and
 * SJOBS_SETACTIVE (which also store the file), and the time each job last ran (SJOBS_TRIGGER). It
 * runs no job class.
 */
package com.britevio.stub;

import com.britevio.shared.BM;
import com.britevio.shared.jobs.JobConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

class JobHandlers
{
   static final String                     JOBS      = "srv/jobs";

   private final ManagementServerStub      m_server;
   /** job name -> configuration */
   private final Map<String, JobConfig>    m_jobs    = new ConcurrentSkipListMap<String, JobConfig> ();
   /** job name -> its file */
   private final Map<String, File>         m_files   = new ConcurrentHashMap<String, File> ();
   /** job name -> when it last ran */
   private final Map<String, String>       m_lastRun = new ConcurrentHashMap<String, String> ();

   JobHandlers (ManagementServerStub server)
   {
      m_server = server;
      reload ();
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("SJOBS_LIST", (session, is, os) -> {
         StringBuilder list = new StringBuilder ();
         for (Map.Entry<String, JobConfig> en : m_jobs.entrySet ())
         {
            list.append (en.getKey ()).append (';').append (en.getValue ().getActive ()).append (';')
               .append (m_lastRun.getOrDefault (en.getKey (), "never")).append ('\n');
         }
         os.writeUTF (list.toString ());
         os.writeUTF ("T");
      });
      handlers.put ("SJOBS_GETCONFIG", (session, is, os) -> {
         String name = is.readUTF ();
         JobConfig config = m_jobs.get (name);
         if (config == null)
         {
            os.writeUTF ("");
            os.writeUTF ("unknown job " + name);
            return;
         }
         ByteArrayOutputStream xml = new ByteArrayOutputStream ();
         try
         {
            config.storeXML (xml);
         }
         catch (Exception e)
         {
            throw new IOException (e);
         }
         os.writeUTF (xml.toString ("UTF-8"));
         os.writeUTF ("T");
      });
      handlers.put ("SJOBS_SETCONFIG", (session, is, os) -> {
         JobConfig config = new JobConfig ();
         try
         {
            config.loadXML (new ByteArrayInputStream (is.readUTF ().getBytes (StandardCharsets.UTF_8)));
         }
         catch (Exception e)
         {
            os.writeUTF ("invalid job configuration: " + e.getMessage ());
            return;
         }
         String name = config.getJobName ();
         m_jobs.put (name, config);
         m_files.putIfAbsent (name, m_server.file (JOBS + "/" + name + BM.file_extension_xml));
         os.writeUTF (store (name));
      });
      handlers.put ("SJOBS_RELOAD", (session, is, os) -> os.writeUTF (reload ()));
      handlers.put ("SJOBS_TRIGGER", (session, is, os) -> {
         String name = is.readUTF ();
         if (!m_jobs.containsKey (name))
         {
            os.writeUTF ("unknown job " + name);
            return;
         }
         m_lastRun.put (name, new SimpleDateFormat (BM.DATE_TIME_FORMAT).format (new Date ()));
         os.writeUTF ("T");
      });
      handlers.put ("SJOBS_SETACTIVE", (session, is, os) -> {
         String name = is.readUTF ();
         boolean active = Boolean.parseBoolean (is.readUTF ());
         JobConfig config = m_jobs.get (name);
         if (config == null)
         {
            os.writeUTF ("unknown job " + name);
            return;
         }
         config.setActive (active);
         os.writeUTF (store (name));
      });
   }

   /** reads the job files anew: "T" or the files that are not valid */
   private String reload ()
   {
      m_jobs.clear ();
      m_files.clear ();
      String result = "T";
      for (File f : FileHandlers.files (m_server.file (JOBS), ""))
      {
         JobConfig config = new JobConfig ();
         try
         {
            config.loadXML (f);
            m_jobs.put (config.getJobName (), config);
            m_files.put (config.getJobName (), f);
         }
         catch (Exception e)
         {
            result = (result.equals ("T") ? "invalid job files:" : result) + " " + f.getName ();
         }
      }
      return result;
   }

   private String store (String name)
   {
      File f = m_files.get (name);
      f.getParentFile ().mkdirs ();
      return m_jobs.get (name).storeXML (f) ? "T" : "cannot store job " + name;
   }
}
