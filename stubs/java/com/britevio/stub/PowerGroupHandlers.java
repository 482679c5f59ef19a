/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * power groups (protocol.md 3.11).
 *
 * State: the power groups of each role are held by the project's PowerGroupFactory (its process
 * registry, PowerGroupFactory.getInstance(); a new stand-in starts it with none). Its permission
 * checks on node groups answer from the node-group tree the stand-in keeps in
 * srv/groups/nodeGroups.xml (XMLTree form), read at each check; PolicyHandlers hands it the policy
 * and assignment trees. The permission trees a session asks for are the ones it computes for the
 * role of the session user (see permissions).
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.in.ScDeletePowerGroup;
import com.britevio.ctrl.sc.in.ScGetPowerGroups;
import com.britevio.ctrl.sc.in.ScPutPowerGroups;
import com.britevio.shared.UserRight;
import com.britevio.shared.UserRole;
import com.britevio.shared.pg.PowerGroupFactory;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.XMLTree;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

class PowerGroupHandlers
{
   /** one of PowerGroupFactory's permission trees, for a role id and a general access */
   interface PermissionTree
   {
      GroupTreeObject get (PowerGroupFactory pgm, String roleID, int generalAccess);
   }

   private final ManagementServerStub m_server;
   private final PowerGroupFactory    m_pgm = (PowerGroupFactory) PowerGroupFactory.getInstance ();

   PowerGroupHandlers (ManagementServerStub server)
   {
      m_server = server;
      m_pgm.clearAllRights ();
      m_pgm.setNodeGroups (this::nodeGroups);
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("GET_POWERGROUPS", (s, is, os) -> new ScGetPowerGroups (null, null).runCommandServer (is, os, m_pgm));
      handlers.put ("PUT_POWERGROUPS", (s, is, os) -> new ScPutPowerGroups (null, null, null).runCommandServer (is, os, m_pgm));
      handlers.put ("DELETE_POWERGROUPS", (s, is, os) -> new ScDeletePowerGroup (null, null, null).runCommandServer (is, os, m_pgm));
   }

   /**
    * the permission tree of the session user: for the start user, who may do everything, the plain
    * tree (no RESTRICT mark); for another user, the tree the power groups of its role give, with
    * the level of the role's right on the UI item as general access
    */
   static GroupTreeObject permissions (ManagementServerStub server, ManagementServerStub.Session session, GroupTreeObject plain, int item,
         PermissionTree tree)
   {
      if (server.m_user.equals (session.m_user))
      {
         return plain;
      }
      UserRole role = server.m_users.role (session.m_user);
      return tree.get ((PowerGroupFactory) PowerGroupFactory.getInstance (), role == null ? "" : role.getID (),
            role == null ? UserRight.UNKNOWN : role.getRightLevel (item));
   }

   /** the node-group tree as the file holds it now */
   private GroupTreeObject nodeGroups ()
   {
      try (InputStream in = new FileInputStream (m_server.file (NodeGroupHandlers.NODE_GROUPS)))
      {
         return new XMLTree ().parseXML (in, false);
      }
      catch (IOException e)
      {
         throw new UncheckedIOException (e);
      }
   }
}
