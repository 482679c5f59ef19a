/*
 * Runs the action commands in one sequence against the test server, and each step depends on the
 * state the earlier ones left. A batch creates a group and an action and renames the group. Later
 * steps export the actions to files, run the action on the server and on agents, and finally
 * delete the action and the group.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

public class ActionCommandsTest extends StandInTestBase
{
   // a seeded agent (stubs/seed/agents.seed)
   private static final String WEB = "3f0c2a8e-5b1d-4c6e-9a7f-1d2e3f4a5b6c";

   @Test
   public void actions () throws Exception
   {
      Action hello = Action.getNew ();
      hello.m_label = "hello";
      hello.m_call = "echo hello";
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      // Adding a group returns null on success and an error text when the group already exists.
      assertNull (batch.runBatch (new ScUpdateActionTree_AddGrp (auth, "ops")));
      assertEquals ("action group exists: ops", batch.runBatch (new ScUpdateActionTree_AddGrp (auth, "ops")));
      // Updating an action within a group returns that action's ID.
      assertEquals (hello.m_ID, batch.runBatch (new ScActionCfgUpdate (auth, "ops", hello)));
      assertNull (batch.runBatch (new ScUpdateActionTree_RenameGrp (auth, "ops", "tools")));
      batch.close ();
      // After the rename there is no group ops, so the same update fails.
      assertFalse (run (new ScActionCfgUpdate (auth, "ops", hello)).isSuccess ());

      File dir = tmp.newFolder ("actions");
      // ScGetActions writes one file per group into dir and returns their paths, each followed by
      // a newline; once the last group is gone it returns an empty string.
      assertEquals (new File (dir, "tools.act.xml").getPath () + "\n", run (new ScGetActions (auth, dir.getPath ())).getResultObject ());
      Properties props = new Properties ();
      try (InputStream in = new FileInputStream (new File (dir, "tools.act.xml")))
      {
         props.loadFromXML (in);
      }
      assertEquals ("echo hello", props.getProperty (hello.m_ID + ".CALL"));

      assertEquals ("hello", run (new ScRemoteActionServer (auth, null, hello.m_ID, 10)).getResultObject ());
      // Agent IDs are joined with ';'; the unknown ID makes the command fail, while the known
      // agent's reply is still returned.
      ScRemoteAction onAgents = run (new ScRemoteAction (auth, null, hello.m_ID, WEB + ";nope", 10));
      assertEquals ("web01: hello requested", onAgents.getResultObject ());
      assertFalse (onAgents.isSuccess ());

      assertTrue (run (new ScUpdateActionTree_DelAction (auth, hello.m_ID)).isSuccess ());
      // Once deleted, the action can no longer be run.
      assertFalse (run (new ScRemoteActionServer (auth, null, hello.m_ID, 10)).isSuccess ());
      assertTrue (run (new ScUpdateActionTree_DelGrp (auth, "tools")).isSuccess ());
      // Deleting the same group a second time fails.
      assertFalse (run (new ScUpdateActionTree_DelGrp (auth, "tools")).isSuccess ());
      assertEquals ("", run (new ScGetActions (auth, dir.getPath ())).getResultObject ());
   }
}
