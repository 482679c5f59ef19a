/*
 * Reads the SNMPv3 users file at /SNMP/snmp/users.asf through the ScGetFileAsString exchange,
 * passing "file" as its second argument.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScGetSNMPV3Users extends ScGetFileAsString {

    public ScGetSNMPV3Users(final IServerAuth auth) {
        super(auth, "/SNMP/snmp/users.asf", "file");
    }

}
