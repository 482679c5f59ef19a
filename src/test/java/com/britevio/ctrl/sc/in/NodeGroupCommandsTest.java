/*
 * Builds a node group tree through the group commands, then checks the tree the server reports in
 * three forms. These are an XML string, files written by refresh and by the XML download, and a
 * permission tree. The setup runs on one batch connection. The follow-up calls check that an
 * unlink and a delete take effect, and that renaming a deleted group or linking an agent twice is
 * refused.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.XMLTree;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NodeGroupCommandsTest extends StandInTestBase
{
   private static final String WEB = "3f0c2a8e-5b1d-4c6e-9a7f-1d2e3f4a5b6c";
   private static final String DB  = "8a41d7c2-0e6f-4b3a-8c5d-2f7e9a1b3c4d";

   @Test
   public void nodeGroups () throws Exception
   {
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      batch.runBatch (new ScAddNodeGroup (auth, "/eu/paris"));
      batch.runBatch (new ScAddNodeGroup (auth, "/us"));
      batch.runBatch (new ScRenameNodeGroup (auth, "/eu/paris", "/eu/lyon"));
      batch.runBatch (new ScLinkAgent2NodeGroup (auth, "/eu/lyon", Arrays.asList (WEB, DB)));
      batch.close ();
      // An agent is unlinked by its path under the group, which is the group path plus the agent
      // id.
      assertTrue (run (new ScUnlinkAgentFromNodeGroup (auth, Collections.singletonList ("/eu/lyon/" + DB))).isSuccess ());
      assertTrue (run (new ScDeleteNodeGroup (auth, Collections.singletonList ("/us"))).isSuccess ());
      assertFalse (run (new ScRenameNodeGroup (auth, "/us", "/asia")).isSuccess ());
      // WEB is already linked to /eu/lyon, so a second link fails.
      assertFalse (run (new ScLinkAgent2NodeGroup (auth, "/eu/lyon", Collections.singletonList (WEB))).isSuccess ());

      String xml = run (new ScGetNodeGroupXmlAsString (auth)).getResultObject ();
      GroupTreeObject tree = new XMLTree ().parseXML (new ByteArrayInputStream (xml.getBytes ("UTF-8")), true);
      ScRefreshNodes refresh = new ScRefreshNodes (auth, tmp.newFolder ().getPath ());
      // The same command object runs twice and each time writes the same XML; the reload counter
      // then shows one server reload per refresh.
      for (int i = 0; i < 2; i++)
      {
         assertEquals (xml, new String (Files.readAllBytes (run (refresh).getResultObject ().toPath ()), "UTF-8"));
      }
      assertEquals (2, server.m_nodeGroupReloads.get ());
      assertEquals (xml, new String (Files.readAllBytes (run (new ScGetNodeGroupXml (auth, tmp.newFolder ().getPath ())).getResultObject ().toPath ()), "UTF-8"));
      // Agents appear in the parsed tree with type agt under their group path.
      assertNotNull (tree.searchPath ("/root/_Groups/eu/lyon/" + WEB, "agt"));
      assertNull (tree.searchPath ("/root/_Groups/eu/lyon/" + DB, "agt"));
      // After the rename no /eu/paris node is left.
      assertNull (tree.searchPath ("/root/_Groups/eu/paris", ""));
      assertNull (tree.searchPath ("/root/_Groups/us", ""));
      GroupTreeObject permissions = run (new ScGetNodeGroupPermissionTree (auth)).getResultObject ();
      assertNotNull (permissions.searchPath ("/root/_Groups/eu/lyon/" + WEB, "agt"));
   }
}
