/*
 * Uses the ScDeleteServerPolicy exchange (id count, ids, user) and changes only the command name,
 * to DELETE_SERVER_POLICIES_MOD.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

import java.util.List;

public class ScDeleteModifyServerPolicy extends ScDeleteServerPolicy
{
  
  public ScDeleteModifyServerPolicy(IServerAuth auth, List<String> ids, String byWhom)
  {
    super(auth, ids, byWhom);
    setCommand("DELETE_SERVER_POLICIES_MOD");
  }
}
