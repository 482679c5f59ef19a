package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.sc.CMDS;

import java.io.IOException;

/**
* <p>AbstractScDeleteObject.java</p>
* <p>Description:  Abstract class for deleting any object over the server
* client connection to support any object, just extend this class and use
* the correct defaults, but same pattern as all the other abstract
* classes where the commands are pre-set. It
* standardises how these are handled and configured.
* To support any object, just extend this class and use the correct defaults.
* </p>
*
*/
public class AbstractScDeleteObject extends ServerClient {

	/**
	 * The command name is left null here, so subclasses set it after calling this constructor.
	 */
	protected AbstractScDeleteObject(IServerAuth auth, IODataStream[] objects) {
		super(auth);
		// Some way in the abstract classes of passing back what kind of objects we are dealing with,
		// which is default here.
		setCommand(null, CMDS.ACTION_DELETE_OBJECT, objects);	
	}

	@Override
	public String getResultObject() {
		return (String)m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		// Wire order is command, action, object count, then each object. One status string comes
		// back.
		os.writeUTF(m_command);
		os.writeUTF(m_action);
	    os.writeInt(m_object.length);
	     for (int i=0; i<m_object.length; i++) {
	    	 m_object[i].send(os);
	     }
		String status = is.readUTF();
		// On success the result is "Success". Otherwise it is the server's status text, which is
		// also kept as the last exception.
		if ("T".equals(status)) {
			isOKFinished = true;
			m_result = "Success";
		} else {
			m_result = status;
			m_lastException = new Exception(status);
		}
	}
}
