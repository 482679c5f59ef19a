/*
 * Downloads every extended server policy together with its status. runCommand reads a count, then
 * for each entry a policy followed by its status, in that order. The policies go into a list in
 * server order and the statuses into a map keyed by UUID, and the getters expose both.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.ExtendedServerPolicy;
import com.britevio.shared.ext.ServerPolicyStatus;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScGetExtendedServerPolicies extends ServerClient {
	protected List<ExtendedServerPolicy> m_serverPolicies = new ArrayList<ExtendedServerPolicy>();
    protected Map<String, ServerPolicyStatus> m_statuses = new HashMap<String, ServerPolicyStatus>();


    public ScGetExtendedServerPolicies(IServerAuth auth) {
    	super(auth);
        setCommand("GET_SERVER_POLICIES_STATUS_EXT");
    }

    public List<ExtendedServerPolicy> getExtServerPolicies() {
    	return m_serverPolicies;
    }

    public Map<String, ServerPolicyStatus> getStatuses() {
    	return m_statuses;
    }
    
    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        int count = is.readInt();
        // A negative count marks a server without this command: the collections keep their
        // previous contents and an exception is recorded. A count of 0 yields an empty list and
        // success.
        if (count >= 0) {
            m_serverPolicies = new ArrayList<ExtendedServerPolicy>(count);
            for (int i = 0; i < count; i++) {
                ExtendedServerPolicy sp = new ExtendedServerPolicy("", "");
                sp.read(is);
                m_serverPolicies.add(sp);
                ServerPolicyStatus sps = new ServerPolicyStatus();
                sps.read(is);
                // When two statuses share a UUID, only the later one is kept.
                m_statuses.put(sps.m_uuid, sps);
            }
            isOKFinished = true;
        } else {
        	m_lastException = new RuntimeException("Server does not support this feature");
        }
    }
}
