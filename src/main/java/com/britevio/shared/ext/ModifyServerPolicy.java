/*
 * Defines a server policy whose action is fixed and which carries six replacement strings
 * (application, group, object, text, severity, host) on top of the name and description kept by
 * OutagePolicy. Matching goes through checkR, which needs every forward filter to match and
 * gathers their variables. The copy constructor, updateFrom, equals and the stream methods carry
 * the six strings along with the base state, while hashCode uses only the name.
 */
package com.britevio.shared.ext;

import com.britevio.shared.PatternMatchResult;
import com.britevio.shared.SEventFwd;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.HashMap;

public class ModifyServerPolicy extends OutagePolicy {
  protected String  m_setApplication            = "";
  protected String  m_setGroup                  = "";
  protected String  m_setObject                 = "";
  protected String  m_setText                   = "";
  protected String  m_setSeverity               = "";
  protected String  m_setHost                   = "";
  /**
   * Copies another policy field by field. The listener reference is assigned directly, so both
   * policies share one listener object, and the action values taken from the source are the fixed
   * ones its overrides return.
   */
  public ModifyServerPolicy(ModifyServerPolicy mp) {
    this(mp.getID(),mp.getName());
    m_action = mp.getAction();
    m_active.set(mp.isActive());
    m_description = mp.getDescription();
    m_disabledBy = mp.getDisabledBy();
    m_enabled.set(mp.isEnabled());
    m_enabledBy = mp.getEnabledBy();
    m_expectedDuration = mp.getExpectedDuration();
    m_filters = mp.getFiltersCopy();
    m_isDisableTime = mp.m_isDisableTime;
    m_isEnableTime = mp.m_isEnableTime;
    m_listeners = mp.m_listeners;
    m_owner = mp.getOwner();
    m_postAction = mp.getPostAction();
    m_setApplication = mp.getSetApplication();
    m_setGroup = mp.getSetGroup();
    m_setHost = mp.getSetHost();
    m_setObject = mp.getSetObject();
    m_setSeverity = mp.getSetSeverity();
    m_setText = mp.getSetText();
    m_timeInterval = mp.getTimeInterval();
  }
  public ModifyServerPolicy(String uuid,String name) {
    super(uuid,name);
  }

  @Override
  public boolean check(SEventFwd indication) {
    return super.check(indication);
  }
  /**
   * Every filter must match. On the first mismatch it returns the shared FALSE result; otherwise
   * each filter's variables are merged into one result. With no filters the result is a match with
   * an empty variable map.
   */
  public PatternMatchResult checkR(SEventFwd indication) {
    PatternMatchResult res = new PatternMatchResult(true, new HashMap<String, String>());
    for (ForwardFilter ff: m_filters) {
      PatternMatchResult checkEventR = ff.checkEventR(indication);
      if(!checkEventR.isMatch()) {
        return PatternMatchResult.FALSE;
      }
      res.putVariables(checkEventR.getVariableMap());
    }
    return res;
  }
  /**
   * The action is a constant, so anything stored in m_action by the copy constructor or updateFrom
   * does not change what this reports; setAction and setPostAction below ignore their arguments
   * for the same reason.
   */
  @Override
  public int getAction() {
    return 4;
  }
  @Override
  public String getActionName() {
    return "MODIFY";
  }

  @Override
  public int getPostAction() {
    return 0;
  }


  @Override
  public void setAction(int action) {
    // ignore any attempts to modify it
  }

  @Override
  public void setPostAction(int postAction) {
    // ignore any attempts to modify it
  }
  public String getSetApplication() {
    return m_setApplication;
  }
  public void setSetApplication(String setApplication) {
    m_setApplication = setApplication;
  }
  public String getSetGroup() {
    return m_setGroup;
  }
  public void setSetGroup(String setGroup) {
    m_setGroup = setGroup;
  }
  public String getSetObject() {
    return m_setObject;
  }
  public void setSetObject(String setObject) {
    m_setObject = setObject;
  }
  public String getSetText() {
    return m_setText;
  }
  public void setSetText(String setText) {
    m_setText = setText;
  }
  public String getSetSeverity() {
    return m_setSeverity;
  }
  public void setSetSeverity(String setSeverity) {
    m_setSeverity = setSeverity;
  }
  public String getSetHost() {
    return m_setHost;
  }
  public void setSetHost(String setHost) {
    m_setHost = setHost;
  }
  @Override
  public void updateFrom(OutagePolicy sp) {
    super.updateFrom(sp);
    // The cast throws ClassCastException for any other OutagePolicy subtype, and by then
    // super.updateFrom has already overwritten the base fields.
    ModifyServerPolicy mp = (ModifyServerPolicy)sp;
    m_setApplication = mp.m_setApplication;
    m_setGroup = mp.m_setGroup;
    m_setHost = mp.m_setHost;
    m_setObject = mp.m_setObject;
    m_setSeverity = mp.m_setSeverity;
    m_setText = mp.m_setText;
  }
  @Override
  public Object read(SDataInputStream is) throws IOException {
    // Base fields come first, then the six strings in the order application, group, host, object,
    // severity, text. send writes the same order, which is not the declaration order, so the two
    // methods must change together.
    super.read(is);
    m_setApplication = is.readUTF();
    m_setGroup = is.readUTF();
    m_setHost = is.readUTF();
    m_setObject = is.readUTF();
    m_setSeverity = is.readUTF();
    m_setText = is.readUTF();
    return this;
  }
  @Override
  public void send(SDataOutputStream os) throws IOException {
    super.send(os);
    os.writeUTF(m_setApplication);
    os.writeUTF(m_setGroup);
    os.writeUTF(m_setHost);
    os.writeUTF(m_setObject);
    os.writeUTF(m_setSeverity);
    os.writeUTF(m_setText);
  }
  /**
   * Hashes on the name alone, which stays consistent with equals because equal policies must share
   * a name through OutagePolicy.equals.
   */
  @Override
  public int hashCode() {
    return m_name == null ? 0 : m_name.hashCode();
  }
  @Override
  public boolean equals(Object obj) {
    boolean eq = false;
    // Only another ModifyServerPolicy can be equal. Base equality is checked first, then the six
    // replacement strings are compared null-safely.
    if(obj instanceof ModifyServerPolicy) {
      eq = super.equals(obj);
      if(eq) {
        ModifyServerPolicy other = (ModifyServerPolicy)obj;
        eq  = (m_setApplication == null ? other.m_setApplication == null : m_setApplication.equals(other.m_setApplication)) &&
              (m_setGroup == null ? other.m_setGroup == null : m_setGroup.equals(other.m_setGroup)) &&
              (m_setHost == null ? other.m_setHost == null : m_setHost.equals(other.m_setHost)) &&
              (m_setObject == null ? other.m_setObject == null : m_setObject.equals(other.m_setObject)) &&
              (m_setSeverity == null ? other.m_setSeverity == null : m_setSeverity.equals(other.m_setSeverity)) &&
              (m_setText == null ? other.m_setText == null : m_setText.equals(other.m_setText));
      }
    }
    return eq;
  }
}
