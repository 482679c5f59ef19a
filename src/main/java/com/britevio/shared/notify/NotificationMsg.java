package com.britevio.shared.notify;

/**
 * One queued mail or SMS message. It expires the expire interval of its configuration after it
 * was created. Equality is identity, as the Worker looks it up in its queues.
 */
public class NotificationMsg {

    private final String m_to;
    private final String m_from;
    private final String m_subject;
    private final String m_text;
    private final boolean m_isHtml;
    private final long m_expire;

    public NotificationMsg(NovelConfig conf, String to, String from, String subject, String text, boolean isHtml) {
        m_to = to;
        m_from = from;
        m_subject = subject;
        m_text = text;
        m_isHtml = isHtml;
        m_expire = System.currentTimeMillis() + conf.getExpireInterval();
    }

    public String getTo() {
        return m_to;
    }

    public String getFrom() {
        return m_from;
    }

    public String getSubject() {
        return m_subject;
    }

    public String getText() {
        return m_text;
    }

    public boolean isHtml() {
        return m_isHtml;
    }

    /**
     * The absolute expiry time in ms.
     */
    public long getExpire() {
        return m_expire;
    }
}
