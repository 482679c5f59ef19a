/*
 * Runs the UPDATE_INDICATION request on an open server connection. It first asks the server,
 * through a VALIDATE_CMD exchange, whether it supports the request, then streams the selected
 * events and keeps the server's reply string as the result. The early returns leave isOKFinished
 * untouched.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.SEvent;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScUpdateIndications extends ServerClient {

	public ScUpdateIndications(IServerAuth server, SEventFwd[] updatedEvents)
	{
		super(server);
		setCommand("UPDATE_INDICATION", null, updatedEvents);
	}
	

	public String getResultObject()
	{
		return (String)m_result;
	}
	
	protected void runCommand(SDataInputStream dis,SDataOutputStream dos) 
		throws IOException, InterruptedException
	{
		// send validate command request
		dos.writeUTF("VALIDATE_CMD");
		dos.writeUTF("UPDATE_INDICATION");
		
		String validation = dis.readUTF();
		
		// Only an exact "F" reply stops here. Even an empty selection is checked only after this
		// round trip.
		if (validation.equals("F"))
		{
			m_result = "Server does not support this action";
			return;
		}
		
		if (m_events == null || m_events.length==0)
		{
			m_result = "No indications selected";
			return;
		}

		dos.writeUTF("UPDATE_INDICATION");

		int i=0;
		// Each event is preceded by a flag that says whether another one follows. For two events
		// the stream is true, e0, true, e1, false.
		dos.writeBoolean(i<m_events.length);
		
		for ( ; i<m_events.length; i++)
		{
			SEvent se = m_events[i];
			
			// Forwarded events are written with sendSv2, and any other event with sendS.
			if(se instanceof SEventFwd)
			{
				SEventFwd sef = (SEventFwd) se;
				sef.sendSv2(dos);
			}
			else
				se.sendS(dos);
			
			dos.writeBoolean((i+1)<m_events.length);
		}
		
		m_result=dis.readUTF();
		isOKFinished = true;
	}	
}
