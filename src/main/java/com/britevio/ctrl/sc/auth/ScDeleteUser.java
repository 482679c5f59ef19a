package com.britevio.ctrl.sc.auth;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.in.AbstractScDeleteObject;
import com.britevio.shared.IODataStream;

/**
* Deletes users over the server client connection.
*/
public class ScDeleteUser extends AbstractScDeleteObject {
public ScDeleteUser(IServerAuth auth, IODataStream[] objects) {
    // Replaces the null command set by the superclass. The action stays the delete action.
    super(auth, objects);
    // we use different command so need to set this.
    setCommand("GET_ProcessUSER");
}
}
