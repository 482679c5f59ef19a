/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * server files (protocol.md 3.6). Paths are relative to the data folder; a GETFILE name that starts
 * with '/' names a file of the packages folder srv/packages (as ScGetSNMPV3Users reads what
 * ScSetSNMPV3Users puts). Files of a slave server lie under slaves/<slave name>/.
 */
package com.britevio.stub;

import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.ZIP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

class FileHandlers
{
   static final String                PACKAGES = "srv/packages";
   static final String                SLAVES   = "slaves";

   private final ManagementServerStub m_server;

   FileHandlers (ManagementServerStub server)
   {
      m_server = server;
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("CREATE_FILE", (session, is, os) -> {
         File f = m_server.file (is.readUTF ());
         f.getParentFile ().mkdirs ();
         status (os, f.createNewFile () || f.isFile (), "cannot create file " + f.getName ());
      });
      handlers.put ("CREATE_FOLDER", (session, is, os) -> {
         File f = m_server.file (is.readUTF ());
         status (os, f.mkdirs () || f.isDirectory (), "cannot create folder " + f.getName ());
      });
      handlers.put ("DELETE_FILE", (session, is, os) -> {
         File f = m_server.file (is.readUTF ());
         status (os, f.isFile () && f.delete (), "no such file " + f.getName ());
      });
      handlers.put ("DELETE_FOLDER", (session, is, os) -> {
         File f = m_server.file (is.readUTF ());
         status (os, f.isDirectory () && deleteTree (f), "no such folder " + f.getName ());
      });
      handlers.put ("RENAME_FILE", (session, is, os) -> {
         File from = m_server.file (is.readUTF ());
         File to = m_server.file (is.readUTF ());
         to.getParentFile ().mkdirs ();
         status (os, from.exists () && from.renameTo (to), "cannot rename " + from.getName ());
      });
      handlers.put ("PUT_FILE", (session, is, os) -> {
         is.readFile (m_server.file (is.readUTF ()).getPath ());
         os.writeUTF ("T");
      });
      handlers.put ("PUT_FILE_SLAVE", (session, is, os) -> {
         String path = is.readUTF ();
         String slave = is.readUTF ();
         is.readFile (m_server.file (SLAVES + "/" + slave + "/" + path).getPath ());
         os.writeUTF ("T");
      });
      handlers.put ("GETFILE", (session, is, os) -> {
         String name = is.readUTF ();
         is.readUTF (); // type
         sendFile (os, name, resolve (name));
         os.writeUTF ("T");
      });
      handlers.put ("GETFILE_SLAVE", (session, is, os) -> {
         String name = is.readUTF ();
         is.readUTF (); // type
         String slave = is.readUTF ();
         sendFile (os, name, m_server.file (SLAVES + "/" + slave + "/" + name));
         os.writeUTF ("T");
      });
      handlers.put ("GET_BINPKG_ZIP", (session, is, os) -> {
         String name = is.readUTF ();
         File pkg = m_server.file (PACKAGES + "/" + name);
         if (!pkg.isDirectory () || files (pkg, "").isEmpty ())
         {
            os.writeUTF ("F");
            os.writeUTF ((pkg.isDirectory () ? "empty package " : "no such package ") + name);
            return;
         }
         File zip = zip (pkg);
         os.writeUTF ("T");
         os.writeUTF ("package " + name);
         sendFile (os, name + ".zip", zip);
         zip.delete ();
      });
      handlers.put ("GET_UI_PROFILE", (session, is, os) -> {
         String name = "srv/profiles/" + session.m_user + ".xml";
         File profile = m_server.file (name);
         sendFile (os, name, profile);
         status (os, profile.isFile (), "no profile for " + session.m_user);
      });
      handlers.put ("GET_MIBS", (session, is, os) -> {
         File dir = m_server.file ("srv/mibs");
         if (files (dir, "").isEmpty ())
         {
            // an empty file, then the error
            os.writeBytes (new byte[0]);
            os.writeUTF ("no MIBs on the server");
            return;
         }
         File zip = zip (dir);
         try (InputStream in = new FileInputStream (zip))
         {
            os.writeFile (in);
         }
         zip.delete ();
         os.writeUTF ("T");
      });
   }

   /** a GETFILE name: under the packages folder when it starts with '/', else under the data folder */
   File resolve (String name)
   {
      return name.startsWith ("/") ? m_server.file (PACKAGES + name) : m_server.file (name);
   }

   /** U name, L size (-1 when there is no such file), and the file blocks when the size is above 0 */
   static void sendFile (SDataOutputStream os, String name, File f) throws IOException
   {
      os.writeUTF (name);
      long size = f.isFile () ? f.length () : -1;
      os.writeLong (size);
      if (size > 0)
      {
         try (InputStream in = new FileInputStream (f))
         {
            os.writeFile (in);
         }
      }
   }

   /** the files of a folder whose names end with the suffix ("" = all), sorted; none without the folder */
   static List<File> files (File dir, String suffix)
   {
      File[] files = dir.listFiles ((parent, name) -> name.endsWith (suffix));
      List<File> list = new ArrayList<File> ();
      if (files != null)
      {
         Collections.addAll (list, files);
         Collections.sort (list);
      }
      return list;
   }

   static void status (SDataOutputStream os, boolean ok, String error) throws IOException
   {
      os.writeUTF (ok ? "T" : error);
   }

   private static File zip (File dir) throws IOException
   {
      File zip = File.createTempFile ("stand-in", ".zip");
      new ZIP ().zipDir (dir.getPath (), zip.getPath ());
      return zip;
   }

   private static boolean deleteTree (File dir) throws IOException
   {
      try (Stream<java.nio.file.Path> paths = Files.walk (dir.toPath ()))
      {
         paths.sorted (Comparator.reverseOrder ()).forEach (p -> p.toFile ().delete ());
      }
      return !dir.exists ();
   }
}
