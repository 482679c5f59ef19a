/*
 * Checks the indication commands against a server seeded with five indications, whose ids come
 * from id(n) and whose stimes follow T0. One test reads the active, closed and closed-id lists,
 * then applies a close, reopen, own and archive. It then reads the four change lists, one of them
 * twice, over one batch connection. The other test applies each modifying command through separate
 * run calls and reads the outcome back. The byID and ids helpers turn result lists into an
 * id-keyed map or an id list in server order, so assertions can check order as well as content.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClient;
import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.Annotation;
import com.britevio.shared.SEventFwd;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** Indications (protocol.md 3.1) against the stand-in, which starts with the five of indications.seed. */
public class IndicationCommandsTest extends StandInTestBase
{
   /** stime of the first seeded indication; the n-th has T0 + (n - 1) * 100000 */
   private static final long T0 = 1700000000000L;

   @Test
   public void readsIndicationsAndTheirChanges () throws Exception
   {
      ServerClientBatch b = new ServerClientBatch (auth);
      b.openSocket ();
      ScGetActiveIndications active = new ScGetActiveIndications (auth, null);
      // Only events whose node is db01 pass the filter, and of the seeded five that is the second.
      active.addFilter (e -> e.getNode ().equals ("db01"));
      ScGetClosedIndications closed = new ScGetClosedIndications (auth, null);
      ScGetClosedIDs closedIDs = new ScGetClosedIDs (auth, null);
      for (ServerClient c : new ServerClient[] {active, closed, closedIDs})
      {
         b.runBatch (c);
      }
      assertEquals (Arrays.asList (id (2)), ids (active.getResultObject ()));
      assertEquals (Arrays.asList (id (4), id (5)), ids (closed.getResultObject ()));
      // Index 1 is the fifth seeded indication, whose state is 'A' while it still sits in the
      // closed list.
      assertEquals ('A', closed.getResultObject ().get (1).getState ());
      assertEquals (new HashSet<String> (Arrays.asList (id (4), id (5))), closedIDs.getResultObject ());

      // changes show in the change lists read after them, once
      b.runBatch (new ScCloseIndications (auth, new String[] {id (1)}));
      b.runBatch (new ScReopenIndications (auth, new String[] {id (4)}));
      b.runBatch (new ScOwnIndications (auth, "alice", new String[] {id (2)}));
      b.runBatch (new ScArchiveIndications (auth, new String[] {id (5)}));
      // These four are read only after the four changes. The reopened fourth shows as added, the
      // owned second as updated, the closed first as gone and the fifth as archived.
      ScGetActiveIndicationsUPD added = new ScGetActiveIndicationsUPD (auth, null);
      ScGetUpdatedIndicationsUPD updated = new ScGetUpdatedIndicationsUPD (auth, null);
      ScGetClosedIndicationIDsUPD gone = new ScGetClosedIndicationIDsUPD (auth, null);
      ScGetArchivedIndicationIDsUPD archived = new ScGetArchivedIndicationIDsUPD (auth, null);
      for (ServerClient c : new ServerClient[] {added, updated, gone, archived})
      {
         b.runBatch (c);
         assertTrue (c.isSuccess ());
      }
      assertEquals (Arrays.asList (id (4)), ids (added.getResultObject ()));
      assertEquals ("alice\n", updated.getResultObject ().get (0).getT5 ());
      // The gone map pairs each id with a state letter, here 'O' for the indication closed above.
      assertEquals (Collections.singletonMap (id (1), 'O'), gone.getResultObject ());
      assertEquals (Arrays.asList (id (5)), archived.getResultObject ());
      // Running the same command object again returns an empty map, because each change is
      // reported only once.
      b.runBatch (gone);
      assertTrue (gone.getResultObject ().isEmpty ());
      b.close ();

      // archived ones in a time range
      assertEquals (Arrays.asList (id (5)), ids (run (new ScGetArchived (auth, T0 + 400000, T0 + 400000, "")).getResultObject ().m_events));
      assertTrue (run (new ScGetArchived (auth, 0, T0 + 399999, "")).getResultObject ().m_events.isEmpty ());
   }

