package com.britevio.ctrl.sc;

import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps one logged-in socket open so several ServerClient commands can run over it in turn, each
 * using this socket's streams.
 */
public class ServerClientBatch extends ServerClient {
	protected Socket m_sock;
	protected SDataInputStream m_is;
	protected SDataOutputStream m_os;

	public ServerClientBatch(IServerAuth auth) {
		super(auth);
	}

	public void openSocket() throws SCException {
		m_sock = null;
		try {
			m_sock = new Socket();
			m_sock.bind(null);
			// The read timeout is 60 seconds unless a positive m_timeout replaces it.
			m_sock.setSoTimeout(60*1000);
			if (m_timeout > 0) {
				m_sock.setSoTimeout(m_timeout);
			}
			m_sock.setTcpNoDelay(true);
			// On close, waits up to one second for unsent data such as the final EXIT.
			m_sock.setSoLinger(true, 1);
			m_sock.connect(new InetSocketAddress(m_auth.getHostName(), m_auth.getPort()), 10*1000); //10 Seconds
			m_is = new SDataInputStream(m_sock.getInputStream());
			// A protocol version of 0 or less falls back to version 1.
			if (m_auth.getProtocolVersion() > 0) {
				m_os = new SDataOutputStream(m_sock.getOutputStream(), m_auth.getProtocolVersion());
			} else {
				m_os = new SDataOutputStream(m_sock.getOutputStream(), 1);
			}
			// The server speaks first, and its question must be answered before any command is
			// sent. A nonzero answer result means login failed.
			String str = m_is.readUTF();
			int res = processServerQuestion(str, m_os, m_is);
			if (res != 0) {
				throw new SCLoginException("login failed");
			}	
		} catch (Throwable e) {
			// Every failure, including the login one, closes the socket, so the next runBatch logs
			// in again, and is rethrown as SCException with the original stack trace.
			try {
				m_sock.close();
			} catch (Throwable ce) {
			}
			SCException re = new SCException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;			
		}
	}
	
	/**
	 * Resets the command's result flags and opens the socket if needed. It retries once on a new
	 * connection only if the failure left the socket closed. A failure with the socket still open
	 * is rethrown, and postProcess does not run.
	 */
	public Object runBatch(ServerClient command) throws SCException {
		command.m_result = null;
		command.isOKFinished = false;
		command.isFinished = false;
		if (m_sock == null || m_sock.isClosed()) {
			openSocket();
		}
		try {
			command.runCommand(m_is, m_os);
		} catch (Throwable e) {
			if (m_sock == null || m_sock.isClosed()) {
				try {
					openSocket();
					command.runCommand(m_is, m_os);
				} catch (Throwable e1) {
					RTLogger.print(1, "error processing "+m_command+" "+e.getMessage());
					RTLogger.print(2, "", e);
					throw new SCException(e1);
				}
			} else {
				throw new SCException(e);
			}
		}
		command.postProcess();
		return command.m_result;
	}

	@Override
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
	}
	
	/**
	 * Sends EXIT, then a zero byte, then closes both streams and the socket. Each step ignores its
	 * own failure so the later steps still run.
	 */
	public void close() {
		try {
			try {
				m_os.writeUTF("EXIT");
			} catch (Throwable e) {
				RTLogger.print(3, "", e);
			}
		} finally {
			RTLogger.print(3, "cmd batch finished");
			try {
				m_os.write(0);
				m_os.close();
			} catch (Throwable e) {
			}
			try {
				m_is.close();
			} catch (Throwable e) {
			}
			try {
				m_sock.close();
			} catch (Throwable e) {
			}
		}
	}
}
