/*
 * Covers the policy and assignment commands. These include uploading and versioning a policy,
 * moving it through the policy group tree, searching, and reading details, history and MD5 trees.
 * They also include renaming and deleting the policy and editing the assignment tree with a list
 * of actions. The first two tests build state on the server and read it back as XML or group
 * trees. The last test feeds a hand-built reply to runDirect to check how the XML string command
 * joins data blocks. DISK_POLICY and diskPolicy are also used by the deployment test.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateAction;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionAdd;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionAddLink;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionCopy;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionDelete;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionDeleteLink;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionDeleteRecursive;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionMove;
import com.britevio.ctrl.sc.in.ScAsnTreeUpdate.AsnUpdateActionRename;
import com.britevio.ctrl.sc.in.ScDeletePolicy.DeletePolicyRequest;
import com.britevio.ctrl.sc.in.ScDeletePolicy.RenamePolicyRequest;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.GroupTreeObjectLast;
import com.britevio.shared.utils.XMLTree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class PolicyCommandsTest extends StandInTestBase
{
   /**
    * A minimal disk monitor policy: each key=value field in the CDATA sections ends with the
    * SEPARATOR character, and POLICY_VERSION=1.3 is the version the first upload reports.
    */
   static final String DISK_POLICY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
         + "<POLICY><SEPARATOR>\u25ba</SEPARATOR><VERSION>1</VERSION><SPI>DISK</SPI>\n"
         + "<MONITOR><![CDATA[NAME=disk\u25ba\nDESCRIPTION=Disk usage per mount point\u25ba\nCALLTYPE=EXEC\u25ba\n"
         + "MONPROG=check_disk\u25ba\nTYPE=MAXTHRESHOLD\u25ba\nRESET=YES\u25ba\nPOLICY_VERSION=1.3\u25ba\n]]>\n"
         + "<CONDITIONS><![CDATA[CONDITION_ID=2b0d4c1e-8c44-4f0e-9a51-6c1f0f4b7a10\u25ba\n]]>\n"
         + "<CONDITION><![CDATA[CONDITION_ID=7e3a9e52-14d4-4d8b-b0b5-3f1c2a6d9e01\u25ba\nTHRESHOLD=90\u25ba\nRESET=85\u25ba\nDURATION=0\u25ba\nSEVERITY=critical\u25ba\n]]></CONDITION>\n"
         + "</CONDITIONS></MONITOR></POLICY>\n";

   /** the disk policy as a local file */
   static String diskPolicy (File dir) throws Exception
   {
      // The name is fixed, so calling it twice on one folder overwrites the same file.
      File f = new File (dir, "disk.mon.xml");
      Files.write (f.toPath (), DISK_POLICY.getBytes (StandardCharsets.UTF_8));
      return f.getPath ();
   }

   @Test
   public void policies () throws Exception
   {
      String policy = diskPolicy (tmp.getRoot ());
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      // The first upload takes 1.3 from the file, and uploading the identical file again gives
      // 1.4; both versions stay in the history.
      assertEquals ("1.3", batch.runBatch (new ScUpdatePolicy (auth, "disk", "mon", policy, "/root/Policies/os")));
      assertEquals ("1.4", batch.runBatch (new ScUpdatePolicy (auth, "disk", "mon", policy, "/root/Policies/os")));
      assertEquals ("/root/Policies/unix", batch.runBatch (new ScPolicyTreeUpdate_Add (auth, "/root/Policies", "unix", "")));
      // Move takes the item path, the target group and the item type, and returns the item's new
      // path.
      assertEquals ("/root/Policies/unix/disk", batch.runBatch (new ScPolicyTreeUpdate_Move (auth, "/root/Policies/os/disk", "/root/Policies/unix", "mon")));
      assertEquals ("/root/Policies/linux", batch.runBatch (new ScPolicyTreeUpdate_Rename (auth, "/root/Policies/unix", "linux", "")));
      // The os group is empty once disk has moved out, so it is deleted. The linux group still
      // holds disk, so deleting it returns a refusal message instead of a path.
      assertEquals ("/root/Policies/os", batch.runBatch (new ScPolicyTreeUpdate_Delete (auth, "/root/Policies/os", "")));
      assertEquals ("/root/Policies/linux is not empty", batch.runBatch (new ScPolicyTreeUpdate_Delete (auth, "/root/Policies/linux", "")));
      batch.close ();

      // MOUNT matches "mount" in the description, so the search ignores case, and it looks only in
      // the listed DESCRIPTION field.
      assertEquals (Collections.singleton ("disk"), run (new ScSearchPolicies (auth, "MOUNT", new String[] {"DESCRIPTION"})).getResultObject ().keySet ());
      // The details for each policy name are its type, current version and description.
      assertArrayEquals (new String[] {"mon", "1.4", "Disk usage per mount point"}, run (new ScGetPoliciesDetails (auth)).getResultObject ().get ("disk"));
      assertEquals (Arrays.asList ("1.3", "1.4"), run (new ScGetHistoryVersions (auth, "disk", "mon")).getResultObject ());

      String xml = run (new ScGetPolicyGroupsXmlAsString (auth)).getResultObject ();
      GroupTreeObject tree = new XMLTree ().parseXML (new ByteArrayInputStream (xml.getBytes (StandardCharsets.UTF_8)), false);
      assertNotNull (tree.searchPath ("/root/Policies/linux/disk", "mon"));
      assertNull (tree.searchPath ("/root/Policies/os", ""));
      File xmlFile = run (new ScGetPolicyGroupsXml (auth, new File (tmp.getRoot (), "policies.xml").getPath ())).getResultObject ();
      assertEquals (xml, new String (Files.readAllBytes (xmlFile.toPath ()), StandardCharsets.UTF_8));
      GroupTreeObject md5 = run (new ScGetPolicyTreeMD5 (auth)).getResultObject ();
      // 32 is the length of an MD5 digest in hex, so each leaf carries a digest string.
      assertEquals (32, ((String) md5.searchPath ("/root/Policies/linux/disk", "mon").getTreeObject ().getObject ()).length ());
      // An empty SNMP folder in the data directory is enough for that package to appear in the
      // binary MD5 tree with type pkg.
      new File (dataDir, "srv/packages/SNMP").mkdirs ();
      GroupTreeObject binaries = run (new ScGetBinaryTreeMD5 (auth)).getResultObject ();
      assertEquals (32, ((String) binaries.searchPath ("/root/Packages/SNMP", "pkg").getTreeObject ().getObject ()).length ());

      // A RenamePolicyRequest goes through the delete command, and the result 1 is the count of
      // requests carried out. The history moves with the new name.
      assertEquals ("1", run (new ScDeletePolicy (auth, new DeletePolicyRequest[] {new RenamePolicyRequest ("disk", "mon", "space")})).getResultObject ());
      assertNotNull (run (new ScGetPolicyPermissionTree (auth)).getResultObject ().searchPath ("/root/Policies/linux/space", "mon"));
      assertEquals (Arrays.asList ("1.3", "1.4"), run (new ScGetHistoryVersions (auth, "space", "mon")).getResultObject ());
      assertEquals ("1", run (new ScDeletePolicy (auth, new DeletePolicyRequest[] {new DeletePolicyRequest ("space", "mon")})).getResultObject ());
      // With the policy already deleted, removing its group recursively leaves no policy at all,
      // so history, search and the top-level permission node come back empty.
      assertTrue (run (new ScPolicyTreeUpdate_DeleteRecursive (auth, "/root/Policies/linux", "")).isSuccess ());
      assertFalse (run (new ScGetHistoryVersions (auth, "space", "mon")).isSuccess ());
      assertTrue (run (new ScSearchPolicies (auth, "", null)).getResultObject ().isEmpty ());
      assertFalse (run (new ScGetPolicyPermissionTree (auth)).getResultObject ().searchPath ("/root/Policies", "toplevel").hasElements ());
   }

   @Test
   public void assignments () throws Exception
   {
      // The actions run in order, each against the tree the earlier ones left. Base, with its disk
      // link, is copied into db, renamed core, stripped of the link and moved under web. As a
      // result, web ends with base and an empty core, and db is empty.
      ScAsnTreeUpdate update = run (new ScAsnTreeUpdate (auth, new AsnUpdateAction[] {new AsnUpdateActionAdd ("/root/Assignments", "web", ""),
            new AsnUpdateActionAdd ("/root/Assignments/web", "base", "pga"),
            new AsnUpdateActionAddLink ("/root/Assignments/web/base/disk", "/root/Policies/disk", "mon"),
            new AsnUpdateActionAdd ("/root/Assignments", "db", ""),
            new AsnUpdateActionCopy ("/root/Assignments/web/base", "/root/Assignments/db", "pga"),
            new AsnUpdateActionRename ("/root/Assignments/db/base", "core", "pga"),
            new AsnUpdateActionDeleteLink ("/root/Assignments/db/core/disk", "mon"),
            new AsnUpdateActionMove ("/root/Assignments/db/core", "/root/Assignments/web", "pga")}));
      assertTrue (update.isSuccess ());
      // a refused action stops the ones after it
      ScAsnTreeUpdate refused = run (new ScAsnTreeUpdate (auth, new AsnUpdateAction[] {new AsnUpdateActionDelete ("/root/Assignments/web", ""),
            new AsnUpdateActionDeleteRecursive ("/root/Assignments/db", "")}));
      assertFalse (refused.isSuccess ());
      // The refusal text is the result object, and db still exists afterwards, which shows the
      // recursive delete never ran.
      assertEquals ("/root/Assignments/web is not empty", refused.getResultObject ());

      File file = run (new ScGetAsnGroupsXml (auth, new File (tmp.getRoot (), "asn.xml").getPath ())).getResultObject ();
      GroupTreeObject tree;
      try (InputStream in = new FileInputStream (file))
      {
         tree = new XMLTree ().parseXML (in, false);
      }
      // The link keeps the policy path it was created with.
      assertEquals ("/root/Policies/disk", ((GroupTreeObjectLast) tree.searchPath ("/root/Assignments/web/base/disk", "mon")).getLinkedPath ());
      assertFalse (tree.searchPath ("/root/Assignments/web/core", "pga").hasElements ());
      assertNotNull (tree.searchPath ("/root/Assignments/db", ""));
      assertNotNull (run (new ScGetAsnPermissionTree (auth)).getResultObject ().searchPath ("/root/Assignments/web/core", "pga"));
   }

   @Test
   public void policyGroupsXmlAsStringReadsA1024ByteBlockAfterALongerOne () throws Exception
   {
      // The reply starts and ends with T and gives a total length of 3072. It then has
      // length-prefixed blocks of 2048 and 1024 zero bytes, with -1 ending the list.
      ByteArrayOutputStream reply = new ByteArrayOutputStream ();
      SDataOutputStream server = new SDataOutputStream (reply, 2);
      server.writeUTF ("T");
      server.writeLong (3072);
      server.writeInt (2048);
      server.write (new byte[2048]);
      server.writeInt (1024);
      server.write (new byte[1024]);
      server.writeInt (-1);
      server.writeUTF ("T");
      ScGetPolicyGroupsXmlAsString xml = new ScGetPolicyGroupsXmlAsString (auth);
      // runDirect reads that reply, and whatever the command writes goes to a buffer nobody reads.
      xml.runDirect (new SDataInputStream (new ByteArrayInputStream (reply.toByteArray ())), new SDataOutputStream (new ByteArrayOutputStream (), 2));
      // 3072 = 2048 + 1024, so the shorter second block was appended in full after the longer
      // first one.
      assertEquals (3072, xml.getResultObject ().length ());
   }
}
