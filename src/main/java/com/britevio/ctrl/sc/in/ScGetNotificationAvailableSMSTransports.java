/*
 * Lists the SMS transports the server offers, read as a count, that many names, then a status
 * string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScGetNotificationAvailableSMSTransports extends ServerClient {
   public ScGetNotificationAvailableSMSTransports(IServerAuth auth) {
      super(auth);
      this.setCommand("GET_SMS_AVAILABLE_TRANSPORT_LIST");
   }

   @Override
   public List<String> getResultObject() {
      return (List)this.m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      int size = is.readInt();
      List<String> list = new ArrayList<>();

      for(int i = 0; i < size; ++i) {
         String mt = is.readUTF();
         list.add(mt);
      }

      // The list is stored before the status is read, so it is available even when the status is
      // not T and the run is not marked finished OK.
      this.m_result = list;
      if ("T".equals(is.readUTF())) {
         this.isOKFinished = true;
      }

   }
}
