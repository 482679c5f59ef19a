/*
 * Fetches active indications from the server. runCommand reads length-prefixed byte blocks until
 * it meets a non-positive length, decodes each block as a true-prefixed sequence of SEventFwd
 * records, and keeps those that pass all registered filters. Filters must be added before the
 * command runs, and the event processor passed in is registered as a post-process step. A trailing
 * string is read and ignored, and the run is marked successful whenever no exception occurs.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.ICmdPostProcess;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.ISEventFwdFilter;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Retrieves all activie indications from the server
 * 
 * 
 */
public class ScGetActiveIndications extends ServerClient {
	
	List<ISEventFwdFilter> m_filters	= new ArrayList<ISEventFwdFilter>();
	
	public ScGetActiveIndications(IServerAuth auth,ICmdPostProcess eventProcessor) {
		super(auth);
		setCommand("GETACTIVEMESSAGES_EXT_ZIP");
		addCmdPostProcess(eventProcessor);
	}
	
	@Override
	public List<SEventFwd> getResultObject() {
		return (List<SEventFwd>)m_result;
	}

	public void addFilter(ISEventFwdFilter filter) {
		m_filters.add(filter);
	}
	
	public void addFilters(Collection<ISEventFwdFilter> list) {
		m_filters.addAll(list);
	}
	
	public void clearFilters() {
		m_filters.clear();
	}
	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException,InterruptedException {
		
		os.writeUTF(m_command);
		
		List<SEventFwd> list = new LinkedList<SEventFwd>();
		
		int bbbSize = -1;
		// A length of zero or below ends the block stream; for example, sizes 120, 80, 0 yield two
		// blocks.
		while((bbbSize = is.readInt()) > 0) {
			
			byte bbi[] = new byte[bbbSize];
			is.readFully(bbi);
			ByteArrayInputStream bis = new ByteArrayInputStream(bbi);
			SDataInputStream byteIS	= new SDataInputStream(bis);
						
			while( byteIS.readBoolean() ) {
				
				boolean skip = false;
				
				SEventFwd e = new SEventFwd();
				
				e.readSv2(byteIS);
				
				// an indication is kept only if every filter matches it
				if(m_filters != null && m_filters.size() > 0 ) {
					for(ISEventFwdFilter filter : m_filters) {
						
						if( !filter.matches(e) ) {
							skip = true;
							break;
						}
					}
				}
				
				if( !skip ) {
					list.add(e);
				}
			}
		}
		// The closing string is consumed, but its value is not checked.
		is.readUTF();
		
		isOKFinished= true;
		m_result	= list;
	}
}
