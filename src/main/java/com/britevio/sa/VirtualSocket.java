/*
 * A Socket subclass that opens no network connection. Its identity is the session id, which
 * equals, hashCode and toString use, and its data flows through a DelayedSDataInputStream and a
 * DelayedSDataOutputStream created in the constructor with this socket as owner. Most Socket
 * options are no-ops or return fixed values. setState runs a small state machine over m_state (0
 * at start, then 1 or 2, and 3 on close). It refreshes both streams' deadlines and, on some
 * transitions, asks the subclass to send a response through sendResponseNow.
 */
package com.britevio.sa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class VirtualSocket extends Socket {
  public static String MIME_DEFAULT_BINARY = "application/octet-stream";
  
  protected String m_sockID = null;
  /**
   * Milliseconds added to the current time to form stream deadlines, so the default 300000 gives
   * five minutes. setSoTimeout changes it only for later setState calls; deadlines already set
   * stay as they are.
   */
  protected int m_SOTimeout = 300000;
  protected boolean m_isConnected = false;
  protected boolean m_isClosed = false;

  protected DelayedSDataInputStream m_is = null;
  protected DelayedSDataOutputStream m_os = null;
  protected AtomicInteger m_state = new AtomicInteger(0);
  
  /**
   * sessionid must be non-null, since equals and hashCode call methods on it.
   */
  public VirtualSocket(String sessionid){
    super();
    m_sockID = sessionid;
    
    m_is = new DelayedSDataInputStream(this); 
    m_os = new DelayedSDataOutputStream(this);
  }
  
  
  public abstract boolean isSendResponseOnCloseState();
  
  /**
   * Every call first pushes both deadlines to now plus m_SOTimeout, even when no transition
   * happens. Going from 2 to 1 sends the pending response before the input deadline is reset, and
   * going from 1 to 2 only refreshes the output deadline. From 0, either 1 or 2 is taken with no
   * side effect, and 3 is set from any state. Other requests, such as 1 while already at 1, or 1
   * or 2 once at 3, leave m_state unchanged.
   */
  public void setState(int state) throws IOException{
    getOs().setTimeoutTime(System.currentTimeMillis()+m_SOTimeout);
    getIs().setTimeoutTime(System.currentTimeMillis()+m_SOTimeout);

    if(state == 2 && m_state.compareAndSet(1, 2)){
      getOs().setTimeoutTime(System.currentTimeMillis()+m_SOTimeout);
      
    } else if(state == 1 && m_state.compareAndSet(2, 1)){
      sendResponseNow();
      getIs().setTimeoutTime(System.currentTimeMillis()+m_SOTimeout);
      
    } else if((state == 1 && m_state.compareAndSet(0, 1)) ||
       (state == 2 && m_state.compareAndSet(0, 2)) ){
      // set state of socket

    } else if(state == 3){
      // The subclass decides whether closing also sends a response; if it does, the send happens
      // before the state becomes 3.
      if(isSendResponseOnCloseState()){
        sendResponseNow();
      }
      
      m_state.set(state);
      
      
    }
  }
  
  protected abstract void sendResponseNow() throws IOException;

  @Override
  public void bind(SocketAddress bindpoint) throws IOException {
    
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  /**
   * Errors from closing either stream are swallowed, so the other stream still gets closed. An
   * IOException from sendResponseNow inside setState(3) does propagate, after m_isClosed is
   * already true but before m_state becomes 3.
   */
  @Override
  public synchronized void close() throws IOException {
    try{
      getIs().close();
    }catch (Throwable e) {
    }
    
    try{
      getOs().close();
    }catch (Throwable e) {
    }
    
    m_isClosed = true;
    setState(3);
  }


  @Override
  public void connect(SocketAddress endpoint, int timeout) throws IOException {
    
  }

  @Override
  public void connect(SocketAddress endpoint) throws IOException {
    
  }
  
  @Override
  public boolean equals(Object obj) {
    // Two sockets are equal when their session ids match, whatever their state or streams.
    // hashCode uses the same id, so the two stay consistent when sockets are used as map keys.
    if(obj instanceof VirtualSocket){
      VirtualSocket s = (VirtualSocket)obj;
      if(m_sockID.equals(s.m_sockID)){
        return true;
      }
    }
    return false;
  }

  @Override
  public SocketChannel getChannel() {
    return null;
  }

  @Override
  public InetAddress getInetAddress() {
    return null;
  }


  @Override
  public InputStream getInputStream() throws IOException {
    // Returns the stream the wrapper exposes, not the wrapper itself.
    if(m_is == null){
      return null;
    } else {
      return m_is.getInputStream();
    }
  }

  @Override
  public boolean getKeepAlive() throws SocketException {
    return true;
  }

  @Override
  public InetAddress getLocalAddress() {
    return null;
  }

  @Override
  public int getLocalPort() {
    return 0;
  }

  @Override
  public SocketAddress getLocalSocketAddress() {
    return null;
  }

  @Override
  public boolean getOOBInline() throws SocketException {
    return true;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    if(m_os == null){
      return null;
    } else {
      return m_os.getOutputStream();
    }
  }

  @Override
  public int getPort() {
    return 0;
  }

  @Override
  public synchronized int getReceiveBufferSize() throws SocketException {
    return 0;
  }


  @Override
  public SocketAddress getRemoteSocketAddress() {
    return null;
  }

  @Override
  public boolean getReuseAddress() throws SocketException {
    return true;
  }

  @Override
  public synchronized int getSendBufferSize() throws SocketException {
    return 0;
  }

  @Override
  public int getSoLinger() throws SocketException {
    return 1;
  }
  
  @Override
  public synchronized int getSoTimeout() throws SocketException {
    return m_SOTimeout;
  }
  
  @Override
  public boolean getTcpNoDelay() throws SocketException {
    return true;
  }

  @Override
  public int getTrafficClass() throws SocketException {
    return 0;
  }

  @Override
  public int hashCode() {
    return m_sockID.hashCode();
  }

  @Override
  public boolean isBound() {
    return true;
  }

  @Override
  public boolean isClosed() {
    return m_isClosed;
  }

  @Override
  public boolean isConnected() {
    return m_isConnected;
  }

  @Override
  public void sendUrgentData(int data) throws IOException {
    
  }

  @Override
  public void setKeepAlive(boolean on) throws SocketException {
    
  }

  @Override
  public void setOOBInline(boolean on) throws SocketException {
    
  }

  @Override
  public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
    
  }

  @Override
  public synchronized void setReceiveBufferSize(int size) throws SocketException {
    
  }

  @Override
  public void setReuseAddress(boolean on) throws SocketException {
    
  }

  @Override
  public synchronized void setSendBufferSize(int size) throws SocketException {
    
  }

  @Override
  public void setSoLinger(boolean on, int linger) throws SocketException {
    
  }

  @Override
  public synchronized void setSoTimeout(int timeout) throws SocketException {
    m_SOTimeout = timeout;
  }

  @Override
  public void setTcpNoDelay(boolean on) throws SocketException {
    
  }

  @Override
  public void setTrafficClass(int tc) throws SocketException {
    
  }

  @Override
  public void shutdownInput() throws IOException {
    
  }

  @Override
  public void shutdownOutput() throws IOException {
    
  }
  
  @Override
  public String toString() {
    return m_sockID;
  }


  public DelayedSDataInputStream getIs() {
    return m_is;
  }


  public DelayedSDataOutputStream getOs() {
    return m_os;
  }
}
