/*
 * Updates one attribute of an indication on the server. It writes the command name, the indication
 * ID, the attribute name and the value in that order, then reads one reply. "T" sets the success
 * flag; any other reply is kept as the result and as the message of an Exception.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScUpdateIndicationAttribute extends ServerClient
{
    /** ID of the indication whose attribute is updated */
    public String m_indicationID = null;

    /**
     * Name of the attribute to change, written after the indication ID.
     */
    public String m_attributeName = null;

    public String m_attributeValue = null;

    public ScUpdateIndicationAttribute(IServerAuth _auth, String indicationID, String attributeName, String attributeValue) {
        super(_auth);
        setCommand("UPD_INDI_ATTR");
        this.m_indicationID = indicationID;
        m_attributeName = attributeName;
        m_attributeValue = attributeValue;
    }

    @Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        os.writeUTF(this.m_indicationID);
        os.writeUTF(m_attributeName);
        os.writeUTF(m_attributeValue);
        String res = is.readUTF();
        if ("T".equals(res)) {
            isOKFinished = true;
        } else {
            m_result = res;
            m_lastException = new Exception(res);
        }
    }

}
