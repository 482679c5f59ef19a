/*
 * Fetches one modifiable server policy by id, sent as the action, and returns it through
 * getResultObject from m_policy rather than m_result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.ModifyServerPolicy;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetModifyServerPolicy extends ServerClient {
   ModifyServerPolicy m_policy = null;

   public ScGetModifyServerPolicy(IServerAuth auth, String polID) {
      super(auth);
      this.setCommand("GET_SERVER_POLICY_MOD", polID);
   }

   @Override
   public ModifyServerPolicy getResultObject() {
      return this.m_policy;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      os.writeUTF(this.m_action);
      int res = is.readInt();
      // The server answers with an int code: 1 means a policy follows, 0 means not found and -1
      // means unsupported. Any other value sets neither a result nor an error, and placing the
      // default before case -1 does not change that.
      switch(res) {
      case 0:
         this.m_lastException = new RuntimeException("Policy not found");
         break;
      case 1:
         ModifyServerPolicy sp = new ModifyServerPolicy("", "");
         sp.read(is);
         this.m_policy = sp;
         this.isOKFinished = true;
         break;
      default:
         break;
      case -1:
         this.m_lastException = new RuntimeException("Server does not support this feature");
      }

   }
}
