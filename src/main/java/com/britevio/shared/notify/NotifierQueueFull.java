/*
 * Checked exception with no message or cause, declared by Notifier.enqueueMsg alongside
 * NotifierStopped.
 */
package com.britevio.shared.notify;

public class NotifierQueueFull extends Exception {

    public NotifierQueueFull() {
        super();
    }

}
