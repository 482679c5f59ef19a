/*
 * Sends a JSON request made of a URL and a two-level parameter map, then reads a status and a text
 * reply that is either the result or the error message. equals compares class, the inherited
 * equality, the URL and the parameter names at both levels. hashCode uses only the URL.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.ConcurrentHashMapMap;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

public class ScGetJson extends ServerClient {
   /**
    * Outer keys are parameter names; for each one only the keys of its inner map are sent as
    * values.
    */
   ConcurrentHashMapMap<String, String> m_parameter = null;
   String m_url = null;

   public ScGetJson(IServerAuth auth, String url, ConcurrentHashMapMap<String, String> parameters) {
      super(auth);
      this.m_url = url;
      this.m_parameter = parameters;
      this.setCommand("JSON");
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      os.writeUTF(this.m_url);
      // A null map sends a count of 0 and nothing else.
      int namesCount = this.m_parameter == null ? 0 : ((AbstractMap)this.m_parameter).keySet().size();
      // Counts go out with write rather than writeInt, so the server must read them in the form
      // this call produces.
      os.write(namesCount);
      if (namesCount > 0 && this.m_parameter != null) {
         for (Map.Entry<String, Map<String, Object>> entry : this.m_parameter.entrySet()) {
            os.writeUTF(entry.getKey());
            // A null inner map sends a count of 0 and no values.
            int valuesCounts = entry.getValue() == null ? 0 : entry.getValue().size();
            os.write(valuesCounts);
            if (valuesCounts > 0 && entry.getValue() != null) {
               // The inner map's keys are what is sent; its values never leave the client.
               for (String val : entry.getValue().keySet()) {
                  os.writeUTF(val);
               }
            }
         }
      }

      String status = is.readUTF();
      // Both strings are always read; on status T the second is the result, otherwise it becomes
      // the exception message.
      String result = is.readUTF();
      if ("T".equals(status)) {
         this.isOKFinished = true;
         this.m_result = result;
      } else {
         this.m_lastException = new RuntimeException(result);
      }

   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else if (!super.equals(obj)) {
         return false;
      } else {
         ScGetJson second = (ScGetJson)obj;
         boolean isURLsame = this.m_url == null ? second.m_url == null : this.m_url.equals(second.m_url);
         if (!isURLsame) {
            return false;
         } else {
            // Passes when both maps are null, or both are present with the same number of names;
            // one null and one present fails here.
            boolean ch1 = this.m_parameter == null ? second.m_parameter == null : second.m_parameter != null && this.m_parameter.size() == second.m_parameter.size();
            if (!ch1) {
               return false;
            } else if (this.m_parameter == null && second.m_parameter == null) {
               return true;
            } else if (!((AbstractMap)this.m_parameter).keySet().containsAll(((AbstractMap)second.m_parameter).keySet())) {
               return false;
            } else if (!((AbstractMap)second.m_parameter).keySet().containsAll(((AbstractMap)this.m_parameter).keySet())) {
               return false;
            } else {
               Iterator iterator = this.m_parameter.entrySet().iterator();

               Map<String, Object> map1;
               Map<String, Object> map2;
               do {
                  if (!iterator.hasNext()) {
                     return true;
                  }

                  Map.Entry<String, Map<String, Object>> entry = (Map.Entry)iterator.next();
                  map1 = entry.getValue();
                  // Looks up the same name in the other object; the inner maps must match in size
                  // and in key set, and their values are not compared.
                  map2 = second.m_parameter.getHashMap(entry.getKey());
                  boolean ch2 = map1 == null ? map2 == null : map1.size() == map2.size();
                  if (!ch2) {
                     return false;
                  }

                  // A null inner map on this side ends the comparison with true at once.
                  if (map1 == null) {
                     return true;
                  }
               } while(map1.keySet().containsAll(map2.keySet()) && map2.keySet().containsAll(map1.keySet()));

               return false;
            }
         }
      }
   }

   @Override
   public int hashCode() {
      // Uses only the URL, which equals also requires to match, so equal objects share a hash.
      return this.m_url == null ? 0 : this.m_url.hashCode();
   }
}
