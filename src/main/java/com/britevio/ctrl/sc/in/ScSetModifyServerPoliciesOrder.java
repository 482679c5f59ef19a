/*
 * Reuses the policy-order exchange of its parent but sends it under the
 * SET_SERVER_POLICIES_ORDER_MOD command name.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

import java.util.List;

public class ScSetModifyServerPoliciesOrder extends ScSetServerPoliciesOrder
{

    public ScSetModifyServerPoliciesOrder(IServerAuth _auth, List<String> _ids) {
        super(_auth, _ids);
        setCommand("SET_SERVER_POLICIES_ORDER_MOD");
    }
}
