/*
 * Runs its parent's chunked acknowledgement exchange with ACKN_MSG_O passed to setCommand as the
 * command name.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;

public class ScCloseIndicationsOutage extends ScCloseIndications
{
  public ScCloseIndicationsOutage(IServerAuth auth,String[] ids)
  {
    super(auth,ids);
    setCommand("ACKN_MSG_O");
  }
}
