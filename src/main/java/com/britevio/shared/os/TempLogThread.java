package com.britevio.shared.os;

import com.britevio.log.RTLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Writes out any data that is waiting in the STDOUT and STDERR of the process.
 */
public class TempLogThread implements Runnable
{

   Process pr = null;

   String binaryName = null;

   public TempLogThread(Process pr, String binaryName)
   {
      this.pr = pr;
      this.binaryName = binaryName;
   }

   /**
    * After a one-second pause, a stream is read only if it already has bytes available at that
    * moment, so output written later is not logged. The STDERR loop reads only the bytes already
    * available; the STDOUT loop runs to end of stream and so lasts until the process closes that
    * stream, dropping STDERR written meanwhile. STDERR is drained before STDOUT.
    */
   @Override
   public void run()
   {
      try
      {
         Thread.sleep(1000);
      } catch (InterruptedException e)
      {
      } // give the process a second to produce output

      InputStream eis = null;
      InputStream ois = null;
      try
      {

         // With a null process nothing is read or logged.
         if (pr != null)
         {
            eis = pr.getErrorStream();
            if (eis != null && eis.available() > 0)
            {
               byte[] bytes = new byte[1024];
               int count = -1;
               ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

               do
               {
                  count = eis.read(bytes);
                  if (count != -1)
                  {
                     bos.write(bytes, 0, count);
                  } else
                     break;
               } while (eis.available() > 0);

               // Bytes are decoded with the platform default charset.
               RTLogger.print(3, new StringBuilder().append("STDERR: <").append(binaryName).append("> ").append(new String(bos.toByteArray())).toString());
            }

            ois = pr.getInputStream();
            if (ois != null && ois.available() > 0)
            {
               byte[] bytes = new byte[1024];
               int count = -1;
               ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

               do
               {
                  // STDERR is drained meanwhile, so the process can't block on a full STDERR pipe.
                  while (eis.available() > 0 && eis.read(bytes) != -1);
                  if (ois.available() == 0 && pr.isAlive())
                  {
                     Thread.sleep(100);
                     continue;
                  }
                  count = ois.read(bytes);
                  if (count != -1)
                  {
                     bos.write(bytes, 0, count);
                  } else
                     break;
               } while (true);

               RTLogger.print(3, new StringBuilder().append("STDOUT: <").append(binaryName).append("> ").append(new String(bos.toByteArray())).toString());
            }

         }
      } catch (Throwable ex)
      {
      }
      finally
      {
         if (eis != null)
         {
            try
            {
               eis.close();
            } catch (Throwable ex)
            {
            }
         }

         if (ois != null)
         {
            try
            {
               ois.close();
            } catch (Throwable ex)
            {
            }
         }

         if (pr != null)
         {
            try
            {
               // exitValue throws IllegalThreadStateException while the process is still running.
               // That exception is swallowed here, and the value is not used.
               pr.exitValue();
            } catch (Throwable ex)
            {
            }
         }
      }
   }

}
