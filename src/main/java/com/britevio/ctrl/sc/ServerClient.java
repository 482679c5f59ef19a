/*
 * Runs one command against a remote server over a fresh TCP connection for each run. start hands
 * the object to a shared, bounded thread pool. The pool thread calls run, and run calls
 * runCommand, which connects, logs in through processServerQuestion and asks the server through
 * validate whether it knows the command. It then calls either the subclass's two-argument
 * runCommand or onCommandUnsupported. Completion is published through the volatile isFinished
 * flag, after which each registered post-processor is called with this object. Command, action and
 * one payload kind are set beforehand through the setCommand overloads, and results are read back
 * through getResultObject and isSuccess.
 */
package com.britevio.ctrl.sc;

import com.britevio.log.RTLogger;
import com.britevio.shared.IODataStream;
import com.britevio.shared.SEvent;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Base Class for Server Commands
 * 
 */

public abstract class ServerClient implements Runnable, IRunnableExt
{
   /**
    * Reply from the server meaning the command is supported; validate compares answers against it
    * and treats "F" as unsupported.
    */
   public static final String               T                       = "T";

   /**
    * Read timeout in milliseconds applied to every new socket unless a positive m_timeout
    * overrides it.
    */
   public final static int                  DEFAULT_TIMEOUT_60000   = 60000;
   /**
    * Shared by all instances: it has no core threads and at most 50 workers, each kept idle for 5
    * seconds. Its SynchronousQueue holds no tasks, so execute rejects a task whenever all 50
    * workers are busy, and start retries in that case.
    */
   private static ExecutorService           m_executor              = new ThreadPoolExecutor (0, 50, 5, TimeUnit.SECONDS,new SynchronousQueue ());
   protected String                         m_action                = null;
   protected String                         m_parameters[]          = null;
   public String                            m_command               = null;
   protected Object                         m_result                = null;
   /**
    * Volatile so that threads polling isFinished see the write made by the pool thread; it is set
    * in run, runCommand and runDirect whether or not the command succeeded.
    */
   protected volatile boolean               isFinished              = false;
   protected volatile boolean               isOKFinished            = false;
   protected boolean                        isSupported             = true;

   protected IODataStream                   m_object[]              = null;
   protected SEvent                         m_events[]              = null;
   /**
    * Socket read timeout in milliseconds; -1 or any value up to 0 keeps the 60000 ms default.
    */
   protected int                            m_timeout               = -1;

   protected IServerAuth                    m_auth                  = null;
   /**
    * Called in insertion order by postProcess; addCmdPostProcess keeps the entries unique by
    * equals.
    */
   protected List<ICmdPostProcess> m_cmdPostProcess = new ArrayList<ICmdPostProcess> (1);
   /**
    * Stored by runCommand when connecting, login or the command fails, because run itself never
    * throws.
    */
   protected Throwable                      m_lastException         = null; //Last thrown Exception
   /**
    * Free-form key/value data attached to the command; getOptionalData hands out this same map, so
    * changes made through it are seen by getData.
    */
   protected Map<String,Object> 	            m_optionalData          = new HashMap<String, Object>();     

   protected ServerClient (IServerAuth auth)
   {
      m_auth = auth;
   }

   protected void setCommand (String command)
   {
      m_command = command;
   }

   protected void setAction (String action)
   {
      m_action = action;
   }

   protected void setCommand (String command, String action)
   {
      setCommand (command);
      setAction (action);
   }

   /**
    * Each payload overload clears the other two payload fields, so at most one of parameters,
    * objects or events is set afterwards.
    */
   protected void setCommand (String command, String action, String[] parameters)
   {
      setCommand (command, action);
      m_parameters = parameters;
      m_object = null;
      m_events = null;
   }

   protected void setCommand (String command, String action, IODataStream[] objects)
   {
      setCommand (command, action);
      m_object = objects;
      m_events = null;
      m_parameters = null;
   }

   protected void setCommand (String command, String action, SEvent[] events)
   {
      setCommand (command, action);
      m_events = events;
      m_object = null;
      m_parameters = null;
   }

   /**
    * Duplicates, judged by the processor's equals, are ignored, so each processor runs once per
    * postProcess.
    */
   public void addCmdPostProcess (ICmdPostProcess process)
   {
      if (!m_cmdPostProcess.contains (process))
      {
         m_cmdPostProcess.add (process);
      }
   };

