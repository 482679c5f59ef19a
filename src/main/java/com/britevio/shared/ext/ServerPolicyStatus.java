/*
 * Captures a server policy's runtime status, with its active and enabled flags, who enabled or
 * disabled it and its timing values, together with an access level and free-form string options,
 * and moves it across streams. The constructor takes a snapshot of a ServerPolicyTemplate; read
 * and send use the same fixed field order, followed by the option list.
 */
package com.britevio.shared.ext;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerPolicyStatus implements IODataStream {
  public static int  ACCESS_INVISIBLE = 0;
  public static int  ACCESS_READONLY = 1;
  public static int  ACCESS_ENABLE_DISABLE = 2;
  public static int  ACCESS_EDIT_DELETE = 3;
  public boolean     m_active         = false;
  public boolean     m_enabled        = false;
  public String      m_enabledBy      = "";
  public String      m_disabledBy     = "";
  public String      m_uuid           = null;
  public long        m_isEnableTime   = -1;
  public long        m_isEndTime      = -1;
  public int         m_access         = ACCESS_EDIT_DELETE;
  /**
   * LinkedHashMap keeps insertion order, so options are sent in the order they were set.
   */
  public Map<String,String> m_options =new LinkedHashMap<String, String>();

  public ServerPolicyStatus(){}
  public ServerPolicyStatus(ServerPolicyTemplate ap,int access) {
    m_uuid = ap.getID();
    m_active = ap.m_active.get();
    m_enabled = ap.m_enabled.get();
    m_enabledBy = ap.getEnabledBy();
    m_disabledBy = ap.getDisabledBy();
    m_isEnableTime = ap.getIsEnableTime();
    m_isEndTime = ap.getIsEndTime();
    m_access = access;
  }
  public Map<String, String> getOptions() {
    return m_options;
  }
  public void setOption(String name,String value) {
    m_options.put(name, value);
  }
  public String getOption(String name) {
    return m_options.get(name);
  }
  @Override
  public Object read(SDataInputStream dis) throws IOException {
    m_uuid = dis.readUTF();
    m_active = dis.readBoolean();
    m_enabled = dis.readBoolean();
    m_enabledBy = dis.readUTF();
    m_disabledBy = dis.readUTF();
    m_isEnableTime = dis.readLong();
    m_isEndTime = dis.readLong();
    m_access = dis.readInt();
    // Options arrive as a true marker followed by a key and value for each entry, and end with
    // false; for {a=1} the stream holds true, "a", "1", false. Entries are added to any options
    // already present instead of replacing them.
    while(dis.readBoolean()) {
      String key = dis.readUTF();
      String value = dis.readUTF();
      m_options.put(key, value);
    }
    return this;
  }
  @Override
  public void send(SDataOutputStream dos) throws IOException {
    dos.writeUTF(m_uuid);
    dos.writeBoolean(m_active);
    dos.writeBoolean(m_enabled);
    dos.writeUTF(m_enabledBy);
    dos.writeUTF(m_disabledBy);
    dos.writeLong(m_isEnableTime);
    dos.writeLong(m_isEndTime);
    dos.writeInt(m_access);
    Iterator<Map.Entry<String, String>> it = m_options.entrySet().iterator();
    while(it.hasNext()) {
      dos.writeBoolean(true);
      Map.Entry<String, String> en = it.next();
      dos.writeUTF(en.getKey());
      dos.writeUTF(en.getValue());
    }
    // This closing false is what ends the loop in read; without it, read would take the next data
    // in the stream as another entry.
    dos.writeBoolean(false);
  }
}
