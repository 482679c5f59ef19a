/*
 * Keeps one logged-in connection open across several commands. runBatch lends this connection's
 * streams to another ServerClient, reconnecting through openSocket when no open socket exists, and
 * retries once if the socket is found closed after a failure. It then runs that command's
 * post-processors and returns its result. close ends the session with EXIT, and the batch's own
 * runCommand does nothing, so the batch serves only as the connection holder.
 */
package com.britevio.ctrl.sc;

import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerClientBatch extends ServerClient
{
   /**
    * Null until openSocket runs; a closed socket makes the next runBatch reconnect.
    */
   protected Socket m_sock;
   protected SDataInputStream m_is;
   protected SDataOutputStream m_os;

   public ServerClientBatch (IServerAuth auth)
   {
      super (auth);
   }

   /**
    * Connects with a 10000 ms connect timeout and the same read-timeout rules as ServerClient,
    * then answers the server's opening question. Any failure, including a non-zero login result,
    * closes the socket and is rethrown as SCException with the original message and stack trace.
    */
   public void openSocket () throws SCException
   {
      m_sock = null;

      try
      {
         m_sock = new Socket ();
         m_sock.bind (null);
         m_sock.setSoTimeout (ServerClient.DEFAULT_TIMEOUT_60000);
         if (m_timeout > 0)
         {
            m_sock.setSoTimeout (m_timeout);
         }
         m_sock.setTcpNoDelay (true);
         m_sock.setSoLinger (true, 1);
         m_sock.connect (new InetSocketAddress(m_auth.getHostName(), m_auth.getPort()),10000);
         m_is = new SDataInputStream (m_sock.getInputStream());
         if (m_auth.getProtocolVersion() > 0){
        	 m_os = new SDataOutputStream(m_sock.getOutputStream(),m_auth.getProtocolVersion());
         }else{
        	 m_os = new SDataOutputStream(m_sock.getOutputStream(),1);
         }
         String str = m_is.readUTF();
         int res = this.processServerQuestion(str, m_os, m_is);
         if (res !=0){
        	 throw new SCLoginException("login failed");
        	 }

      }
      catch (Throwable e)
      {
         // a refused login leaves no open socket behind, so the next runBatch logs in again
         try
         {
            m_sock.close ();
         }
         catch (Throwable ce)
         {
         }
         SCException re = new SCException (e.getMessage ());
         re.setStackTrace (e.getStackTrace ());
         throw re;
      }
   }

   /**
    * Calls the command's two-argument runCommand directly, so validate and onCommandUnsupported
    * are not used and isFinished is not set here.
    */
   public Object runBatch (ServerClient command) throws SCException
   {
      // Resets the command's outcome, so a reused command object does not report the result of a
      // previous run.
      command.m_result = null;
      command.isOKFinished = false;
      command.isFinished = false;

      if (m_sock == null || m_sock.isClosed ())
      {
         // Probe erneut offnen...
         openSocket ();
      }

      try
      {
         command.runCommand (m_is, m_os);
      }
      catch (Throwable e)
      {
         // Only a failure that left the socket closed is retried, once, on a new connection. If
         // the socket is still open, the error is wrapped and thrown without a retry.
         if (m_sock == null || m_sock.isClosed ())
         {
            // Es kann vorkommen, dass die Socket unerwartet geschlossen wurde
            // Bei einem neuen Versuch wird eine neue
            // Socket-Verbindung benötigt.
            try
            {
            // Probe erneut offnen...
               openSocket ();
               command.runCommand (m_is, m_os);
            }
            catch (Throwable ie)
            {
               // Error handling
               RTLogger.print (1, "error processing " + m_command + " " + e.getMessage ());
               RTLogger.print (2, "", e);
               throw new SCException (ie);
            }
         }
         else
         {
            throw new SCException (e);
         }
      }
      // Post-processors run only when the command succeeded, possibly after the retry.
      command.postProcess();
      return command.m_result;
   }

   @Override
   protected void runCommand (SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException 
   {
	   //Nothing to do here
   }

   /**
    * A failure to send EXIT is logged at level 3, and the closing zero byte and the closes still
    * run, each ignoring its own error.
    */
   public void close ()
   {
      try
      {
         try
         {
            m_os.writeUTF ("EXIT");
         }
         catch (Throwable e)
         {
            RTLogger.print (3, "", e);
         }
      }
      finally
      {

         RTLogger.print (3, "cmd batch finished");

         try
         {
            m_os.write (0);
            m_os.close ();
         }
         catch (Throwable e)
         {
         }
         try
         {
            m_is.close ();
         }
         catch (Throwable e)
         {
         }
         try
         {
            m_sock.close ();
         }
         catch (Throwable e)
         {
         }
      }
   }

}
