/*
 * Sends a batch of assignment-tree edits to the server in one ASSIGNMENTTREEUPDATE2 exchange.
 * Callers build AsnUpdateAction objects, mostly through the nested subclasses, which fix the
 * action code and what the element slot holds. The constructor flattens the actions into a string
 * array of four entries per action. runCommand writes the action count and each group of four,
 * then reads a result string and a status. Only status "T" marks success, and getResultObject
 * returns the result string whatever the status.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.sc.CMDS;

import java.io.IOException;

public class ScAsnTreeUpdate extends ServerClient
{
  /**
   * Four strings are sent per action, in this field order: path, element, action code and type.
   * The constructor copies them into an array when the command is built, so changing these public
   * fields afterwards does not alter that command.
   */
  public static class AsnUpdateAction
  {
    public String m_path = null;
    public String m_element = null;
    public String m_action = null;
    public String m_type = null;
 
    public AsnUpdateAction(String path, String element, String action, String type)
    {
      m_path = path;
      m_element = element;
      m_action = action;
      m_type = type;
    }
  }
  
  public static class AsnUpdateActionAdd extends AsnUpdateAction
  {
    public AsnUpdateActionAdd(String parentPath, String gtoName, String gtoType)
    {
      super(parentPath, gtoName, CMDS.ACTION_ADD, gtoType);
    }
  }
  
  public static class AsnUpdateActionAddLink extends AsnUpdateAction
  {
    public AsnUpdateActionAddLink(String link, String targetGTO, String gtoType)
    {
      super(link, targetGTO, CMDS.ACTION_ADDLINK, gtoType);
    }
  }
  
  public static class AsnUpdateActionAddLinkNoDeploy extends AsnUpdateAction
  {
    public AsnUpdateActionAddLinkNoDeploy(String link, String targetGTO, String gtoType)
    {
      super(link, targetGTO, CMDS.ACTION_ADDLINK_noDeploy, gtoType);
    }
  }

  /**
   * For deletes the element slot holds the literal "nonrecursive" or "recursive" rather than an
   * element name, so the delete variants differ only in that literal and the action code.
   */
  public static class AsnUpdateActionDelete extends AsnUpdateAction
  {
    public AsnUpdateActionDelete(String path, String gtoType)
    {
      super(path, "nonrecursive", CMDS.ACTION_DEL, gtoType);
    }
  }
  
  public static class AsnUpdateActionDeleteRecursive extends AsnUpdateAction
  {
    public AsnUpdateActionDeleteRecursive(String path, String gtoType)
    {
      super(path, "recursive", CMDS.ACTION_DEL, gtoType);
    }
  }
  
  public static class AsnUpdateActionDeleteRecursivePlusUndeploy extends AsnUpdateAction
  {
    public AsnUpdateActionDeleteRecursivePlusUndeploy(String path, String gtoType)
    {
      super(path, "recursive", CMDS.ACTION_DEL_and_UNDEPLOY, gtoType);
    }
  }
  
  public static class AsnUpdateActionDeleteLink extends AsnUpdateAction
  {
    public AsnUpdateActionDeleteLink(String path, String gtoType)
    {
      super(path, "nonrecursive", CMDS.ACTION_DELLINK, gtoType);
    }
  }
  
  public static class AsnUpdateActionDeleteLinkNoDeploy extends AsnUpdateAction
  {
    public AsnUpdateActionDeleteLinkNoDeploy(String path, String gtoType)
    {
      super(path, "nonrecursive", CMDS.ACTION_DELLINK_noDeploy, gtoType);
    }
  }
  
  /**
   * Copy and move put the target parent path in the element slot, and rename below puts the new
   * name there.
   */
  public static class AsnUpdateActionCopy extends AsnUpdateAction
  {
    public AsnUpdateActionCopy(String selectedPath, String targetParentPath, String gtoType)
    {
      super(selectedPath, targetParentPath, CMDS.ACTION_COPY, gtoType);
    }
  }
  
  public static class AsnUpdateActionMove extends AsnUpdateAction
  {
    public AsnUpdateActionMove(String selectedPath, String targetParentPath, String gtoType)
    {
      super(selectedPath, targetParentPath, CMDS.ACTION_MOVE, gtoType);
    }
  }
  
  public static class AsnUpdateActionRename extends AsnUpdateAction
  {
    public AsnUpdateActionRename(String selectedPath, String newElementName, String gtoType)
    {
      super(selectedPath, newElementName, CMDS.ACTION_RNM, gtoType);
    }
  }


/**
 * Action k fills indices 4k to 4k+3, so two actions give an eight-entry array with the second
 * action's path at index 4. An empty array gives an empty parameter array, and a null entry throws
 * NullPointerException at the field read.
 */
public ScAsnTreeUpdate(IServerAuth auth, AsnUpdateAction[] actions)
  {
    super(auth);
    // Build array of actions.
    String[] array = new String[actions.length * 4];
    int i = 0;
    for (AsnUpdateAction aua : actions) 
    {
      array[i++] = aua.m_path;
      array[i++] = aua.m_element;
      array[i++] = aua.m_action;
      array[i++] = aua.m_type;
    }
    // The second argument is null; runCommand never sends it.
    setCommand("ASSIGNMENTTREEUPDATE2",null,array);
  }

 @Override
  public String getResultObject()
  {
    return (String)m_result;
  }

  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    // Write the command.
    os.writeUTF(m_command);

    // Write the actions for the command.
    int size = m_parameters.length;
    // Dividing by 4 gives the action count exactly, because the constructor always fills four
    // slots per action.
    os.writeInt(size / 4);
    for (int i = 0; i < size; i+=4)
    {
      String treePath = m_parameters[i];
      String newElement = m_parameters[i+1];
      String action = m_parameters[i+2];
      String type = m_parameters[i+3];
      os.writeUTF(treePath);
      os.writeUTF(newElement);
      os.writeUTF(action);
      os.writeUTF(type);
    }

    // Get the result String and the status back from the server.
    m_result = is.readUTF();
    String status = is.readUTF();
    // Any other status leaves isOKFinished untouched, while m_result already holds the server's
    // result string.
    if ("T".equals(status)) 
    {
      isOKFinished = true;
    }
  }
}
