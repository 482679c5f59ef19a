/*
 * Uploads a local policy file to the server under the UPDATEPOLICY command. The constructor stores
 * name, type, local file path and tree path in m_parameters at indexes 0 to 3, and the getters
 * read them back. runCommand sends these headers, then the file size and content, and then reads a
 * message and a "T" success flag.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ScUpdatePolicy extends ServerClient {

	public ScUpdatePolicy(IServerAuth sa,
			   String objectName, String objectType, String sFileName, String treePath) 
	{
		super(sa);

		setCommand("UPDATEPOLICY", 
				   null, 
				   new String[]{objectName, objectType, sFileName, treePath});
	}

	public String getResultObject()
	{
		return (String)m_result;
	}
	
	protected void runCommand(SDataInputStream dis,SDataOutputStream dos) 
		throws IOException,
		InterruptedException
	{		
		FileInputStream fis = null;
		
		try
		{
			String sObjectName = m_parameters[0];
			String sObjectType = m_parameters[1];
			
			String sFileName = m_parameters[2];
			File f=new File(sFileName);
			
			// Both checks run before anything is written, so a missing or unreadable file never
			// leaves a half-sent request. A missing file raises an IOException, which the
			// RuntimeException handler below does not catch, so m_result is not set for it.
			if (!f.exists())
				throw new FileNotFoundException(f.getPath());

			if (!f.canRead())
				throw new RuntimeException("File is not readable: "+f.getPath());
			
			String treePath = m_parameters[3];
			
			dos.writeUTF(m_command);
			dos.writeUTF(sObjectName);
			dos.writeUTF(sObjectType);
			
			long lSize = f.length();
			// Only the base name goes to the server, not the local directory path.
			String fileName = f.getName();
			
			dos.writeUTF(fileName);
			dos.writeUTF(treePath);
			// The size is written before the content, presumably so the reader knows how many
			// bytes follow.
			dos.writeLong(lSize);
		
			fis = new FileInputStream(f);
			
			dos.writeFile(fis);
			
			m_result = dis.readUTF();

			// The server answers twice, first with a message kept as the result and then with the
			// flag, where only "T" counts as success.
			String sOK = dis.readUTF();
			
			if ("T".equals(sOK))
				isOKFinished = true;
			else
				isOKFinished = false;		
		}
		catch(RuntimeException e)
		{
			// The message and exception are kept for the caller before the exception is rethrown.
			m_result=e.getMessage();
			m_lastException = e;
			throw(e);
		}
		finally
		{
			// Close errors are swallowed so they cannot replace the result or the exception
			// already raised.
			try{
				if(fis!=null)
					fis.close();
			}catch(Throwable th){}
		}
			
	}	

	public String getFileName()
	{
		return m_parameters[2];
	}

	public String getPolicyName()
	{
		return m_parameters[0];
	}

	public String getPolicyType()
	{
		return m_parameters[1];
	}
	
	public String getTreePath()
	{
		return m_parameters[3];
	}
}
