/*
 * Acknowledges messages by id under ACKN_MSG. It sends the ids as comma-joined chunks of up to
 * 10000, each chunk as a separate command with its own result and status reply, and it stops at
 * the first status other than "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScCloseIndications extends ServerClient
{
  public ScCloseIndications(IServerAuth auth,String[] ids)
  {
    super(auth);
    setCommand("ACKN_MSG", null, ids);
  }

  @Override
  public String getResultObject()
  {
    return (String)m_result;
  }

  @Override
  protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException
  {
    // Ids are sent in comma separated chunks.
    final int CHUNK_SIZE = 10000;

    // i advances only in the inner loop, so 25000 ids go out as chunks of 10000, 10000 and 5000,
    // each ending with a trailing comma. An empty array sends nothing and leaves isOKFinished
    // unset.
    for (int i=0; i<m_parameters.length; ) {
     os.writeUTF(m_command);

     StringBuffer sb = new StringBuffer();
     for (int j=0; j<CHUNK_SIZE && i<m_parameters.length; j++) {
      sb.append(m_parameters[i++]);
      sb.append(',');
     }

     os.writeUTF(sb.toString());

     m_result = is.readUTF();
     String status = is.readUTF();
     if ("T".equals(status)) {
       isOKFinished = true;
     }
     else {
       // m_result keeps the failing chunk's text, and later chunks are never sent.
       isOKFinished = false;
       break;
     }

    }
  }
}
