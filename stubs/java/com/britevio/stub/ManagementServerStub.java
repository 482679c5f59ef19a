/*
 * STAND-IN for the management server. The real management server is not part of this code and is
 * not rebuilt here (it is a server that commands other machines). This plain stand-in lets the
 * project's client commands (com.britevio.ctrl.sc) run: it speaks their session and answers each
 * command from what it holds, using the project's own stream and model classes. It keeps files
 * under its data folder and everything else in memory.
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.CMD;
import com.britevio.log.RTLogger;
import com.britevio.shared.Cryptor;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.sc.CMDS;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Stand-in management server: accepts console sessions and dispatches each command to a handler.
 * Start: {@code ManagementServerStub <host> <port> <user> <password> <dataDir>}.
 */
public class ManagementServerStub
{
   /** One command's server side: reads the rest of the request after the command string, writes the reply. */
   public interface Handler
   {
      void handle (Session session, SDataInputStream is, SDataOutputStream os) throws IOException;
   }

   /** One open console session. */
   public static class Session
   {
      public String              m_user;
      public String              m_sessionID;
      /** options of an OPTS block, for the JOB that follows */
      public Map<String, String> m_opts = new LinkedHashMap<String, String> ();
   }

   public final File                                m_dataDir;
   public final String                              m_user;
   public final String                              m_password;

   /** agent cards by agent id (seeded from agents.seed) */
   public final Map<String, StubAgentCard>          m_agents      = Collections.synchronizedMap (new LinkedHashMap<String, StubAgentCard> ());
   /** indications by id (seeded from indications.seed) */
   public final Map<String, SEventFwd>              m_indications = Collections.synchronizedMap (new LinkedHashMap<String, SEventFwd> ());
   /** agent id -> policy name -> {type, version on agent, version on server, disabled "true"/"false"} */
   public final Map<String, Map<String, String[]>>  m_deployed    = new ConcurrentHashMap<String, Map<String, String[]>> ();
   /** user -> commands waiting for that user's console */
   public final Map<String, List<CMD>>              m_pending     = new ConcurrentHashMap<String, List<CMD>> ();
   /** how often a console asked to reload the agents from the node-group file (REFRESH_NODEGROUPS) */
   public final AtomicInteger                       m_nodeGroupReloads = new AtomicInteger ();
   /** sessions open now */
   public final List<Session>                       m_sessions    = Collections.synchronizedList (new ArrayList<Session> ());
   /** the users and roles it holds */
   final UserHandlers                               m_users;

   private final Map<String, Handler>               m_handlers    = new HashMap<String, Handler> ();
   private ServerSocket                             m_serverSocket;

   public ManagementServerStub (String user, String password, File dataDir) throws IOException
   {
      m_user = user;
      m_password = password;
      m_dataDir = dataDir;
      dataDir.mkdirs ();
      new ServerInfoHandlers (this).register (m_handlers);
      new FileHandlers (this).register (m_handlers);
      new IndicationHandlers (this).register (m_handlers);
      new AgentHandlers (this).register (m_handlers);
      new NodeGroupHandlers (this).register (m_handlers);
      new PolicyHandlers (this).register (m_handlers);
      new DeploymentHandlers (this).register (m_handlers);
      new ServerPolicyHandlers (this).register (m_handlers);
      m_users = new UserHandlers (this);
      m_users.register (m_handlers);
      new NotificationHandlers (this).register (m_handlers);
      new PowerGroupHandlers (this).register (m_handlers);
      new JobHandlers (this).register (m_handlers);
      new ActionHandlers (this).register (m_handlers);
   }

   /** Binds to host:port (port 0 = any free port) and serves in a background thread; returns the port. */
   public int start (String host, int port) throws IOException
   {
      m_serverSocket = new ServerSocket ();
      m_serverSocket.bind (new InetSocketAddress (InetAddress.getByName (host), port));
      Thread acceptor = new Thread (this::acceptLoop, "stub-accept");
      acceptor.setDaemon (true);
      acceptor.start ();
      return m_serverSocket.getLocalPort ();
   }

   public void stop () throws IOException
   {
      m_serverSocket.close ();
   }

   /** the lines of a seed file of stubs/seed, without blank lines and # comments */
   static List<String> seed (String name) throws IOException
   {
      try (BufferedReader in = new BufferedReader (new InputStreamReader (ManagementServerStub.class.getResourceAsStream ("/" + name), StandardCharsets.UTF_8)))
      {
         return in.lines ().filter (line -> !line.isEmpty () && !line.startsWith ("#")).collect (Collectors.toList ());
      }
   }

   /** a file under the data folder */
   public File file (String path)
   {
      return new File (m_dataDir, path);
   }

   private void acceptLoop ()
   {
      while (!m_serverSocket.isClosed ())
      {
         try
         {
            Socket sock = m_serverSocket.accept ();
            Thread t = new Thread (() -> serve (sock), "stub-session");
            t.setDaemon (true);
            t.start ();
         }
         catch (IOException e)
         {
            // closed
         }
      }
   }

   private void serve (Socket sock)
   {
      Session session = new Session ();
      try (Socket s = sock)
      {
         SDataInputStream is = new SDataInputStream (s.getInputStream ());
         SDataOutputStream os = new SDataOutputStream (s.getOutputStream (), 2);
         if (!login (session, is, os))
         {
            return;
         }
         m_sessions.add (session);
         while (true)
         {
            String name = is.readUTF ();
            if (name == null || name.equals ("EXIT"))
            {
               return;
            }
            if (name.equals ("VALIDATE_CMD"))
            {
               String command = is.readUTF ();
               os.writeUTF (command != null && CMDS.m_acceptable.containsKey (command) ? "T" : "F");
            }
            else if (name.equals ("OPTS"))
            {
               session.m_opts.clear ();
               while (is.readBoolean ())
               {
                  session.m_opts.put (is.readUTF (), is.readUTF ());
               }
            }
            else
            {
               Handler handler = m_handlers.get (name);
               if (handler == null)
               {
                  RTLogger.print (1, "stand-in: no handler for " + name);
                  return;
               }
               handler.handle (session, is, os);
               os.flush ();
            }
         }
      }
      catch (EOFException e)
      {
         // the lone 0 byte or the end of the stream closes the session
      }
      catch (Throwable e)
      {
         RTLogger.print (1, "stand-in session", e);
      }
      finally
      {
         m_sessions.remove (session);
      }
   }

   private boolean login (Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      os.writeUTF ("login");
      String user = is.readUTF ();
      int split = user.indexOf ('\u25ba');
      if (split != -1)
      {
         session.m_sessionID = user.substring (split + 1);
         user = user.substring (0, split);
      }
      session.m_user = user;
      os.setVersion (is.getLastProtocolVersion ());
      os.writeUTF ("password");
      String password = Cryptor.decrypt (is.readUTF ());
      if (!(m_user.equals (user) && m_password.equals (password)) && !m_users.accepts (user, password))
      {
         os.writeUTF ("Login refused: wrong user or password");
         return false;
      }
      os.writeUTF ("OK");
      return true;
   }

   public static void main (String[] args) throws Exception
   {
      if (args.length < 5)
      {
         System.err.println ("usage: ManagementServerStub <host> <port> <user> <password> <dataDir>");
         System.exit (1);
      }
      ManagementServerStub server = new ManagementServerStub (args[2], args[3], new File (args[4]));
      int port = server.start (args[0], Integer.parseInt (args[1]));
      System.out.println ("stand-in management server listening on " + args[0] + ":" + port);
      Thread.currentThread ().join ();
   }
}