   /**
    * Entry point for the pool thread. Any Throwable from runCommand is swallowed here, and
    * post-processors run only after isFinished is set, so they see a finished command.
    */
   public void run ()
   {
      try
      {
         runCommand ();
      }
      catch (Throwable e)
      {
      }finally
      {
         isFinished = true;
      }
      postProcess ();
   }
   /**
    * A processor that throws is logged with the command name and success flag, and the remaining
    * processors still run.
    */
   public void postProcess(){
      for (ICmdPostProcess p : m_cmdPostProcess)
      {
         if (p != null)
         {
            try
            {
               p.postProcess (this);
            }
            catch (Throwable e)
            {
               StringBuilder sb = new StringBuilder("ICmdPostProcess ");
               	sb.append(m_command).append(' ');
               	sb.append(this.isOKFinished);
                RTLogger.print (3, sb.toString(),e);
            }
         }
      }	
   }

   /**
    * Blocks until the pool accepts this task. wait(10) needs the monitor held by this synchronized
    * method and releases it while sleeping, so the call retries every 10 ms for as long as all 50
    * workers are busy.
    */
   public synchronized void start()
   {
      boolean started=false;
      do{
        try
        {
           m_executor.execute (this);
           started = true;
        }
        catch (RejectedExecutionException e)
        {
         try
         {
            wait (10);
         }
         catch (Throwable ie)
         {}
        }  	
      }while (!started);
   }

   /**
    * Makes one full connection cycle: connect, read the server's opening question, log in,
    * validate and run the command, then send EXIT. Any failure is logged at level 1 and kept in
    * m_lastException instead of being thrown.
    */
   protected void runCommand ()
   {
	   SDataOutputStream os = null;
	   SDataInputStream is = null;
	   Socket sock = null;
      try
      {
    	 sock = new Socket ();         
         sock.bind (null);
         sock.setSoTimeout (DEFAULT_TIMEOUT_60000);
         // A positive m_timeout replaces the default; for example, setTimeout(5000) gives a 5 s
         // read timeout, while 0 or -1 keeps 60000 ms.
         if (m_timeout > 0)
         {
            sock.setSoTimeout (m_timeout);
         }
         sock.setTcpNoDelay (true);
         sock.setSoLinger (true, 1);
         // The connect itself waits at most 20000 ms, independent of the read timeout.
         sock.connect (new InetSocketAddress(m_auth.getHostName(), m_auth.getPort()),20000);
         is = new SDataInputStream (sock.getInputStream());
         // Writes start at the version known from an earlier connection, or at 1 if none is known
         // yet.
         if (m_auth.getProtocolVersion() > 0){
        	 os = new SDataOutputStream(sock.getOutputStream(),m_auth.getProtocolVersion());
         }else{
        	 os = new SDataOutputStream(sock.getOutputStream(),1);
         }
        
         String str = is.readUTF();
         // After the first read, the version seen from the server is stored on the auth object and
         // used for all further writes. Later connections that share the same auth therefore start
         // with it.
         m_auth.setProtocolVersion(is.getLastProtocolVersion());
         os.setVersion (is.getLastProtocolVersion());
         int res = this.processServerQuestion(str, os, is);
         // Any non-zero answer from processServerQuestion counts as a failed login, and that
         // includes the "valid" question, which yields 7.
         if (res !=0){
        	 throw new SCLoginException("Login failed!");
        	 }
         
         this.runDirect(is, os);
   		 // EXIT is sent only after the command completed without an exception.
   		 os.writeUTF("EXIT");
      }
      catch (Throwable e)
      {
    	  RTLogger.print (1, "", e);  
          m_lastException = e;
      }
      finally
      {
         isFinished = true;
         // The closing zero byte and each close run in their own try, so a failure in one still
         // lets the socket be closed.
         if (os != null)
         {
            try
            {
               os.write (0);
            }
            catch (Throwable e)
            {}
         }
         if (os != null)
         {
            try
            {
               os.close ();
            }
            catch (Throwable e)
            {}
         }
         if (is != null)
         {
            try
            {
               is.close ();
            }
            catch (Throwable e)
            {}
         }
         if (sock != null)
         {
            try
            {
               sock.close ();
            }
            catch (Throwable e)
            {}
         }
      }
   }
   
   public void setTimeout (int milliseconds)
   {
      m_timeout = milliseconds;
   }
   
