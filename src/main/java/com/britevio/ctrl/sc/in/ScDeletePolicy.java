/*
 * Deletes or renames policies in one DELETEPOLICY exchange. Each DeletePolicyRequest gives three
 * strings: name, type and new name. The constructor flattens these into the parameter array.
 * runCommand writes the request count and each group of three, then reads a result string and a
 * status, and marks success only for status "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScDeletePolicy extends ServerClient
{
  public static class DeletePolicyRequest
  {
    public String m_name = null;
    public String m_type = null;
    /**
     * Defaults to the empty string, so a plain delete still sends a third string.
     * RenamePolicyRequest overwrites it with the new name.
     */
    public String m_newName = "";

    public DeletePolicyRequest(String gtoName, String gtoType)
    {
      m_name = gtoName;
      m_type = gtoType;
    }
  }
  
  public static class RenamePolicyRequest extends DeletePolicyRequest
  {
    public RenamePolicyRequest(String gtoName, String gtoType, String newName)
    {
      super(gtoName, gtoType);
      m_newName = newName;
    }
  }



  /**
   * Request k fills indices 3k to 3k+2, so two requests give a six-entry array with the second
   * name at index 3. A null request throws NullPointerException at the field read.
   */
  public ScDeletePolicy(IServerAuth auth, DeletePolicyRequest[] requests)
  {
    super(auth);
    // Build array of actions.
    String[] array = new String[requests.length * 3];
    int i = 0;
    for (DeletePolicyRequest dpp : requests) 
    {
      array[i++] = dpp.m_name;
      array[i++] = dpp.m_type;
      array[i++] = dpp.m_newName;
    }
    setCommand("DELETEPOLICY",null,array);
  }

  @Override
  public String getResultObject()
  {
    return (String)m_result;
  }

  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    // Write command for the server.
    os.writeUTF(m_command);

    // Write the actions for the command.
    int size = m_parameters.length;
    // Dividing by 3 gives the request count exactly, since the constructor always fills three
    // slots per request.
    os.writeInt(size / 3);
    for (int i = 0; i < size; i += 3)
    {
      String name = m_parameters[i];
      String type = m_parameters[i + 1];
      // This slot carries the request's new name, which is empty for plain deletes.
      String filename = m_parameters[i+2];
      os.writeUTF(name);
      os.writeUTF(type);
      os.writeUTF(filename);
    }

    // Get the result String and the status back from the server.
    m_result = is.readUTF();
    String status = is.readUTF();
    // Any other status leaves isOKFinished untouched, though m_result still holds the server's
    // result string.
    if ("T".equals(status)) 
    {
      isOKFinished = true;
    }
  }

}
