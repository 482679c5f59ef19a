/*
 * Attaches an annotation to an indication by writing PUT_ANNOT, the indication ID and the
 * annotation text. The one-string reply becomes the result, and "T" means success.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class ScPutAnnotation extends ServerClient {

	/**
	 * @param auth
	 *            data for authentication
	 * @param indicationID
	 *            id
	 * @param annotation
	 *            annotation
	 */
	public ScPutAnnotation(final IServerAuth auth, final String indicationID, final String annotation) {
		super(auth);
		// The indication ID fills the action slot and the annotation the first parameter.
		// ScPutAnnotationFromFile overwrites that parameter with the file content.
		setCommand("PUT_ANNOT", indicationID, new String[] { annotation });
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
		os.writeUTF(m_parameters[0]);
		m_result = is.readUTF();
		// Any other reply stays in m_result as the text returned by getResultObject.
		if ("T".equals(m_result)) {
			this.isOKFinished = true;
		}
	}
}
