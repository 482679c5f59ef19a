/*
 * Fetches per-policy detail rows after first asking the server whether it supports
 * GET_POLICIES_DETAILS. runCommand sends a VALIDATE_CMD probe, then re-sends the command, reads a
 * row count and that many rows. It stores them in m_result as a map from each row's first field to
 * its remaining fields. getResultObject casts m_result back to that map.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ScGetPoliciesDetails extends ServerClient {
    public ScGetPoliciesDetails(final IServerAuth auth) {
        super(auth);
        setCommand("GET_POLICIES_DETAILS");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String[]> getResultObject() {
        return (Map<String, String[]>) m_result;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF("VALIDATE_CMD");
        os.writeUTF(m_command);

        final String validation = is.readUTF();

        // Any answer other than "F" counts as support. On "F" nothing more is read, and m_result
        // becomes an explanatory String instead of a map.
        if (!validation.equals("F")) {

            os.writeUTF(m_command);

            final int size = is.readInt();

            final Map<String, String[]> details = new HashMap<>();
            for (int i = 0; i < size; ++i) {

                final String line = is.readUTF();
                final String[] rr = line.split("\u25ba");
                // The key is dropped from the copy: a row "p1<sep>a<sep>b" gives key "p1" mapped
                // to {"a","b"}, and a row with no separator maps to an empty array.
                final String[] arr = new String[rr.length - 1];
                System.arraycopy(rr, 1, arr, 0, arr.length);
                details.put(rr[0], arr);
            }

            m_result = details;
            isOKFinished = true;
        } else
            m_result = "Server does not support this action";
    }

}
