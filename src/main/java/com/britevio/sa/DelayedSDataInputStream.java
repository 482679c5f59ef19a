/*
 * Lets a data input stream exist before its underlying byte source does. Every read first blocks
 * in waitReady until setInputStream attaches a source, close is called, or the deadline from
 * setTimeoutTime passes. Each wait sets the owning VirtualSocket to state 1. After each full 64
 * KiB file block, the socket is asked to send its response and the stream waits again before
 * reading on. detachInputSteam drops the source and reopens the stream, so the same object can
 * wait for the next one.
 */
package com.britevio.sa;

import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper for SDataInputStream, can defer creation of internal comp and handle premature termination of a session.
 */
public class DelayedSDataInputStream extends SDataInputStream{
    /**
     * Set by close and cleared again by detachInputSteam; while set, waitReady stops blocking and
     * setInputStream refuses new sources.
     */
    AtomicBoolean m_isClosed=new AtomicBoolean(false);
    AtomicBoolean m_ready=new AtomicBoolean(false);
    Object m_lock = new Object();
    VirtualSocket m_parent=null;
    /**
     * Absolute deadline in epoch milliseconds, compared against System.currentTimeMillis; the
     * default Long.MAX_VALUE means waiting never times out.
     */
    long timeoutTime = Long.MAX_VALUE;

    public DelayedSDataInputStream(VirtualSocket parent) {
        m_parent=parent;
    }

    public void setInputStream(InputStream is) {
        if (!m_isClosed.get()) {
            // The source is stored before m_ready is set, so a reader that sees m_ready true finds
            // a stream to read from.
            setIS(is);
            m_ready.set(true);
            //having the same lock for all may cause lock contention
            synchronized (m_lock) {
                m_lock.notifyAll();
            }
        } else {
            throw new RuntimeException("Stream is closed");
        }
    }
    
    public void detachInputSteam() {
    	try{this.m_stream.close();}catch(Throwable t) {}
        m_ready.compareAndSet(true, false);
        // Also resets the closed flag, so a stream closed earlier accepts a new source instead of
        // rejecting it.
        m_isClosed.compareAndSet(true, false);
        this.m_stream = null;
    }

