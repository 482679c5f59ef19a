/*
 * Fetches all agent cards. runCommand sends the command, reads a count, and builds that many cards
 * of the given class by reflection. It reads each card from the stream and stores it in a map
 * keyed by getID(); a closing "T" marks success.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashMap;

/**
 * Retrieves all agent cards from the server, keyed by agent ID.
 * 
 * 
 */
public class ScGetAgentCards extends ServerClient {
	
	private Class<? extends AbstractAgentCard> m_card		= null;
	
	public ScGetAgentCards(IServerAuth auth,Class<? extends AbstractAgentCard> card) {
		super(auth);
		setCommand("GETAGENTCARDS");
		m_card = card;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		HashMap<String,AbstractAgentCard> al = new HashMap<String,AbstractAgentCard>();
		
		os.writeUTF(m_command);
		int size = is.readInt();
		try {
			for(int i=0;i<size;i++) {
				AbstractAgentCard ac = m_card.newInstance();
				ac.read(is);
				// Cards that share an ID overwrite earlier ones, so the map can hold fewer entries
				// than the count.
				al.put(ac.getID(),ac);
			}
			
			m_result		= al;
			String str		= is.readUTF();

			if( "T".equals(str) ) {
				isOKFinished = true;
			}
		}
		catch(IllegalArgumentException e) {
			// Reflection failures become IOException, while an IOException from reading a card
			// passes through unchanged.
			throw new IOException("Invalid class");
		}
		catch(SecurityException e) {
			throw new IOException("Invalid class");
		}
		catch(InstantiationException e) {
			throw new IOException("Invalid class");
		}
		catch(IllegalAccessException e) {
			throw new IOException("Invalid class");
		}
	}
	
	@Override
	public HashMap<String,AbstractAgentCard> getResultObject() {
		return (HashMap<String,AbstractAgentCard>)(m_result);
	}
}
