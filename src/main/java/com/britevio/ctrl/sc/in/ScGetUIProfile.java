/*
 * Downloads the UI profile into a local directory. It first probes support with VALIDATE_CMD, then
 * sends GET_UI_PROFILE and reads the server's file name, size, optional body and status. The body
 * is always saved as profile.xml under m_action; on "T" that File becomes the result.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ScGetUIProfile extends ServerClient {
    public ScGetUIProfile(final IServerAuth auth, String tempDir) {
        super(auth);

        // Trailing separators are stripped so the join at fullPath does not double them. For
        // example, "/tmp//" becomes "/tmp", and "C:\tmp\" becomes "C:\tmp".
        while (tempDir.endsWith("/") || tempDir.endsWith("\\"))
            tempDir = tempDir.substring(0, tempDir.length() - 1);

        setCommand("GET_UI_PROFILE", tempDir);
    }

    @Override
    public File getResultObject() {
        return (File) m_result;
    }

    @Override
    protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException, InterruptedException {
        processGetUIProfile(is, os);
    }

    private void processGetUIProfile(final SDataInputStream is, final SDataOutputStream os) throws IOException, FileNotFoundException {

        os.writeUTF("VALIDATE_CMD");
        os.writeUTF("GET_UI_PROFILE");

        final String validation = is.readUTF();
        // On "F" nothing else is read, and neither isOKFinished nor m_lastException is set.
        if (validation.equals("F"))
            m_result = null;
        else {
            os.writeUTF("GET_UI_PROFILE");

            final String fullPath = m_action + File.separator + "profile.xml";

            // The server's file name is read only to consume it; the local name is fixed.
            @SuppressWarnings("unused")
            final String remoteFileName = is.readUTF();

            final long size = is.readLong();

            // With a size of 0 or less no body is read. A "T" status still produces a File for
            // fullPath, whether or not that file exists.
            if (size > 0)
                is.readFile(fullPath);

            final String status = is.readUTF();
            if ("T".equals(status)) {
                isOKFinished = true;
                m_result = new File(fullPath);
            } else {
                isOKFinished = false;
                m_result = null;
            }

        }
    }

}