    @Override
    public int available() throws IOException {
        // With no source attached, reports zero bytes instead of waiting.
        if(this.m_stream==null ){
            return 0;
        }
        return super.available();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {throw new CloneNotSupportedException();}

    @Override
    public void close() throws IOException {
        if(m_stream!=null){
            super.close();
            try{m_stream.close();}catch(Throwable t){}
        }
        // Setting the flag and waking waiters lets readers blocked in waitReady leave their loop
        // instead of polling until the deadline.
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
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int read() throws IOException {
        waitReady();
        return super.read();
    }
    
    public void setTimeoutTime(long stopWaitingTime) {
    	this.timeoutTime = stopWaitingTime;
    }

    private void waitReady() throws IOException {
        m_parent.setState(1);
        // The deadline is checked only after each 500 ms wait, so a timeout can fire up to about
        // half a second late; for example, a deadline 1200 ms away is noticed after the third
        // wait.
        while ((!m_ready.get()) && (!m_isClosed.get())) {
            synchronized (m_lock) {
                try {
                    m_lock.wait(500);
                    if (System.currentTimeMillis() > this.timeoutTime) {
                    	throw new SocketTimeoutException ("Timeout reached");
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before converting to an I/O exception, so
                    // callers further up can still see the interrupt.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interrupted while waiting for stream");
                }
            }
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        waitReady();
        return super.read(b);
    }

    @Override
    public boolean readBoolean() throws IOException {
        waitReady();
        return super.readBoolean();
    }

    

    @Override
    public char readChar() throws IOException {
        waitReady();
        return super.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        waitReady();
        return super.readDouble();
    }

    /**
     * read file from stream and write it to the given path
     *
     * @param fullpath
     * @return
     */
    @Override
    public boolean readFile(String fullpath) throws IOException {
        waitReady();
        byte[] inArr = null;
        int blockSize = -1;
        boolean success = true;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // Backslashes become slashes so Windows-style paths work; for out\logs\a.txt the directory
        // out/logs is created if missing.
        fullpath = fullpath.replace('\\', '/');
        if (fullpath.indexOf('/') != -1) { //create dir ifneeded
            String dir = fullpath.substring(0, fullpath.lastIndexOf('/'));
            File fdir = new File(dir);
            if (!fdir.exists()) {
                if (!fdir.mkdirs()) {
                    RTLogger.print(1,"error mkdirs "+dir);
                    throw new FileNotFoundException("dir: "+dir);
                }
            }
        }
        
        try {
            fos = new FileOutputStream(fullpath);
            bos = new BufferedOutputStream(fos);
            int buffSize = 65536;
            inArr = new byte[buffSize];
            // The data arrives as length-prefixed blocks, and any length of zero or less ends the
            // file; for blocks 65536, 65536, 1200, -1 the loop writes three blocks and stops.
            while ((blockSize = this.readInt()) > 0) {

                RTLogger.print(5,"Reading bytes: " + blockSize + " file: "+fullpath);

                // The buffer is reallocated whenever the length changes, because readFully fills
                // the whole array and write writes all of it.
                if (blockSize != inArr.length) {
                    inArr = new byte[blockSize];
                }

                m_stream.readFully(inArr);
                bos.write(inArr);
                // A full 64 KiB block means more may follow, so the peer is answered and the
                // reader waits again for a source before the next length prefix.
                if (blockSize == buffSize) {
                    m_parent.sendResponseNow();
                    waitReady();//for multiblock
                }
            }
            return success;
        } catch (Throwable t) {
            success = false;
            RTLogger.print(5, "", t);
            // Any failure while writing becomes an IOException carrying only the original message;
            // the output streams are still closed below.
            throw new IOException(t.getMessage());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Throwable t) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * read file from server, do nothing with it but read from stream
     *
     * @param fullPath
     * @return
     */
    @Override
    public byte[] readFileToNULL(String fullPath) throws IOException {
        waitReady();
        byte[] inArr = null;
        int blockSize = -1;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            int buffSize = 65536;
            inArr = new byte[0];
            // Unlike readFile, only -1 ends this loop: a zero length reads nothing and continues,
            // and any other negative length fails at allocation and surfaces as an IOException.
            while ((blockSize = this.readInt()) != -1) {

                RTLogger.print(6,"/DEV/NULL:> Reading bytes: " + blockSize + " file: "+fullPath);

                inArr = new byte[blockSize];
                m_stream.readFully(inArr);
                // Block contents are collected in memory and returned instead of being written to
                // disk.
                baos.write(inArr, 0, blockSize);
                if (blockSize == buffSize) {
                    m_parent.sendResponseNow();
                    waitReady();//for multiblock
                }
            }
        } catch (Throwable t) {
            RTLogger.print(5, "", t);
            throw new IOException(t.getMessage(), t);
        }
        return baos.toByteArray();
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        waitReady();
        super.readFully(b);
    }

    @Override
    public int readInt() throws IOException {
        waitReady();
        int i = super.readInt();
        return i;
    }

    @Override
    public long readLong() throws IOException {
        waitReady();
        return super.readLong();
    }

    @Override
    public String readUTF() throws IOException {
        waitReady();
        String str=super.readUTF();
        return str;
    }

    @Override
    public String readUTF(String defaultReturnValue) {
        // Wait failures such as a timeout are ignored here, and the read goes on to the superclass
        // variant that receives defaultReturnValue.
        try{waitReady();}catch(IOException ignore){}
        return super.readUTF(defaultReturnValue);
    }

    public void setCiDisabled(boolean disable) {
    }
    
    public boolean isClosed() {
    	return this.m_isClosed.get();
    }
}
