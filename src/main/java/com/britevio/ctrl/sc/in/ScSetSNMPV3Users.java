/*
 * Passes the given JSON text to the file-from-string parent together with a fixed SNMP users path.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScSetSNMPV3Users extends ScPutFileFromString
{

    public ScSetSNMPV3Users(IServerAuth _auth, String jsonPrettyPrinted) {
        super(_auth, "srv/packages/SNMP/snmp/users.asf", jsonPrettyPrinted);
    }
}
