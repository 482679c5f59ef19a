package com.britevio.ctrl.sc;

import com.britevio.example.ConsoleExample;
import com.britevio.stub.ManagementServerStub;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in management server on 127.0.0.1 and a free port, with a fresh data folder, for
 * each test; auth logs in as its user.
 */
public abstract class StandInTestBase
{
   protected static final String USER     = "admin";
   protected static final String PASSWORD = "secret";

   @Rule
   public TemporaryFolder        tmp      = new TemporaryFolder ();

   protected ManagementServerStub server;
   protected File                 dataDir;
   protected ConsoleExample       auth;

   @Before
   public void startStandIn () throws Exception
   {
      dataDir = tmp.newFolder ("data");
      server = new ManagementServerStub (USER, PASSWORD, dataDir);
      auth = new ConsoleExample ("127.0.0.1", server.start ("127.0.0.1", 0), USER, PASSWORD);
   }

   @After
   public void stopStandIn () throws Exception
   {
      server.stop ();
   }

   /** runs the command in this thread and returns it */
   protected <T extends ServerClient> T run (T command)
   {
      command.run ();
      return command;
   }
}
