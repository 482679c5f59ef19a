/*
 * Fetches all outage policies and their statuses in one GET_SERVER_POLICIES_STATUS exchange. The
 * server sends a count, then for each policy an OutagePolicy immediately followed by its
 * ServerPolicyStatus. Policies go into a list in arrival order, and statuses go into a map keyed
 * by the status's m_uuid; callers read them with getServerPolicies and getStatuses.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ext.OutagePolicy;
import com.britevio.shared.ext.ServerPolicyStatus;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScGetServerPolicies extends ServerClient {
    protected List<OutagePolicy> m_serverPolicies = new ArrayList<>();
    protected Map<String, ServerPolicyStatus> m_statuses = new HashMap<>();

    public ScGetServerPolicies(final IServerAuth auth) {
        super(auth);
        setCommand("GET_SERVER_POLICIES_STATUS");
    }

    public List<OutagePolicy> getServerPolicies() {
        return m_serverPolicies;
    }

    public Map<String, ServerPolicyStatus> getStatuses() {
        return m_statuses;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        // A negative count means the server lacks the feature; nothing further is read and no
        // result is marked OK.
        final int count = is.readInt();
        if (count >= 0) {
            // Sized to the announced count; a count of 0 still succeeds with an empty list.
            m_serverPolicies = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                final OutagePolicy sp = new OutagePolicy("", "");
                sp.read(is);
                m_serverPolicies.add(sp);
                final ServerPolicyStatus sps = new ServerPolicyStatus();
                sps.read(is);
                // Statuses are keyed by the uuid read from the stream, so two statuses sharing a
                // uuid keep only the later one.
                m_statuses.put(sps.m_uuid, sps);
            }
            isOKFinished = true;
        } else
            m_lastException = new RuntimeException("Server does not support this feature");
    }
}
