/*
 * Runs one shared scenario over the four server policy kinds, then checks forward policies and
 * filters. Each kind's command constructors are packed into a Kind, so the loop can save policies
 * "a" and "b", get "a", check list order, reorder where the kind allows it, then enable and
 * disable "a" while checking who did each, and finally delete "a". For kinds with slave commands,
 * a save and an order for slave1 plus an order for slave2 run over one batch socket; the master
 * list stays unchanged and the order for slave2 fails. Forward policies are checked by comparing a
 * local file with the copy the get command writes into a cache folder.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClient;
import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.ext.AgentOutagePolicy;
import com.britevio.shared.ext.ExtendedServerPolicy;
import com.britevio.shared.ext.ModifyServerPolicy;
import com.britevio.shared.ext.OutagePolicy;
import com.britevio.shared.ext.ServerPolicyStatus;
import com.britevio.shared.ext.ServerPolicyTemplate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Test;

/** Server policies of the four kinds and forwarding, through the command classes and the stand-in. */
public class ServerPolicyCommandsTest extends StandInTestBase
{
   /** one kind's commands; order and slave forms are null where the kind has none */
   private static class Kind
   {
      /**
       * Builds a policy object of this kind carrying the given id.
       */
      final Function<String, ServerPolicyTemplate>                       m_policy;
      final Function<List<ServerPolicyTemplate>, ServerClient>           m_save;
      final Function<String, ServerClient>                               m_get;
      /**
       * Unlike the other members, which only build a command, this supplier runs the list command
       * at once and returns statuses keyed in list order.
       */
      final Supplier<Map<String, ServerPolicyStatus>>                    m_list;
      final BiFunction<List<String>, Boolean, ServerClient>              m_enable;
      final Function<List<String>, ServerClient>                         m_delete;
      /**
       * Together with the two slave members, null for the agent outage kind; the loop checks for
       * null before using them.
       */
      final Function<List<String>, ServerClient>                         m_order;
      final BiFunction<List<ServerPolicyTemplate>, String, ServerClient> m_saveSlave;
      final BiFunction<List<String>, String, ServerClient>               m_orderSlave;

      Kind (Function<String, ServerPolicyTemplate> policy, Function<List<ServerPolicyTemplate>, ServerClient> save,
            Function<String, ServerClient> get, Supplier<Map<String, ServerPolicyStatus>> list,
            BiFunction<List<String>, Boolean, ServerClient> enable, Function<List<String>, ServerClient> delete,
            Function<List<String>, ServerClient> order, BiFunction<List<ServerPolicyTemplate>, String, ServerClient> saveSlave,
            BiFunction<List<String>, String, ServerClient> orderSlave)
      {
         m_policy = policy;
         m_save = save;
         m_get = get;
         m_list = list;
         m_enable = enable;
         m_delete = delete;
         m_order = order;
         m_saveSlave = saveSlave;
         m_orderSlave = orderSlave;
      }
   }

   /** the statuses keyed by policy id, in the order of the policy list */
   private static Map<String, ServerPolicyStatus> inOrder (List<? extends ServerPolicyTemplate> policies, Map<String, ServerPolicyStatus> statuses)
   {
      // A LinkedHashMap keeps the order of the policy list, so the keys can be compared as a list;
      // a policy without a status maps to null.
      Map<String, ServerPolicyStatus> res = new LinkedHashMap<String, ServerPolicyStatus> ();
      for (ServerPolicyTemplate policy : policies)
      {
         res.put (policy.getID (), statuses.get (policy.getID ()));
      }
      return res;
   }

   private List<String> ids (Kind kind)
   {
      // A fresh list of the ids in server order, for example [a, b] before reordering and [b, a]
      // after it.
      return new ArrayList<String> (kind.m_list.get ().keySet ());
   }

