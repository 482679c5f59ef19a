/*
 * Uploads a local file: writes PUT_FILE and the target server path, streams the file with
 * writeFile, then reads a status. On "T" the result is the target path, and otherwise it is the
 * status text.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.FileInputStream;
import java.io.IOException;

public class ScPutFile extends ServerClient {

	/**
	 * @param auth
	 *            auth data
	 * @param targetServerPath
	 *            target
	 * @param localFilePath
	 *            source
	 */
	public ScPutFile(	final IServerAuth auth,
						final String targetServerPath,
						final String localFilePath) {
		super(auth);
		setCommand("PUT_FILE", targetServerPath, new String[] { localFilePath });
	}

	@Override
	public String getResultObject() {
		return (String) m_result;
	}

	@Override
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_action);
		// The file is opened after the command and path are written, so a missing local file
		// throws FileNotFoundException after that header has already gone out.
		final FileInputStream fis = new FileInputStream(m_parameters[0]);
		try {
			os.writeFile(fis);
		} finally {
			try {
				fis.close();
			} catch (final Throwable e1) {
			}
		}
		// The result is set to the target path before the status is read, and it is replaced only
		// when the status is not "T".
		m_result = m_action;
		final String status = is.readUTF();
		if ("T".equals(status)) {
			this.isOKFinished = true;
		} else {
			m_result = status;
		}
	}
}
