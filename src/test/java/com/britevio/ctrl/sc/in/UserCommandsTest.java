/*
 * Tests the user, role, message and login commands against the base-class server, which starts
 * with the single user USER whose role holds owner rights on user management. A new role and user
 * are stored in one batch, checked, then deleted, which brings users and roles back to one each.
 * Messages and commands sent to users are queued and read back in send order through ScGetPending.
 * The last test creates carol and an inactive dave that share one encrypted password, then
 * connects as each through ConsoleExample. Only an active user with the right password receives
 * his queue.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.CMD;
import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.ctrl.sc.auth.ScDeleteUser;
import com.britevio.ctrl.sc.auth.ScDeleteUserRole;
import com.britevio.ctrl.sc.auth.ScGetUItems;
import com.britevio.ctrl.sc.auth.ScGetUserRole;
import com.britevio.ctrl.sc.auth.ScGetUserRoles;
import com.britevio.ctrl.sc.auth.ScGetUsers;
import com.britevio.ctrl.sc.auth.ScPutUser;
import com.britevio.ctrl.sc.auth.ScPutUserRole;
import com.britevio.example.ConsoleExample;
import com.britevio.shared.Cryptor;
import com.britevio.shared.User;
import com.britevio.shared.UserRight;
import com.britevio.shared.UserRole;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class UserCommandsTest extends StandInTestBase
{
   @Test
   public void usersAndRoles () throws Exception
   {
      assertEquals (USER, run (new ScGetUsers (auth)).getResultObject ().get (0).m_loginName);
      UserRole admin = run (new ScGetUserRole (auth, USER)).getResultObject ();
      assertEquals (UserRight.OWNER, admin.getRightLevel (UserRight.RIGHT_USERMGMT));
      // The user interface items are as many as the rights of the admin role.
      assertEquals (admin.getRights ().size (), run (new ScGetUItems (auth)).getResultObject ().size ());
      // The attributes of the logged-in user carry the id of his role under User.ROLE_ID.
      assertEquals (admin.getID (), run (new ScGetUserAttributes (auth)).getResultObject ().get (User.ROLE_ID));

      UserRole role = UserRole.createNewRole ();
      role.setName ("Operators");
      role.addRight (new UserRight (role.getID (), UserRight.RIGHT_INDICATION, UserRight.GUEST));
      User bob = User.createNewUser ();
      bob.m_loginName = "Bob";
      bob.m_roleID = role.getID ();
      // The role, the user and the connected-users query share one socket and run in this order,
      // so the role exists when Bob is stored.
      ServerClientBatch b = new ServerClientBatch (auth);
      b.openSocket ();
      ScPutUserRole putRole = new ScPutUserRole (auth, new UserRole[] { role });
      ScPutUser putUser = new ScPutUser (auth, new User[] { bob });
      ScGetConnectedUsers connected = new ScGetConnectedUsers (auth);
      b.runBatch (putRole);
      b.runBatch (putUser);
      b.runBatch (connected);
      b.close ();
      assertTrue (putRole.isSuccess () && putUser.isSuccess ());
      // Only USER is connected; Bob was created but never logged in.
      assertEquals (Collections.singletonList (USER), connected.getResultObject ());
      // The text form lists one login name per line.
      assertTrue (run (new ScGetUsersConnected (auth)).getResultObject ().startsWith (USER + "\n"));
      // Bob was stored as "Bob" and is found as "bob", so the role lookup matches the login name
      // without regard to case.
      assertEquals (UserRight.GUEST, run (new ScGetUserRole (auth, "bob")).getResultObject ().getRightLevel (UserRight.RIGHT_INDICATION));
      // Two roles: the admin role and the new Operators role.
      assertEquals (2, run (new ScGetUserRoles (auth)).getResultObject ().size ());

      // The user is deleted before the role he refers to.
      run (new ScDeleteUser (auth, new User[] { bob }));
      run (new ScDeleteUserRole (auth, new UserRole[] { role }));
      assertEquals (1, run (new ScGetUsers (auth)).getResultObject ().size ());
      assertEquals (1, run (new ScGetUserRoles (auth)).getResultObject ().size ());
      assertNull (run (new ScGetUserRole (auth, "bob")).getResultObject ());
   }

   @Test
   public void messages () throws Exception
   {
      assertEquals ("done", run (new ScSendMessage (auth, "Backup at 22:00", USER)).getResultObject ());
      // An empty target array gives "OK", while an unknown name comes back as a result text rather
      // than a failure.
      assertEquals ("OK", run (new ScSendCMD2Users (auth, "REFRESH", new String[0])).getResultObject ());
      assertEquals ("Unknown user nobody", run (new ScSendCMD2Users (auth, "REFRESH", new String[] { "nobody" })).getResultObject ());
      // The pending queue holds the message as a SEND_MESSAGE command with the text as its only
      // argument, followed by REFRESH with null arguments, in the order they were sent.
      assertEquals (Arrays.asList (new CMD ("SEND_MESSAGE", "", new String[] { "Backup at 22:00" }), new CMD ("REFRESH", "", null)),
            run (new ScGetPending (auth)).getResultObject ());
   }

   @Test
   public void heldUsersLogIn () throws Exception
   {
      User carol = User.createNewUser ();
      carol.m_loginName = "carol";
      // dave gets the same encrypted password, but m_active set to 0 keeps him from logging in.
      carol.m_pwd = Cryptor.encrypt3 ("pw");
      User dave = User.createNewUser ();
      dave.m_loginName = "dave";
      dave.m_pwd = carol.m_pwd;
      dave.m_active = 0;
      run (new ScPutUser (auth, new User[] { carol, dave }));
      assertEquals ("done", run (new ScSendMessage (auth, "hello", "carol")).getResultObject ());
      // Logging in as carol on the test server's port returns the one message queued for her.
      assertEquals (Collections.singletonList (new CMD ("SEND_MESSAGE", "", new String[] { "hello" })),
            run (new ScGetPending (new ConsoleExample ("127.0.0.1", auth.getPort (), "carol", "pw"))).getResultObject ());
      // A wrong password and an inactive user both get the same refusal text.
      for (ConsoleExample refused : new ConsoleExample[] { new ConsoleExample ("127.0.0.1", auth.getPort (), "carol", "nope"),
            new ConsoleExample ("127.0.0.1", auth.getPort (), "dave", "pw") })
      {
         assertEquals ("Login refused: wrong user or password", run (new ScGetPending (refused)).getLastException ().getMessage ());
      }
   }
}
