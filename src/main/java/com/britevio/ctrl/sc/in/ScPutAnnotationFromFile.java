/*
 * Reads a local file into the annotation text, then sends it through the parent's PUT_ANNOT
 * exchange. A missing, unreadable or failing file sets an error text as the result and sends
 * nothing. Equality also compares the file path.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ScPutAnnotationFromFile extends ScPutAnnotation {

	String m_file = null;

	/**
	 * @param auth
	 *            IServerAuth
	 * @param indicationID
	 *            String
	 * @param file
	 *            String
	 */
	public ScPutAnnotationFromFile(	final IServerAuth auth,
									final String indicationID,
									final String file) {
		super(auth, indicationID, "");
		m_file = file;
	}

	@Override
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		final File file = new File(m_file);
		// The file is checked up front so a missing file gives a readable message instead of an
		// exception.
		if (file.exists() && file.canRead()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int res = -1;
				final byte[] arr = new byte[1024];
				while ((res = fis.read(arr)) != -1) {
					bos.write(arr, 0, res);
				}
				// bos.toString() decodes with the platform default charset, so non-ASCII content
				// depends on the JVM's setting.
				m_parameters[0] = bos.toString();
			} catch (final Throwable e) {
				// If reading the file fails the error text becomes the result, and isOKFinished is not set here.
				m_result = e.getMessage();
				return;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (final Throwable e2) {
				}
			}
			// This runs only after the file has been read and closed, so m_parameters[0] already
			// holds the content.
			super.runCommand(is, os);

		} else {
			// Nothing is written to the stream on this path, and isOKFinished stays unset.
			m_result = "File not found: " + m_file;
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final ScPutAnnotationFromFile second = (ScPutAnnotationFromFile) obj;
		return (m_file == null) ? (second.m_file == null) : m_file.equals(second.m_file);
	}

	@Override
	public int hashCode() {
		// Only the path is used, which stays consistent with equals, since equal objects have
		// equal paths.
		return m_file == null ? 0 : m_file.hashCode();
	}

}
