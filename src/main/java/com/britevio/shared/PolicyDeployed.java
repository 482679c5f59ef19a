/*
 * Holds one deployment record as plain mutable fields, each with a getter and a setter, with
 * nothing checked or derived. Every string field stays null until it is set, and the disabled flag
 * starts false. The agent-side and server-side versions are separate free-form strings that
 * nothing here parses or compares.
 */
package com.britevio.shared;

/**
 * One policy deployed on one agent, with its agent-side and server-side versions and its disabled
 * flag.
 */
public class PolicyDeployed {
	private String m_policyName = null;
	private String m_policyType = null;
	private String m_policyVersionAgent = null;
	private String m_policyVersionServer = null;
	private boolean m_policyDisabled = false;

	public String getPolicyName() {
		return m_policyName;
	}

	public void setPolicyName(String policyName) {
		m_policyName = policyName;
	}

	public String getPolicyType() {
		return m_policyType;
	}

	public void setPolicyType(String policyType) {
		m_policyType = policyType;
	}

	public String getPolicyVersionAgent() {
		return m_policyVersionAgent;
	}

	public void setPolicyVersionAgent(String policyVersionAgent) {
		m_policyVersionAgent = policyVersionAgent;
	}

	public String getPolicyVersionServer() {
		return m_policyVersionServer;
	}

	public void setPolicyVersionServer(String policyVersionServer) {
		m_policyVersionServer = policyVersionServer;
	}

	public boolean isPolicyDisabled() {
		return m_policyDisabled;
	}

	public void setPolicyDisabled(boolean policyDisabled) {
		m_policyDisabled = policyDisabled;
	}
}
