/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * node groups (protocol.md 3.5). The groups live in the node-group file srv/groups/nodeGroups.xml
 * under the data folder (XMLTree form: root, _Groups, the groups, and each linked agent as an "agt"
 * leaf named by its agent id), which GETFILE (FileHandlers) serves. A group path the client sends
 * lies below _Groups (/dir1/loc1), an agent link below its group (/dir1/loc1/<agent id>).
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.in.ScGetNodeGroupPermissionTree;
import com.britevio.shared.BM;
import com.britevio.shared.UserRight;
import com.britevio.shared.XMLFactory;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.pg.PowerGroupFactory;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.GroupTreeObjectLast;
import com.britevio.shared.utils.TreeObject;
import com.britevio.shared.utils.XMLTree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

class NodeGroupHandlers
{
   static final String NODE_GROUPS = "srv/groups/nodeGroups.xml";

   /** one change of the node-group tree: null, or the error text */
   private interface Change
   {
      String apply (GroupTreeObject tree);
   }

   private final ManagementServerStub m_server;

   NodeGroupHandlers (ManagementServerStub server)
   {
      m_server = server;
      if (!m_server.file (NODE_GROUPS).isFile ())
      {
         GroupTreeObject root = new GroupTreeObject ("root", BM.type_folder);
         root.addElement (new GroupTreeObject (BM._Groups, BM.type_folder));
         save (root);
      }
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      // ScRefreshNodes sends this command with GETFILE's request: the file goes back, and the server
      // reloads its agents from it (the stand-in commands no agents; it counts the request)
      ManagementServerStub.Handler getFile = handlers.get ("GETFILE");
      handlers.put ("REFRESH_NODEGROUPS", (session, is, os) -> {
         getFile.handle (session, is, os);
         m_server.m_nodeGroupReloads.incrementAndGet ();
      });
      handlers.put ("NG_ADD", (session, is, os) -> {
         String path = is.readUTF ();
         change (os, tree -> {
            GroupTreeObject.createPath (BM._Groups_PATH + path, tree);
            return null;
         });
      });
      handlers.put ("NG_DEL", (session, is, os) -> {
         String[] paths = ServerInfoHandlers.readParameters (is);
         change (os, tree -> {
            for (String path : paths)
            {
               GroupTreeObject group = tree.searchPath (BM._Groups_PATH + path, BM.type_folder);
               if (group == null)
               {
                  return "no node group " + path;
               }
               group.getParent ().removeElement (group);
            }
            return null;
         });
      });
      handlers.put ("NG_RNM", (session, is, os) -> {
         String oldPath = is.readUTF ();
         String newPath = BM._Groups_PATH + is.readUTF ();
         change (os, tree -> {
            GroupTreeObject group = tree.searchPath (BM._Groups_PATH + oldPath, BM.type_folder);
            if (group == null)
            {
               return "no node group " + oldPath;
            }
            int split = newPath.lastIndexOf ('/');
            group.setName (newPath.substring (split + 1));
            group.getParent ().removeElement (group);
            GroupTreeObject.createPath (newPath.substring (0, split), tree).addElement (group);
            return null;
         });
      });
      handlers.put ("NG_LINKAGENT", (session, is, os) -> {
         String path = is.readUTF ();
         String[] agentIDs = ServerInfoHandlers.readParameters (is);
         change (os, tree -> {
            GroupTreeObject group = tree.searchPath (BM._Groups_PATH + path, BM.type_folder);
            if (group == null)
            {
               return "no node group " + path;
            }
            for (String agentID : agentIDs)
            {
               group.addElement (new GroupTreeObjectLast (new TreeObject (agentID, BM.type_agt, null), null, null));
            }
            return null;
         });
      });
      handlers.put ("NG_UNLINKAGENT", (session, is, os) -> {
         String[] paths = ServerInfoHandlers.readParameters (is);
         change (os, tree -> {
            for (String path : paths)
            {
               GroupTreeObject link = tree.searchPath (BM._Groups_PATH + path, BM.type_agt);
               if (link == null)
               {
                  return "no agent link " + path;
               }
               link.getParent ().removeElement (link);
            }
            return null;
         });
      });
      handlers.put ("GET_NODEGROUPTREEPERMISSIONS", (session, is, os) -> new ScGetNodeGroupPermissionTree (null).runCommandServer (is, os,
            PowerGroupHandlers.permissions (m_server, session, load (), UserRight.RIGHT_NODES, PowerGroupFactory::getNodeGroupTreePermissions)));
   }

   /** applies the change to the tree in the file, keeps it on success, and answers "T" or the error */
   private synchronized void change (SDataOutputStream os, Change change) throws IOException
   {
      GroupTreeObject tree = load ();
      String error;
      try
      {
         error = change.apply (tree);
      }
      catch (RuntimeException e)
      {
         // GroupTreeObject refuses an element that already exists
         error = e.getMessage ();
      }
      if (error == null)
      {
         save (tree);
      }
      os.writeUTF (error == null ? "T" : error);
   }

   private synchronized GroupTreeObject load () throws IOException
   {
      try (InputStream in = new FileInputStream (m_server.file (NODE_GROUPS)))
      {
         return new XMLTree ().parseXML (in, true);
      }
   }

   private void save (GroupTreeObject tree)
   {
      File f = m_server.file (NODE_GROUPS);
      f.getParentFile ().mkdirs ();
      XMLFactory.writeXml (new XMLTree ().getXML (tree), f);
   }
}
