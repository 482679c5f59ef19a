package com.britevio.shared.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writing side of the console/server protocol, unbuffered: every write reaches the wrapped stream
 * before it returns. Strings are written in the classic form at version 1 and in the extended form
 * (which also carries null and long strings) otherwise; see SDataInputStream.
 */
public class SDataOutputStream extends OutputStream
{
   private static final int   BLOCK_SIZE = 65536;

   protected DataOutputStream m_stream   = null;
   private int                m_version  = 1;

   protected SDataOutputStream ()
   {
   }

   public SDataOutputStream (OutputStream out, int version)
   {
      setOS (out);
      setVersion (version);
   }

   protected void setOS (OutputStream out)
   {
      m_stream = new DataOutputStream (out);
   }

   public OutputStream getOutputStream ()
   {
      return this;
   }

   public int getVersion ()
   {
      return m_version;
   }

   public void setVersion (int version)
   {
      m_version = version < 1 ? 1 : version;
   }

   private DataOutputStream stream () throws IOException
   {
      if (m_stream == null)
      {
         throw new IOException ("no output stream");
      }
      return m_stream;
   }

   @Override
   public void write (int b) throws IOException
   {
      stream ().write (b);
   }

   @Override
   public void write (byte[] b) throws IOException
   {
      stream ().write (b);
   }

   @Override
   public void write (byte[] b, int off, int len) throws IOException
   {
      stream ().write (b, off, len);
   }

   @Override
   public void flush () throws IOException
   {
      stream ().flush ();
   }

   @Override
   public void close () throws IOException
   {
      if (m_stream != null)
      {
         m_stream.close ();
      }
   }

   public void writeBoolean (boolean v) throws IOException
   {
      stream ().writeBoolean (v);
   }

   public void writeChar (int v) throws IOException
   {
      stream ().writeChar (v);
   }

   public void writeInt (int v) throws IOException
   {
      stream ().writeInt (v);
   }

   public void writeLong (long v) throws IOException
   {
      stream ().writeLong (v);
   }

   public void writeDouble (double v) throws IOException
   {
      stream ().writeDouble (v);
   }

   /** Writes the string, which may be null or longer than 64 KiB, in one write. */
   public void writeUTF (String s) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
      DataOutputStream out = new DataOutputStream (bytes);
      if (m_version == 1 && s != null && modifiedUtf8Length (s) < SDataInputStream.EXTENDED_MARK)
      {
         out.writeUTF (s);
      }
      else
      {
         out.writeShort (SDataInputStream.EXTENDED_MARK);
         out.writeByte (m_version);
         if (s == null)
         {
            out.writeInt (-1);
         }
         else
         {
            byte[] utf8 = s.getBytes (StandardCharsets.UTF_8);
            out.writeInt (utf8.length);
            out.write (utf8);
         }
      }
      write (bytes.toByteArray ());
   }

   private static int modifiedUtf8Length (String s)
   {
      int len = 0;
      for (int i = 0; i < s.length (); i++)
      {
         char c = s.charAt (i);
         len += (c >= 1 && c <= 0x7F) ? 1 : (c <= 0x7FF ? 2 : 3);
      }
      return len;
   }

   /** Writes the stream's content as blocks [int n][n bytes] of up to 64 KiB, then -1; leaves it open. */
   public void writeFile (InputStream in) throws IOException
   {
      byte[] block = new byte[BLOCK_SIZE];
      int count;
      while ((count = in.read (block)) != -1)
      {
         if (count > 0)
         {
            writeInt (count);
            write (block, 0, count);
         }
      }
      writeInt (-1);
   }

   /** Writes the bytes as a file block stream, read back by SDataInputStream.readFileToNULL. */
   public void writeBytes (byte[] b) throws IOException
   {
      this.writeFile (new ByteArrayInputStream (b));
   }
}
