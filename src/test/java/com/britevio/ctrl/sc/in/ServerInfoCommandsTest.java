/*
 * Exercises the server's information commands against the server set up by the base class, running
 * each command through run and checking its result object or success flag. Help texts come from
 * files under srv/help in the data directory. String constants are picked from a named class by
 * prefix. Agent cards are read back as serialized objects and as JSON limited to chosen fields. A
 * second test shows that putting a file for a slave registers that slave, after which a master
 * update for it succeeds.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.IODataStream;
import com.britevio.shared.sc.CMDS;
import com.britevio.shared.utils.ConcurrentHashMapMap;
import com.britevio.stub.StubAgentCard;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ServerInfoCommandsTest extends StandInTestBase
{
   @Test
   public void serverInformation () throws Exception
   {
      // The folder must exist before the file is written; the file name "agents" becomes the help
      // key, so the map of all helps holds exactly this one entry.
      new java.io.File (dataDir, "srv/help").mkdirs ();
      Files.write (dataDir.toPath ().resolve ("srv/help/agents"), "Agents help".getBytes ());
      assertEquals ("Agents help", run (new ScGetHelp (auth, "agents")).getResultObject ());
      // An unknown topic is reported through the success flag rather than as a null result.
      assertFalse (run (new ScGetHelp (auth, "none")).isSuccess ());
      Map<String, String> helps = run (new ScGetHelps (auth)).getResultObject ();
      assertEquals ("Agents help", helps.get ("agents"));
      assertEquals (1, helps.size ());

      // The prefix "GETFILE" matches both GETFILE and GETFILE_SLAVE in CMDS; the next check proves
      // that no name without the prefix is returned.
      List<String> strings = run (new ScGetStrings (auth, CMDS.class.getName (), new String[] { "GETFILE" })).getResultObject ();
      assertTrue (strings.containsAll (Arrays.asList ("GETFILE", "GETFILE_SLAVE")));
      assertTrue (strings.stream ().allMatch (s -> s.startsWith ("GETFILE")));
      assertFalse (run (new ScGetStrings (auth, "no.such.Class", null)).isSuccess ());

      // The agent is put straight into the server's map; the check below reads the last card, so
      // the new agent is expected at the end of the list.
      server.m_agents.put ("test-agent", new StubAgentCard ("test-agent", "host1", "10.0.0.1", "Linux"));
      List<IODataStream> cards = run (new ScGetIODataStreamObjects (auth, StubAgentCard.class, StubAgentCard.class.getName (), null))
            .getResultObject ();
      assertEquals ("test-agent", ((StubAgentCard) cards.get (cards.size () - 1)).getAgentID ());

      // Two puts under the same agent key ask for two fields, and the JSON for that agent must
      // hold exactly those two.
      ConcurrentHashMapMap<String, String> fields = new ConcurrentHashMapMap<String, String> ();
      fields.put ("test-agent", "HOSTNAME");
      fields.put ("test-agent", "OS");
      ScGetJson json = run (new ScGetJson (auth, "agents", fields));
      JsonObject agent = JsonParser.parseString ((String) json.getResultObject ()).getAsJsonObject ().getAsJsonObject ("test-agent");
      assertEquals ("host1", agent.get ("HOSTNAME").getAsString ());
      assertEquals ("Linux", agent.get ("OS").getAsString ());
      assertEquals (2, agent.size ());
      // An unknown url fails and names the url in the exception message.
      ScGetJson unknown = run (new ScGetJson (auth, "nothing", fields));
      assertFalse (unknown.isSuccess ());
      assertEquals ("unknown url nothing", unknown.getLastException ().getMessage ());
   }

   @Test
   public void slavesAndMasterUpdate () throws Exception
   {
      assertTrue (run (new ScGetSlaves (auth)).getResultObject ().isEmpty ());
      // With no slave known, the trigger still returns normally but carries a failure text as its
      // result.
      assertEquals ("Triggering master update failed.", run (new ScTriggerMasterUpdate (auth, "update", "slave1")).getResultObject ());
      // The file is put on the master first, then a slave copy is put for slave1; that second put
      // is what makes slave1 show in the slave list.
      run (new ScPutFileFromString (auth, "cfg.txt", "x"));
      java.io.File local = tmp.newFile ();
      Files.write (local.toPath (), "on slave".getBytes ());
      assertTrue (run (new ScPutFileSlave (auth, "cfg.txt", local.getPath (), "slave1")).isSuccess ());
      assertEquals ("slave1", run (new ScGetSlaves (auth)).getResultObject ().get (0).getHostName ());
      assertEquals ("OK", run (new ScTriggerMasterUpdate (auth, "update", "slave1")).getResultObject ());
   }
}
