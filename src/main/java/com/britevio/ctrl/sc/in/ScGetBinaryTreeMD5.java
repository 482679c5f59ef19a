/*
 * Runs the inherited ScGetGTO exchange with the command GET_BINARYTREE_MD5.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetBinaryTreeMD5 extends ScGetGTO {

    public ScGetBinaryTreeMD5(IServerAuth auth) {
    	super(auth);
        setCommand("GET_BINARYTREE_MD5");
    }
}
