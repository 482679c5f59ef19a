/*
 * Deletes the forward policy with the given name: sends DELETE_FORWARD_POLICIES and the name, then
 * reads one reply.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScDeleteForwardPolicy extends ServerClient
{
  public ScDeleteForwardPolicy(IServerAuth auth, String name)
  {
    super(auth);
    setCommand("DELETE_FORWARD_POLICIES", name);
  }

  @Override
  public String getResultObject()
  {
    return (String) m_result;
  }

  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    os.writeUTF(m_command);
    os.writeUTF(m_action);
    m_result = is.readUTF();
    // The raw reply is kept as the result even on success, so getResultObject returns "T" after a
    // successful deletion and the server's text otherwise.
    if ("T".equals(m_result))
      isOKFinished = true;
  }
}
