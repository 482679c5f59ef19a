/*
 * Tests notifier settings and the worker retry loop. The first test covers interval unit
 * conversion, the empty recipient, a version 1 wire round trip including the notifier status, and
 * normalizeCfgProps pruning SMS keys by transport. QueueNotifier keeps messages in in-memory
 * queues, and its Worker fails the first attempt for each message. The worker test starts it,
 * polls up to five seconds for a delivery, then interrupts and joins the thread. It checks that a
 * message from an expired config was set aside untried and that the other was delivered on its
 * retry.
 */
package com.britevio.shared.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class NotifierTest {

    @Test
    public void configSettingsAndWireForm() throws Exception {
        NovelConfig conf = new NovelConfig(new Properties(), NovelConfig.NovelCgfType.SMS, "sms1");
        assertEquals(NovelConfig.DEFAULT_EXPIRE_INTERVAL_MS, conf.getExpireInterval());
        // Seconds are stored as milliseconds: 90 gives 90000, while 5000 ms of retry reads back as
        // 5 seconds.
        conf.setExpireIntervalSeconds(90);
        conf.setRetryInterval(5000);
        // A null recipient is kept as "", as the assert below shows.
        conf.setTo(null);
        conf.setHTML(true);
        conf.getProperties().setProperty(NovelConfig.SMS_TRANSPORT, NovelConfig.MODEM);
        conf.getProperties().setProperty(NovelConfig.SMS_MODEM_BAUD, "9600");
        // The queue size is written along with the config and checked after the round trip.
        conf.getNotifierStatus().setQueueSize(3);
        assertEquals(90000, conf.getExpireInterval());
        assertEquals(5, conf.getRetryIntervalSeconds());
        assertEquals("", conf.getTo());
        assertTrue(conf.isHTML());

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        conf.send(new SDataOutputStream(bout, 1));
        NovelConfig read = new NovelConfig();
        read.read(new SDataInputStream(new ByteArrayInputStream(bout.toByteArray())));
        assertEquals(conf, read);
        assertEquals(3, read.getNotifierStatus().getQueueSize());

        // a modem transport keeps the modem keys and drops the provider account
        conf.getProperties().setProperty(NovelConfig.SMS_USER, "u");
        // With MODEM as the transport, the provider user key is removed and the modem baud key
        // stays.
        NovelConfig.normalizeCfgProps(conf);
        assertEquals(null, conf.getProperties().getProperty(NovelConfig.SMS_USER));
        assertEquals("9600", conf.getProperties().getProperty(NovelConfig.SMS_MODEM_BAUD));
    }

    /**
     * A notifier whose worker fails the first delivery attempt of each message.
     */
    static class QueueNotifier extends Notifier {
        /**
         * Pending messages. The worker takes from here once init() has started it.
         */
        final LinkedBlockingQueue<NotificationMsg> m_queue = new LinkedBlockingQueue<NotificationMsg>();
        /**
         * Retry queue. The worker code fills it, and sendMessage removes a message from it on the
         * successful second attempt.
         */
        final LinkedBlockingQueue<NotificationMsg> m_failed = new LinkedBlockingQueue<NotificationMsg>();
        /**
         * Messages whose config expiry has already passed end up here without an attempt.
         */
        final LinkedBlockingQueue<NotificationMsg> m_expired = new LinkedBlockingQueue<NotificationMsg>();
        /**
         * Thread-safe lists, because the worker thread writes them while the test thread polls and
         * reads them.
         */
        final List<NotificationMsg> m_attempts = new CopyOnWriteArrayList<NotificationMsg>();
        final List<NotificationMsg> m_delivered = new CopyOnWriteArrayList<NotificationMsg>();
        Worker m_worker;

        QueueNotifier(NovelConfig conf) {
            super(conf);
            m_worker = new Worker(this) {
                public boolean sendMessage(NotificationMsg msg, long start) {
                    // contains() relies on NotificationMsg equality, so only the first call for a
                    // given message returns true. Returning true stands for the failed first
                    // attempt, and false for a delivery.
                    boolean first = !m_attempts.contains(msg);
                    m_attempts.add(msg);
                    if (first) {
                        return true;
                    }
                    m_failed.remove(msg);
                    m_delivered.add(msg);
                    return false;
                }

                public void shutDownHook() {
                }
            };
        }

        public NotificationMsg enqueueMsg(String subj, String messg, String to, String from, boolean isHtml) {
            NotificationMsg m = createNotificationMsg(to, from, subj, messg, isHtml);
            m_queue.offer(m);
            return m;
        }

        public void init() {
            // isStarted is set before the worker thread starts, so the flag is already on when the
            // worker runs.
            isStarted = true;
            m_worker.start();
        }

        public void shutdown() {
            // Only interrupts the worker, and the caller must join it to be sure it has stopped.
            m_worker.interrupt();
        }

        public int getQueSize() {
            return m_queue.size();
        }

        public int getFailedQueSize() {
            return m_failed.size();
        }

        public int getFailedFinal() {
            return m_expired.size();
        }

        public Worker getWorker() {
            return m_worker;
        }

        public NotificationMsg createNotificationMsg(String to, String from, String subj, String msg, boolean isHtml) {
            return new NotificationMsg(m_config, to, from, subj, msg, isHtml);
        }

        public NotifierStatus getActualStatus() {
            return null;
        }

        public long getRetryInterval() {
            return m_config.getRetryInterval();
        }

        public LinkedBlockingQueue<NotificationMsg> getQueue() {
            return m_queue;
        }

        public LinkedBlockingQueue<NotificationMsg> getFailedQueue() {
            return m_failed;
        }

        public LinkedBlockingQueue<NotificationMsg> getExpiredQueue() {
            return m_expired;
        }
    }

    @Test
    public void workerRetriesFailedAndSetsAsideExpiredMessages() throws Exception {
        NovelConfig conf = new NovelConfig(new Properties(), NovelConfig.NovelCgfType.MAIL, "mail1");
        // A 20 ms retry interval lets the retry happen well inside the five-second wait.
        conf.setRetryInterval(20);
        QueueNotifier notifier = new QueueNotifier(conf);

        NovelConfig old = new NovelConfig(new Properties(), NovelConfig.NovelCgfType.MAIL, "old");
        // A negative expiry makes any message built with this config already expired when the
        // worker reaches it.
        old.setExpireInterval(-1000);
        NotificationMsg expired = new NotificationMsg(old, "to", "from", "subject", "late", false);
        // Queued ahead of msg, so the worker meets the expired message first.
        notifier.getQueue().offer(expired);
        NotificationMsg msg = notifier.enqueueMsg("subject", "text", "to", "from", false);

        notifier.init();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms until the retry delivers or five seconds pass. The asserts after the
        // join report a timeout as a failure.
        while (notifier.m_delivered.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        notifier.shutdown();
        notifier.getWorker().join(5000);

        assertEquals(1, notifier.m_delivered.size());
        assertTrue(notifier.m_delivered.contains(msg));
        // Both attempts belong to msg: the failed first and the delivering second. The expired
        // message was never passed to sendMessage.
        assertEquals(2, notifier.m_attempts.size());
        assertEquals(0, notifier.getFailedQueSize());
        assertEquals(1, notifier.getFailedFinal());
        assertTrue(notifier.getExpiredQueue().contains(expired));
    }

    @Test
    public void comparingSmsConfigsKeepsTheirProperties() {
        NovelConfig conf = new NovelConfig(new Properties(), NovelConfig.NovelCgfType.SMS, "sms1");
        conf.getProperties().setProperty(NovelConfig.SMS_TRANSPORT, NovelConfig.MODEM);
        conf.getProperties().setProperty(NovelConfig.SMS_USER, "u");
        NovelConfig other = new NovelConfig(new Properties(), NovelConfig.NovelCgfType.SMS, "sms1");
        other.getProperties().setProperty(NovelConfig.SMS_TRANSPORT, NovelConfig.MODEM);
        // The two configs differ only in SMS_USER, which a modem transport drops, yet they compare
        // equal. The next assert shows that comparing left the key in conf.
        assertEquals(conf, other);
        assertEquals("u", conf.getProperties().getProperty(NovelConfig.SMS_USER));
    }
}
