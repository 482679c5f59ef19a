/*
 * Runs the agent commands in one sequence against the test server, which starts with seeded
 * agents. A batch creates, approves, restarts and redeploys agents. Later steps read cards and
 * versions, edit and delete agents, and set custom attributes. The test ends with the inventory
 * and the deployed policies. Later asserts count on earlier steps, such as the two agents created
 * in the batch.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.AgentCardCM;
import com.britevio.shared.AgentInventoryCard;
import com.britevio.shared.PolicyDeployed;
import com.britevio.stub.StubAgentCard;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class AgentCommandsTest extends StandInTestBase
{
   // seeded agents (stubs/seed/agents.seed)
   private static final String WEB    = "3f0c2a8e-5b1d-4c6e-9a7f-1d2e3f4a5b6c";
   private static final String DB     = "8a41d7c2-0e6f-4b3a-8c5d-2f7e9a1b3c4d";
   private static final String MAIL   = "c5e9b013-7d2a-4f8e-b6c1-9e0a3d5f7b21";
   private static final String BRANCH = "e17f4a6b-2c9d-4e0f-a3b8-5d6c7e8f9a0b";

   @Test
   public void agents () throws Exception
   {
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      // Each job returns T on success; an unknown agent ID returns an error text as the result
      // instead.
      assertEquals ("T", batch.runBatch (new ScCreateAgentSlave (auth, "slave1", new String[] {"new01"})));
      assertEquals ("T", batch.runBatch (new ScJobApproveAgents (auth, new String[] {BRANCH})));
      assertEquals ("T", batch.runBatch (new ScJobRestartAgents (auth, new String[] {MAIL})));
      assertEquals ("T", batch.runBatch (new ScJobRedeployAgents (auth, new String[] {DB})));
      assertEquals ("unknown agent x", batch.runBatch (new ScJobRestartAgents (auth, new String[] {"x"})));
      assertEquals ("T", batch.runBatch (new ScJobCreateAgents (auth, new String[] {"new02"})));
      batch.close ();

      Map<String, AbstractAgentCard> cards = run (new ScGetAgentCards (auth, StubAgentCard.class)).getResultObject ();
      // The seeded agents plus new01 and new02 from the batch make six cards.
      assertEquals (6, cards.size ());
      assertTrue (cards.get (BRANCH).isApproved () && cards.get (MAIL).isOnline ());
      // The ID given to host new01 is known only after reading the cards, so it is looked up by
      // host name.
      String created = cards.values ().stream ().filter (c -> c.getAgentHost ().equals ("new01")).findFirst ().get ().getID ();
      Map<String, String> versions = run (new ScGetAgentVersions (auth)).getResultObject ();
      // The agent created in the batch reports the same version as the seeded DB agent.
      assertEquals ("7.2.3 7.2.3", versions.get (DB) + " " + versions.get (created));

      AbstractAgentCard web = cards.get (WEB);
      web.setLabel ("front end");
      // ScPutAgent stores the edited label, which ScGetAgentCardSingle then reads back.
      assertTrue (run (new ScPutAgent (auth, new AbstractAgentCard[] {web})).isSuccess ());
      assertEquals ("front end", run (new ScGetAgentCardSingle (auth, StubAgentCard.class, WEB)).getResultObject ().getLabel ());
      assertTrue (run (new ScJobDeleteAgents (auth, new String[] {created})).isSuccess ());
      assertTrue (run (new ScDeleteAgent (auth, new AbstractAgentCard[] {cards.get (MAIL)})).isSuccess ());
      // Deleting the created agent and MAIL leaves four of the six cards.
      assertEquals (4, run (new ScGetAgentCards (auth, StubAgentCard.class)).getResultObject ().size ());
      // Looking up a deleted ID returns a null card rather than failing.
      assertNull (run (new ScGetAgentCardSingle (auth, StubAgentCard.class, created)).getResultObject ());

      // custom attributes: by label and by field, put, get all and by agent
      assertEquals ("{INT1=Rack, VARCHAR1=Owner}", run (new ScGetAgentCMLabels (auth)).getResultObject ().toString ());
      // Attributes are set by label: Rack maps to INT1, while Shelf has no field, so that call
      // fails.
      assertTrue (run (new ScSetAgentAttribute (auth, WEB, "Rack", "12")).isSuccess ());
      assertFalse (run (new ScSetAgentAttribute (auth, WEB, "Shelf", "1")).isSuccess ());
      AgentCardCM owner = new AgentCardCM (DB);
      owner.add (AgentCardCM.VARCHAR1, "ops");
      assertTrue (run (new ScPutAgentsCM (auth, Collections.singletonMap (DB, owner))).isSuccess ());
      Map<String, AgentCardCM> cm = run (new ScGetAgentsCM (auth)).getResultObject ();
      // Rack's text value 12 comes back as the integer 12 in INT1.
      assertEquals (12, cm.get (WEB).getValue (AgentCardCM.INT1));
      assertEquals ("ops", cm.get (DB).getValue (AgentCardCM.VARCHAR1));
      // Passing an agent ID limits the result to that one agent.
      assertEquals (1, run (new ScGetAgentsCM (auth, DB)).getResultObject ().size ());

      // The inventory is triggered first, so the read that follows finds WEB's card with hostname
      // web01.
      assertTrue (run (new ScAgentInventoryTrigger (auth, WEB)).isSuccess ());
      AgentInventoryCard inventory = run (new ScGetAgentInventoryCard (auth, WEB)).getResultObject ();
      assertEquals ("web01", inventory.getAttribute (AgentInventoryCard.getPath (AgentInventoryCard.HOSTNAME)));

      // deployed policies come from the DEPLOY handler's map
      server.m_deployed.put (WEB, Collections.singletonMap ("cpu", new String[] {"mon", "1.0", "1.1", "true"}));
      // Each value array holds type, agent version, server version and disabled flag, in the order
      // the assertions read them back.
      PolicyDeployed cpu = run (new ScGetAgentPolicies (auth, WEB)).getResultObject ().get (0);
      assertEquals ("cpu 1.0 1.1 true", cpu.getPolicyName () + " " + cpu.getPolicyVersionAgent () + " " + cpu.getPolicyVersionServer () + " " + cpu.isPolicyDisabled ());
      // ScGetAssigned reports the same policy with its type and the server version 1.1.
      ScGetAssigned.AssignedElement assigned = run (new ScGetAssigned (auth, WEB)).getResultObject ().get (0);
      assertEquals ("cpu mon 1.1", assigned.getName () + " " + assigned.getType () + " " + assigned.getVersion ());
   }
}
