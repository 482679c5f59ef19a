/*
 * Requests one help text by id, sending the command and the id, then reading the text and a status
 * string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetHelp extends ServerClient {
   public ScGetHelp(IServerAuth auth, String helpid) {
      super(auth);
      this.setCommand("GET_HELP", helpid);
   }

   @Override
   public String getResultObject() {
      return (String)this.m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      os.writeUTF(this.m_action);
      String help = is.readUTF();
      if (help.length() == 0) {
         help = "";
      }

      // The text is always read before the status so the stream stays in step; only status T
      // stores it and marks success, otherwise m_result and the finished flag are left as they
      // were.
      String status = is.readUTF();
      if ("T".equals(status)) {
         this.isOKFinished = true;
         this.m_result = help;
      }

   }
}
