/*
 * Adds a name and description to the server policy template and extends its equality, update and
 * stream handling to cover them, always handling the base state before the two new fields.
 */
package com.britevio.shared.ext;

import com.britevio.shared.IODataStream;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;

public class OutagePolicy extends ServerPolicyTemplate implements IODataStream {

  protected String      m_name                 = null;
  protected String      m_description          = "";

  public OutagePolicy(String uuid,String name) {
    m_UUID = uuid;
    m_name = name;
  }
  public String getName() {
    return m_name;
  }
  public void setName(String name) {
    m_name = name;
  }
  public String getDescription() {
    return m_description;
  }
  public void setDescription(String description) {
    m_description = description;
  }
  @Override
  public int hashCode() {
    return m_name == null ? 0 : m_name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    boolean ie = false;
    if (obj instanceof OutagePolicy) {
      OutagePolicy sp = (OutagePolicy)obj;
      // Names, and likewise descriptions, match when both are null or equal, and only then is
      // inherited equality checked. hashCode uses the name alone, which equal objects always
      // share.
      ie = ((m_name == sp.m_name) || (m_name != null && m_name.equals(sp.m_name))) &&
      ((m_description == sp.m_description) || (m_description != null && m_description.equals(sp.m_description)));
      if(ie) {
        ie = super.equals(sp);
      }
    }
    return ie;
  }
  @Override
  public String toString() {
    return getName();
  }
  /**
   * Copies configuration but not the UUID or the enabled and active flags. The filter list is
   * cleared and refilled in place, so this object keeps its own list instance.
   */
  public void updateFrom(OutagePolicy sp) {
    m_name = sp.m_name;
    m_description = sp.m_description;
    m_action = sp.m_action;
    m_expectedDuration = sp.m_expectedDuration;
    m_filters.clear();
    m_filters.addAll(sp.m_filters);
    m_postAction = sp.m_postAction;
    m_timeInterval = sp.m_timeInterval;
  }
  @Override
  public Object read(SDataInputStream is) throws IOException {
    super.read(is);
    this.m_name = is.readUTF();
    this.m_description = is.readUTF();
    return this;
  }
  @Override
  public void send(SDataOutputStream os) throws IOException {
    super.send(os);
    os.writeUTF(m_name);
    os.writeUTF(m_description);
  }
}
