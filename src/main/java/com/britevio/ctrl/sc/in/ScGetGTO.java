/*
 * Fetches a tree of GroupTreeObject nodes from the server and can also write such a tree, with one
 * recursive wire format used in both directions. runCommand first asks the server to validate the
 * command, then sends it and lets readGTO rebuild the tree depth first. sendGTO writes nodes in
 * the same order and field layout, so the two methods must change together. A static flag shared
 * by every instance records when the server ended the stream instead of answering, and after that
 * later runs stop after the validation step.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.GroupTreeObjectLast;
import com.britevio.shared.utils.GroupTreeObjectUnsubmitted;
import com.britevio.shared.utils.ITreeObject;
import com.britevio.shared.utils.TreeObject;

import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ScGetGTO extends ServerClient {
   /**
    * Static, so one end-of-stream failure turns the feature off for every instance in the process
    * until something sets it back to true.
    */
   public static boolean isSupport = true;

   public ScGetGTO(IServerAuth auth) {
      super(auth);
   }

   @Override
   public GroupTreeObject getResultObject() {
      return (GroupTreeObject)m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      // The server answers "T" only for a command it accepts. m_result stays empty until the
      // tree is read.
      os.writeUTF("VALIDATE_CMD");
      // The command name goes out twice: here as the subject of VALIDATE_CMD, and again below to
      // actually run it.
      os.writeUTF(m_command);
      String reply = is.readUTF();
      this.m_result = null;
      if (!"T".equals(reply)) {
         this.isOKFinished = false;
         this.m_lastException = new RuntimeException("Command is not supported");
      } else if (!isSupport) {
         this.isOKFinished = false;
         this.m_lastException = new RuntimeException("Command is not supported");
      } else {
         os.writeUTF(this.m_command);

         try {
            this.m_result = this.readGTO(is);
            this.isOKFinished = true;
         } catch (EOFException e) {
            // an older server ends the stream instead of sending the tree
            this.m_lastException = new RuntimeException("Command is not supported");
            isSupport = false;
         }
      }

   }

   /**
    * Reads one node and then all of its children, in pre-order. Each node is laid out as name,
    * type, a flag for the tree-object part with optional oid and value, an int attribute count
    * with key/value pairs, and finally an int that is -1, -2 or the number of children that
    * follow.
    */
   private GroupTreeObject readGTO(SDataInputStream is) throws IOException {
      String name = is.readUTF();
      String type = is.readUTF();
      String oid = null;
      String valueStr = "";
      String link = null;
      String icon = null;
      int children = 0;
      GroupTreeObject result = null;
      // A false outer flag skips both inner flags, so oid stays null and the value stays the empty
      // string, yet a TreeObject is still built for the node.
      if (is.readBoolean()) {
         if (is.readBoolean()) {
            oid = is.readUTF();
         }

         if (is.readBoolean()) {
            valueStr = is.readUTF();
         }
      }

      Map<String, String> attributes = null;
      // A count of zero or less leaves attributes null and reads no pairs; a repeated key keeps
      // its last value, and LinkedHashMap keeps wire order when the pairs are copied onto the
      // node.
      int size = is.readInt();
      if (size > 0) {
         attributes = new LinkedHashMap<>();

         for(int i = 0; i < size; ++i) {
            String key = is.readUTF();
            String value = is.readUTF();
            attributes.put(key, value);
         }
      }

      // -1 marks a leaf with link and icon, -2 an unsubmitted node, otherwise the child count
      children = is.readInt();
      if (children == -1) {
         if (is.readBoolean()) {
            link = is.readUTF();
         }

         if (is.readBoolean()) {
            icon = is.readUTF();
         }

         result = new GroupTreeObjectLast(new TreeObject(name, type, valueStr), link, icon);
      } else if (children == -2) {
         // No link or icon is read for this marker, so both stay null here.
         result = new GroupTreeObjectUnsubmitted(new TreeObject(name, type, valueStr), link, icon);
      } else {
         result = new GroupTreeObject(new TreeObject(name, type, valueStr));
      }

      result.getTreeObject().setOID(oid);
      if (attributes != null) {
         for (Map.Entry<String, String> en : attributes.entrySet()) {
            result.setAttribute(en.getKey(), en.getValue());
         }
      }

      // Children are read only for a positive count, so -1 and -2 nodes get none; for example a
      // count of 2 reads two complete subtrees one after the other.
      if (children > 0) {
         for(int i = 0; i < children; ++i) {
            result.addElement(this.readGTO(is));
         }
      }

      return result;
   }

   /**
    * Server-side counterpart: writes the whole tree from root in the layout readGTO expects.
    */
   public void runCommandServer(SDataInputStream is, SDataOutputStream os, GroupTreeObject root) throws IOException {
      this.sendGTO(os, root);
   }

   /**
    * Empty strings are sent as absent, so an empty oid comes back as null and an empty value comes
    * back as the empty string.
    */
   private void sendGTO(SDataOutputStream os, GroupTreeObject gto) throws IOException {
      os.writeUTF(gto.getName());
      os.writeUTF(gto.getType());
      ITreeObject to = gto.getTreeObject();
      if (to != null) {
         os.writeBoolean(true);
         String oid = to.getOID();
         if (oid != null && oid.length() > 0) {
            os.writeBoolean(true);
            os.writeUTF(oid);
         } else {
            os.writeBoolean(false);
         }

         Object obj = to.getObject();
         // Only a non-empty String value is sent; any other object type travels as absent and
         // arrives as the empty string.
         if (obj != null && obj instanceof String && ((String)obj).length() > 0) {
            os.writeBoolean(true);
            os.writeUTF((String)obj);
         } else {
            os.writeBoolean(false);
         }
      } else {
         os.writeBoolean(false);
      }

      Map<String, String> attributes = gto.getAttributes();
      if (attributes != null && attributes.size() > 0) {
         os.writeInt(attributes.size());
         for (Map.Entry<String, String> en : attributes.entrySet()) {
            os.writeUTF(en.getKey());
            os.writeUTF(en.getValue());
         }
      } else {
         os.writeInt(0);
      }

      // Unsubmitted is tested before Last, so a node of both types goes out as -2 with no link or
      // icon; neither marker writes children.
      if (gto instanceof GroupTreeObjectUnsubmitted) {
         os.writeInt(-2);
      } else if (gto instanceof GroupTreeObjectLast) {
         os.writeInt(-1);
         GroupTreeObjectLast gtol = (GroupTreeObjectLast)gto;
         String link = gtol.getLinkedPath();
         String icon = gtol.getIcon();
         if (link != null && link.length() > 0) {
            os.writeBoolean(true);
            os.writeUTF(link);
         } else {
            os.writeBoolean(false);
         }

         if (icon != null && icon.length() > 0) {
            os.writeBoolean(true);
            os.writeUTF(icon);
         } else {
            os.writeBoolean(false);
         }
      } else {
         List<GroupTreeObject> subElementList = gto.getElements();
         os.writeInt(subElementList.size());
         for (GroupTreeObject gtoKid : subElementList) {
            this.sendGTO(os, gtoKid);
         }
      }

   }
}
