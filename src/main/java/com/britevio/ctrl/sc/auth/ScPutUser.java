package com.britevio.ctrl.sc.auth;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.in.AbstractScPutObject;
import com.britevio.shared.User;

/**
* Updates users over the server client connection.
*/
public class ScPutUser extends AbstractScPutObject {
public ScPutUser(IServerAuth auth, User[] objects) {
    // Replaces the null command set by the superclass. The action stays the update action.
    super(auth, objects);
    // we use different command so need to set this.
    setCommand("GET_ProcessUSER");
}
}
