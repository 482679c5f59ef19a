/*
 * Fetches the card of one agent by ID. The client sends the command and the ID, then reads a card
 * count, that many cards and a status string. runCommandServer is the matching server side: it
 * answers with a count of 0 or 1, the card if found, and "T".
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.AbstractAgentCard;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.IResolveAgentID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves card for single agent which has ID equal to the passed agentID
 * 
 * 
 */
public class ScGetAgentCardSingle extends ServerClient {
	
	/**
	 * Concrete card class, instantiated by reflection for each card read.
	 */
	private Class<? extends AbstractAgentCard>	m_card	= null;
	private List<AbstractAgentCard>				m_cards	= null;
	
	public ScGetAgentCardSingle(IServerAuth auth,Class<? extends AbstractAgentCard> card,String agentid) {
		super(auth);
		setCommand("GETAGENTCARD_SINGLE",agentid);
		m_card = card;
	}
	
	@Override
	public AbstractAgentCard getResultObject() {
		
		// Returns null when nothing was read or the server found no agent.
		return m_cards != null && m_cards.size() != 0 ? m_cards.get(0) :  null;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		os.writeUTF(m_command);
		
        os.writeUTF(m_action);
		
		int count = is.readInt();
		
		try {
			m_cards = new ArrayList<AbstractAgentCard>(count);
			for(int i=0;i<count;i++) {
				AbstractAgentCard ac = m_card.newInstance();
				ac.read(is);
				m_cards.add(ac);
			}
			
			m_result		= m_cards;
			
			// The cards stay as the result even if the status is not "T"; only the finished flag
			// depends on it.
			if( "T".equals(is.readUTF()) ) {
				isOKFinished	= true;
			}
		}
		catch(IOException e) {
			throw e;
		}
		catch(Exception e) {
			// Reflection failures from newInstance are wrapped so that callers only see
			// IOException.
			throw new IOException(e);
		}
	}
	
	public void runCommandServer(SDataInputStream is,SDataOutputStream os,IResolveAgentID repo) throws IOException,InterruptedException{

		String id = is.readUTF();
		
		AbstractAgentCard ac = repo.getAgentCardByID(id);
		if( ac != null ) {		
			os.writeInt(1);
			ac.send(os);
		}
		else {
			os.writeInt(0);
		}
		os.writeUTF("T");
	}
}
