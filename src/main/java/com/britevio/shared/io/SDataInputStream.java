package com.britevio.shared.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading side of the console/server protocol: DataInput layouts for numbers, self-describing strings
 * that carry the writer's protocol version, and files as blocks [int n][n bytes] ended by -1.
 */
public class SDataInputStream extends InputStream
{
   /** marks a string in the extended form */
   static final int           EXTENDED_MARK = 0xFFFF;

   protected DataInputStream  m_stream      = null;
   private int                m_lastVersion = 0;

   protected SDataInputStream ()
   {
   }

   public SDataInputStream (InputStream in)
   {
      setIS (in);
   }

   protected void setIS (InputStream in)
   {
      m_stream = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream (in);
   }

   public InputStream getInputStream ()
   {
      return this;
   }

   /** @return the writer version of the last string read, 0 before any */
   public int getLastProtocolVersion ()
   {
      return m_lastVersion;
   }

   private DataInputStream stream () throws IOException
   {
      if (m_stream == null)
      {
         throw new IOException ("no input stream");
      }
      return m_stream;
   }

   @Override
   public int read () throws IOException
   {
      return stream ().read ();
   }

   @Override
   public int read (byte[] b) throws IOException
   {
      return stream ().read (b);
   }

   @Override
   public int read (byte[] b, int off, int len) throws IOException
   {
      return stream ().read (b, off, len);
   }

   @Override
   public int available () throws IOException
   {
      return m_stream == null ? 0 : m_stream.available ();
   }

   @Override
   public void close () throws IOException
   {
      if (m_stream != null)
      {
         m_stream.close ();
      }
   }

   public boolean readBoolean () throws IOException
   {
      return stream ().readBoolean ();
   }

   public char readChar () throws IOException
   {
      return stream ().readChar ();
   }

   public int readInt () throws IOException
   {
      return stream ().readInt ();
   }

   public long readLong () throws IOException
   {
      return stream ().readLong ();
   }

   public double readDouble () throws IOException
   {
      return stream ().readDouble ();
   }

   public void readFully (byte[] b) throws IOException
   {
      stream ().readFully (b);
   }

   /**
    * Reads a string in the classic form [u16 n][modified UTF-8] (version 1) or the extended form
    * [0xFFFF][u8 version][int n, -1 = null][n bytes UTF-8].
    */
   public String readUTF () throws IOException
   {
      DataInputStream in = stream ();
      int n = in.readUnsignedShort ();
      if (n != EXTENDED_MARK)
      {
         byte[] classic = new byte[n + 2];
         classic[0] = (byte) (n >>> 8);
         classic[1] = (byte) n;
         in.readFully (classic, 2, n);
         m_lastVersion = 1;
         return new DataInputStream (new ByteArrayInputStream (classic)).readUTF ();
      }
      m_lastVersion = in.readUnsignedByte ();
      int len = in.readInt ();
      if (len < 0)
      {
         return null;
      }
      byte[] bytes = new byte[len];
      in.readFully (bytes);
      return new String (bytes, StandardCharsets.UTF_8);
   }

   /** @return the string read, or the default on error or null */
   public String readUTF (String defaultReturnValue)
   {
      try
      {
         String s = readUTF ();
         return s == null ? defaultReturnValue : s;
      }
      catch (Throwable e)
      {
         return defaultReturnValue;
      }
   }

   /** Reads a file block stream into the file, creating missing parent folders. */
   public boolean readFile (String fullPath) throws IOException
   {
      File parent = new File (fullPath).getAbsoluteFile ().getParentFile ();
      if (parent != null)
      {
         parent.mkdirs ();
      }
      try (BufferedOutputStream out = new BufferedOutputStream (new FileOutputStream (fullPath)))
      {
         copyBlocks (out);
      }
      return true;
   }

   /** Reads a file block stream into memory; the label is only for logs. */
   public byte[] readFileToNULL (String label) throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream ();
      copyBlocks (out);
      return out.toByteArray ();
   }

   private void copyBlocks (OutputStream out) throws IOException
   {
      int blockSize;
      while ((blockSize = readInt ()) > 0)
      {
         byte[] block = new byte[blockSize];
         stream ().readFully (block);
         out.write (block);
      }
   }
}
