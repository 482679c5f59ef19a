/*
 * Deletes server policies by id. It sends the command name, the id count, each id and the
 * requesting user, then reads one reply. The subclasses above reuse this layout under other
 * command names.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

public class ScDeleteServerPolicy extends ServerClient
{
  List<String> m_ids = null;
  /**
   * Stays empty when byWhom is null, so a user field is always sent.
   */
  String m_user = "";

  public ScDeleteServerPolicy(IServerAuth auth, List<String> ids, String byWhom)
  {
    super(auth);
    m_ids = ids;
    if (byWhom!=null) m_user = byWhom;
    setCommand("DELETE_SERVER_POLICIES");
  }

  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    os.writeUTF(m_command);
    os.writeInt(m_ids.size());
    for (String id : m_ids)
    {
      os.writeUTF(id);
    }
    os.writeUTF(m_user);
    
    String res = is.readUTF();
    // On any other reply only m_lastException records the text. m_result is never set by this
    // class.
    if ("T".equals(res))
    {
      isOKFinished = true;
    }
    else
    {
      m_lastException = new RuntimeException(res);
    }
  }
  
}
