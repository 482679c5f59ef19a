/*
 * Creates plain threads named from a fixed prefix plus a running counter starting at 1, so a
 * factory built with "io-" names them "io-1", "io-2" and so on.
 */
package com.britevio.sa;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory for BM.
 */
public class BMThreadFactory implements ThreadFactory{
    final String m_name;
    AtomicInteger m_counter = new AtomicInteger(0);

    public BMThreadFactory(String name) {
        m_name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r,m_name+m_counter.incrementAndGet());
    }
}
