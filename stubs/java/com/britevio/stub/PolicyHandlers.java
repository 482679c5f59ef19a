/*
 * Part of the STAND-IN for the management server (see ManagementServerStub): the server side of
 * policies and the assignment tree (protocol.md 3.3). A policy is the file srv/policies/<name>.<type>.xml
 * under the data folder, each version it had also srv/policies/history/<version>/<name>.<type>.xml
 * (both read and written with PolicyFactory). The policy tree (root, Policies) and the assignment
 * tree (root, Assignments) are held in memory; a tree path the client sends is a full path
 * (/root/Policies/...). The assignments are the policies deployed on the agents (the server's
 * m_deployed); the tree's link actions edit the tree only, the stand-in deploys through DEPLOY.
 */
package com.britevio.stub;

import com.britevio.ctrl.sc.in.ScGetAsnPermissionTree;
import com.britevio.ctrl.sc.in.ScGetBinaryTreeMD5;
import com.britevio.ctrl.sc.in.ScGetPolicyGroupsXml;
import com.britevio.ctrl.sc.in.ScGetPolicyPermissionTree;
import com.britevio.ctrl.sc.in.ScGetPolicyTreeMD5;
import com.britevio.shared.AbstractPolicy;
import com.britevio.shared.Assignment;
import com.britevio.shared.BM;
import com.britevio.shared.PolicyFactory;
import com.britevio.shared.PolicyParsingException;
import com.britevio.shared.UserRight;
import com.britevio.shared.XMLFactory;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.pg.PowerGroupFactory;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.GroupTreeObjectLast;
import com.britevio.shared.utils.PolicyCRC;
import com.britevio.shared.utils.ShabalUtils;
import com.britevio.shared.utils.TreeObject;
import com.britevio.shared.utils.XMLTree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class PolicyHandlers
{
   static final String                POLICIES = "srv/policies";
   static final String                HISTORY  = POLICIES + "/history";

   private final ManagementServerStub m_server;
   private final PolicyFactory        m_factory = new PolicyFactory ();
   private final GroupTreeObject      m_policyTree;
   private final GroupTreeObject      m_asnTree;

   PolicyHandlers (ManagementServerStub server)
   {
      m_server = server;
      m_policyTree = new GroupTreeObject ("root", BM.type_toplevel);
      m_policyTree.addElement (new GroupTreeObject (BM.Policies, BM.type_toplevel));
      m_asnTree = new GroupTreeObject ("root", BM.type_toplevel);
      m_asnTree.addElement (new GroupTreeObject (BM.Assignments, BM.type_toplevel));
      // the power groups' permission checks answer from these trees
      PowerGroupFactory.getInstance ().setPolicyGroups (() -> m_policyTree);
      PowerGroupFactory.getInstance ().setAssignmentGroups (() -> m_asnTree);
   }

   void register (Map<String, ManagementServerStub.Handler> handlers)
   {
      handlers.put ("UPDATEPOLICY", this::updatePolicy);
      handlers.put ("POLICYTREEUPDATE2", (session, is, os) -> {
         String path = is.readUTF ();
         String element = is.readUTF ();
         String action = is.readUTF ();
         reply (os, update (m_policyTree, path, element, action, is.readUTF ()));
      });
      handlers.put ("POLICYTREEUPDATE", (session, is, os) -> reply (os, update (m_policyTree, is.readUTF (), is.readUTF (), is.readUTF (), null)));
      handlers.put ("ASSIGNMENTTREEUPDATE2", (session, is, os) -> {
         String text = "";
         String error = null;
         for (int n = is.readInt (); n > 0; n--)
         {
            String path = is.readUTF ();
            String element = is.readUTF ();
            String action = is.readUTF ();
            String type = is.readUTF ();
            if (error == null)
            {
               String[] one = update (m_asnTree, path, element, action, type);
               text += one[0] + "\n";
               error = one[1];
            }
         }
         reply (os, new String[] {text, error});
      });
      handlers.put ("DELETEPOLICY", (session, is, os) -> {
         String error = null;
         int done = 0;
         for (int n = is.readInt (); n > 0; n--)
         {
            String name = is.readUTF ();
            String type = is.readUTF ();
            String newName = is.readUTF ();
            if (error == null)
            {
               error = newName.isEmpty () ? deletePolicy (name, type) : renamePolicy (name, type, newName);
               done += error == null ? 1 : 0;
            }
         }
         reply (os, new String[] {"" + done, error});
      });
      handlers.put ("CMD_SEARCH_POLICIES", (session, is, os) -> {
         String text = is.readUTF ().toLowerCase ();
         List<String> properties = Arrays.asList (ServerInfoHandlers.readParameters (is));
         List<String> found = new ArrayList<String> ();
         for (AbstractPolicy p : policies ())
         {
            Properties props = p.getMainProperties ();
            for (String key : properties.isEmpty () ? props.stringPropertyNames () : properties)
            {
               if (props.getProperty (key, "").toLowerCase ().contains (text))
               {
                  found.add (p.getName ());
                  break;
               }
            }
         }
         os.writeInt (found.size ());
         for (String name : found)
         {
            os.writeUTF (name);
         }
         os.writeUTF ("T");
      });
      handlers.put ("GET_POLICIES_DETAILS", (session, is, os) -> {
         List<AbstractPolicy> policies = policies ();
         os.writeInt (policies.size ());
         for (AbstractPolicy p : policies)
         {
            os.writeUTF (p.getName () + '\u25ba' + p.getPolicyType () + '\u25ba' + p.getVersion () + '\u25ba' + p.getDescription ());
         }
      });
      handlers.put ("GET_VERSIONS", (session, is, os) -> {
         String name = is.readUTF ();
         String type = is.readUTF ();
         List<String> versions = new ArrayList<String> ();
         for (File dir : FileHandlers.files (m_server.file (HISTORY), ""))
         {
            if (m_factory.getPolicyFile (dir.getPath (), name, type).isFile ())
            {
               versions.add (dir.getName ());
            }
         }
         os.writeInt (versions.size ());
         for (String version : versions)
         {
            os.writeUTF (version);
         }
         os.writeUTF ("T");
      });
      handlers.put ("GETPOLICIES", (session, is, os) -> sendTreeFile (os, m_policyTree, "srv/groups/policyGroups.xml"));
      handlers.put ("GETASSIGNMENTS", (session, is, os) -> sendTreeFile (os, m_asnTree, "srv/groups/assignmentGroups.xml"));
      handlers.put ("GET_ALL_ASSIGNMENTS", (session, is, os) -> {
         for (Map.Entry<String, Map<String, String[]>> agent : m_server.m_deployed.entrySet ())
         {
            for (Map.Entry<String, String[]> en : agent.getValue ().entrySet ())
            {
               Assignment asn = Assignment.getInstance (agent.getKey (), en.getKey (), m_server.m_user, en.getValue ()[0]);
               asn.setID (DeploymentHandlers.assignmentID (agent.getKey (), en.getKey ()));
               os.writeBoolean (true);
               asn.send (os);
            }
         }
         os.writeBoolean (false);
         os.writeUTF ("T");
      });
      handlers.put ("GET_POLICYTREEPERMISSIONS", (session, is, os) -> new ScGetPolicyPermissionTree (null).runCommandServer (is, os,
            PowerGroupHandlers.permissions (m_server, session, m_policyTree, UserRight.RIGHT_POLICIES, PowerGroupFactory::getPolicyTreePermissions)));
      handlers.put ("GET_ASNTREEPERMISSIONS", (session, is, os) -> new ScGetAsnPermissionTree (null).runCommandServer (is, os,
            PowerGroupHandlers.permissions (m_server, session, m_asnTree, UserRight.RIGHT_ASSIGNMENTS, PowerGroupFactory::getAsnTreePermissions)));
      handlers.put ("GET_POLICYTREE_MD5", (session, is, os) -> {
         GroupTreeObject tree = copy (m_policyTree);
         for (GroupTreeObjectLast leaf : tree.getAllGTOLs ())
         {
            File f = m_factory.getPolicyFile (m_server.file (POLICIES).getPath (), leaf.getName (), leaf.getType ());
            leaf.getTreeObject ().setObject (PolicyCRC.doChecksum (f));
         }
         new ScGetPolicyTreeMD5 (null).runCommandServer (is, os, tree);
      });
      handlers.put ("GET_BINARYTREE_MD5", (session, is, os) -> {
         GroupTreeObject tree = new GroupTreeObject ("root", BM.type_toplevel);
         GroupTreeObject packages = new GroupTreeObject (BM.Packages, BM.type_toplevel);
         tree.addElement (packages);
         for (File f : FileHandlers.files (m_server.file (FileHandlers.PACKAGES), ""))
         {
            try
            {
               String md5 = f.isDirectory () ? ShabalUtils.getMD5Hex4Dir (f) : ShabalUtils.getMD5Hex (f);
               packages.addElement (new GroupTreeObjectLast (new TreeObject (f.getName (), BM.type_assignment_bin, md5), null, null));
            }
            catch (Exception e)
            {
               throw new IOException (e);
            }
         }
         new ScGetBinaryTreeMD5 (null).runCommandServer (is, os, tree);
      });
   }

   /** U name, U type, U fileName, U treePath, L size, FILE: stores the policy as its next version */
   private void updatePolicy (ManagementServerStub.Session session, SDataInputStream is, SDataOutputStream os) throws IOException
   {
      String name = is.readUTF ();
      String type = is.readUTF ();
      File upload = m_server.file (POLICIES + "/" + is.readUTF () + ".upload");
      String treePath = is.readUTF ();
      is.readLong ();
      is.readFile (upload.getPath ());
      AbstractPolicy p;
      try
      {
         p = read (upload, type);
      }
      catch (IOException e)
      {
         reply (os, new String[] {"", "invalid policy: " + e.getCause ().getMessage ()});
         return;
      }
      finally
      {
         upload.delete ();
      }
      AbstractPolicy old = readPolicy (m_server, name, type);
      if (old != null)
      {
         p.setVersion (PolicyFactory.getNextVersion (old.getVersion ()));
      }
      p.setName (name);
      m_factory.storePolicy (m_server.file (POLICIES).getPath (), p);
      File version = m_server.file (HISTORY + "/" + p.getVersion ());
      version.mkdirs ();
      m_factory.storePolicy (version.getPath (), p);
      if (m_policyTree.findAllGTOL (name, type).isEmpty ())
      {
         GroupTreeObject.createPath (treePath, m_policyTree).addElement (new GroupTreeObjectLast (new TreeObject (name, type, null), null, null));
      }
      reply (os, new String[] {p.getVersion (), null});
   }

   /**
    * One tree edit; type null (the three-field POLICYTREEUPDATE) finds the element by its path
    * alone. Returns {text, null} or {text, error}.
    */
   @SuppressWarnings ("deprecation")
   private String[] update (GroupTreeObject tree, String path, String element, String action, String type)
   {
      try
      {
         if (action.equals ("add"))
         {
            GroupTreeObject parent = group (tree, path);
            if (parent == null)
            {
               return new String[] {"", "no group " + path};
            }
            boolean policy = BM.type_mon.equals (type) || BM.type_msg.equals (type);
            parent.addElement (policy ? new GroupTreeObjectLast (new TreeObject (element, type, null), null, null) : new GroupTreeObject (element, type));
            return new String[] {parent.getChild (element, type).getPath (), null};
         }
         if (action.equals ("add_link") || action.equals ("add_link_nodeploy"))
         {
            // path is the new link's own path, element the linked path
            int split = path.lastIndexOf ('/');
            GroupTreeObject parent = group (tree, path.substring (0, split));
            if (parent == null)
            {
               return new String[] {"", "no group " + path.substring (0, split)};
            }
            parent.addElement (new GroupTreeObjectLast (new TreeObject (path.substring (split + 1), type, null), element, null));
            return new String[] {path, null};
         }
         GroupTreeObject node = type == null ? tree.searchPath (path) : tree.searchPath (path, type);
         if (node == null || node.getParent () == null)
         {
            return new String[] {"", "no element " + path};
         }
         switch (action)
         {
            case "delete":
            case "delete&undeploy":
            case "del_link":
            case "del_link_nodeploy":
               if (element.equals ("nonrecursive") && node.hasElements ())
               {
                  return new String[] {"", path + " is not empty"};
               }
               node.getParent ().removeElement (node);
               return new String[] {path, null};
            case "rename":
               node.setName (element);
               return new String[] {node.getPath (), null};
            case "move":
            case "copy":
               GroupTreeObject target = group (tree, element);
               if (target == null || target.getChild (node.getName (), node.getType ()) != null)
               {
                  return new String[] {"", "cannot place " + path + " in " + element};
               }
               if (action.equals ("move"))
               {
                  node.getParent ().removeElement (node);
               }
               else
               {
                  node = copy (node);
               }
               target.addElement (node);
               return new String[] {node.getPath (), null};
            default:
               return new String[] {"", "unknown action " + action};
         }
      }
      catch (RuntimeException | IOException e)
      {
         // GroupTreeObject refuses an element that already exists
         return new String[] {"", e.getMessage ()};
      }
   }

   /** the group (a folder or a typed group such as an assignment) at the path, or null */
   @SuppressWarnings ("deprecation")
   private static GroupTreeObject group (GroupTreeObject tree, String path)
   {
      GroupTreeObject group = tree.searchPath (path);
      return group != null && group.isGroup () ? group : null;
   }

   /** deletes the policy, its history and its tree leaves */
   private String deletePolicy (String name, String type)
   {
      if (!m_factory.getPolicyFile (m_server.file (POLICIES).getPath (), name, type).isFile ())
      {
         return "no policy " + name + " (" + type + ")";
      }
      for (File dir : policyDirs ())
      {
         m_factory.getPolicyFile (dir.getPath (), name, type).delete ();
      }
      for (GroupTreeObject leaf : m_policyTree.findAllGTOL (name, type))
      {
         leaf.getParent ().removeElement (leaf);
      }
      return null;
   }

   /** renames the policy, its history and its tree leaves */
   private String renamePolicy (String name, String type, String newName) throws IOException
   {
      if (readPolicy (m_server, name, type) == null)
      {
         return "no policy " + name + " (" + type + ")";
      }
      for (File dir : policyDirs ())
      {
         File f = m_factory.getPolicyFile (dir.getPath (), name, type);
         AbstractPolicy p = read (f, type);
         if (p != null)
         {
            p.setName (newName);
            m_factory.storePolicy (dir.getPath (), p);
            f.delete ();
         }
      }
      m_policyTree.renameElements (name, newName, type);
      return null;
   }

   /** the policy folder and the folder of each version in the history */
   private List<File> policyDirs ()
   {
      List<File> dirs = new ArrayList<File> ();
      dirs.add (m_server.file (POLICIES));
      dirs.addAll (FileHandlers.files (m_server.file (HISTORY), ""));
      return dirs;
   }

   /** the stored policies */
   private List<AbstractPolicy> policies () throws IOException
   {
      List<AbstractPolicy> policies = new ArrayList<AbstractPolicy> ();
      for (File f : FileHandlers.files (m_server.file (POLICIES), ""))
      {
         if (f.getName ().endsWith (BM.file_extension_mon) || f.getName ().endsWith (BM.file_extension_msg))
         {
            policies.add (read (f, f.getName ().endsWith (BM.file_extension_msg) ? BM.type_msg : BM.type_mon));
         }
      }
      return policies;
   }

   /** the stored policy, or null when there is none */
   static AbstractPolicy readPolicy (ManagementServerStub server, String name, String type) throws IOException
   {
      return read (new PolicyFactory ().getPolicyFile (server.file (POLICIES).getPath (), name, type), type);
   }

   /** the policy in the file, or null when there is no such file */
   private static AbstractPolicy read (File f, String type) throws IOException
   {
      PolicyFactory factory = new PolicyFactory ();
      try
      {
         return BM.type_msg.equals (type) ? factory.initMsgPolicy (f) : factory.initPolicy (f);
      }
      catch (PolicyParsingException e)
      {
         throw new IOException (e);
      }
   }

   /** L size, FILE, U "T" of the tree as XMLTree writes it (GETPOLICIES' server half; GETASSIGNMENTS is alike) */
   private void sendTreeFile (SDataOutputStream os, GroupTreeObject tree, String path) throws IOException
   {
      File f = m_server.file (path);
      f.getParentFile ().mkdirs ();
      XMLFactory.writeXml (new XMLTree ().getXML (tree), f);
      new ScGetPolicyGroupsXml ().runCommandOnServer (f, os);
   }

   /** a copy of the subtree, links and leaves kept (GroupTreeObject.clone makes every node a group) */
   private static GroupTreeObject copy (GroupTreeObject gto) throws IOException
   {
      ByteArrayOutputStream xml = new ByteArrayOutputStream ();
      try
      {
         XMLFactory.writeXml (new XMLTree ().getXML (gto), xml);
      }
      catch (Exception e)
      {
         throw new IOException (e);
      }
      return new XMLTree ().parseXML (new ByteArrayInputStream (xml.toByteArray ()), false);
   }

   /** U text, U status: {text, null} answers "T", {text, error} answers the error for both */
   static void reply (SDataOutputStream os, String[] result) throws IOException
   {
      os.writeUTF (result[1] == null ? result[0] : result[1]);
      os.writeUTF (result[1] == null ? "T" : result[1]);
   }
}
