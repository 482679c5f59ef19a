/*
 * Supplies the connection and login data that the server commands read through IServerAuth, and
 * runs three of those commands in a row from the command line. Host, port, user and password are
 * fixed at construction; only the protocol version changes, starting at 0 and changed through its
 * two setters. main builds one instance from the four arguments and hands the same instance to
 * each command, which is built, run, and then read for its result or success flag.
 */
package com.britevio.example;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.in.ScGetFileAsString;
import com.britevio.ctrl.sc.in.ScGetSrvTime;
import com.britevio.ctrl.sc.in.ScPutFileFromString;
import com.britevio.shared.Cryptor;

/**
 * Example: the login data of a console, and three commands run against a management server.
 * Run: {@code ConsoleExample <host> <port> <user> <password>}.
 */
public class ConsoleExample implements IServerAuth
{
   private final String m_host;
   private final int    m_port;
   private final String m_user;
   private final String m_password;
   /**
    * 0 marks the unknown version, the same value setVersionUnknown restores.
    */
   private int          m_protocolVersion = 0;

   public ConsoleExample (String host, int port, String user, String password)
   {
      m_host = host;
      m_port = port;
      m_user = user;
      m_password = password;
   }

   public String getHostName ()
   {
      return m_host;
   }

   public int getPort ()
   {
      return m_port;
   }

   public String getUser ()
   {
      return m_user;
   }

   public String getPasswordEncrypted ()
   {
      // Encrypts the plain password anew on every call; the field itself holds it unencrypted.
      return Cryptor.encrypt3 (m_password);
   }

   public String getSessionID ()
   {
      // Returns null: this example holds no session ID.
      return null;
   }

   public int getProtocolVersion ()
   {
      return m_protocolVersion;
   }

   public void setProtocolVersion (int pVersion)
   {
      m_protocolVersion = pVersion;
   }

   public void setVersionUnknown ()
   {
      m_protocolVersion = 0;
   }

   public static void main (String[] args)
   {
      // Needs four arguments in the order host, port, user, password; fewer throw
      // ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException.
      ConsoleExample auth = new ConsoleExample (args[0], Integer.parseInt (args[1]), args[2], args[3]);

      ScGetSrvTime time = new ScGetSrvTime (auth);
      time.run ();
      System.out.println ("server time: " + time.getResultObject ());

      ScPutFileFromString put = new ScPutFileFromString (auth, "srv/example/hello.txt", "Hello from the console");
      put.run ();
      System.out.println ("file put: " + put.isSuccess ());

      // Names the same path that the put above wrote to, so it reads back that file's content.
      ScGetFileAsString get = new ScGetFileAsString (auth, "srv/example/hello.txt", "file");
      get.run ();
      System.out.println ("file got: " + get.getResultObject ());
   }
}
