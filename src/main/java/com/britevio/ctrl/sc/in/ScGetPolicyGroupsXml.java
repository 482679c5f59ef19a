/*
 * Client and server halves of the GETPOLICIES exchange that carries the policy groups file as a
 * whole file. The server writes the file length, the file body and "T". The client reads the same
 * three fields in that order and saves the body to m_pgFilename. On success m_result holds that
 * File; otherwise the status text becomes m_lastException.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.SCParametersException;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ScGetPolicyGroupsXml extends ServerClient {
    /**
     * Local path the received file is written to; set only by the parameterised constructor, which
     * rejects null.
     */
    String m_pgFilename = null;

    /**
     * Leaves the command and filename unset; this instance suits runCommandOnServer, which uses
     * neither.
     */
    public ScGetPolicyGroupsXml() {
        super(null);
    }

    public ScGetPolicyGroupsXml(final IServerAuth auth, final String policyGroupsFilename) throws SCParametersException {
        super(auth);
        if (policyGroupsFilename == null)
            throw new SCParametersException("policyGroupsFilename can't be null");
        m_pgFilename = policyGroupsFilename;
        setCommand("GETPOLICIES");
    }

    @Override
    public File getResultObject() {

        return (File) m_result;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        // The length is read even though it is not used, so the stream stays aligned with the
        // writeLong in runCommandOnServer before the file body is read.
        final long size = is.readLong();
        final File zipFile = new File(m_pgFilename);
        is.readFile(zipFile.getCanonicalPath());

        final String status = is.readUTF();
        // The file has already been written to disk by this point, so a non-"T" status leaves it
        // in place while reporting failure.
        if ("T".equals(status)) {
            isOKFinished = true;
            m_result = zipFile;
        } else
            m_lastException = new Exception(status);
    }

    /**
     * Server side of this command: writes the length and content of the
     * policy groups file to the stream, followed by the "T" status.
     */
    public void runCommandOnServer(final File policyGroups_xml, final SDataOutputStream out) throws IOException {

        out.writeLong(policyGroups_xml.length());
        final FileInputStream fis = new FileInputStream(policyGroups_xml);
        try {
            out.writeFile(fis);
        } finally {
            // A failed close is swallowed, so it cannot hide an exception from writeFile or block
            // the "T" status after a successful write.
            try {
                fis.close();
            } catch (final Throwable th) {
            }
        }
        out.writeUTF("T");

    }

}
