/*
 * Drives the server's job commands in the order a client would use them. A JobConfig is stored as
 * XML, listed as "name;active;last" lines, and read back to compare its class name. Activation and
 * a single run go through one batch socket. A job file written directly into srv/jobs stays hidden
 * until a reload, which keeps the stored active state of the earlier job.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.jobs.JobConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

public class ServerJobCommandsTest extends StandInTestBase
{
   @Test
   public void serverJobs () throws Exception
   {
      JobConfig job = new JobConfig ();
      job.setJobName ("cleanup");
      job.setClassName ("com.example.Cleanup");
      ByteArrayOutputStream xml = new ByteArrayOutputStream ();
      job.storeXML (xml);
      // The XML text of the config is the payload; a bare "<CONFIG/>" without a job is rejected on
      // the next line.
      assertTrue (run (new ScSrvJobSetConfig (auth, xml.toString ("UTF-8"))).isSuccess ());
      assertFalse (run (new ScSrvJobSetConfig (auth, "<CONFIG/>")).isSuccess ());
      // Before any run the third field reads "never", and a new job starts inactive.
      assertEquals ("cleanup;false;never\n", run (new ScSrvJobList (auth)).getResultObject ());
      JobConfig back = new JobConfig ();
      // A round trip: the returned XML is parsed into a fresh JobConfig so its class name can be
      // compared.
      back.loadXML (new ByteArrayInputStream (run (new ScSrvJobGetConfig (auth, "cleanup")).getResultObject ().getBytes ("UTF-8")));
      assertEquals ("com.example.Cleanup", back.getClassName ());

      // A batch keeps one socket open for several commands; runBatch returns the result text, "T"
      // on success or an error text such as "unknown job none".
      ServerClientBatch batch = new ServerClientBatch (auth);
      batch.openSocket ();
      assertEquals ("T", batch.runBatch (new ScSrvJobSetActive (auth, "cleanup", true)));
      assertEquals ("T", batch.runBatch (new ScSrvJobRunOnce (auth, "cleanup")));
      assertEquals ("unknown job none", batch.runBatch (new ScSrvJobRunOnce (auth, "none")));
      batch.close ();
      String list = run (new ScSrvJobList (auth)).getResultObject ();
      // After the single run the third field no longer reads "never", and the active flag set in
      // the batch stays.
      assertTrue (list, list.startsWith ("cleanup;true;") && !list.contains ("never"));

      // a job file placed in the folder shows after a reload, beside the stored active state
      JobConfig nightly = new JobConfig ();
      nightly.setJobName ("nightly");
      nightly.setClassName ("com.example.Nightly");
      // Writing into the jobs folder bypasses the commands, so the list only shows "nightly" after
      // the reload, appended after "cleanup" and inactive.
      nightly.storeXML (new File (dataDir, "srv/jobs/nightly.xml"));
      assertFalse (run (new ScSrvJobList (auth)).getResultObject ().contains ("nightly"));
      assertTrue (run (new ScSrvJobReload (auth)).isSuccess ());
      list = run (new ScSrvJobList (auth)).getResultObject ();
      assertTrue (list, list.startsWith ("cleanup;true;") && list.endsWith ("nightly;false;never\n"));
   }
}
