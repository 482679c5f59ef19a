/*
 * Fixes ScGetFile to the node groups XML path on the server, the kind "file" and the caller's
 * local directory.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetNodeGroupXml extends ScGetFile {
   public ScGetNodeGroupXml(IServerAuth auth, String localDir) {
      super(auth, "srv/groups/nodeGroups.xml", "file", localDir);
   }
}
