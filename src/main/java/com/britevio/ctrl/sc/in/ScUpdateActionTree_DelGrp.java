/*
 * Requests a DELETE_GRP action-tree update through the parent, passing ag as the only parameter.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScUpdateActionTree_DelGrp  extends AbstractScUpdateActionTree
{

    public ScUpdateActionTree_DelGrp(IServerAuth _auth, String ag) {
        super(_auth, "DELETE_GRP", new String[] { ag });
    }
}
