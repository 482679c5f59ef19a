/*
 * Fetches a server file by name and type and keeps its content in memory as a string, recording
 * whether the server reported it missing. The request and reply follow the file download, except
 * that the body is read as length-prefixed blocks into a byte buffer.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ScGetFileAsString extends ServerClient {
	/**
	 * Stays null until a reply with status "T" arrives.
	 */
	public String m_data;
	protected boolean m_fileNotFound = false;
	
	public ScGetFileAsString(IServerAuth auth, String filename, String type) {
		super(auth);
        setCommand("GETFILE", null, new String[] {filename, type});
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		requestFile(is, os);
	}
	
    public String getResultObject() {
    	return m_data;
    }


    protected void requestFile(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {        
        String objectName = m_parameters[0];
        String objectType = m_parameters[1];
        os.writeUTF(m_command);
        os.writeUTF(objectName);
        os.writeUTF(objectType);
        String filename = is.readUTF();
        long size = is.readLong();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (size >= 0) {
            if (RTLogger.getCurrentLevel() >= 5) {
                RTLogger.print(5, "F: " + filename + " size=" + size);
            }
            int blockSize = -1;
            byte[] inArr = new byte[1024];
            // The body arrives as blocks, each an int length followed by that many bytes; a length
            // of zero or less ends it.
            // As for ScGetFile, an empty file (size 0) comes without blocks.
            while (size > 0 && (blockSize = is.readInt()) > 0) {
                // The buffer is resized only when a block's length differs, so bos.write(inArr)
                // always writes exactly one block: blocks of 1024, 1024 and 300 bytes give 2348
                // bytes.
                if (blockSize != inArr.length) {
                    inArr = new byte[blockSize];
                }
                is.readFully(inArr);
                bos.write(inArr);
            }
        } else {
        	// Set only for a negative size; a status other than "T" does not change it.
        	m_fileNotFound = true;
        	if (RTLogger.getCurrentLevel() >= 5) {
        		RTLogger.print(5, "Requested file not found. " +
	                "Object name: " + objectName + " type=" + objectType);
        	}
        }
        String status = is.readUTF();
        if ("T".equals(status)) {
        	if (size < 0) {
        		isOKFinished = false;
        	} else {
        		isOKFinished = true;
        	}
        	// Decoded with the platform default charset.
        	m_data = bos.toString();
        }
    }
    
    /**
     * Returns true before any reply and whenever the size was zero or more.
     */
    public boolean isFileExists() {
    	return !m_fileNotFound;
    }
}
