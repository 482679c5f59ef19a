/*
 * Holds both ends of pushing indications to a notifier. The client writes PUSH_INDI2NOTI and the
 * notifier ID and waits for "T". It then streams each indication ID behind a true flag, ends the
 * list with false, and treats a second "T" as full success. runCommandServer is the matching
 * server half: it checks the notifier and answers, forwards each event through INotiMgr, and on
 * failure drains the remaining IDs before its final reply.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IGetEvent;
import com.britevio.ctrl.sc.INotiMgr;
import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.notify.Notifier;
import com.britevio.shared.notify.NotifierQueueFull;
import com.britevio.shared.notify.NotifierStopped;

import java.io.IOException;
import java.util.List;

public class ScPushIndi2Notifier extends ServerClient {

	List<String> m_indicationIDs	= null;
	String m_notifiID	= null;

	/**
	 * @param auth
	 *            IServerAuth
	 * @param indicationIDs
	 *            List&lt;String&gt;
	 * @param notifiID
	 *            String
	 */
	public ScPushIndi2Notifier(	final IServerAuth auth,
								final List<String> indicationIDs,
								final String notifiID) {
		super(auth);
		setCommand("PUSH_INDI2NOTI");
		m_indicationIDs = indicationIDs;
		m_notifiID = notifiID;
	}

	@Override
	protected void runCommand(final SDataInputStream is, final SDataOutputStream os) throws IOException,
			InterruptedException {
		os.writeUTF(m_command);
		os.writeUTF(m_notifiID);
		// On a refusal no IDs are written, which matches the server, since it reads nothing more
		// after a non-"T" answer.
		String answ = is.readUTF();
		if ("T".equals(answ)) {
			for (final String iid : m_indicationIDs) {
				os.writeBoolean(true);
				os.writeUTF(iid);
			}
			// The false flag ends the list, so an empty ID list sends only this flag.
			os.writeBoolean(false);
			answ = is.readUTF();
			if ("T".equals(answ)) {
				this.isOKFinished = true;
			} else {
				m_result = answ;
				m_lastException = new Exception(answ);
			}
		} else {
			m_result = answ;
			m_lastException = new Exception(answ);
		}
	}

	/**
	 * @param is
	 *            SDataInputStream
	 * @param os
	 *            SDataOutputStream
	 * @param mgr
	 *            INotiMgr
	 * @param ep
	 *            IGetEvent
	 * @param user
	 *            String
	 * @throws IOException
	 */
	public void runCommandServer(	final SDataInputStream is,
									final SDataOutputStream os,
									final INotiMgr mgr,
									final IGetEvent ep,
									final String user) throws IOException {
		// The server reads exactly what the client wrote before its first read: the command has
		// already been consumed, and the notifier ID comes next.
		final String notifiID = is.readUTF();
		final Notifier n = mgr.getNotifier(notifiID, false);
		// When no notifier is returned, the reply tells an unknown ID, which has no config, apart
		// from a configured one that is not running.
		if (n == null) {
			if (mgr.getConfig(notifiID) == null) {
				os.writeUTF("Notification interface not found!");
			} else {
				os.writeUTF("Notification interface is not running!");
			}
		} else {
			if (!n.isStarted()) {
				os.writeUTF("Notification interface is not running!");
			} else {
				os.writeUTF("T");
				int count = 0;
				try {
					// count holds how many events were forwarded before a failure. For example, if
					// the queue fills on the fourth ID, the reply reports 3.
					while (is.readBoolean()) {
						final String id = is.readUTF();
						final SEventFwd sef = ep.getEvent(id);
						mgr.sendAsNotification(notifiID, sef, user);
						count++;
					}
					os.writeUTF("T");

				} catch (final NotifierStopped e) {
					// The client writes its whole list without waiting, so the rest is read and
					// dropped before replying. Otherwise the leftover flags and IDs would be read
					// as the next message.
					while (is.readBoolean()) {
						is.readUTF();
					}
					os.writeUTF("Notification interface is not running!");
				} catch (final NotifierQueueFull e) {
					while (is.readBoolean()) {
						is.readUTF();
					}
					os.writeUTF("Notification queue is full! " + "Count of indications sent: " + count);
				} catch (final Throwable e) {
					while (is.readBoolean()) {
						is.readUTF();
					}
					os.writeUTF("Unexpected error during sending indication: " + e.getMessage());
				}
			}
		}
	}
}
