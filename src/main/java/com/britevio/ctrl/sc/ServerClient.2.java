package com.britevio.ctrl.sc;

import com.britevio.log.RTLogger;
import com.britevio.shared.IODataStream;
import com.britevio.shared.SEvent;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ServerClient implements Runnable, IRunnableExt {
	/**
	 * The server's reply in validate() meaning the command is supported.
	 */
	public static final String T = "T";

	/** Default socket timeout for Server Clients in milliseconds. */
	public final static int DEFAULT_TIMEOUT_60000 = 60000;

	/**
	 * The pool has no core threads, a maximum of 50, and idle threads end after 5 seconds. A
	 * SynchronousQueue holds no backlog, so a 51st concurrent task is rejected, and start()
	 * retries it.
	 */
	private static ExecutorService m_executor = new ThreadPoolExecutor(0, 50, 5, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	protected String m_action = null;
	protected String[] m_parameters = null;
	/** The command string as it has been defined. */
	public String m_command = null;
	protected Object m_result = null;
	protected volatile boolean isFinished = false;
	protected boolean isOKFinished = false;
	protected boolean isSupported = true;
	/** IO Object parameter. */
	protected IODataStream[] m_object = null;
	/** List of events parameter. */
	protected SEvent[] m_events = null;
	/**
	 * -1 keeps the 60000 ms default; only positive values replace it.
	 */
	protected int m_timeout = -1;

	// the authentication back object
	protected IServerAuth m_auth = null;
	// callback (post processing) while the command has
	// finished the net operation)
	protected List<ICmdPostProcess> m_cmdPostProcess = new ArrayList<ICmdPostProcess>(1);
	// put here the last exception or null
	protected Throwable m_lastException = null;

	// some optional data
	protected Map<String, Object> m_optionalData = new HashMap<String, Object>();

	protected ServerClient(IServerAuth auth) {
		m_auth = auth;
	}

	protected void setCommand(String cmd) {
		m_command = cmd;
	}

	protected void setAction(String actionStr) {
		m_action = actionStr;
	}

	protected void setCommand(String cmd, String actionStr) {
		setCommand(cmd);
		setAction(actionStr);
	}

	protected void setCommand(String cmd, String actionStr, String[] paraList) {
		setCommand(cmd, actionStr);
		m_parameters = paraList;
		m_object = null;
		m_events = null;
	}

	protected void setCommand(String cmd, String actionStr, IODataStream[] ds) {
		setCommand(cmd, actionStr);
		m_object = ds;
		m_events = null;
		m_parameters = null;
	}

	protected void setCommand(String cmd, String actionStr, SEvent[] ev) {
		setCommand(cmd, actionStr);
		m_events = ev;
		m_object = null;
		m_parameters = null;
	}

	/**
	 * Add a post-processor to the {@link ServerClient}, if not already added.
	 * @param process
	 */
	public void addCmdPostProcess(ICmdPostProcess process) {
		if (!m_cmdPostProcess.contains(process)) {
			m_cmdPostProcess.add(process);
		}
	}

	@Override
	public void run() {
		// runCommand() records its own failures in m_lastException. Whatever escapes it is dropped
		// here, and post-processing still runs after isFinished is set.
		try {
			runCommand();
		} catch (Throwable t) {
		} finally {
			isFinished = true;
		}
		postProcess();
	}

	/**
	 * Performs the post-processing of the {@link ServerClient}.<br>
	 * It is called after the communication with the server has
	 * been finished.
	 */
	public void postProcess() {
		// Null entries are skipped. A failing post-processor is logged and does not stop the
		// others.
		for (@SuppressWarnings("rawtypes")
		ICmdPostProcess p : m_cmdPostProcess) {
			if (p != null) {
				try {
					p.postProcess(this);
				} catch (Throwable t) {
					StringBuilder sb = new StringBuilder("ICmdPostProcess ");
					sb.append(m_command).append(' ').append(isOKFinished);
					RTLogger.print(3, sb.toString(), t);
				}
			}
		}
	}

	/**
	 * Execute the ServerClient in the shared thread pool. If the thread pool is full,
	 * it retries until a slot is available in the pool.
	 */
	@Override
	public synchronized void start() {
		// This method is synchronized so that wait(10) owns the monitor. It blocks the caller as
		// long as the pool stays saturated.
		boolean started = false;
		do {
			try {
				m_executor.execute(this);
				started = true;
			} catch (RejectedExecutionException ree) {
				try {
					wait(10);
				} catch (Throwable t) {
				}
			}
		} while (!started);
	}

	/**
	 * Runs the {@link ServerClient} command. Opens a socket connection to the server, logs in
	 * and runs the command over it.
	 */
	protected void runCommand() {
		Socket sock = null;
		SDataOutputStream os = null;
		SDataInputStream is = null;

		try {
			sock = new Socket();
			sock.bind(null);
			sock.setSoTimeout(DEFAULT_TIMEOUT_60000);

			if (m_timeout > 0) {
				sock.setSoTimeout(m_timeout);
			}

			sock.setTcpNoDelay(true);
			// On close, the socket lingers for at most 1 second to send pending data.
			sock.setSoLinger(true, 1);
			// The 20000 ms connect timeout is separate from the read timeout set above.
			sock.connect(new InetSocketAddress(m_auth.getHostName(), m_auth.getPort()), 20000);
			is = new SDataInputStream(sock.getInputStream());

			// A protocol version of 0 or below means unknown. Writing starts with version 1 until
			// the server's greeting shows its version.
			if (m_auth.getProtocolVersion() > 0) {
				os = new SDataOutputStream(sock.getOutputStream(), m_auth.getProtocolVersion());
			} else {
				os = new SDataOutputStream(sock.getOutputStream(), 1);
			}

			// The version seen in the greeting is stored in the auth data and applied to the
			// output stream before any answer is written.
			String str = is.readUTF();
			m_auth.setProtocolVersion(is.getLastProtocolVersion());
			os.setVersion(is.getLastProtocolVersion());
			int res = processServerQuestion(str, os, is);

			// Any non-zero answer counts as a failed login, including 7 for a "valid" greeting.
			if (res != 0) {
				throw new SCLoginException("Login failed!");
			}

			runDirect(is, os);
			// "EXIT" is sent only when runDirect returns normally.
			os.writeUTF("EXIT");
		} catch (Throwable t) {
			RTLogger.print(1, "", t);
			m_lastException = t;
		} finally {
			// isFinished becomes true even after a failure. isOKFinished is never set here, so
			// success is reported only where subclasses set it.
			isFinished = true;

			if (os != null) {
				try {
					// A single zero byte goes out before closing. Failures here and in the closes
					// below are ignored so that every resource still gets closed.
					os.write(0);
				} catch (Throwable t) {
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (Throwable t) {
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (Throwable t) {
				}
			}

			if (sock != null) {
				try {
					sock.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/** Set timeout for server responses. */
	public void setTimeout(int milliseconds) {
		m_timeout = milliseconds;
	}

	/**
	 * Run the given command. This is the command specific part of the processing of {@link ServerClient}.
	 * @param is input stream from server
	 * @param os output stream to server
	 * @throws IOException if server communication breaks
	 */
	protected abstract void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException;

	/**
	 * Run this ServerClient command synchronously (directly in the calling thread) over an
	 * already opened connection.
	 */
	public void runDirect(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		try {

			if (validate(is, os)) {
				this.runCommand(is, os);
			} else {
				this.onCommandUnsupported(is, os);
			}

		} finally {
			// isFinished is set even when validate or the command throws.
			isFinished = true;
		}
	}

	/**
	 * Process server question and send corresponding answers back
	 * @param str server question
	 * @param os socket data output stream
	 * @param is socket data input stream
	 * @return 0 if server has accepted answers
	 * @throws IOException something was wrong in the communication
	 */
	protected int processServerQuestion(String str, SDataOutputStream os, SDataInputStream is) throws IOException {
		int res = 0;

		// Any greeting other than "login" or "valid" returns 0 without sending credentials, so the
		// command runs anyway.
		if (str.equalsIgnoreCase("login")) {
			String userPlusAuth = m_auth.getUser();
			if (m_auth.getSessionID() != null) {
				// append the session id separated by the marker char U+25BA
				userPlusAuth = userPlusAuth + (char) 9658 + m_auth.getSessionID();
			}

			os.writeUTF(userPlusAuth);
			String nextToken = is.readUTF();

			// The reply to the user name is compared without case, but the final "OK" must match
			// exactly. Any other final reply becomes the exception message.
			if (!nextToken.equalsIgnoreCase("password")) {
				throw new IOException("login name unknown");
			}

			os.writeUTF(m_auth.getPasswordEncrypted());
			nextToken = is.readUTF();

			if (!nextToken.equals("OK")) {
				throw new IOException(nextToken);
			}
		} else if (str.equalsIgnoreCase("valid")) {
			res = 7;
		}

		return res;
	}

	/**
	 * Informs the caller if the execution is finished or not. This is useful for example when the
	 * finished field must be polled for the command completion.
	 */
	@Override
	public boolean isFinished() {
		return isFinished;
	}

	/** @return true, which indicates that the operation has been success. */
	public boolean isSuccess() {
		return isOKFinished;
	}

	/** @return the result object of the command. */
	public Object getResultObject() {
		return m_result;
	}

	/** Query whether the command is supported or not. */
	public boolean isSupported() {
		return isSupported;
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append(m_command);
		if (m_action != null) {
			res.append(" ").append(m_action);
		}
		if (m_parameters != null) {
			for (int i = 0; i < m_parameters.length; i++) {
				res.append(" ").append(m_parameters[i]);
			}
		}
		return res.toString();
	}

	/**
	 * Two {@link ServerClient}s are equal if command, action, and parameters
	 * are equal. Parameter lists with 10 or more elements are only equal
	 * when they are the same array.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof ServerClient) {
			ServerClient sc = (ServerClient) obj;
			if (m_command == sc.m_command || (m_command != null && m_command.equals(sc.m_command))) {
				if (m_action == sc.m_action || (m_action != null && m_action.equals(sc.m_action))) {
					if (m_parameters == sc.m_parameters) {
						return true;
					}
					if (m_parameters != null && sc.m_parameters != null) {
						if (m_parameters.length == sc.m_parameters.length && m_parameters.length < 10) {
							for (int i = 0; i < m_parameters.length; i++) {
								if (m_parameters[i] != sc.m_parameters[i]) {
									if (m_parameters[i] == null || !m_parameters[i].equals(sc.m_parameters[i])) {
										return false;
									}
								}
							}

							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Hash code based on the command string.
	 * @return the hashCode.
	 */
	@Override
	public int hashCode() {
		// Equal clients always share a command, so hashing only the command stays consistent with
		// equals.
		return (m_command == null ? 0 : m_command.hashCode());
	}

	/**
	 * Get last exception happens during a communication with
	 * server or null.
	 * @return the last exception
	 */
	public Throwable getLastException() {
		return m_lastException;
	}

	/**
	 * Get optional data to some key or null.
	 * @param key the data key name
	 * @return the optional data
	 */
	public Object getData(String key) {
		return m_optionalData.get(key);
	}

	/**
	 * Set an optional data associated with a key.
	 * @param key The key name for the data
	 * @param obj The value of the data
	 */
	public void setData(String key, Object obj) {
		m_optionalData.put(key, obj);
	}

	/** Delete all optional data. */
	public void clearData() {
		m_optionalData.clear();
	}

	// getters for internal class parameters
	/** @see ServerClient#m_action */
	public String getAction() {
		return m_action;
	}

	/** @see ServerClient#m_parameters */
	public String[] getParameters() {
		return m_parameters;
	}

	/** @see ServerClient#m_object */
	@Deprecated
	public IODataStream[] getObjects() {
		return m_object;
	}

	/** @see ServerClient#m_events */
	@Deprecated
	public SEvent[] getEvents() {
		return m_events;
	}

	/** @see ServerClient#m_timeout */
	public int getTimeout() {
		return m_timeout;
	}

	/** @see ServerClient#m_optionalData */
	public Map<String, Object> getOptionalData() {
		return m_optionalData;
	}

	/** @see ServerClient#m_auth */
	public IServerAuth getServerAuth() {
		return m_auth;
	}

	/** @see ServerClient#m_command */
	public String getCommand() {
		return m_command;
	}

	/** @return the {@link ICmdPostProcess} list */
	public List<ICmdPostProcess> getPostProcessors() {
		return m_cmdPostProcess;
	}

	protected void onCommandUnsupported(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		// An unsupported command is not an error: runDirect returns normally and "EXIT" is still
		// sent.
		isSupported = false;
		RTLogger.print(4, "Unsupported command: " + getCommand());
	}

	/**
	 * Check if this command is supported by the remote machine.
	 * Returns true if supported, false otherwise.
	 */
	public boolean validate(SDataInputStream is, SDataOutputStream os) throws IOException {
		boolean isCmdSupported = true;
		// The command is checked with "VALIDATE_CMD" and the command name; a null command is sent
		// as "null". A reply other than "T" or "F" raises an IOException.
		os.writeUTF("VALIDATE_CMD");
		os.writeUTF(m_command + "");
		String answ = is.readUTF();

		if (T.equals(answ)) {
			isCmdSupported = true;
		} else if ("F".equals(answ)) {
			isCmdSupported = false;
		} else {
			throw new IOException("Server Error occured");
		}

		return isCmdSupported;
	}
}
