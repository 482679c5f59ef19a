/*
 * Downloads action files from the server into a local directory. The constructor normalizes the
 * directory path, and runCommand empties that directory, then reads a file count and each file's
 * name, size and content, writing only files whose canonical path lies inside the directory. On
 * success the result is a newline-separated list of the written paths; otherwise it is the
 * server's reply.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.SCParametersException;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.IOException;

public class ScGetActions extends ServerClient {
	
	
	public ScGetActions(IServerAuth auth,String actionDirectory) throws SCParametersException {
		super(auth);
		
		if( actionDirectory == null ) {
			throw new SCParametersException("ActionDirectory must be not null");
		}
		
		// Strips every trailing slash or backslash; for example, "actions//" becomes "actions".
		while(actionDirectory.endsWith("/") || actionDirectory.endsWith("\\")) {
			actionDirectory = actionDirectory.substring(0,actionDirectory.length()-1);
		}
		
		setCommand("GETACTIONS",actionDirectory);
	}
	
	@Override
	public String getResultObject() {
		
		return (String)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		os.writeUTF(m_command);
		
		if( !m_action.endsWith(File.separator) ) {
			
			m_action += File.separator;
		}
		
		try {
			
			File tempDir = new File(m_action);
			
			File files[] = tempDir.listFiles();
			
			// If the directory does not exist, listFiles returns null, and the resulting exception
			// is caught and logged below.
			for(int i=0;i<files.length;i++) {
				if( files[i].delete() == false ) {
					
					RTLogger.print(2,"Can't delete file:"+files[i].getPath());
				}
			}
		}
		catch(Throwable t) {
			
			RTLogger.print(2,"Can't clean up dir "+m_action);
		}
		
		String basePath = new File(m_action).getCanonicalPath();
		// The trailing separator keeps a sibling such as "actions2" from passing the prefix test
		// for "actions".
		if( !basePath.endsWith(File.separator) ) {
			basePath += File.separator;
		}
		
		StringBuffer sb = new StringBuffer();
		int files = is.readInt();
		for(int i=0;i<files;i++) {
			
			String filename = is.readUTF();
			long size = is.readLong();
			// Entries with a size of zero or less have no content read and are not listed.
			if( size > 0 ) {
				File f = new File(m_action+filename);
				String targetPath = f.getCanonicalPath();
				if( !targetPath.startsWith(basePath) ) {
					throw new IOException("Invalid action file name: "+filename);
				}
				is.readFile(targetPath);
				sb.append(f.getPath()).append('\n');
			}
		}
		
		String result = is.readUTF();
		
		if( "T".equals(result) ) {
			isOKFinished = true;
			m_result = sb.toString();
		}
		else {
			m_result = result;
		}
	}
}
