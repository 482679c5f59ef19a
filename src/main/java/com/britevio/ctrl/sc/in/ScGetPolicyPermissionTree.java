/*
 * Requests the policy permission tree through the inherited ScGetGTO exchange under the
 * GET_POLICYTREEPERMISSIONS command.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetPolicyPermissionTree extends ScGetGTO {
    public ScGetPolicyPermissionTree(final IServerAuth auth) {
        super(auth);
        setCommand("GET_POLICYTREEPERMISSIONS");
    }

}
