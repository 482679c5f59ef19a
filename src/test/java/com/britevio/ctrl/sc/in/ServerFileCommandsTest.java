/*
 * Exercises the file commands against the server's data directory. These are plain put, get,
 * rename and delete, and folder and empty-file handling. They also cover named files such as the
 * packages XML, SNMPv3 users, UI profiles and MIBs, plus package zips and files on a slave.
 * Several tests check the server side by looking directly in dataDir. Two tests run failing and
 * succeeding commands on one batch and check that each failure stays with its own command and
 * leaves no output file.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ServerFileCommandsTest extends StandInTestBase
{
   @Test
   public void putGetRenameDelete () throws Exception
   {
      // 70000 bytes is more than 64 KiB, and the last 5000 differ from the rest, so a lost,
      // repeated or misordered piece of the transfer changes the bytes compared.
      byte[] content = new byte[70000];
      Arrays.fill (content, (byte) 'a');
      Arrays.fill (content, 65000, 70000, (byte) 'b');
      File local = tmp.newFile ("local.bin");
      Files.write (local.toPath (), content);
      File out = tmp.newFolder ("out");

      assertTrue (run (new ScPutFile (auth, "srv/conf/big.txt", local.getPath ())).isSuccess ());
      File got = run (new ScGetFile (auth, "srv/conf/big.txt", "file", out.getPath ())).getResultObject ();
      assertArrayEquals (content, Files.readAllBytes (got.toPath ()));
      // The string form must match too, and the content is plain ASCII, so each byte is one
      // character.
      assertEquals (new String (content), run (new ScGetFileAsString (auth, "srv/conf/big.txt", "file")).getResultObject ());

      assertEquals ("OK", run (new ScRenameFile (auth, "srv/conf/big.txt", "srv/conf/renamed.txt")).getResultObject ());
      ScGetFileAsString gone = run (new ScGetFileAsString (auth, "srv/conf/big.txt", "file"));
      // A read of the old name reports the file missing and fails.
      assertFalse (gone.isFileExists () || gone.isSuccess ());
      assertTrue (new File (dataDir, "srv/conf/renamed.txt").isFile ());
      assertEquals ("OK", run (new ScDeleteFile (auth, "srv/conf/renamed.txt")).getResultObject ());
      assertFalse (run (new ScGetFile (auth, "srv/conf/renamed.txt", "file", out.getPath ())).isSuccess ());
      // A second delete of the same name fails rather than reporting OK.
      assertFalse (run (new ScDeleteFile (auth, "srv/conf/renamed.txt")).isSuccess ());

      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      // Creating srv/empty/dir also creates srv/empty, which is deleted below together with its
      // contents.
      assertEquals ("OK", batch.runBatch (new ScCreateFolder (auth, "srv/empty/dir")));
      assertEquals ("OK", batch.runBatch (new ScCreateFile (auth, "srv/empty/dir/f.txt")));
      ScGetFileAsString empty = new ScGetFileAsString (auth, "srv/empty/dir/f.txt", "file");
      batch.runBatch (empty);
      // A newly created file reads back as the empty string.
      assertEquals ("", empty.getResultObject ());
      assertEquals ("OK", batch.runBatch (new ScDeleteFolder (auth, "srv/empty")));
      batch.close ();
      assertFalse (new File (dataDir, "srv/empty").exists ());
   }

   @Test
   public void namedFilesPackagesProfilesMibsAndSlaves () throws Exception
   {
      File out = tmp.newFolder ("out");
      // The SNMPv3 users are stored and returned as the same JSON text.
      run (new ScSetSNMPV3Users (auth, "{\"users\":[]}"));
      assertEquals ("{\"users\":[]}", run (new ScGetSNMPV3Users (auth)).getResultObject ());

      // The packages XML is written under its fixed name with the generic put, and both packages
      // XML reads return it.
      run (new ScPutFileFromString (auth, "boom_packages.xml", "<packages/>"));
      assertEquals ("<packages/>", run (new ScGetBinaryXmlAsString (auth)).getResultObject ());
      assertEquals ("<packages/>", new String (Files.readAllBytes (run (new ScGetBinaryXml (auth, out.getPath ())).getResultObject ().toPath ())));

      run (new ScPutFileFromString (auth, "srv/packages/SNMP/snmp/extra.txt", "pkg"));
      // One file in the SNMP package folder is enough for a non-empty zip, while an unknown
      // package fails.
      File zip = run (new ScGetBinPkgZip (auth, "SNMP", out.getPath ())).getResultObject ();
      assertTrue (zip.length () > 0);
      assertFalse (run (new ScGetBinPkgZip (auth, "NONE", out.getPath ())).isSuccess ());

      // The profile is looked up by the logged-in user's name, USER.
      run (new ScPutFileFromString (auth, "srv/profiles/" + USER + ".xml", "<profile/>"));
      File profile = run (new ScGetUIProfile (auth, out.getPath ())).getResultObject ();
      assertEquals ("<profile/>", new String (Files.readAllBytes (profile.toPath ())));

      run (new ScPutFileFromString (auth, "srv/mibs/IF-MIB.txt", "IF-MIB DEFINITIONS"));
      File mibs = tmp.newFolder ("mibs");
      // The MIBs are extracted under a mibs folder inside the given target, where IF-MIB.txt
      // appears exactly once.
      assertEquals ("mibs are loaded", run (new ScRequestMIBs (auth, out.getPath (), mibs.getPath ())).getResultObject ());
      assertEquals (1, Files.walk (new File (mibs, "mibs").toPath ()).filter (p -> p.getFileName ().toString ().equals ("IF-MIB.txt")).count ());

      File local = tmp.newFile ("slave.txt");
      Files.write (local.toPath (), "slave data".getBytes ());
      assertTrue (run (new ScPutFileSlave (auth, "srv/conf/s.txt", local.getPath (), "slave1")).isSuccess ());
      File fromSlave = run (new ScGetFileSlave (auth, "slave1", "srv/conf/s.txt", "file", out.getPath ())).getResultObject ();
      assertEquals ("slave data", new String (Files.readAllBytes (fromSlave.toPath ())));
      // The file written through slave1 is read back through it but does not land in the server's
      // own data directory.
      assertFalse (new File (dataDir, "srv/conf/s.txt").exists ());
   }

   @Test
   public void emptyMibsAndPackagesAndUnknownPackageAreRefused () throws Exception
   {
      File out = tmp.newFolder ("out");
      // The package folder exists but holds no files, and no MIB has been stored.
      new File (dataDir, "srv/packages/EMPTY").mkdirs ();
      ScRequestMIBs mibs = new ScRequestMIBs (auth, out.getPath (), tmp.newFolder ("mibs").getPath ());
      ScGetBinPkgZip empty = new ScGetBinPkgZip (auth, "EMPTY", out.getPath ());
      ScGetBinPkgZip none = new ScGetBinPkgZip (auth, "NONE", out.getPath ());
      ScGetSrvTime time = new ScGetSrvTime (auth);
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      batch.runBatch (mibs);
      batch.runBatch (empty);
      batch.runBatch (none);
      batch.runBatch (time);
      batch.close ();
      // Each failure stays with its command: the three refused ones fail, while the time request
      // after them on the same connection succeeds.
      assertFalse (mibs.isSuccess () || empty.isSuccess () || none.isSuccess ());
      assertTrue (time.isSuccess ());
      // For a missing package no file is returned, and the reason is kept as the last exception.
      assertNull (none.getResultObject ());
      assertEquals ("no such package NONE", none.getLastException ().getMessage ());
   }

   @Test
   public void refusedMibsLeaveNoZipAndUnextractableMibsAreNotLoaded () throws Exception
   {
      File out = tmp.newFolder ("out");
      ScRequestMIBs none = run (new ScRequestMIBs (auth, out.getPath (), tmp.newFolder ("mibs").getPath ()));
      assertFalse (none.isSuccess ());
      // A refused request leaves the output folder empty, with no partial zip.
      assertEquals (0, out.list ().length);

      run (new ScPutFileFromString (auth, "srv/mibs/IF-MIB.txt", "IF-MIB DEFINITIONS"));
      // The extraction target is a plain file rather than a folder, so extraction fails, and the
      // zip fetched for it is not kept either.
      ScRequestMIBs mibs = run (new ScRequestMIBs (auth, out.getPath (), tmp.newFile ("target").getPath ()));
      assertFalse (mibs.isSuccess ());
      assertEquals ("Error extracting mibs", mibs.getResultObject ());
      assertEquals (0, out.list ().length);
   }
}
