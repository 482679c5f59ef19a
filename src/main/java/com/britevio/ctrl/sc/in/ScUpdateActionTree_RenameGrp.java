/*
 * Requests a RENAME_GRP action-tree update through the parent, with the old group name first and
 * then the new one.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScUpdateActionTree_RenameGrp  extends AbstractScUpdateActionTree {
    public ScUpdateActionTree_RenameGrp(IServerAuth _auth, String oldGrpName, String newGrpName) {
        super(_auth, "RENAME_GRP", new String[] { oldGrpName, newGrpName });
    }
}
