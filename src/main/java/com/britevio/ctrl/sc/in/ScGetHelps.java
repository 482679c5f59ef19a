/*
 * Downloads every help text as a map from id to text, read as a count, then id/text pairs, then a
 * status string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashMap;

public class ScGetHelps extends ServerClient {
   public ScGetHelps(IServerAuth auth) {
      super(auth);
      this.setCommand("GET_HELPS");
   }

   @Override
   public HashMap<String, String> getResultObject() {
      return (HashMap)this.m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      HashMap<String, String> helps = new HashMap<>();
      int size = is.readInt();

      // A count of zero or less yields an empty map, and a repeated id keeps the last text read.
      for(int i = 0; i < size; ++i) {
         String id = is.readUTF();
         String help = is.readUTF();
         if (help.length() == 0) {
            help = "";
         }

         helps.put(id, help);
      }

      String status = is.readUTF();
      // The map is published only on status T; any other status leaves the previous result in
      // place.
      if ("T".equals(status)) {
         this.isOKFinished = true;
         this.m_result = helps;
      }

   }
}
