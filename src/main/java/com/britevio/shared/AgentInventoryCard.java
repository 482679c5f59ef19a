/*
 * Stores an agent's inventory as a tree of GroupTreeObject nodes under a root node whose child ID
 * carries the agent id, with each attribute addressed by a path from getPath such as
 * /root/ID/OS.NAME. parseGET_DETAILS turns key=value command output into a fresh card, compares it
 * with the current values, then swaps the new nodes in through updateFrom. The tree is moved to
 * and from XML by XMLTree and XMLFactory, either over the data streams or in a file named after
 * the ID, where saveSDIS can keep the previous file under a versioned name.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;
import com.britevio.shared.utils.GroupTreeObject;
import com.britevio.shared.utils.TreeObject;
import com.britevio.shared.utils.XMLTree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

public class AgentInventoryCard  implements IODataStream, IID { 
	public static final String JAVA_VMVER    	= "JAVA.VMVER";
	public static final String JAVA_VMVENDOR 	= "JAVA.VMVENDOR";
	public static final String JAVA_VMNAME	 	= "JAVA.VMNAME";
	public static final String JAVA_HOME		= "JAVA.HOME";
	
	public static final String HW_CPUN		= "HW.CPUN";
	public static final String HW_CPUT     	= "HW.CPUTYPE";
	public static final String HW_CPUS     	= "HW.CPUSPEED";
	public static final String OS_ARCH     	= "OS.ARCH";
	public static final String OS_VERSION   = "OS.VERSION";
	public static final String OS_NAME      = "OS.NAME";
	public static final String ID      		= "ID";
	public static final String IP      		= "IP";
	public static final String HOSTNAME 	= "HOSTNAME";

	public static final String HW_MEM       = "HW.MEM";
	public static final String SWAP         = "SWAP";
	
	public static final String TIME         = "_TIME";
	
	public static final String AGENT_VERSION= "VERSION";
	public static final String VERSION      = "_VERSION";
	public static final String VERSION_HISTORY = "_VERSION_HISTORY";
	
	public static final String SERIAL      = "SERIAL";
	public static final String MANUFACTURER= "MANUFACTURER";
	public static final String CONFIG      = "CONFIG";
	
	public  static final String SSH_LOGIN     = "SSH.LOGIN";
	public  static final String SSH_PASSWORD  = "SSH.PASSWORD";
	
	public static final String SERVICES  	="SERVICES";

	public static final String DISKS     	= "DISKS";
	public static final String NETCARDS	 	= "NETCARDS";
	/**
	 * Paths of _TIME and _VERSION, filled by the static block below.
	 */
	public static List<String> m_excludeFromCompare = new ArrayList<String>();
	
	/**
	 * Replaced wholesale by read and loadSDIS, so a reference obtained from getTree before those
	 * calls still points at the old tree.
	 */
	private GroupTreeObject m_root = new GroupTreeObject(new TreeObject("root", "", null));

	public static String getPath(String attr) {
		// Compares by reference: only the ID constant, or the same interned literal, maps to
		// /root/ID, while an equal string built at runtime, such as a key cut from parsed output,
		// yields /root/ID/ID.
		if (attr == AgentInventoryCard.ID)
			return "/root/ID";
		return("/root/ID/" + attr);
	}

	static {
		AgentInventoryCard.m_excludeFromCompare.add(AgentInventoryCard.getPath(AgentInventoryCard.TIME));
		AgentInventoryCard.m_excludeFromCompare.add(AgentInventoryCard.getPath(AgentInventoryCard.VERSION));
	}
    
	public AgentInventoryCard(String id) {
		GroupTreeObject m_inv = new GroupTreeObject(new TreeObject(ID ,"",id));
		m_root.addElement(m_inv);
	}

	@Override
	public String getID() {
		return(getAttribute(AgentInventoryCard.getPath(ID)));
	}

	public String getTime() {
		return(getAttribute(AgentInventoryCard.getPath(TIME)));
	}

	public String getVersion() {
		return(getAttribute(AgentInventoryCard.getPath(VERSION)));
	}

	public String getVersionHistory() {
		return(getAttribute(AgentInventoryCard.getPath(VERSION_HISTORY)));
	}

	/**
	 * A card counts as discovered once HW.CPUN holds a non-empty value; parseGET_DETAILS uses this
	 * to tell the first discovery from later ones.
	 */
	public boolean isDiscovered() {
	    return(getAttribute(AgentInventoryCard.getPath(AgentInventoryCard.HW_CPUN))
		           .equals("") == false);
	}
	
	/**
	 * Returns an empty string both when the path is missing and when the node holds null, so
	 * callers cannot tell these apart; other values are converted by string concatenation.
	 */
	public String getAttribute(String path) {
		String res = "";
		GroupTreeObject gto = m_root.searchPath(path);
		if (gto != null) {
			if (gto.getTreeObject().getObject() != null) {
				res = "" + gto.getTreeObject().getObject();
			}
		}
		return(res);
	}

	/**
	 * Updates the node in place when the path exists; otherwise splits at the last slash, has
	 * createPath supply the parent for the prefix under m_root, and adds a child named by the last
	 * segment, so /root/ID/HW.MEM gets parent /root/ID and child HW.MEM.
	 */
	public void setAttribute(String path, String value) {
		GroupTreeObject gto = m_root.searchPath(path);
		if (gto != null) {
			gto.getTreeObject().setObject(value);
		} else {
			int sp = path.lastIndexOf('/');
			String last = path.substring(sp + 1);
			GroupTreeObject created = GroupTreeObject.createPath(path.substring(0, sp), this.m_root);
			created.addElement(new GroupTreeObject(new TreeObject(last.intern(), last, value)));
		}
	}

	/**
	 * Always adds a new node and never overwrites: the first name that getChild does not find
	 * among last, last1, last2 and so on is used and returned, so with DISKS and DISKS1 present
	 * the new node becomes DISKS2.
	 */
	public String addAttribute(String path, String value) {
		int sp = path.lastIndexOf('/');
		String last = path.substring(sp + 1);
		GroupTreeObject created = GroupTreeObject.createPath(path.substring(0, sp), this.m_root);
		
		String val = last;
		int i = 1;
		while(created.getChild(val, last) != null) {
			val = last + i;
			i++;
		}
		created.addElement(new GroupTreeObject(new TreeObject(val.intern(), last, value)));
		return(val);
	}
	
	@Override
	public Object read(SDataInputStream dis) throws IOException {
		// The stream holds XML bytes up to a NULL marker; parsing replaces the whole tree,
		// including the id node set by the constructor.
		byte arr[] = dis.readFileToNULL("Agent inventory");
		ByteArrayInputStream bis =  new ByteArrayInputStream(arr);
		XMLTree xt = new XMLTree();
		m_root = xt.parseXML(bis, true);
	    return(this);
	}
	
	@Override
	public void send(SDataOutputStream dos) throws IOException {
		XMLTree xt = new XMLTree();
		Document d = xt.getXML(m_root);
		ByteArrayOutputStream  bs = new ByteArrayOutputStream();
		try {
			XMLFactory.writeXml(d, bs); 
		} catch(Throwable t) {
		}
		dos.writeBytes(bs.toByteArray());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		XMLTree xt = new XMLTree();
		Document d = xt.getXML(m_root);
		ByteArrayOutputStream  bs = new ByteArrayOutputStream();
		try {
			XMLFactory.writeXml(d, bs); 
		} catch(Throwable t) {
		}
		// Decodes the XML bytes with the platform default charset.
		sb.append(bs.toString());
		return(sb.toString());
	}
	
	// read object content from file 
	public void loadSDIS(File dir) {
		// Loads dir/<id> only when both the directory and the file exist; a missing file leaves
		// the tree as it was, and so does a parse error, which is logged at level 4.
		if (dir.exists() == false) return;
		File f = new File(dir, getID());
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				XMLTree xt = new XMLTree();
				m_root = xt.parseXML(fis, true);
			} catch(Throwable t) {
				RTLogger.print(4, t.getMessage());
			} finally {
				if (fis != null) {
					try { fis.close();} catch (Throwable t) {}
				}
			}
		} 
	}

	public void saveSDIS(File dir) {
		// Creates the directory if needed and overwrites dir/<id> with the current tree, leaving
		// _VERSION as it is.
		if (dir.exists() == false) dir.mkdirs();
		File f = new File(dir, getID());
		try {
			XMLTree xt = new XMLTree();
			Document d = xt.getXML(m_root);
			XMLFactory.writeXml(d, f);
		} catch(Throwable t) {
			RTLogger.print(4, t.getMessage());
		}
	}
	public void saveSDIS(File dir, String newVersion) {
		if (dir.exists() == false) dir.mkdirs();
		File f = new File(dir, getID());
		// An existing file is renamed to <id>.<current _VERSION>, and that version is appended to
		// the space-separated history before the new version is set and the tree written; starting
		// at 1.0 with empty history, saving as 2.0 leaves <id>.1.0 and <id> with history 1.0, and
		// saving 3.0 next gives history 1.0 2.0.
		if (f.exists()) {
			try {
				f.renameTo(new File(dir, getID()+"."+getAttribute(getPath(VERSION))));
				
				String vh = getAttribute(getPath(VERSION_HISTORY));
				if (vh.length() > 0)
					vh += " ";
				vh += getAttribute(getPath(VERSION));
				setAttribute(getPath(VERSION_HISTORY), vh);
			} catch (Throwable t) {
				RTLogger.print(4, "Error renaming file: " + f.getName(), t);
			}
		}
		setAttribute(getPath(VERSION), newVersion);
		try {
			XMLTree xt = new XMLTree();
			Document d = xt.getXML(m_root);
			XMLFactory.writeXml(d, f);
		} catch(Throwable t) {
			RTLogger.print(4, t.getMessage());
		}
	}
	
	/**
	 * Parse output of the RDM command GET_DETAILS
	 * 
	 * @param output - RDM command body
	 * 
	 * @return true if an attribute changed and this is not the first discovery
	 */
	public boolean parseGET_DETAILS(String output) {
		// Decided from the current tree before parsing, because updateFrom later replaces that
		// tree.
		boolean isFirstDiscovery = isDiscovered() == false;
 		boolean isChanged = false;
		AgentInventoryCard newIC = new AgentInventoryCard(getID());
		newIC.setAttribute(AgentInventoryCard.getPath(AgentInventoryCard.TIME), BM.m_sdf.format(new Date()));
		// A first discovery starts at version 1.0 with an empty history; later parses carry both
		// over so the rebuilt card keeps its versioning.
		if (isFirstDiscovery) {
			newIC.setAttribute(AgentInventoryCard.getPath(AgentInventoryCard.VERSION),"1.0");
			newIC.setAttribute(AgentInventoryCard.getPath(AgentInventoryCard.VERSION_HISTORY),"");
		} else {
			newIC.setAttribute(AgentInventoryCard.getPath(AgentInventoryCard.VERSION),getAttribute(AgentInventoryCard.getPath(AgentInventoryCard.VERSION)));
			newIC.setAttribute(AgentInventoryCard.getPath(AgentInventoryCard.VERSION_HISTORY),getAttribute(AgentInventoryCard.getPath(AgentInventoryCard.VERSION_HISTORY)));
		}
		// Angle brackets become parentheses before the values reach the XML-backed tree.
		output = output.replace('<', '(');
	    output = output.replace('>', ')');
	    // Splitting on runs of CR and LF drops blank lines.
	    String []arr =  output.split("[\r\n]+");
	    String param = null;
	    for (int i=0; i < arr.length; i++) {
	    	String line = arr[i].trim();
	    	int eq = line.indexOf('=');
	    	// A line without '=' continues the previous key's value on a new line; as eq is -1,
	    	// substring(eq + 1) is the whole line. Such lines before the first key are ignored,
	    	// and continuations are not compared with the old value.
	    	if (eq == -1) { // multi-line value
	    		if (param != null) { // append
	        		String str = newIC.getAttribute(AgentInventoryCard.getPath(param));
	        		str += "\n" + line.substring(eq + 1).trim();
	        		newIC.setAttribute(AgentInventoryCard.getPath(param),str);
	    		}
	    		continue;
	    	} 
	    	param = line.substring(0, eq).trim();
	    	isChanged |= processAttr(line, param, newIC);
	    }

		// The current tree is replaced by the rebuilt one, so attributes missing from this output
		// disappear without counting as a change.
		updateFrom(newIC);
		if (isChanged && !isFirstDiscovery) return true;
		return false;
	}

	/**
	 * Stores one key=value line in temp and compares its value, ignoring case, with this card's
	 * value. If temp already holds the key from an earlier line, addAttribute stores it under a
	 * numbered name and the old value is read under that same name, so a second DISK line is
	 * compared with the previous DISK1. Runtime failures while storing are logged at level 5 and
	 * the comparison still runs.
	 */
	private boolean processAttr(String line, String n, AgentInventoryCard temp) {
		boolean isChanged = false;
		String old = getAttribute(AgentInventoryCard.getPath(n));
		String tmp = line.substring(line.indexOf('=')+1).trim();
		try {
			// attribute already present in this output: store it under a numbered name
			if (temp.getAttribute(AgentInventoryCard.getPath(n)) != "") {
				String newparamName = temp.addAttribute(AgentInventoryCard.getPath(n), tmp);
				old = getAttribute(AgentInventoryCard.getPath(newparamName));
			} else {
		    	temp.setAttribute(AgentInventoryCard.getPath(n),tmp);
			}
		} catch (RuntimeException e) {
			RTLogger.print(5, "", e);
		}
    	if (tmp.equalsIgnoreCase(old) == false) {
    		isChanged = true;
    	}
		return isChanged;
	}
	
	public void updateFrom(AgentInventoryCard aci) {
		// Empties this root, then adds the other card's top-level elements to it, so the ID node
		// and everything under it now come from aci.
		m_root.clean();
		m_root.addElements(aci.m_root.getElements());
	}
	/**
	 * Returns the live root, not a copy.
	 */
	public GroupTreeObject getTree() {
		return(m_root);
	}
}
