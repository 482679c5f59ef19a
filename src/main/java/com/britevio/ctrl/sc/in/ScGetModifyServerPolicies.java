/*
 * Fetches all modifiable server policies with their statuses and exposes them through two getters
 * instead of a single result object.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.ModifyServerPolicy;
import com.britevio.shared.ext.ServerPolicyStatus;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScGetModifyServerPolicies extends ServerClient {
   /**
    * Replaced on each successful run; the getter hands out this live list, not a copy.
    */
   protected List<ModifyServerPolicy> m_serverPolicies = new ArrayList<>();
   protected Map<String, ServerPolicyStatus> m_statuses = new HashMap<>();

   public ScGetModifyServerPolicies(IServerAuth auth) {
      super(auth);
      this.setCommand("GET_SERVER_POLICIES_STATUS_MOD");
   }

   public List<ModifyServerPolicy> getServerPolicies() {
      return this.m_serverPolicies;
   }

   public Map<String, ServerPolicyStatus> getStatuses() {
      return this.m_statuses;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      int count = is.readInt();
      // A negative count means the server lacks the feature; zero is a valid empty answer that
      // still finishes OK.
      if (count >= 0) {
         this.m_serverPolicies = new ArrayList<>();

         for(int i = 0; i < count; ++i) {
            // Each record is a policy immediately followed by its status, so the two reads must
            // stay in this order.
            ModifyServerPolicy sp = new ModifyServerPolicy("", "");
            sp.read(is);
            this.m_serverPolicies.add(sp);
            ServerPolicyStatus sps = new ServerPolicyStatus();
            sps.read(is);
            // The status map is added to in place, keyed by m_uuid, so a repeated uuid keeps the
            // last status read.
            this.m_statuses.put(sps.m_uuid, sps);
         }

         this.isOKFinished = true;
      } else {
         this.m_lastException = new RuntimeException("Server does not support this feature");
      }

   }
}
