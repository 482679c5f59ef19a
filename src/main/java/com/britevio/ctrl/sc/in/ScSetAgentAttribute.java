/*
 * Holds both ends of the SET_AGENT_ATTRIBUTE exchange. The client side writes the agent ID, the
 * attribute name and the value, then reads one result string. runCommandOnServer reads those same
 * three strings in that order, stores the value on the agent's card and writes the result back.
 * "T" means success; any other reply is error text, which the client keeps both as the result and
 * as an exception.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.AgentCardCM;
import com.britevio.shared.IAgentCMRepository;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Map;

public class ScSetAgentAttribute extends ServerClient {
    String m_agentID = null;
    String m_attribute = null;
    String m_value = null;

    public ScSetAgentAttribute(IServerAuth _auth, String _agentID, String attributeDBName,
            String _value) {
        super(_auth);
        setCommand("SET_AGENT_ATTRIBUTE");
        m_agentID = _agentID;
        m_attribute = attributeDBName;
        m_value = _value;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        os.writeUTF(m_agentID);
        os.writeUTF(m_attribute);
        os.writeUTF(m_value);
        String res = is.readUTF();
        if ("T".equals(res)) {
            isOKFinished = true;
        } else {
            m_result = res;
            m_lastException = new Exception(res);
        }
    }

    /**
     * Returns true only when "T" was written back. Unknown attributes and failures while
     * converting or storing send an error text instead.
     */
    public boolean runCommandOnServer(SDataInputStream is, SDataOutputStream os, IAgentCMRepository repository, Map<String, String> allLabel2DBNameAttributes) throws IOException, InterruptedException
    {
        String result = "";
        String agentID = is.readUTF();
        String attribute = is.readUTF();
        String value = is.readUTF();
        String attributeResolved = attribute;

        //If value not found, check all DB-names of the connected MODULEs
        if (!AgentCardCM.isKnownAttribute(attributeResolved)) {
            // A name the agent card does not know is looked up as a label in the map. A label that
            // is absent from the map yields null and is rejected below.
            attributeResolved = allLabel2DBNameAttributes.get(attributeResolved);
        }

        if (attributeResolved == null) {
            result = "Unknown attribute: " + attribute;
        } else {
            try {
                //ensure valid value of passed value
                Object valueObj = AgentCardCM.getValue(attributeResolved, value);
                //get existing CM for agentid, if exists
                AgentCardCM acm = repository.getAgentCardCM(agentID);
                // An agent with no stored card gets a new one, so setting its first attribute
                // creates the card.
                if (acm == null) {
                    //create a new CM
                    acm  = new AgentCardCM(agentID);
                }
                //Add the new attribute
                acm.add(attributeResolved, valueObj);
                //Store AgentCardCM on server
                repository.saveAgentCardCM(acm);
                result = "T";
            } catch(Throwable t) {
                result = "Error setting attribute " + attribute + ": for agentID=" + agentID + " " + t.getMessage();
            }
        }

        os.writeUTF(result);
        return "T".equals(result);
    }
}