   protected abstract void runCommand (SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException;
   
   /**
    * Works on an already logged-in stream pair. isFinished is set even when validation or the
    * command throws, and the exception then propagates to the caller.
    */
   public void runDirect(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException{
	   try{
	       if (this.validate (is, os))
	       {
	    	   runCommand(is, os);
	       }
	       else
	       {
	             onCommandUnsupported (is, os);
	       }

	      }
	      finally
	      {
	         isFinished = true;
	      }
   }

   /**
    * Returns 0 after a successful login or for an unrecognised question, and 7 for "valid". A
    * rejected user name throws IOException with "login name unknown", and a rejected password
    * throws IOException carrying the server's reply.
    */
   protected int processServerQuestion (String question, SDataOutputStream os, SDataInputStream is) throws IOException
   {
      int res = 0;
      if (question.equalsIgnoreCase ("login"))
      {
    String userPlusAuth = m_auth.getUser();
    if(m_auth.getSessionID() != null){
      userPlusAuth += '\u25ba' + m_auth.getSessionID();
    }
    os.writeUTF (userPlusAuth);
        String nextToken = is.readUTF ();
        if(nextToken.equalsIgnoreCase ("password"))
        {
            os.writeUTF (m_auth.getPasswordEncrypted ());
            final String response = is.readUTF ();
            // Only the exact, case-sensitive reply OK accepts the password, whereas the question
            // keywords are matched case-insensitively.
            if(!response.equals ("OK"))
            {
       throw new IOException (response);
            }
        }else{
      throw new IOException ("login name unknown");
        }
      }
      else if (question.equalsIgnoreCase ("valid"))
      {
    	  res = 7;
      }
      return res;
   }
   
   
   public boolean isFinished ()
   {
      return isFinished;
   }

   public boolean isSuccess ()
   {
      return isOKFinished;
   }

   public Object getResultObject ()
   {
      return m_result;
   }

   public boolean isSupported ()
   {
      return isSupported;
   }

   public String toString ()
   {
      StringBuilder res = new StringBuilder ();
      res.append (m_command);
      if (m_action != null)
      {
         res.append (" ").append (m_action);
      }
      if (m_parameters != null)
      {
         for (int i = 0; i < m_parameters.length; i++)
         {
            res.append (" ").append (m_parameters[i]);
         }
      }
      return res.toString ();
   }

   /**
    * Two commands are equal when command, action and every parameter match, with nulls compared by
    * identity; object and event payloads are not compared. Parameter arrays of 10 or more entries
    * are never equal unless they are the same array.
    */
   public boolean equals (Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (obj instanceof ServerClient)
      {
         ServerClient sc = (ServerClient)obj;
         if ((m_command == sc.m_command || (m_command != null && m_command.equals (sc.m_command)))
               && (m_action == sc.m_action || (m_action != null && m_action.equals (sc.m_action))))
         {
            if (m_parameters == sc.m_parameters)
               return true;
            if (m_parameters == null || sc.m_parameters == null)
               return false;
            if (m_parameters.length != sc.m_parameters.length)
               return false;
            // maximal 9 Parameter auswerten
            if (m_parameters.length >= 10) 
               return false;
            for (int i = 0; i < m_parameters.length; i++)
            {
               if (m_parameters[i] == sc.m_parameters[i]
                     || (m_parameters[i] != null && m_parameters[i].equals (sc.m_parameters[i])))
               {
               }
               else
               {
                  return false;
               }
            }
            return true;
         }
      }
      return false;
   }

   /**
    * Uses only the command, which equals always requires to match, so equal objects hash alike.
    */
   public int hashCode ()
   {
      return (m_command == null ? 0 : m_command.hashCode ());
   }
   
   public Throwable getLastException(){
       return m_lastException;
   }
   
  public Object getData(String key){
      return m_optionalData.get (key);
  }

  public void setData(String key,Object obj){
      m_optionalData.put(key, obj);
  }
    
  public void clearData(){
      m_optionalData.clear(); 
  }

  public String getAction ()
  {
     return m_action;
  }

  public String[] getParameters ()
  {
     return m_parameters;
  }

  @Deprecated
  public IODataStream[] getObjects ()
  {
     return m_object;
  }

  @Deprecated
  public SEvent[] getEvents ()
  {
     return m_events;
  }

  public int getTimeout ()
  {
     return m_timeout;
  }

  public Map<String, Object> getOptionalData ()
  {
     return m_optionalData;
  }

  public IServerAuth getServerAuth ()
  {
     return m_auth;
  }
  public String getCommand(){
	  return m_command;
  }
  public List<ICmdPostProcess> getPostProcessors(){
	  return m_cmdPostProcess;
  }
  /**
   * Default handling when validate reports F: it marks the command unsupported and logs at level
   * 4, and it writes nothing to the server.
   */
  protected void onCommandUnsupported(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException{
	  this.isSupported = false;
	  RTLogger.print(4, "Unsupported command: "+getCommand());
  }
  
  /**
   * Sends VALIDATE_CMD and then the command name, where a null command goes out as the text
   * "null". A reply of T returns true, F returns false, and any other reply throws IOException.
   */
  public boolean validate(SDataInputStream is, SDataOutputStream os) throws IOException{
      boolean isCmdSupported = true;
	  os.writeUTF("VALIDATE_CMD");
      os.writeUTF(""+m_command);
      String answ = is.readUTF();
      if (T.equals (answ))
      {
         isCmdSupported = true;
      }
      else
      {
         if (!"F".equals (answ))
         {
            throw new IOException ("Server Error occured");
         }
         isCmdSupported = false;
      }   
      return isCmdSupported;
  }
}
