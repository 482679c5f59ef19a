/*
 * Fetches a single extended server policy by ID, reusing the ScGetModifyServerPolicy construction
 * but with its own command and reply handling.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.ext.ExtendedServerPolicy;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScGetExtendedServerPolicy extends ScGetModifyServerPolicy {
	ExtendedServerPolicy m_policy = null;
	
    public ScGetExtendedServerPolicy(IServerAuth auth, String polID) {
    	super(auth, polID);
    	// This later setCommand call sets the command this class sends, again with polID.
    	setCommand("GET_SERVER_POLICY_EXT", polID);
    }
    
    public ExtendedServerPolicy getResultObject() {
    	return m_policy;
    }

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os)
			throws IOException, InterruptedException {
		os.writeUTF(m_command);
        os.writeUTF(m_action);        
        int res = is.readInt();
        // Reply codes: -1 means unsupported, 0 means not found, and 1 means a policy follows. Any
        // other code records neither a result nor an exception, and m_policy stays null.
        switch (res) {
            case -1: {
            	m_lastException = new RuntimeException("Server does not support this feature");
                break;
            }
            case 0: {
            	m_lastException = new RuntimeException("Policy not found");
                break;
            }
	        case 1: {
	            ExtendedServerPolicy sp = new ExtendedServerPolicy("", "");
	            sp.read(is);
	            m_policy = sp;
	            isOKFinished = true;
	            break;
	        }

        }
	}
}
