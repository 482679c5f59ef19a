/*
 * Deletes one notifier configuration identified by id and type: sends DELETE_NOTIFIER_CONF, the id
 * and the type, then reads one reply.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScDeleteNotificationCfg extends ServerClient
{
  String m_id = null;
  String m_type = null;
  
  public ScDeleteNotificationCfg(IServerAuth auth, String id, String type)
  {
    super(auth);
    setCommand("DELETE_NOTIFIER_CONF");
    m_id = id;
    m_type = type;
  }
  
  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    os.writeUTF(m_command);
    os.writeUTF(m_id);
    os.writeUTF(m_type);
    m_result = is.readUTF();
    // The reply is stored as the result whether or not it is "T"; only "T" sets isOKFinished.
    if ("T".equals(m_result)) isOKFinished = true;
  }
}
