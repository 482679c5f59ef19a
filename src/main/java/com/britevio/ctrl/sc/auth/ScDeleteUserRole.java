package com.britevio.ctrl.sc.auth;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.in.AbstractScDeleteObject;
import com.britevio.shared.IODataStream;

/**
* Deletes user roles over the server client connection.
*/
public class ScDeleteUserRole extends AbstractScDeleteObject {
public ScDeleteUserRole(IServerAuth auth, IODataStream[] objects) {
    // Replaces the null command set by the superclass. The action stays the delete action here
    // too.
    super(auth, objects);
    // we use different command so need to set this.
    setCommand("GET_ProcessUSERROLE");
}
}
