/*
 * Both ends of GET_POWERGROUPS. The client sends a user role ID and receives power groups, each
 * tagged with the role ID it belongs to. runCommandServer produces that stream from an
 * IPowerGroupMgr. Each entry is a true boolean, the role ID, and the PowerGroup in its own
 * serialised form (send on the server, read on the client). A false boolean ends the list,
 * followed by a status string: "T" or an error message.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.pg.IPowerGroupMgr;
import com.britevio.shared.pg.PowerGroup;
import com.britevio.shared.utils.ConcurrentHashMapMap;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScGetPowerGroups extends ServerClient {

    String m_userRoleID = null;

    public ScGetPowerGroups(final IServerAuth auth, final String userRoleID) {
        super(auth);
        setCommand("GET_POWERGROUPS");
        // Null becomes "" so it can be sent with writeUTF. Being shorter than 32 characters, it
        // makes the server send every role's groups.
        if (userRoleID == null)
            m_userRoleID = "";
        else
            m_userRoleID = userRoleID;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<PowerGroup, String> getResultObject() {

        return (Map<PowerGroup, String>) m_result;
    }

    @Override
    protected void runCommand(final com.britevio.shared.io.SDataInputStream is, final com.britevio.shared.io.SDataOutputStream os) throws IOException,
    InterruptedException {
        os.writeUTF(m_command);
        os.writeUTF(m_userRoleID);
        final Map<PowerGroup, String> map = new LinkedHashMap<>();
        // Keyed by the PowerGroup object with its role ID as the value; LinkedHashMap keeps
        // arrival order.
        while (is.readBoolean()) {
            final PowerGroup pg = new PowerGroup(null, null);
            final String userRoleID = is.readUTF();
            pg.read(is);
            map.put(pg, userRoleID);
        }
        // Stored before the status is checked, so a failed run still exposes the entries received
        // before the error.
        m_result = map;
        final String r = is.readUTF();
        if ("T".equals(r))
            isOKFinished = true;
        else
            m_lastException = new Exception(r);
    }

    /**
     * This function runs on SERVER and implements server code of this command!
     */
    public void runCommandServer(final com.britevio.shared.io.SDataInputStream is,
            final com.britevio.shared.io.SDataOutputStream os, final IPowerGroupMgr pgm) throws IOException {

        // send the power groups
        final String userRoleID = is.readUTF();
        String r = "T";
        try {
            // IDs shorter than 32 characters select all roles, while longer ones query one role.
            // For example, "" or "admin" returns every group, and a 32-character ID returns only
            // that role's groups.
            if (userRoleID.length() < 32) {
                final ConcurrentHashMapMap<String, PowerGroup> cm = pgm.getAllPowerGroups2();
                for (final String userRoleID_2 : cm.keySet()) {
                    final Map<PowerGroup, Object> m = cm.getHashMap(userRoleID_2);
                    for (final PowerGroup pg : m.keySet()) {
                        os.writeBoolean(true);
                        os.writeUTF(userRoleID_2);
                        pg.send(os);
                    }
                }
            } else {
                final Map<PowerGroup, Object> m = pgm.getPowerGroups(userRoleID);
                for (final PowerGroup pg : m.keySet()) {
                    os.writeBoolean(true);
                    os.writeUTF(userRoleID);
                    pg.send(os);
                }
            }
        } catch (final Throwable e) {
            // Entries already written stay on the stream; the client receives them and then this
            // message as the status.
            r = e.getMessage();
        }
        // Written even after an exception, so the client's read loop ends and its final readUTF
        // stays in step.
        os.writeBoolean(false);
        os.writeUTF(r);
    }
}
