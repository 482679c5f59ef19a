/*
 * Runs one mail notification configuration through save, read, start, push, test send, stop and
 * delete. The indication to push is put straight into the server's indication map. Pushes and the
 * test send go over one batch connection, and the test then polls the file in which the server
 * records sent mail before checking its contents. After stop, pushing fails with a message; after
 * delete, the configuration list is empty and starting fails.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.notify.NovelConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class NotificationCommandsTest extends StandInTestBase
{
   @Test
   public void notifications () throws Exception
   {
      NovelConfig cf = new NovelConfig (new Properties (), NovelConfig.NovelCgfType.MAIL, "ops-mail");
      cf.setTo ("ops@example.org");
      assertTrue (run (new ScSaveNotificationCfg (auth, cf)).isSuccess ());
      assertEquals ("ops@example.org", run (new ScGetNotificationCfg (auth)).getResultObject ().get (0).getTo ());
      // The list of SMS transports is available without any SMS configuration and includes the
      // modem transport.
      assertTrue (run (new ScGetNotificationAvailableSMSTransports (auth)).getResultObject ().contains (NovelConfig.MODEM));
      assertTrue (run (new ScNotificationStart (auth, "ops-mail")).isSuccess ());
      assertTrue (run (new ScGetNotificationCfg (auth)).getResultObject ().get (0).getNotifierStatus ().isStarted ());

      SEventFwd ev = new SEventFwd ();
      ev.setID ("ev1");
      ev.setNode ("db01");
      ev.setText ("Disk full");
      server.m_indications.put ("ev1", ev);
      List<String> ids = Arrays.asList ("ev1");
      ScPushIndi2Notifier push = new ScPushIndi2Notifier (auth, ids, "ops-mail");
      // The unknown id comes first, and the push fails as a whole even though the second id
      // exists.
      ScPushIndi2Notifier pushUnknown = new ScPushIndi2Notifier (auth, Arrays.asList ("no-such-id", "ev1"), "ops-mail");
      ScNotificationTest test = new ScNotificationTest (auth, cf, "admin@example.org");
      ServerClientBatch b = new ServerClientBatch (auth);
      b.openSocket ();
      b.runBatch (push);
      b.runBatch (pushUnknown);
      b.runBatch (test);
      b.close ();
      assertTrue (push.isSuccess () && !pushUnknown.isSuccess () && test.isSuccess ());
      Path sent = dataDir.toPath ().resolve ("notify/ops-mail.sent");
      // Sending may finish after the commands return, so the loop polls up to 50 times at 100 ms,
      // about five seconds, until the file holds the indication text.
      for (int i = 0; i < 50 && !(Files.exists (sent) && new String (Files.readAllBytes (sent)).contains ("Disk full")); i++)
      {
         Thread.sleep (100);
      }
      String mail = new String (Files.readAllBytes (sent));
      // The file must hold both the pushed indication for the configured recipient and the test
      // mail for the address given to the test command; the message shows the file on failure.
      assertTrue (mail, mail.contains ("To: ops@example.org") && mail.contains ("Disk full") && mail.contains ("To: admin@example.org"));

      assertTrue (run (new ScNotificationStop (auth, "ops-mail")).isSuccess ());
      assertEquals ("Notification interface is not running!", run (new ScPushIndi2Notifier (auth, ids, "ops-mail")).getLastException ().getMessage ());
      assertTrue (run (new ScDeleteNotificationCfg (auth, "ops-mail", "Mail")).isSuccess ());
      assertTrue (run (new ScGetNotificationCfg (auth)).getResultObject ().isEmpty ());
      assertFalse (run (new ScNotificationStart (auth, "ops-mail")).isSuccess ());
   }
}
