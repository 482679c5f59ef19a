/*
 * Requests an ADD_GRP action-tree update through the parent, passing ag as the only parameter.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScUpdateActionTree_AddGrp  extends AbstractScUpdateActionTree
{

    public ScUpdateActionTree_AddGrp(IServerAuth _auth, String ag) {
        super(_auth, "ADD_GRP", new String[] { ag });
    }
}
