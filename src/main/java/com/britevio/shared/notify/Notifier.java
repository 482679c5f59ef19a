/*
 * Declares what notifier implementations supply: message queues for pending, failed and expired
 * messages, a worker and a status snapshot, all driven by the NovelConfig given at construction.
 * enqueueMsg reports a stopped notifier or a full queue through checked exceptions.
 */
package com.britevio.shared.notify;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base class of notifier
 */
public abstract class Notifier {

    protected NovelConfig m_config=null;
    /**
     * volatile so that a started flag set by one thread is seen by others reading isStarted
     * without locking.
     */
    protected volatile boolean isStarted=false;

    public abstract NotificationMsg enqueueMsg(String subj, String messg,
            String to, String from, boolean isHtml)
    throws NotifierStopped, NotifierQueueFull;

    public boolean isStarted() {
        return isStarted;
    }


    public abstract void init();

    public Notifier(NovelConfig conf) {
        m_config = conf;
    }

    public NovelConfig getConfig() {
        return m_config;
    }

    public abstract void shutdown();

    public abstract int getQueSize();

    public abstract int getFailedQueSize();

    public abstract int getFailedFinal();

    public abstract Worker getWorker();

    /**
     * Arguments run to, from, subj, msg here, unlike enqueueMsg, which takes the subject and
     * message first.
     */
    public abstract NotificationMsg createNotificationMsg(
            String to, String from, String subj, String msg, boolean isHtml);

    public abstract NotifierStatus getActualStatus();

    public abstract long getRetryInterval();

    public abstract LinkedBlockingQueue<NotificationMsg> getQueue();

    public abstract LinkedBlockingQueue<NotificationMsg> getFailedQueue();

    public abstract LinkedBlockingQueue<NotificationMsg> getExpiredQueue();
}
