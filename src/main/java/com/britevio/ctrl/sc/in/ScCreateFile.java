/*
 * Asks the server to create a file. It writes CREATE_FILE, then m_action, which holds the path
 * given to setCommand, and then reads one status string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScCreateFile extends ServerClient
{
  public ScCreateFile(IServerAuth auth, String serverFilePath)
  {
    super(auth);
    setCommand("CREATE_FILE", serverFilePath);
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
    String status = is.readUTF();
    // On "T" the result becomes the fixed text "OK" and isOKFinished is set. Any other reply is
    // stored as the result unchanged, so getResultObject returns the server's text.
    if ("T".equals(status))
    {
      m_result = "OK";
      isOKFinished = true;
    }
    else
      m_result = status;
  }
}
