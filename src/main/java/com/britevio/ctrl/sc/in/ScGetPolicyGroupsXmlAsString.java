/*
 * Sends GETPOLICIES and rebuilds the reply in memory instead of writing it to disk. The reply is a
 * long (negative means missing), then length-prefixed byte blocks, then a status string. Blocks
 * are collected in a ByteArrayOutputStream, and m_xml is set only when the status is "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Receives the policy groups xml from the server as a String.
 */
public class ScGetPolicyGroupsXmlAsString extends ServerClient {
    String m_xml = null;

    public ScGetPolicyGroupsXmlAsString(final IServerAuth auth) {
        super(auth);
        setCommand("GETPOLICIES");
    }

    @Override
    public String getResultObject() {
        return m_xml;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException {

        os.writeUTF(m_command);
        // Example: blocks of 1024 and then 300 bytes reuse the first buffer, then allocate a
        // 300-byte one. A length of 0 or below ends the loop.
        int blockSize = -1;
        final long size = is.readLong();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (size >= 0) {
            byte[] inArr = new byte[1024];
            while ((blockSize = is.readInt()) > 0) {
                if (blockSize != inArr.length)
                    inArr = new byte[blockSize];
                is.readFully(inArr);
                bos.write(inArr);
            }
        } else
            m_lastException = new Exception("Policy group xml file not found");
        final String status = is.readUTF();
        if ("T".equals(status)) {
            isOKFinished = true;
            // The bytes are decoded with the platform default charset.
            m_xml = bos.toString();
        } else
            m_lastException = new Exception(status);
    }
}
