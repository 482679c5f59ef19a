/*
 * Downloads one server object, named and typed by the caller, into a local directory and returns
 * the written File. The request is the command, name and type. The reply is a file name, a size
 * (negative when not found), the body, then a status string. A slash-separated server file name
 * becomes subdirectories under the local directory, which are created as needed once a check
 * confirms the resolved path stays inside it.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.IOException;

public class ScGetFile extends ServerClient {

    public ScGetFile(IServerAuth auth, String filename, String type, String localDir) {
    	super(auth);
        // m_parameters keeps this order: name, type, local directory.
        setCommand("GETFILE", null, new String[] {filename, type, localDir});
    }

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		requestFile(is, os);
	}

	public File getResultObject() {
		return (File) m_result;
	}
	
    private void requestFile(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {        
        String objectName = m_parameters[0];
        String objectType = m_parameters[1];
        String dir = m_parameters[2];
        String filename;
        
        os.writeUTF(m_command);
        os.writeUTF(objectName);
        os.writeUTF(objectType);
        
        filename = is.readUTF();
        long size = is.readLong();
        File wFile = null;
        if (size >= 0) {
            if (RTLogger.getCurrentLevel() >= 5) {
                RTLogger.print(5, "F: " + filename + " size=" + size);
            }
            String addDir = "";
            if (filename.indexOf('/') != -1) {
                addDir = filename.substring(0, filename.lastIndexOf('/'));
                filename = filename.substring(filename.lastIndexOf('/') + 1);
                // Example: "/conf/a.xml" with dir "out" gives addDir "conf" and filename "a.xml",
                // so the file lands in out/conf/a.xml. Dropping the leading slash keeps addDir
                // relative.
                if (addDir.startsWith("/")) {
                	addDir = addDir.substring(1);
                }
            }
            if (!dir.endsWith("/") && !dir.endsWith("\\")) {
                dir = dir+'/';
            }
            File dirF = new File(dir + addDir);
            wFile = new File(dirF, filename);
            // The check runs before mkdirs, so a rejected name creates no directories.
            ensureInsideDir(new File(dir), wFile);
            if (!dirF.exists() && !dirF.mkdirs()) {
                throw new IOException("Can't create directory: " + dirF.getPath());
            }
            if (size > 0) {
                is.readFile(wFile.getCanonicalPath());
            } else {
                // An empty file gets no body, and deleting first ensures any earlier content is
                // gone.
                wFile.delete();
                wFile.createNewFile();
            }
        } else {
        		if (RTLogger.getCurrentLevel() >= 5) {
        			RTLogger.print(5, "Requested file not found. Object name: "
            			+ objectName + " type=" + objectType);
        		}
        }
        String status = is.readUTF();
        if ("T".equals(status)) {
        	// With "T", a missing file leaves the result null and the call unfinished; any other
        	// status leaves m_result unset.
        	if (size < 0) {
        		isOKFinished = false;
        	}
        	else {
        		isOKFinished = true;
        	}
        	m_result = wFile;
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
