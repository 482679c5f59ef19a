package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.notify.NovelConfig;

import java.io.IOException;

/** 
 * This class request to save notifier config on server
 *  
 */
public class ScSaveNotificationCfg extends ServerClient
{
	NovelConfig m_config = null;
	
	/**
	 * This command requests to save notifier configuraion on the server
	 * @param auth - IServerAuth authentication object
	 * @param config - notifier configuration to add to server
	 */
	public ScSaveNotificationCfg(IServerAuth auth, NovelConfig config)
	{
		super(auth);
		setCommand("SAVE_NOTIFIER_CONF");
		// A null config is not checked here and fails in runCommand after the command is already
		// written.
		m_config = config;
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException
	{
		// sends command and the configuration
		os.writeUTF(m_command);
		m_config.send(os);
		
		//2. compute the result
		m_result = is.readUTF();
		// The status text is kept as the result and, when not "T", is also wrapped as the last
		// exception.
		if ("T".equals(m_result)){isOKFinished = true;}
		else m_lastException = new RuntimeException((String) m_result);
	}
}
