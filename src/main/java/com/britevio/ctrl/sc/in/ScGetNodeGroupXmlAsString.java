/*
 * Fixes ScGetFileAsString to the node groups XML path on the server, with the kind "file".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetNodeGroupXmlAsString extends ScGetFileAsString {
   public ScGetNodeGroupXmlAsString(IServerAuth auth) {
      super(auth, "srv/groups/nodeGroups.xml", "file");
   }
}