   @Test
   public void serverPoliciesOfTheFourKinds () throws Exception
   {
      // The agent outage kind sets its id and agent id by hand and passes null for order and both
      // slave commands.
      Kind[] kinds = {
         new Kind (id -> new OutagePolicy (id, "outage " + id), policies -> new ScSaveServerPolicies (auth, policies),
                   id -> new ScGetServerPolicy (auth, id),
                   () -> { ScGetServerPolicies command = run (new ScGetServerPolicies (auth)); return inOrder (command.getServerPolicies (), command.getStatuses ()); },
                   (ids, enable) -> new ScEnableServerPolicy (auth, ids, enable, "tester"), ids -> new ScDeleteServerPolicy (auth, ids, "tester"),
                   ids -> new ScSetServerPoliciesOrder (auth, ids), (policies, slave) -> new ScSaveServerPoliciesSlave (auth, policies, slave),
                   (ids, slave) -> new ScSetServerPoliciesOrderSlave (auth, ids, slave)),
         new Kind (id -> new ModifyServerPolicy (id, "modify " + id), policies -> new ScSaveModifyServerPolicies (auth, policies),
                   id -> new ScGetModifyServerPolicy (auth, id),
                   () -> { ScGetModifyServerPolicies command = run (new ScGetModifyServerPolicies (auth)); return inOrder (command.getServerPolicies (), command.getStatuses ()); },
                   (ids, enable) -> new ScEnableModifyServerPolicy (auth, ids, enable, "tester"), ids -> new ScDeleteModifyServerPolicy (auth, ids, "tester"),
                   ids -> new ScSetModifyServerPoliciesOrder (auth, ids), (policies, slave) -> new ScSaveModifyServerPoliciesSlave (auth, policies, slave),
                   (ids, slave) -> new ScSetModifyServerPoliciesOrderSlave (auth, ids, slave)),
         new Kind (id -> new ExtendedServerPolicy (id, "extended " + id), policies -> new ScSaveExtendedPolicies (auth, policies),
                   id -> new ScGetExtendedServerPolicy (auth, id),
                   () -> { ScGetExtendedServerPolicies command = run (new ScGetExtendedServerPolicies (auth)); return inOrder (command.getExtServerPolicies (), command.getStatuses ()); },
                   (ids, enable) -> new ScEnableExtendedServerPolicy (auth, ids, enable, "tester"), ids -> new ScDeleteExtendedServerPolicy (auth, ids, "tester"),
                   ids -> new ScSetExtendedServerPoliciesOrder (auth, ids), (policies, slave) -> new ScSaveExtendedServerPoliciesSlave (auth, policies, slave),
                   (ids, slave) -> new ScSetExtendedServerPoliciesOrderSlave (auth, ids, slave)),
         new Kind (id -> { AgentOutagePolicy policy = new AgentOutagePolicy (); policy.setID (id); policy.m_agentID = "agent-" + id; return policy; },
                   policies -> new ScSaveAgentOutagePolicies (auth, policies), id -> new ScGetAgentOutagePolicy (auth, id),
                   () -> { ScGetAgentServerPolicies command = run (new ScGetAgentServerPolicies (auth)); return inOrder (command.getServerPolicies (), command.getStatuses ()); },
                   (ids, enable) -> new ScEnableAgentOutagePolicy (auth, ids, enable, "tester"), ids -> new ScDeleteAgentOutagePolicy (auth, ids, "tester"),
                   null, null, null) };
      // One socket serves the slave commands of every kind and is closed only after the loop.
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      for (Kind kind : kinds)
      {
         ServerPolicyTemplate a = kind.m_policy.apply ("a");
         assertTrue (run (kind.m_save.apply (Arrays.asList (a, kind.m_policy.apply ("b")))).isSuccess ());
         // The comparison relies on the policy class's equals, since the object returned is a copy
         // that came back from the server.
         assertEquals (a, run (kind.m_get.apply ("a")).getResultObject ());
         assertEquals (Arrays.asList ("a", "b"), ids (kind));
         // Only the first three kinds can be reordered; the agent outage kind skips this step.
         if (kind.m_order != null)
         {
            assertTrue (run (kind.m_order.apply (Arrays.asList ("b", "a"))).isSuccess ());
            assertEquals (Arrays.asList ("b", "a"), ids (kind));
         }
         assertTrue (run (kind.m_enable.apply (Arrays.asList ("a"), true)).isSuccess ());
         // The statuses are listed again after each change; enabling records m_enabledBy and
         // disabling records m_disabledBy, both from the "tester" argument.
         ServerPolicyStatus status = kind.m_list.get ().get ("a");
         assertTrue (status.m_enabled);
         assertEquals ("tester", status.m_enabledBy);
         assertTrue (run (kind.m_enable.apply (Arrays.asList ("a"), false)).isSuccess ());
         status = kind.m_list.get ().get ("a");
         assertFalse (status.m_enabled);
         assertEquals ("tester", status.m_disabledBy);
         assertTrue (run (kind.m_delete.apply (Arrays.asList ("a"))).isSuccess ());
         // After a delete the get returns a null result and sets an exception instead of failing
         // silently.
         ServerClient get = run (kind.m_get.apply ("a"));
         assertNull (get.getResultObject ());
         assertEquals ("Policy not found", get.getLastException ().getMessage ());
         assertEquals (Arrays.asList ("b"), ids (kind));
         if (kind.m_saveSlave != null)
         {
            // a slave keeps its own lists: the master and other slaves do not hold its policy
            ServerClient save = kind.m_saveSlave.apply (Arrays.asList (kind.m_policy.apply ("c")), "slave1");
            // These commands are only built here; they run in order through the batch below, and
            // their flags are read afterwards.
            ServerClient order = kind.m_orderSlave.apply (Arrays.asList ("c"), "slave1");
            // slave2 never received policy "c", so ordering it there fails.
            ServerClient orderOther = kind.m_orderSlave.apply (Arrays.asList ("c"), "slave2");
            batch.runBatch (save);
            batch.runBatch (order);
            batch.runBatch (orderOther);
            assertTrue (save.isSuccess () && order.isSuccess ());
            assertFalse (orderOther.isSuccess ());
            // Only "b" remains on the master, which shows that the slave's policy was kept apart
            // from the master list.
            assertEquals (Arrays.asList ("b"), ids (kind));
         }
      }
      batch.close ();
   }

