/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * users, roles and messages (protocol.md 3.8).
 *
 * State: users by login and roles by id, in memory. They start with the user the stand-in was
 * started with, in a role that owns every UI item; the UI items are read from uitems.seed. The
 * stand-in also accepts the login of an active user it holds, whose record keeps its password in a
 * Cryptor form (as the login sends it). The users connected
 * are the server's open sessions. A message or a console command sent to users is queued in the
 * server's m_pending for each of them (for every connected user when none is named), where
 * GETPENDING hands it out.
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.CMD;
import com.britevio.ctrl.sc.in.ScGetUsersConnected;
import com.britevio.shared.Cryptor;
import com.britevio.shared.IODataStream;
import com.britevio.shared.UItem;
import com.britevio.shared.User;
import com.britevio.shared.UserRight;
import com.britevio.shared.UserRole;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.sc.CMDS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UserHandlers
{
   private final ManagementServerStub m_server;
   /** users by login (lower case, as User keeps it) */
   private final Map<String, User>     m_users  = Collections.synchronizedMap (new LinkedHashMap<String, User> ());
   /** roles by id */
   private final Map<String, UserRole> m_roles  = Collections.synchronizedMap (new LinkedHashMap<String, UserRole> ());
   private final List<UItem>           m_uitems = new ArrayList<UItem> ();

   UserHandlers (ManagementServerStub server) throws IOException
   {
      m_server = server;
      for (String line : ManagementServerStub.seed ("uitems.seed"))
      {
         // id|name|description
         String[] f = line.split ("\\|", 3);
         m_uitems.add (new UItem (Integer.parseInt (f[0]), f[1], f[2]));
      }
      UserRole role = UserRole.createNewRole ();
      role.setName ("Administrator");
      for (UItem item : m_uitems)
      {
         role.addRight (new UserRight (role.getID (), item.m_ID, UserRight.OWNER));
      }
      m_roles.put (role.getID (), role);
      User user = User.createNewUser ();
      user.m_loginName = server.m_user.toLowerCase ();
      user.m_pwd = Cryptor.encrypt3 (server.m_password);
      user.m_roleID = role.getID ();
      user.m_roleName = role.getName ();
      m_users.put (user.m_loginName, user);
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("GET_USERS", (s, is, os) -> writeAll (os, m_users.values ()));
      handlers.put ("GET_USERROLES", (s, is, os) -> writeAll (os, m_roles.values ()));
      handlers.put ("GET_UITEMS", (s, is, os) -> writeAll (os, m_uitems));
      handlers.put ("GET_USERRole", this::getUserRole);
      handlers.put ("GET_ProcessUSER", this::processUser);
      handlers.put ("GET_ProcessUSERROLE", this::processUserRole);
      handlers.put ("GET_CONNECTED_USERS", (s, is, os) -> {
         os.writeUTF (String.join ("\u25BA", connectedUsers ()));
         os.writeUTF ("T");
      });
      handlers.put ("GETUSERS_CONNECTED", this::usersConnected);
      handlers.put ("USER_ATTRIBUTES", this::userAttributes);
      handlers.put ("SEND_MESSAGE", this::sendMessage);
      handlers.put ("SEND_CMD", this::sendCommand);
   }

   /** true when it holds an active user of that login whose password is the (decrypted) password */
   boolean accepts (String login, String password)
   {
      User user = m_users.get (login.toLowerCase ());
      return user != null && user.isActive () && password.equals (Cryptor.decrypt (user.m_pwd));
   }

   /** the role of a user it holds, or null */
   UserRole role (String login)
   {
      User user = m_users.get (login.toLowerCase ());
      return user == null ? null : m_roles.get (user.m_roleID);
   }

   /** I n, n objects, "T" */
   private void writeAll (SDataOutputStream os, Collection<? extends IODataStream> objects) throws IOException
   {
      List<? extends IODataStream> list = new ArrayList<> (objects);
      os.writeInt (list.size ());
      for (IODataStream o : list)
      {
         o.send (os);
      }
      os.writeUTF ("T");
   }

   private void getUserRole (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      User user = m_users.get (is.readUTF ().toLowerCase ());
      UserRole role = user == null ? null : m_roles.get (user.m_roleID);
      os.writeUTF (role == null ? "F" : "T");
      if (role != null)
      {
         role.send (os);
      }
      os.writeUTF (user == null ? "Unknown user" : "T");
   }

   private void processUser (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      boolean delete = CMDS.ACTION_DELETE_OBJECT.equals (is.readUTF ());
      int n = is.readInt ();
      for (int i = 0; i < n; i++)
      {
         User user = new User ();
         user.read (is);
         if (delete)
         {
            m_users.remove (user.m_loginName);
         }
         else
         {
            m_users.put (user.m_loginName, user);
         }
      }
      os.writeUTF ("T");
   }

   private void processUserRole (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      boolean delete = CMDS.ACTION_DELETE_OBJECT.equals (is.readUTF ());
      int n = is.readInt ();
      for (int i = 0; i < n; i++)
      {
         UserRole role = UserRole.createNewRole ();
         role.read (is);
         if (delete)
         {
            m_roles.remove (role.getID ());
         }
         else
         {
            m_roles.put (role.getID (), role);
         }
      }
      os.writeUTF ("T");
   }

   /** the users of the open sessions, each once */
   private Set<String> connectedUsers ()
   {
      Set<String> users = new LinkedHashSet<String> ();
      for (ManagementServerStub.Session s : new ArrayList<ManagementServerStub.Session> (m_server.m_sessions))
      {
         users.add (s.m_user);
      }
      return users;
   }

   /** one line per open session: user, and its session id when it sent one */
   private void usersConnected (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      StringBuilder report = new StringBuilder ();
      for (ManagementServerStub.Session s : new ArrayList<ManagementServerStub.Session> (m_server.m_sessions))
      {
         report.append (s.m_user);
         if (s.m_sessionID != null)
         {
            report.append (' ').append (s.m_sessionID);
         }
         report.append ('\n');
      }
      try
      {
         new ScGetUsersConnected (null).runCommandOnServer (is, os, report.toString ());
      }
      catch (InterruptedException e)
      {
         throw new IOException (e);
      }
   }

   /** the session user's fields, {U key, U value}*, no status */
   private void userAttributes (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      User user = m_users.get (session.m_user.toLowerCase ());
      if (user != null)
      {
         String[] attributes = { User.LOGIN, user.m_loginName, User.FIRSTNAME, user.m_firstName, User.LASTNAME, user.m_lastName,
               User.EMAIL, user.m_email, User.PHONE, user.m_phone, User.PAGER, user.m_pager, User.ROLE_ID, user.m_roleID,
               User.ROLENAME, user.m_roleName };
         for (int i = 0; i < attributes.length; i += 2)
         {
            os.writeBoolean (true);
            os.writeUTF (attributes[i]);
            os.writeUTF (attributes[i + 1]);
         }
      }
      os.writeBoolean (false);
   }

   private void sendMessage (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String message = is.readUTF ();
      String user = is.readUTF ();
      List<String> users = new ArrayList<String> ();
      if (!user.isEmpty ())
      {
         users.add (user);
      }
      os.writeUTF (queue (users, new CMD (CMDS.CMD_SEND_MESSAGE, "", new String[] { message })));
   }

   private void sendCommand (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String command = is.readUTF ();
      List<String> users = new ArrayList<String> ();
      users.add (is.readUTF ());
      Collections.addAll (users, ServerInfoHandlers.readParameters (is));
      users.remove ("");
      os.writeUTF (queue (users, new CMD (command, "", null)));
   }

   /** queues cmd for the users (no users: every connected user); "T" or the error */
   private String queue (List<String> users, CMD cmd)
   {
      if (users.isEmpty ())
      {
         users.addAll (connectedUsers ());
      }
      for (String user : users)
      {
         if (!m_users.containsKey (user.toLowerCase ()))
         {
            return "Unknown user " + user;
         }
      }
      for (String user : users)
      {
         m_server.m_pending.computeIfAbsent (user, u -> Collections.synchronizedList (new ArrayList<CMD> ())).add (cmd);
      }
      return "T";
   }
}
