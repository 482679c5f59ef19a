/*
 * Carries a notifier's started flag, queue size and failed count as a plain value that can be
 * written to and read back from the project's data streams.
 */
package com.britevio.shared.notify;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class NotifierStatus implements IODataStream {

    private boolean isStarted = false;

    private int queueSize = 0;

    private int failedCount = 0;

    public NotifierStatus() {

    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedQueueSize) {
        this.failedCount = failedQueueSize;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

	/**
	 * Fields are read in the order send writes them, a boolean then two ints; changing one side
	 * without the other misaligns every later read on the stream. Returns this so the caller can
	 * use the filled instance.
	 */
	@Override
	public Object read(SDataInputStream dis) throws IOException {
		isStarted = dis.readBoolean();
		queueSize = dis.readInt();
		failedCount = dis.readInt();
		return this;
	}

	@Override
	public void send(SDataOutputStream dos) throws IOException {
		dos.writeBoolean(isStarted);
		dos.writeInt(queueSize);
		dos.writeInt(failedCount);
	}
}
