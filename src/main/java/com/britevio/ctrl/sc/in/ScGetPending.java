/*
 * Fetches pending commands and rebuilds each one as a CMD of command name, optional action and
 * optional parameters, with a status string after the list.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.CMD;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScGetPending extends ServerClient {
   public ScGetPending(IServerAuth auth) {
      super(auth);
      this.setCommand("GETPENDING");
   }

   @Override
   public List<CMD> getResultObject() {
      return (List)this.m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      List<CMD> result = new LinkedList<>();
      os.writeUTF(this.m_command);
      int size = is.readInt();

      for(int i = 0; i < size; ++i) {
         String commandToProcess = is.readUTF();
         String actionToProcess = is.readUTF();
         // An empty action string on the wire means no action and becomes null.
         if (actionToProcess.length() == 0) {
            actionToProcess = null;
         }

         String[] arr = null;
         int paramSize = is.readInt();
         // A parameter count of zero or less leaves the array null instead of empty; for example a
         // count of 2 reads two strings into a two-element array.
         if (paramSize > 0) {
            List<String> params = new ArrayList<>();

            for(int j = 0; j < paramSize; ++j) {
               params.add(is.readUTF());
            }

            arr = params.toArray(new String[0]);
         }

         result.add(new CMD(commandToProcess, actionToProcess, arr));
      }

      String res = is.readUTF();
      // The list is stored before the status check, and only T marks success.
      this.m_result = result;
      if (res.equals("T")) {
         this.isOKFinished = true;
      }

   }
}
