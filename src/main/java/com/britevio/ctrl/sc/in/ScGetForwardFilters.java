/*
 * Downloads one file for the GET_FORWARD_FILTERS command into a caller-given directory and returns
 * the resulting path string. The constructor rejects a null directory and trims trailing
 * separators. runCommand reads a file name and size, writes the body when the size is positive,
 * then reads the status.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.SCParametersException;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.IOException;

public class ScGetForwardFilters extends ServerClient {
	
    public ScGetForwardFilters(IServerAuth auth, String policyDirectory) throws SCParametersException {
    	super(auth);
    	if (policyDirectory == null) {
    		throw new SCParametersException("policyDirectory must be not null");
    	}
        // Example: "pol//" becomes "pol", so later joins produce "pol" + separator + name with a
        // single separator.
        while (policyDirectory.endsWith("/") || policyDirectory.endsWith("\\")) {
        	policyDirectory = policyDirectory.substring(0, policyDirectory.length()-1);
        }
        setCommand("GET_FORWARD_FILTERS", policyDirectory);
    }
    
    public String getResultObject() {
    	return (String) m_result;
    }

	@Override
    protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        os.writeUTF(m_command);
        String filename = is.readUTF();
        long filesize = is.readLong();
        // With a size of zero or less nothing is written, yet a "T" status still returns the
        // joined path.
        if(filesize > 0) {
            ensureInsideDir(new File(m_action + File.separator), new File(m_action + File.separator + filename));
            is.readFile(m_action + File.separator + filename);
        }
        String status = is.readUTF();
        if ("T".equals(status)) {
        	isOKFinished = true;
        	m_result = m_action + File.separator + filename;
        }
	}

    /**
     * Compares canonical paths with a trailing separator on the base, so a name such as "../a" or
     * one inside a sibling directory "pol2" is rejected.
     */
    private static void ensureInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name outside of target directory: " + file.getPath());
        }
    }
	
}
