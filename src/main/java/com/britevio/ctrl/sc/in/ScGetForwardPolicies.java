/*
 * Replaces the *.fwd.xml files in a local directory with the set sent by the server. runCommand
 * reads a count and makes the directory if needed, then deletes every existing *.fwd.xml in it. It
 * then reads that many name and size pairs, writes each body whose size is positive, and finally
 * reads the status.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.SCParametersException;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class ScGetForwardPolicies extends ServerClient {

    public ScGetForwardPolicies(IServerAuth auth, String policyDirectory) throws SCParametersException {
    	super(auth);
    	if (policyDirectory == null) {
    		throw new SCParametersException("policyDirectory must be not null");
    	}
        while (policyDirectory.endsWith("/") || policyDirectory.endsWith("\\")) {
        	policyDirectory = policyDirectory.substring(0, policyDirectory.length()-1);
        }
        
        setCommand("GET_FORWARD_POLICIES", policyDirectory);
    }

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		os.writeUTF(m_command);
        int size = is.readInt();
        File ldir = new File(m_action);
        if (!ldir.exists()) {
            ldir.mkdirs();
        }
        // If the directory still does not exist at this point, nothing past the count is read and
        // the call is not marked finished.
        if (ldir.exists()) {     
           File[] fpList = ldir.listFiles(
                new FilenameFilter() {

                    // The suffix match is case-sensitive, so "a.FWD.XML" is kept.
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".fwd.xml");
                    }
                });

            // Old files are removed before any new one is read, so a failure mid-transfer leaves
            // only the files already received.
            for (int i = 0; i < fpList.length; i++) {
                File oldCached = fpList[i];
                oldCached.delete();
            }

            for (int i = 0; i < size; i++) {
                String filename = is.readUTF();
                long filesize = is.readLong();
                // Entries with a size of zero or less are neither written nor created.
                if(filesize > 0) {
                    File fwdFile = new File(m_action, filename);
                    ensureInsideDir(new File(m_action + File.separator), fwdFile);
                    is.readFile(fwdFile.getCanonicalPath());
                }
            }
            String status = is.readUTF();
            if ("T".equals(status)) {
            	isOKFinished = true;
            }
        }
	}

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
