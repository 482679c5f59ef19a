/*
 * Removes power groups for a user role, and holds both ends of the exchange. runCommand writes
 * DELETE_POWERGROUPS, the role id and a boolean-flagged id list. runCommandServer reads the role
 * id and that list, then calls the power group manager. The reply is "T" on success or the
 * exception's message, and the client stores any other reply as both the result and
 * m_lastException.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.pg.IPowerGroupMgr;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ScDeletePowerGroup extends ServerClient
{
  String m_userRoleID = null;
  List<String> m_pgID = null;
  
  public ScDeletePowerGroup(IServerAuth auth, String roleID, List<String> pgID)
  {
    super(auth);
    setCommand("DELETE_POWERGROUPS");
    m_userRoleID = roleID;
    m_pgID = pgID;
  }

  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    os.writeUTF(m_command);
    os.writeUTF(m_userRoleID);
    // Each id is preceded by true, the list ends with false.
    if (m_pgID!=null)
      for (String pgID : m_pgID)
      {
        os.writeBoolean(true);
        os.writeUTF(pgID);
      }
    // This is written even when m_pgID is null, so the reading loop in runCommandServer still ends
    // and receives an empty list. Two ids go out as true, id, true, id, false.
    os.writeBoolean(false);

    String res = is.readUTF();
    if ("T".equals(res))
    {
      isOKFinished = true;
    }
    else
    {
      m_result = res;
      m_lastException = new Exception(res);
    }
  }
  
  public void runCommandServer(SDataInputStream is, SDataOutputStream os, IPowerGroupMgr pgm) throws IOException
  {
    String userRoleID = is.readUTF();
    List<String> list = new LinkedList<String>();
    while (is.readBoolean()) list.add(is.readUTF());
    
    try
    {
      // Any Throwable from the manager is caught, and its message is sent as the reply in place of
      // "T".
      pgm.removePowerGroup(userRoleID, list);    
      os.writeUTF("T");
    }
    catch(Throwable e)
    {
      os.writeUTF(e.getMessage());
    }
  }
}