   @Test
   public void forwarding () throws Exception
   {
      File local = tmp.newFile ("p1");
      Files.write (local.toPath (), "<FORWARD><MAIN><![CDATA[IS_ACTIVE=false\u25ba\nNAME=p1\u25ba\n]]></MAIN></FORWARD>".getBytes (StandardCharsets.UTF_8));
      File cache = new File (tmp.getRoot (), "cache");
      // The get command writes each policy into the given folder as name plus ".fwd.xml", so this
      // is where "p1" lands.
      File cached = new File (cache, "p1.fwd.xml");
      assertTrue (run (new ScPutForwardPolicy (auth, "p1", local.getPath ())).isSuccess ());
      assertTrue (run (new ScGetForwardPolicies (auth, cache.getPath ())).isSuccess ());
      // The cached copy must match the uploaded file byte for byte while nothing has changed.
      assertArrayEquals (Files.readAllBytes (local.toPath ()), Files.readAllBytes (cached.toPath ()));
      assertTrue (run (new ScActivateForwardPolicy (auth, "p1", true)).isSuccess ());
      assertTrue (run (new ScGetForwardPolicies (auth, cache.getPath ())).isSuccess ());
      // Activation rewrites IS_ACTIVE inside the stored policy, and it only shows after fetching
      // the policies again.
      assertTrue (new String (Files.readAllBytes (cached.toPath ()), StandardCharsets.UTF_8).contains ("IS_ACTIVE=true\u25ba"));
      assertTrue (run (new ScDeleteForwardPolicy (auth, "p1")).isSuccess ());
      // A second delete of the same name fails.
      assertFalse (run (new ScDeleteForwardPolicy (auth, "p1")).isSuccess ());
      assertTrue (run (new ScGetForwardPolicies (auth, cache.getPath ())).isSuccess ());
      // Fetching again removes the cached file of a deleted policy.
      assertFalse (cached.exists ());

      // The same local file is reused to upload the filters.
      Files.write (local.toPath (), "FILTER_NUMBER=1\n".getBytes (StandardCharsets.UTF_8));
      assertTrue (run (new ScPutForwardFilters (auth, local.getPath ())).isSuccess ());
      ScGetForwardFilters filters = run (new ScGetForwardFilters (auth, cache.getPath ()));
      // The result object is the path of the file the command wrote into the cache folder.
      assertEquals ("FILTER_NUMBER=1\n", new String (Files.readAllBytes (new File (filters.getResultObject ()).toPath ()), StandardCharsets.UTF_8));
   }
}
