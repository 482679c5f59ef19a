/*
 * Sends GET_STRINGS with m_action and a counted list of parameters, then collects strings from the
 * server. Each string is preceded by a true boolean, and a false ends the list. The list becomes
 * the result only if the closing confirmation is "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Returns the list of Strings for the given className; the optional
 * parameters are sent along to the server.
 */
public class ScGetStrings extends ServerClient {

    public ScGetStrings(final IServerAuth auth, final String className, final String[] parameters) {

        super(auth);
        setCommand("GET_STRINGS", className, parameters);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getResultObject() {
        return (List<String>) m_result;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        os.writeUTF(m_action);
        // The server always receives a count. For example, null sends 0, and {"a","b"} sends 2
        // followed by "a" and "b".
        os.writeInt(m_parameters == null ? 0 : m_parameters.length);
        if (m_parameters != null)
            for (int i = 0; i < m_parameters.length; ++i)
                os.writeUTF(m_parameters[i]);
        final List<String> result = new LinkedList<>();
        while (is.readBoolean())
            result.add(is.readUTF());
        // verify "T" at the end of communication
        final String confirmation = is.readUTF();
        if ("T".equals(confirmation)) {
            isOKFinished = true;
            // On a failed confirmation m_result is left unchanged, and the received strings are
            // discarded.
            m_result = result;
        } else
            m_lastException = new Exception(confirmation);
    }
}
