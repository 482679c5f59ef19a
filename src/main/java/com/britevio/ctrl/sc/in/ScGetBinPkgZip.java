/*
 * Downloads a named binary package archive into a temporary directory and returns it as a File.
 * After a validation handshake, processGetBinPkgZip requests the package and reads the status,
 * message, file name, size and body in that fixed order. The outcome is reported through the
 * inherited m_result, isOKFinished and m_lastException.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ScGetBinPkgZip extends ServerClient {
	
	String m_tempDir = "./tmp";
	
	public ScGetBinPkgZip(IServerAuth auth, String packageName, String tempDir) {
		super(auth);
		m_tempDir = tempDir;
		// Strips trailing slashes or backslashes so that joining with File.separator gives a
		// single separator: "tmp//" becomes "tmp".
		while (m_tempDir.endsWith("/") || m_tempDir.endsWith("\\")) {
			m_tempDir = m_tempDir.substring(0, m_tempDir.length()-1);
		}
		setCommand("GET_BINPKG_ZIP", packageName);
	}

	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		processGetBinPkgZip(is, os);
    }

	public File getResultObject() {
		return (File) m_result;
	}
	
    private void processGetBinPkgZip(SDataInputStream is, SDataOutputStream os) throws IOException,
            FileNotFoundException {
        os.writeUTF("VALIDATE_CMD");
        os.writeUTF("GET_BINPKG_ZIP");

        String validation = is.readUTF();
        // Any answer other than "T" ends the exchange with no result and no exception recorded.
        if (!"T".equals(validation)) {
            m_result = null;
            isOKFinished = false;
        } else {
            os.writeUTF("GET_BINPKG_ZIP");
            os.writeUTF(m_action);
            String status = is.readUTF();
            // The message is read even on success, so the stream stays aligned for the file name
            // and size that follow.
            String message = is.readUTF();
            m_result = null;
            if ("T".equals(status)) {
                String filename = is.readUTF();
                long size = is.readLong();
                String tmpFile = m_tempDir + File.separator + filename;
                ensureInsideDir(new File(m_tempDir + File.separator), new File(tmpFile));
                // A size of zero or less reads nothing and leaves the result null, but the call
                // still counts as finished.
                if (size > 0) {
                    is.readFile(tmpFile);
                    m_result = new File(tmpFile);
                }
                else {
                    m_result = null;
                }
                isOKFinished = true;
            } else {
				m_lastException = new Exception(message);
				isOKFinished = false;
			}
        }
    }

    private static void ensureInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        // The appended separator stops a sibling such as /work/tmp2/a from passing as inside
        // /work/tmp.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name outside of target directory: " + file.getPath());
        }
    }
}
