/*
 * Requests a DELETE action-tree update through the parent, passing the action ID as the only
 * parameter.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScUpdateActionTree_DelAction  extends AbstractScUpdateActionTree
{

    public ScUpdateActionTree_DelAction(IServerAuth _auth, String actionID) {
        super(_auth, "DELETE", new String[] { actionID });
    }
}
