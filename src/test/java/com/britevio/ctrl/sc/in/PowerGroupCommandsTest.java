package com.britevio.ctrl.sc.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britevio.ctrl.sc.ServerClientBatch;
import com.britevio.ctrl.sc.StandInTestBase;
import com.britevio.shared.BM;
import com.britevio.shared.UserRight;
import com.britevio.shared.pg.ObjectType;
import com.britevio.shared.pg.PGEntityAction;
import com.britevio.shared.pg.PGEntityPermissionFlag;
import com.britevio.shared.pg.PGItem;
import com.britevio.shared.pg.PowerGroup;
import com.britevio.shared.pg.PowerGroupFactory;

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
      String roleID = UUID.randomUUID ().toString ();
      PowerGroup pg = new PowerGroup ("No db", "may not read the db group");
      pg.add (new PGItem (PGEntityPermissionFlag.RESTRICT, PGEntityAction.READ, ObjectType.ngr, BM._Groups_PATH + "/db"));
      assertTrue (run (new ScPutPowerGroups (auth, roleID, Arrays.asList (pg))).isSuccess ());

      PowerGroupFactory pgm = (PowerGroupFactory) PowerGroupFactory.getInstance ();
      assertTrue (pgm.checkAction4NodeGroupTree (roleID, PGEntityAction.READ, "agent1", UserRight.OWNER));
      assertFalse (pgm.checkAction4NodeGroupTree (roleID, PGEntityAction.READ, "agent2", UserRight.OWNER));

      ScGetPowerGroups get = new ScGetPowerGroups (auth, roleID);
      ScDeletePowerGroup delete = new ScDeletePowerGroup (auth, roleID, Arrays.asList (pg.m_ID));
      ScGetPowerGroups all = new ScGetPowerGroups (auth, "");
      ServerClientBatch b = new ServerClientBatch (auth);
      b.openSocket ();
      b.runBatch (get);
      b.runBatch (delete);
      b.runBatch (all);
      b.close ();
      assertEquals (Collections.singletonMap (pg, roleID), get.getResultObject ());
      assertEquals (pg.toString (), get.getResultObject ().keySet ().iterator ().next ().toString ());
      assertTrue (delete.isSuccess ());
      assertTrue (all.getResultObject ().isEmpty ());
      assertTrue (pgm.checkAction4NodeGroupTree (roleID, PGEntityAction.READ, "agent2", UserRight.OWNER));
   }
}
