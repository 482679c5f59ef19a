/*
 * Checked exception with no message or cause, declared by Notifier.enqueueMsg alongside
 * NotifierQueueFull.
 */
package com.britevio.shared.notify;

public class NotifierStopped extends Exception {

    public NotifierStopped() {
        super();
    }
}