   @Test
   public void actsOnIndications () throws Exception
   {
      // The result is the count of indications closed, here both of them.
      ScCloseIndications close = run (new ScCloseIndications (auth, new String[] {id (1), id (2)}));
      assertEquals ("2", close.getResultObject ());
      SEventFwd closed = byID (run (new ScGetClosedIndications (auth, null)).getResultObject ()).get (id (1));
      assertTrue (closed.isClosedByOperator ());
      // Closing adds an annotation whose text names the closing user in braces.
      assertEquals ("Message Closed by operator: {admin}", Annotation.parseString (closed.getAnnotations ().get (0)).getText ());

      assertTrue (run (new ScReopenIndications (auth, new String[] {id (1)})).isSuccess ());
      assertTrue (run (new ScOwnIndications (auth, "alice", new String[] {id (1), id (3)})).isSuccess ());
      assertTrue (run (new ScDisownIndications (auth, "alice", new String[] {id (3)})).isSuccess ());
      assertTrue (run (new ScUpdateIndicationAttribute (auth, id (3), SEventFwd.CA1, "ticket=42")).isSuccess ());
      // The edit starts from a copy of the active event, so only the text differs from what the
      // server holds.
      SEventFwd changed = new SEventFwd (active ().get (id (3)));
      changed.setText ("Backup finished late");
      assertTrue (run (new ScUpdateIndications (auth, new SEventFwd[] {changed})).isSuccess ());
      Map<String, SEventFwd> active = active ();
      // The second is still closed and the fourth and fifth were seeded as closed, so only the
      // first and third are active, in the order the server lists them.
      assertEquals (Arrays.asList (id (1), id (3)), Arrays.asList (active.keySet ().toArray ()));
      // Owning sets T5 to the owner's name plus a newline and sets the locked flag; disowning the
      // third left its T5 empty.
      assertEquals ("alice\n", active.get (id (1)).getT5 ());
      assertTrue (active.get (id (1)).getLockedFlag ());
      assertEquals ("", active.get (id (3)).getT5 ());
      // The CA1 update with ticket=42 reads back as attribute ticket with value 42.
      assertEquals ("42", active.get (id (3)).getAttribute ("ticket"));
      assertEquals ("Backup finished late", active.get (id (3)).getText ());

      File note = tmp.newFile ();
      Files.write (note.toPath (), "from a file".getBytes ());
      assertTrue (run (new ScPutAnnotation (auth, id (3), "checked")).isSuccess ());
      // The second annotation's text is the content of the local file, not its path.
      assertTrue (run (new ScPutAnnotationFromFile (auth, id (3), note.getPath ())).isSuccess ());
      List<String> annotations = run (new ScGetAnnotations (auth, id (3))).getResultObject ();
      assertEquals (Arrays.asList ("checked", "from a file"), annotations.stream ().map (a -> Annotation.parseString (a).getText ()).collect (Collectors.toList ()));

      assertTrue (run (new ScArchiveIndications (auth, new String[] {id (4)})).isSuccess ());
      assertTrue (run (new ScDeleteIndications (auth, new String[] {id (2), id (5)})).isSuccess ());
      // The fourth is archived and the second and fifth are deleted, which leaves nothing in the
      // closed list.
      assertTrue (run (new ScGetClosedIndications (auth, null)).getResultObject ().isEmpty ());
      // Passing an id as the third argument narrows the full time range to that one archived
      // indication.
      assertEquals (Arrays.asList (id (4)), ids (run (new ScGetArchived (auth, 0, Long.MAX_VALUE, id (4))).getResultObject ().m_events));
   }

   /** id of the n-th seeded indication */
   private static String id (int n)
   {
      // n is appended to a fixed prefix, so only single digits 1 to 9 give the seeded ids; for
      // example, id (3) ends in 3.
      return "6f1c2a10-0000-4000-8000-00000000000" + n;
   }

   private Map<String, SEventFwd> active ()
   {
      return byID (run (new ScGetActiveIndications (auth, null)).getResultObject ());
   }

   private static Map<String, SEventFwd> byID (List<SEventFwd> events)
   {
      // LinkedHashMap keeps the server's order, which the key-order assertion relies on; an id
      // listed twice would keep its last event.
      Map<String, SEventFwd> map = new LinkedHashMap<String, SEventFwd> ();
      events.forEach (e -> map.put (e.getID (), e));
      return map;
   }

   private static List<String> ids (List<SEventFwd> events)
   {
      return events.stream ().map (SEventFwd::getID).collect (Collectors.toList ());
   }
}
