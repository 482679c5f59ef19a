/*
 * Fetches string key/value attributes with the USER_ATTRIBUTES command after a VALIDATE_CMD probe.
 * Pairs are read until a false boolean and kept in arrival order in m_map, which is the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScGetUserAttributes extends ServerClient {
    Map<String, String> m_map = new LinkedHashMap<>();

    public ScGetUserAttributes(final IServerAuth auth) {
        super(auth);
        setCommand("USER_ATTRIBUTES");
    }

    @Override
    public Map<String, String> getResultObject() {
        return m_map;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF("VALIDATE_CMD");
        os.writeUTF(m_command);

        final String validation = is.readUTF();

        // On "F" nothing else is read, and neither isOKFinished nor an exception is set, so the
        // map stays empty.
        if (!validation.equals("F")) {
            os.writeUTF(m_command);
            while (is.readBoolean()) {
                final String key = is.readUTF();
                final String value = is.readUTF();
                // A repeated key keeps its first position in the LinkedHashMap but takes the later
                // value.
                this.m_map.put(key, value);
            }
            isOKFinished = true;
        }
    }
}
