/*
 * Reuses the slave policy-order exchange of its parent, sending the same slave name and ID list
 * under SET_SLAVE_POLICIES_ORDER_MOD.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

import java.util.List;

public class ScSetModifyServerPoliciesOrderSlave extends ScSetServerPoliciesOrderSlave
{

    public ScSetModifyServerPoliciesOrderSlave(IServerAuth _auth, List<String> _ids, String _slaveName) {
        super(_auth, _ids, _slaveName);
        setCommand("SET_SLAVE_POLICIES_ORDER_MOD");
    }
}
