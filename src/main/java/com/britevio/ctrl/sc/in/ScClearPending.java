/*
 * Sends the CLEAR_PENDING command with no arguments and reads one reply.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScClearPending extends ServerClient
{
  public ScClearPending(IServerAuth auth)
  {
    super(auth);
    setCommand("CLEAR_PENDING");
  }

  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    os.writeUTF(m_command);
    // The reply is only consumed, never checked, so neither m_result nor isOKFinished is set here.
    is.readUTF();
  }
}
