/*
 * Fetches the node group permission tree by giving ScGetGTO its command name; validation and tree
 * reading are inherited.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetNodeGroupPermissionTree extends ScGetGTO {
   public ScGetNodeGroupPermissionTree(IServerAuth auth) {
      super(auth);
      this.setCommand("GET_NODEGROUPTREEPERMISSIONS");
   }
}
