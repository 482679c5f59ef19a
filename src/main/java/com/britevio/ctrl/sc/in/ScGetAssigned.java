/*
 * Lists what is assigned to one agent as AssignedElement objects. processAssigned does all the
 * work, so it can also be called directly with streams. It sends m_command and m_action, then
 * reads three count-prefixed sections (monitors, messages, assignments) into one list in that
 * order, followed by a status string.
 */
package com.britevio.ctrl.sc.in;

import com.britevio.ctrl.sc.IServerAuth;
import com.britevio.ctrl.sc.ServerClient;
import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScGetAssigned extends ServerClient {

	public ScGetAssigned(IServerAuth server, String agentID){
		super(server);
		setCommand("GETASSIGNED", agentID);
	}
	
	@SuppressWarnings("unchecked")
	public List<AssignedElement> getResultObject() {
		return (List<AssignedElement>)m_result;
	}
	
	protected void runCommand(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		processAssigned(is, os);
	}
	
	public void processAssigned(SDataInputStream is, SDataOutputStream os) throws IOException, InterruptedException {
		try {
			os.writeUTF(m_command);
			os.writeUTF(m_action);
			String type = is.readUTF();
			// "F" ends the call with no result and without marking the command finished.
			if (type.equals("F")) {
				return;
			}
	
			List<AssignedElement> assigned = new ArrayList<AssignedElement>();
	
			int size = is.readInt();
			// Monitors are name/version pairs tagged "mon", and their deployment status stays 0.
			for (int i = 0; i < size; i++) {
				String monitor = is.readUTF();
				String version = is.readUTF();
				
				AssignedElement ae = new AssignedElement();
				ae.setName(monitor);
				ae.setType("mon");
				ae.setVersion(version);
				
	
				assigned.add(ae);
			}
	
			// The header string of each later section is read only to keep the stream in step; its
			// value is not checked.
			type = is.readUTF();
			size = is.readInt();
			for (int i = 0; i < size; i++) {
				String monitor = is.readUTF();
				String version = is.readUTF();
				
				AssignedElement ae = new AssignedElement();
				ae.setName(monitor);
				ae.setType("msg");
				ae.setVersion(version);
				
	
				assigned.add(ae);
			}
			
			type = is.readUTF();
			size = is.readInt();
			for (int i = 0; i < size; i++) {
				
				String assignmentName = is.readUTF();
				String typeOfAssignment = is.readUTF();
				String version = is.readUTF();
				// Unlike the two sections above, assignment entries carry their own type and a
				// deployment status int.
				int deploymentStatus = is.readInt();
				
				AssignedElement ae = new AssignedElement();
				ae.setName(assignmentName);
				ae.setType(typeOfAssignment);
				ae.setDeploymentStatus(deploymentStatus);
				
				// An empty version is not stored, so getVersion returns null for such entries.
				if(null!=version && version.length() > 0) {
					ae.setVersion(version);
				}
				
	
				assigned.add(ae);
				
			}
	
			
			String status = is.readUTF();
			if (status.equals("T")) {
				this.isOKFinished = true;
			}
			
			// The list is stored even if the status is not "T".
			m_result = assigned;
			
		} catch(RuntimeException re) {
			RTLogger.print(5, "PPA3946", re);
		} catch(IOException ioe) {
			RTLogger.print(5, "PPA3546", ioe);
			throw ioe;
		} catch(Throwable e) {
			RTLogger.print(5, "PPA3546", e);
		}
	}
	
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing ScGetAssigned.
	 */
	public class AssignedElement {
		
		private String m_parentName;
		private String m_name;
		private String m_type;
		private String m_version;
		
		//Deployment state of a monitor against an assignment
		private int m_deploymentStatus;
		
		
		/**
		 * processAssigned never sets a parent name, so every element it builds reports true here.
		 */
		public boolean isSingleAssignemnt(){
			if(m_parentName == null){
				return true;
			}else{
				return false;
			}
		}
		
		public String getParentName() {
			return m_parentName;
		}
		public void setParentName(String parentName) {
			this.m_parentName = parentName;
		}
		
		public String getName() {
			return m_name;
		}
		public void setName(String name) {
			this.m_name = name;
		}
		public String getType() {
			return m_type;
		}
		public void setType(String type) {
			this.m_type = type;
		}
		public String getVersion() {
			return m_version;
		}
		public void setVersion(String version) {
			this.m_version = version;
		}
		
		public int getDeploymentStatus() {
			return m_deploymentStatus;
		}


		public void setDeploymentStatus(int deploymentStatus) {
			
				m_deploymentStatus = deploymentStatus;
			
		}
		
	}
}
