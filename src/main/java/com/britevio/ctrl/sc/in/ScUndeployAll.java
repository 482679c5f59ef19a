/*
 * Writes the command name, the agent count and each agent ID in list order, then reads one reply,
 * which is kept as the result; only "T" sets the success flag. Equality and the hash code add the
 * ID list to the parent's, so two requests match only when the parent's check passes and their
 * lists are equal.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.List;

/**Undeploys a list of agentIDs at once*/
public class ScUndeployAll extends ServerClient
{
    private final List<String> agentIDs;

    public ScUndeployAll(IServerAuth _auth, List<String> agentIDs) {
        super(_auth);
        this.agentIDs = agentIDs;
        setCommand("UNDEPLOY_ALL");
    }

    @Override
    public String  getResultObject() {
        return (String)m_result;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        os.writeInt(agentIDs.size());
        for (int i = 0; i < agentIDs.size(); ++i)
        {
            final String agentID = agentIDs.get(i);
            os.writeUTF(agentID);
        }
        m_result = is.readUTF();
        if ("T".equals(m_result)) {
            isOKFinished = true;
        }
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null list contributes 0, which matches equals, where two null lists count as equal.
		result = prime * result + ((agentIDs == null) ? 0 : agentIDs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// The class check runs after super.equals, so an instance of a subclass never equals an
		// ScUndeployAll.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ScUndeployAll other = (ScUndeployAll) obj;
		if (agentIDs == null) {
			if (other.agentIDs != null) {
				return false;
			}
		} else if (!agentIDs.equals(other.agentIDs)) {
			return false;
		}
		return true;
	}

}
