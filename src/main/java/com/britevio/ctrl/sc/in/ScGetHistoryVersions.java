/*
 * Asks the server for the version list of one named object of a given type and returns it sorted
 * with VersionComparator.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.VersionComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScGetHistoryVersions extends ServerClient {
   public ScGetHistoryVersions(IServerAuth auth, String name, String type) {
      super(auth);
      // Name and type travel as parameters 0 and 1 with no action, and runCommand reads them back
      // in that order.
      this.setCommand("GET_VERSIONS", null, new String[]{name, type});
   }

   @Override
   public List<String> getResultObject() {
      return (List)this.m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      String objectName = this.m_parameters[0];
      String objectType = this.m_parameters[1];
      os.writeUTF(this.m_command);
      os.writeUTF(objectName);
      os.writeUTF(objectType);
      int size = is.readInt();
      ArrayList<String> versions = new ArrayList<>();

      for(int i = 0; i < size; ++i) {
         versions.add(is.readUTF());
      }

      // Sorting happens before the status is read, so the list is ordered whatever the status
      // turns out to be.
      Collections.sort(versions, new VersionComparator());
      String status = is.readUTF();
      if ("T".equals(status)) {
         // Status T with no versions still stores the empty list but marks the run as not finished
         // OK; for example size 0 gives isOKFinished false and an empty result.
         if (size == 0) {
            this.isOKFinished = false;
         } else {
            this.isOKFinished = true;
         }

         this.m_result = versions;
      }

   }
}
