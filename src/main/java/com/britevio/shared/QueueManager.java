package com.britevio.shared;

import com.britevio.log.RTLogger;

import java.io.File;
import java.io.IOException;

/** this class provides access to a message buffer between the agent and the mviewer.
 * 
 *  this is a container for messages inside a queue.
 */
public class QueueManager 
{
	
	public String m_filePath 	= null;
	public String m_host		= null;
	public File 	m_file		= null;

	public QueueManager(String host)
	{
		m_host 	= host;
		// The path is relative to the working directory, e.g. host "srv1" gives "mq_srv1.dat";
		// creation failure is only logged.
		m_filePath 	= "mq_" + m_host + ".dat";
		m_file 		= new File(m_filePath);
		if(!m_file.exists())
		{
			try {
				m_file.createNewFile();
			} catch (IOException e) {
				RTLogger.print(1, "Error creating message buffer file: " + m_filePath );
			}
		}
	}
	
	/**
	 * check that the queue file can be read, logging an error otherwise
	 */
	public void load()
	{
		// Only readability is checked; nothing is read.
		if(!m_file.canRead())
		{
			RTLogger.print(1, "ERROR reading mq file: " + m_filePath );
		}		
	}
	
}
