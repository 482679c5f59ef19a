/*
 * Downloads a file identified by name, type and a slave server name, and writes it into a local
 * directory. The name, type and slave name go out; the file name, a size (negative when not
 * found), the body and a status come back. Path splitting, directory creation and the containment
 * check follow the same steps as a direct download.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.IOException;

public class ScGetFileSlave extends ServerClient {

    public ScGetFileSlave(IServerAuth auth, String slaveServerName, String filename, String type, String localDir) {
    	super(auth);
        // The parameters are stored as filename, type, slave name, localDir, which is an order
        // unlike the constructor's. requestFileSlave reads them by these indexes.
        setCommand("GETFILE_SLAVE", null, new String[] {filename, type, slaveServerName, localDir});
    }

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		requestFileSlave(is, os);
	}

	public File getResultObject() {
		return (File) m_result;
	}
	
    private void requestFileSlave(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
        String objectName = m_parameters[0];
        String objectType = m_parameters[1];
        String slaveServer = m_parameters[2];
        String dir = m_parameters[3];
        String filename;
        
        os.writeUTF(m_command);
        os.writeUTF(objectName);
        os.writeUTF(objectType);
        os.writeUTF(slaveServer);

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
                // Example: "/logs/b.log" splits into addDir "logs" and filename "b.log"; dropping
                // the leading slash keeps addDir relative to dir.
                if (addDir.startsWith("/")) {
                	addDir = addDir.substring(1);
                }
            }
            // Only a missing trailing separator is added, so "in\" stays as given and "in" becomes
            // "in/".
            if (!dir.endsWith("/") && !dir.endsWith("\\")) {
                dir = dir+'/';
            }
            File dirF = new File(dir + addDir);
            wFile = new File(dirF, filename);
            // The check runs before mkdirs, so a name resolving outside dir, such as "../x", fails
            // with IOException and no directory is made.
            ensureInsideDir(new File(dir), wFile);
            if (!dirF.exists() && !dirF.mkdirs()) {
                throw new IOException("Can't create directory: " + dirF.getPath());
            }
            if (size > 0) {
                is.readFile(wFile.getCanonicalPath());
            } else {
                // A size of 0 carries no body, so the existing file is replaced by an empty one.
                wFile.delete();
                wFile.createNewFile();
            }
        } else {
        	if (RTLogger.getCurrentLevel() >= 5) {
        		RTLogger.print(5, "Requested file not found. " +
        				"Object name: " + objectName + " type=" + objectType);
        	}
        }
        String status = is.readUTF();
        if ("T".equals(status)) {
        	// Only status "T" sets the result; a negative size then yields a null result and an
        	// unfinished call.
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
