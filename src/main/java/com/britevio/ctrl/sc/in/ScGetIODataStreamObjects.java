/*
 * Retrieves a sequence of objects of a caller-given IODataStream class. The constructor checks the
 * class and keeps its public no-arg constructor, and runCommand creates one instance per record
 * and lets it read itself from the stream.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;

public class ScGetIODataStreamObjects extends ServerClient {
   Constructor m_constructor = null;

   /**
    * className is sent as the action and parameters as the command parameters; object is the local
    * class used to build each record.
    */
   public ScGetIODataStreamObjects(IServerAuth auth, Class object, String className, String[] parameters) {
      super(auth);
      this.setCommand("GET_IODATASTREAM_OBJECTS", className, parameters);

      try {
         if (!IODataStream.class.isAssignableFrom(object)) {
            throw new Exception("Class is not IODataStream!");
         }

         // fail early if the class has no usable no-arg constructor
         this.m_constructor = object.getConstructor(new Class[0]);
         this.m_constructor.newInstance(new Object[0]);
      } catch (Throwable e) {
         // Any failure here, including the IODataStream check above, surfaces as a
         // RuntimeException carrying only the original message.
         throw new RuntimeException(e.getMessage());
      }
   }

   @Override
   public List<IODataStream> getResultObject() {
      return (List)this.m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      os.writeUTF(this.m_action);
      // A null parameter array is sent as a count of 0 with no strings after it.
      os.writeInt(this.m_parameters == null ? 0 : this.m_parameters.length);
      if (this.m_parameters != null) {
         for(int i = 0; i < this.m_parameters.length; ++i) {
            os.writeUTF(this.m_parameters[i]);
         }
      }

      List<IODataStream> result = new LinkedList<>();

      // Each record is preceded by true; false ends the list, and the confirmation string follows
      // it.
      while(is.readBoolean()) {
         try {
            IODataStream obj = (IODataStream)this.m_constructor.newInstance(new Object[0]);
            obj.read(is);
            result.add(obj);
         } catch (Throwable e) {
            // A failed instantiation or read aborts the whole run as an IOException with the
            // cause's message.
            throw new IOException(e.getMessage());
         }
      }

      String confirmation = is.readUTF();
      // A non-T confirmation becomes the exception message, and no result is stored.
      if ("T".equals(confirmation)) {
         this.isOKFinished = true;
         this.m_result = result;
      } else {
         this.m_lastException = new Exception(confirmation);
      }

   }
}
