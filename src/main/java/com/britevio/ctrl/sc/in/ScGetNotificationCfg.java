/*
 * Loads the notification configuration list: a count, then that many NovelConfig records each read
 * by the record itself, then a status string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.notify.NovelConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScGetNotificationCfg extends ServerClient {
   public ScGetNotificationCfg(IServerAuth auth) {
      super(auth);
      this.setCommand("GET_INOTIFY_LIST");
   }

   @Override
   public List<NovelConfig> getResultObject() {
      return (List)this.m_result;
   }

   @Override
   protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
      os.writeUTF(this.m_command);
      int size = is.readInt();
      List<NovelConfig> list = new ArrayList<>();

      for(int i = 0; i < size; ++i) {
         NovelConfig nc = new NovelConfig();
         nc.read(is);
         list.add(nc);
      }

      // Stored before the status check, so a non-T status still leaves the list readable while
      // this method leaves isOKFinished unset.
      this.m_result = list;
      if ("T".equals(is.readUTF())) {
         this.isOKFinished = true;
      }

   }
}
