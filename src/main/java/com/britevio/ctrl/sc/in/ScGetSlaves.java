/*
 * Deprecated client for GET_SLAVES. It reads a boolean-framed list of entries, each a name, a user
 * and an int scenario, into SSCLite objects. No status string follows the list, so reaching the
 * false terminator counts as success.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.BM;
import com.britevio.shared.ext.SSCLite;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class ScGetSlaves extends ServerClient {
    /**
     * Appended to by runCommand without being cleared first.
     */
    List<SSCLite> result = new LinkedList<>();

    public ScGetSlaves(final IServerAuth auth) {
        super(auth);
        setCommand("GET_SLAVES");
    }

    @Override
    public List<SSCLite> getResultObject() {
        return this.result;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        while (is.readBoolean()) {
            final String name = is.readUTF();
            final String user = is.readUTF();
            final int scenario = is.readInt();
            // The port is not part of the reply; every entry gets BM.CLIENT_PORT.
            final SSCLite ssc = new SSCLite(name, BM.CLIENT_PORT, user, scenario);
            this.result.add(ssc);
        }
        isOKFinished = true;

    }

}
