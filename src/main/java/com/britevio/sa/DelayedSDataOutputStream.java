/*
 * Output counterpart of the delayed input stream: each write and flush blocks in waitReady until
 * setOutputStream attaches a sink, close is called, or the setTimeoutTime deadline passes. Each
 * wait sets the owning VirtualSocket to state 2. writeFile splits a source into length-prefixed
 * blocks of up to 64 KiB and pauses after each full block for the socket to send its response.
 */
package com.britevio.sa;

import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper for SDataOutputStream, can defer creation of internal comp.
 */
public class DelayedSDataOutputStream extends SDataOutputStream {
    /**
     * Set by close and cleared by detachOutputStream, which lets the same object take a new sink
     * later.
     */
    AtomicBoolean m_isClosed=new AtomicBoolean(false);
    AtomicBoolean m_ready=new AtomicBoolean(false);
    Object m_lock = new Object();
    VirtualSocket m_parent=null;
    long timeoutTime = Long.MAX_VALUE;

    public DelayedSDataOutputStream(VirtualSocket parent) {
        m_parent=parent;
   }

    public void setOutputStream(OutputStream os) {
        if(!m_isClosed.get()){
            // The sink is stored before m_ready is set, so a woken writer never sees ready without
            // a stream.
            setOS(os);
            m_ready.set(true);
            //having the same lock for all may cause lock contention
            synchronized (m_lock) {
                m_lock.notifyAll();
            }
        }else{
            // Puts the parent's m_sockID into the message to identify the session whose closed
            // stream rejected the sink.
            throw new RuntimeException("Stream is closed. SessionID: "+m_parent.m_sockID);
        }
    }
    
    public void detachOutputStream() {
    	try{this.m_stream.close();}catch(Throwable t) {}
        m_ready.compareAndSet(true, false);
        m_isClosed.compareAndSet(true, false);
        this.m_stream = null;
    }

    public void setTimeoutTime(long stopWaitingTime) {
    	this.timeoutTime = stopWaitingTime;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    @Override
    public void close() throws IOException {
        if (m_stream != null) {
            super.close();
            try {
                m_stream.close();
            } catch (Throwable t) {
            }
        }
        // Waking waiters lets writers blocked in waitReady leave the loop instead of polling until
        // the deadline.
        m_isClosed.compareAndSet(false, true);
        synchronized (m_lock) {
            m_lock.notifyAll();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public void flush() throws IOException {
        waitReady();
        super.flush();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setCiDisabled(boolean disable) {
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        waitReady();
        super.write(b, off, len);
    }

    private void waitReady() throws IOException {
        m_parent.setState(2);
        while ((!m_ready.get()) && (!m_isClosed.get())) {
            synchronized (m_lock) {
                try {
                    m_lock.wait(500);
                    // Checked only after each 500 ms wait, so the timeout can fire up to about
                    // half a second after the deadline; the default Long.MAX_VALUE never fires.
                    if (System.currentTimeMillis() > this.timeoutTime) {
                    	throw new SocketTimeoutException ();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        waitReady();
        super.write(b);
    }

    @Override
    public void write(int b) throws IOException {
        waitReady();
        super.write(b);
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        waitReady();
        super.writeBoolean(v);
    }

    @Override
    public void writeBytes(byte[] content) throws IOException {
        waitReady();
        super.writeBytes(content);
    }

    @Override
    public void writeChar(int v) throws IOException {
        waitReady();
        super.writeChar(v);
    }

    @Override
    public void writeDouble(double v) throws IOException {
        waitReady();
        super.writeDouble(v);
    }

    /**
     * fis is read to its end but not closed here, so the caller keeps ownership of it.
     */
    @Override
    public void writeFile( InputStream fis) throws IOException{
        waitReady();
        byte[] arr=new byte[65536];
        int countB=-1;
        long totalBytes = 0;
        // Each chunk goes out as an int count followed by that many bytes; a 150000-byte source
        // read in full chunks gives 65536, 65536, 18928 and then the -1 terminator that ends the
        // reader's loop.
        while ( (countB = fis.read(arr)) != -1) {
        	totalBytes += countB;
            writeInt(countB);
            write(arr, 0, countB);
            // Short reads from fis, which InputStream allows, are sent as smaller blocks without
            // this pause.
            if(countB==arr.length){
            	m_parent.sendResponseNow();
            	waitReady();//for multiblock
            }
        }
        writeInt(-1);
    }

    @Override
    public void writeInt(int v) throws IOException {
        waitReady();
        super.writeInt(v);
    }

   

    @Override
    public void writeLong(long v) throws IOException {
        waitReady();
        super.writeLong(v);
    }

    @Override
    public void writeUTF(String msg) throws IOException {
        waitReady();
        super.writeUTF(msg);
    }
}
