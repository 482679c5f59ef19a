/*
 * Tests the client command lifecycle against the server the base class starts for each test. The
 * cases are a command run in this thread, a command started on another thread with a
 * post-processor, a refused login and an unsupported command, and one batch socket that runs
 * several commands, including the pending-command queue.
 */
package com.britevio.ctrl.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britevio.ctrl.sc.in.ScClearPending;
import com.britevio.ctrl.sc.in.ScGetPending;
import com.britevio.ctrl.sc.in.ScGetSrvTime;
import com.britevio.ctrl.sc.in.ScUpdatePolicy;
import com.britevio.ctrl.sc.in.ScValidateCmd;
import com.britevio.example.ConsoleExample;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SessionTest extends StandInTestBase
{
   @Test
   public void runAndStartWithPostProcessors () throws Exception
   {
      ScGetSrvTime time = run (new ScGetSrvTime (auth));
      assertTrue (time.isFinished () && time.isSuccess ());
      assertNull (time.getLastException ());
      // The result is the server time as decimal text; it only has to parse and be positive.
      assertTrue (Long.parseLong (time.getResultObject ()) > 0);
      // After one completed command, auth reports protocol version 2.
      assertEquals (2, auth.getProtocolVersion ());

      // start runs the command on another thread; the latch lets the test wait up to 20 seconds
      // for the post-processor, which receives the command object itself.
      CountDownLatch done = new CountDownLatch (1);
      List<ServerClient> seen = new ArrayList<ServerClient> ();
      ScGetSrvTime started = new ScGetSrvTime (auth);
      started.addCmdPostProcess (cmd -> {
         seen.add (cmd);
         done.countDown ();
      });
      started.start ();
      assertTrue (done.await (20, TimeUnit.SECONDS));
      assertTrue (started.isFinished () && started.isSuccess ());
      assertSame (started, seen.get (0));
   }

   @Test
   public void refusedLoginAndUnsupportedCommand ()
   {
      // A wrong password makes the command fail without throwing; the reason is kept as its last
      // exception, whose message starts with Login refused.
      ScGetSrvTime refused = run (new ScGetSrvTime (new ConsoleExample ("127.0.0.1", auth.getPort (), USER, "wrong")));
      assertTrue (refused.isFinished ());
      assertFalse (refused.isSuccess ());
      assertTrue (refused.getLastException ().getMessage ().startsWith ("Login refused"));
      ServerClientBatch refusedBatch = new ServerClientBatch (new ConsoleExample ("127.0.0.1", auth.getPort (), USER, "wrong"));
      try
      {
         // openSocket must throw SCException on the refused login and leave its socket closed.
         refusedBatch.openSocket ();
         fail ();
      }
      catch (SCException e)
      {
         assertTrue (refusedBatch.m_sock.isClosed ());
      }

      // runCommand throws AssertionError, so the test passes only if validation stops the unknown
      // command first; it then ends unsupported with no exception recorded.
      ServerClient unknown = run (new ServerClient (auth)
      {
         {
            setCommand ("NO_SUCH_COMMAND");
         }

         @Override
         protected void runCommand (SDataInputStream is, SDataOutputStream os) throws IOException
         {
            throw new AssertionError ("not validated");
         }
      });
      assertFalse (unknown.isSupported ());
      assertNull (unknown.getLastException ());

      // GETFILE validates successfully, while the unknown name gives the result F.
      assertTrue (run (new ScValidateCmd (auth, "GETFILE")).isSuccess ());
      assertEquals ("F", run (new ScValidateCmd (auth, "NO_SUCH_COMMAND")).getResultObject ());
   }

   @Test
   public void batchRunsSeveralCommandsOnOneSocketAndPendingQueue () throws Exception
   {
      // Seeds USER's pending queue with two commands, the second with null action and params, to
      // check that both come back intact.
      server.m_pending.put (USER, new ArrayList<CMD> (Arrays.asList (new CMD ("REFRESH", "all", new String[] { "a", "b" }),
            new CMD ("LOGOUT", null, null))));
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      ScGetPending pending = new ScGetPending (auth);
      // pending runs before ScClearPending, so it captures the seeded list; the later ScGetPending
      // finds the queue empty.
      batch.runBatch (pending);
      batch.runBatch (new ScClearPending (auth));
      try
      {
         // A missing policy file fails as SCException wrapping FileNotFoundException, and the
         // batch stays usable for the next command.
         batch.runBatch (new ScUpdatePolicy (auth, "disk", "mon", new File (tmp.getRoot (), "missing.mon.xml").getPath (), "/root/Policies"));
         fail ();
      }
      catch (SCException e)
      {
         assertTrue (e.getCause () instanceof FileNotFoundException);
      }
      ScGetPending after = new ScGetPending (auth);
      batch.runBatch (after);
      // Every command in the batch shared a single server session.
      assertEquals (1, server.m_sessions.size ());
      batch.close ();

      List<CMD> cmds = pending.getResultObject ();
      assertEquals (2, cmds.size ());
      assertEquals ("REFRESH", cmds.get (0).m_command);
      assertEquals ("all", cmds.get (0).m_action);
      assertEquals (Arrays.asList ("a", "b"), Arrays.asList (cmds.get (0).m_params));
      // A null params array comes back as null, not as an empty array.
      assertNull (cmds.get (1).m_params);
      assertTrue (after.isSuccess ());
      assertTrue (after.getResultObject ().isEmpty ());
   }
}
