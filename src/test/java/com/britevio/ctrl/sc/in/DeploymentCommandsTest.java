/*
 * Drives one agent and one disk-usage policy through the deployment commands and reads the agent's
 * policy list after each step. The deployed helper renders that list as text, so each assertion
 * compares the agent version with the server version. An immediate deploy makes both equal, while
 * a delayed deploy or undeploy changes only the server side until a trigger or cancel. The first
 * part runs on one open ServerClientBatch, so the delayed steps and triggers share one connection.
 * Later steps use separate run calls and end with requests the server refuses.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.ctrl.sc.in.ScDeploy.NameType;
import com.britevio.shared.Assignment;
import com.britevio.shared.PolicyDeployed;
import com.britevio.stub.StubAgentCard;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DeploymentCommandsTest extends StandInTestBase
{
   private static final String AGENT = "0b6d2f4e-1a3c-4e5f-8a7b-9c0d1e2f3a4b";

   /** the agent's policies as "name type agentVersion serverVersion disabled", one per line */
   private String deployed ()
   {
      StringBuilder sb = new StringBuilder ();
      // Each policy adds one line, so an agent with no policies gives the empty string that the
      // later assertions expect.
      for (PolicyDeployed pd : run (new ScGetAgentPolicies (auth, AGENT)).getResultObject ())
      {
         sb.append (pd.getPolicyName () + " " + pd.getPolicyType () + " " + pd.getPolicyVersionAgent () + " " + pd.getPolicyVersionServer () + " "
               + pd.isPolicyDisabled () + "\n");
      }
      return sb.toString ();
   }

   @Test
   public void deployment () throws Exception
   {
      // The agent is put straight into the server's agent map so the deploy calls can find it; an
      // id missing from that map is refused with "unknown agent".
      server.m_agents.put (AGENT, new StubAgentCard (AGENT, "host1", "10.0.0.1", "Linux"));
      String policy = PolicyCommandsTest.diskPolicy (tmp.getRoot ());
      NameType[] pairs = {new NameType (AGENT, "agt"), new NameType ("disk", "mon")};
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      // The first upload takes server version 1.3 from POLICY_VERSION in the file. Uploading the
      // same file again raises it to 1.4, which makes the delayed deploy visible as agent 1.3
      // against server 1.4.
      batch.runBatch (new ScUpdatePolicy (auth, "disk", "mon", policy, "/root/Policies"));
      assertEquals ("1", batch.runBatch (new ScDeploy (auth, "a1", pairs)));
      assertEquals ("disk mon 1.3 1.3 false\n", deployed ());
      batch.runBatch (new ScUpdatePolicy (auth, "disk", "mon", policy, "/root/Policies"));
      assertEquals ("1", batch.runBatch (new ScDeployDelayed (auth, "a2", pairs)));
      assertEquals ("disk mon 1.3 1.4 false\n", deployed ());
      @SuppressWarnings ("unchecked")
      List<Assignment> assignments = (List<Assignment>) batch.runBatch (new ScGetAllAsn (auth, null));
      String[] ids = {assignments.get (0).getID ()};
      assertEquals (AGENT + " disk", assignments.get (0).getAgentID () + " " + assignments.get (0).getName ());
      // Triggering only the listed assignment id pushes the pending 1.4 to the agent, so both
      // versions now read 1.4.
      assertEquals ("T", batch.runBatch (new ScDeploymentTriggerFiltered (auth, ids)));
      assertEquals ("disk mon 1.4 1.4 false\n", deployed ());
      batch.runBatch (new ScUndeployDelayed (auth, "tonight", pairs));
      // The delayed undeploy blanks the server version, which leaves two spaces between 1.4 and
      // false.
      assertEquals ("disk mon 1.4  false\n", deployed ());
      // Cancelling the same assignment id drops the pending undeploy and restores server version
      // 1.4.
      assertEquals ("T", batch.runBatch (new ScDeploymentCancel (auth, ids)));
      assertEquals ("disk mon 1.4 1.4 false\n", deployed ());
      batch.runBatch (new ScUndeployDelayed (auth, "tonight", pairs));
      // Triggering by agent id carries out the pending undeploy, so the list becomes empty.
      assertEquals ("T", batch.runBatch (new ScDeploymentTrigger (auth, new String[] {AGENT})));
      assertEquals ("", deployed ());
      batch.close ();

      assertTrue (run (new ScDeployVirtual (auth, "a3", pairs)).isSuccess ());
      assertEquals ("disk mon 1.4 1.4 false\n", deployed ());
      assertTrue (run (new ScUndeploy (auth, "a4", pairs)).isSuccess ());
      assertEquals ("", deployed ());
      run (new ScDeploy (auth, "a5", pairs));
      assertTrue (run (new ScUndeployAll (auth, Collections.singletonList (AGENT))).isSuccess ());
      assertEquals ("", deployed ());

      assertEquals ("unknown agent x", run (new ScDeploy (auth, "a6", new NameType[] {new NameType ("x", "agt"), pairs[1]})).getResultObject ());
      assertEquals ("no policy cpu (mon)", run (new ScDeploy (auth, "a7", new NameType[] {pairs[0], new NameType ("cpu", "mon")})).getResultObject ());
      // By now that assignment was carried out, so cancelling it again is refused with its id in
      // the message.
      assertEquals ("unknown assignment " + ids[0], run (new ScDeploymentCancel (auth, ids)).getResultObject ());
   }
}
