/*
 * Deprecated agent deletion that passes the agent cards to AbstractScDeleteObject and switches the
 * command name to ProcessAGENT.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.AbstractAgentCard;

@Deprecated
public class ScDeleteAgent extends AbstractScDeleteObject
{
  @Deprecated
  public ScDeleteAgent(IServerAuth auth, AbstractAgentCard[] agents)
  {
    super(auth, agents);
    setCommand("ProcessAGENT");
  }
}
