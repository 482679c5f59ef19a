/*
 * Checks power groups, which attach ENFORCE or RESTRICT items for actions on node group paths to a
 * role. One test stores a group that restricts reading /db for a role. It checks through the
 * PowerGroupFactory singleton that the role can read an agent in /web but not one in /db. It then
 * reads, deletes and lists groups over one batch and finds the restriction gone. The other test
 * creates a role, a user in it and a group for that role, then logs in as that user and reads the
 * permission trees the server builds for that login.
 */
package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.ctrl.sc.auth.ScPutUser;
import com.britevio.ctrl.sc.auth.ScPutUserRole;
import com.britevio.example.ConsoleExample;
import com.britevio.shared.BM;
import com.britevio.shared.Cryptor;
import com.britevio.shared.User;
import com.britevio.shared.UserRight;
import com.britevio.shared.UserRole;
import com.britevio.shared.pg.ObjectType;
import com.britevio.shared.pg.PGEntityAction;
import com.britevio.shared.pg.PGEntityPermissionFlag;
import com.britevio.shared.pg.PGItem;
import com.britevio.shared.pg.PowerGroup;
import com.britevio.shared.pg.PowerGroupFactory;
import com.britevio.shared.utils.GroupTreeObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

public class PowerGroupCommandsTest extends StandInTestBase
{
   @Test
   public void powerGroups () throws Exception
   {
      run (new ScAddNodeGroup (auth, "/web"));
      run (new ScAddNodeGroup (auth, "/db"));
      assertTrue (run (new ScLinkAgent2NodeGroup (auth, "/web", Arrays.asList ("agent1"))).isSuccess ());
      assertTrue (run (new ScLinkAgent2NodeGroup (auth, "/db", Arrays.asList ("agent2"))).isSuccess ());
      // The role id is only a random UUID; no role is created for it before the group is stored
      // under it.
      String roleID = UUID.randomUUID ().toString ();
      PowerGroup pg = new PowerGroup ("No db", "may not read the db group");
      pg.add (new PGItem (PGEntityPermissionFlag.RESTRICT, PGEntityAction.READ, ObjectType.ngr, BM._Groups_PATH + "/db"));
      assertTrue (run (new ScPutPowerGroups (auth, roleID, Arrays.asList (pg))).isSuccess ());

      PowerGroupFactory pgm = (PowerGroupFactory) PowerGroupFactory.getInstance ();
      // agent1 sits in /web and agent2 in /db, so only agent2 falls under the restriction.
      assertTrue (pgm.checkAction4NodeGroupTree (roleID, PGEntityAction.READ, "agent1", UserRight.OWNER));
      assertFalse (pgm.checkAction4NodeGroupTree (roleID, PGEntityAction.READ, "agent2", UserRight.OWNER));

      ScGetPowerGroups get = new ScGetPowerGroups (auth, roleID);
      ScDeletePowerGroup delete = new ScDeletePowerGroup (auth, roleID, Arrays.asList (pg.m_ID));
      ScGetPowerGroups all = new ScGetPowerGroups (auth, "");
      ServerClientBatch b = new ServerClientBatch (auth);
      b.openSocket ();
      // The three commands run in order on one connection, so get sees the group before delete,
      // and all sees none after it.
      b.runBatch (get);
      b.runBatch (delete);
      b.runBatch (all);
      b.close ();
      // The result maps each stored group to its role id; toString is compared as well to check
      // the group's items came back.
      assertEquals (Collections.singletonMap (pg, roleID), get.getResultObject ());
      assertEquals (pg.toString (), get.getResultObject ().keySet ().iterator ().next ().toString ());
      assertTrue (delete.isSuccess ());
      assertTrue (all.getResultObject ().isEmpty ());
      // Once the group is deleted, the factory no longer restricts agent2.
      assertTrue (pgm.checkAction4NodeGroupTree (roleID, PGEntityAction.READ, "agent2", UserRight.OWNER));
   }

   @Test
   public void permissionTreesOfTheUsersRole () throws Exception
   {
      run (new ScAddNodeGroup (auth, "/eu"));
      UserRole role = UserRole.createNewRole ();
      role.setName ("EU");
      // The role holds only a guest right on nodes.
      role.addRight (new UserRight (role.getID (), UserRight.RIGHT_NODES, UserRight.GUEST));
      User eve = User.createNewUser ();
      eve.m_loginName = "eve";
      // The stored password is what Cryptor.encrypt3 makes of the plain text, and the login below
      // sends the plain text.
      eve.m_pwd = Cryptor.encrypt3 ("pw");
      eve.m_roleID = role.getID ();
      PowerGroup pg = new PowerGroup ("EU", "reads /eu, may not modify it");
      pg.add (new PGItem (PGEntityPermissionFlag.ENFORCE, PGEntityAction.READ, ObjectType.ngr, BM._Groups_PATH + "/eu"));
      pg.add (new PGItem (PGEntityPermissionFlag.RESTRICT, PGEntityAction.MODIFY, ObjectType.ngr, BM._Groups_PATH + "/eu"));
      run (new ScPutUserRole (auth, new UserRole[] { role }));
      run (new ScPutUser (auth, new User[] { eve }));
      assertTrue (run (new ScPutPowerGroups (auth, role.getID (), Arrays.asList (pg))).isSuccess ());

      // A second client logs in to the same local port as the new user, so the trees are built for
      // that user's role.
      ConsoleExample eveAuth = new ConsoleExample ("127.0.0.1", auth.getPort (), "eve", "pw");
      GroupTreeObject tree = run (new ScGetNodeGroupPermissionTree (eveAuth)).getResultObject ();
      assertEquals ("ENFORCE", tree.searchPath (BM._Groups_PATH + "/eu", "").getAttribute ("READ"));
      assertEquals ("RESTRICT", tree.searchPath (BM._Groups_PATH + "/eu", "").getAttribute ("MODIFY"));
      // The groups root also reports MODIFY as restricted, although the group names only /eu.
      assertEquals ("RESTRICT", tree.searchPath (BM._Groups_PATH, "").getAttribute ("MODIFY"));
      // The role has no policy or assignment right, and both of those trees report READ restricted
      // at their root.
      assertEquals ("RESTRICT", run (new ScGetPolicyPermissionTree (eveAuth)).getResultObject ().getAttribute ("READ"));
      assertEquals ("RESTRICT", run (new ScGetAsnPermissionTree (eveAuth)).getResultObject ().getAttribute ("READ"));
   }
}
