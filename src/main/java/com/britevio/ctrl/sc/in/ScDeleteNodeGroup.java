/*
 * Deletes node groups by path: sends NG_DEL, the path count and each path, then reads one reply.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

public class ScDeleteNodeGroup extends ServerClient
{
  /**
   * The list is held by reference and read only when runCommand runs, so changes made to it before
   * then are sent. A null list throws at size().
   */
  private List<String> m_paths = null; 
  public ScDeleteNodeGroup(IServerAuth auth, List<String> paths)
  {
    super(auth);
    m_paths = paths;
    setCommand("NG_DEL");    
  }
  
  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    os.writeUTF(m_command);
    os.writeInt(m_paths.size());
    for (String path : m_paths)
    {
      os.writeUTF(path);
    }
    
    String result = is.readUTF();
    // A reply other than "T" becomes both the result and the message of m_lastException. On
    // success m_result is left as it was.
    if ("T".equals(result))
    {
      isOKFinished = true;
    }
    else
    {
      m_lastException = new Exception(result);
      m_result = result;
    }
  }
}
