/*
 * Collects everything into one ArchiveDetails: the events from all blocks go into m_events, then
 * an int and a long sent after the last block go into m_restRecords and m_minStime. readBlock
 * loads each block fully into memory before its events are parsed.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.ArchiveDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * After sending command reads the archived events for the time range
 * passed in command, delivered by the server in size-prefixed blocks.
 */
public class ScGetArchived extends ServerClient {

	public ScGetArchived(IServerAuth server, long stimeFr, long stimeTo, String uuids){
		super(server);
		
		// The two times travel as strings in m_parameters and are parsed back to longs in
		// runCommand.
		setCommand("GET_ARCHIVED", null, new String[]{stimeFr + "", stimeTo+"", uuids});
		setTimeout(600000);
	}
	
	public ArchiveDetails getResultObject() {
		return (ArchiveDetails)m_result;
	}
		
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		ArchiveDetails ad = new ArchiveDetails();
		
		os.writeUTF("GET_ARCHIVED");
		os.writeLong(Long.parseLong(m_parameters[0]));
		os.writeLong(Long.parseLong(m_parameters[1]));
		os.writeUTF(m_parameters[2]);
		
		int bbbSize = -1;
		// A size of zero or less ends the blocks. Each block holds its own true-prefixed events
		// and ends with false.
		while ( (bbbSize = is.readInt()) > 0 ) {
			byte[] bbi = readBlock(is, bbbSize);
			ByteArrayInputStream bis = new ByteArrayInputStream(bbi);
			SDataInputStream byteIS = new SDataInputStream(bis);
			while (byteIS.readBoolean()) {
				SEventFwd e = new SEventFwd();
				e.readSv2(byteIS);
				ad.m_events.add(e);
			}
		}
		m_result = ad;
		ad.m_restRecords = is.readInt();
		ad.m_minStime = is.readLong();
		// The closing string is read and ignored, so the command is marked finished whatever it
		// says.
		is.readUTF();
		isOKFinished = true;
	}
	
	private static byte[] readBlock(SDataInputStream is, int size) throws IOException {
		final int chunkSize = 65536;
		// Reads in chunks of at most 65536 bytes; for example, a size of 150000 reads 65536, 65536
		// and 18928 bytes. The buffer starts no larger than one chunk, so the announced size is
		// not allocated up front.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size, chunkSize));
		int remaining = size;
		while (remaining > 0) {
			byte[] chunk = new byte[Math.min(remaining, chunkSize)];
			is.readFully(chunk);
			bos.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return bos.toByteArray();
	}
}
