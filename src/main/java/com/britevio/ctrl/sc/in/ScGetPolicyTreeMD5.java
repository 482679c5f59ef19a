/*
 * Runs the inherited ScGetGTO exchange, with GET_POLICYTREE_MD5 set after the superclass
 * constructor.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetPolicyTreeMD5 extends ScGetGTO {
    public ScGetPolicyTreeMD5(final IServerAuth auth) {
        super(auth);
        setCommand("GET_POLICYTREE_MD5");
    }
}
