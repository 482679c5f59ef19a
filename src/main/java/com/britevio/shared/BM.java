/*
 * Central holder of shared constants and settings: product names, tree paths, item type codes,
 * file names and extensions, date patterns, buffer sizes and network ports. Fields not marked
 * final are mutable globals that other code can reassign. getFileExtension is the only method, and
 * it maps a type code to its file extension.
 */
package com.britevio.shared;

import java.text.SimpleDateFormat;

public class BM {

	public static final String PRODUCT_OLD_B_SERVER = "BOOM_SERVER";
	public static final String PRODUCT_OLD_B_AGENT = "BOOM_AGENT";
	
	public static final String PRODUCT_OLD = "BOOM";
	
	
	/**
	 * PRODUCT_lowercase and SERVER_PID_FILE below are derived from this, so changing PRODUCT also
	 * renames the pid file.
	 */
	public static final String PRODUCT = BM.PRODUCT_OLD;
	public static final String PRODUCT_lowercase = PRODUCT.toLowerCase();

	public static final String PRODUCT_SERVER = PRODUCT_OLD_B_SERVER;
	public static final String PRODUCT_SERVER_SOURCE = PRODUCT_SERVER;
	public static final String PRODUCT_SERVER_APPLICATION = PRODUCT_SERVER;
	public static final String PRODUCT_SERVER_GROUP = PRODUCT + " Server";
	public static final String PRODUCT_SERVER_NODE = PRODUCT_SERVER;
	/**
	 * The T and Z are quoted literals, so this pattern neither parses nor prints a time zone; a
	 * formatter built from it uses its own default zone.
	 */
	public static final String DEFAULT_DATE_FORMAT_ISO8601 = "yyyyMMdd'T'HHmmss.SSS'Z'"; 
	public static final String PRODUCT_AGENT = PRODUCT_OLD_B_AGENT;

	public static final String DEPLOY_AGENT_OLD = "AGENT";

	public static final String Policies = "Policies";
	public static final String Packages = "Packages";
	public static final String Assignments = "Assignments";
	public static final String _Groups = "_Groups";

	/**
	 * Each tree path is its section name under /root; for example, Assignments_PATH is
	 * /root/Assignments.
	 */
	public static final String Policies_PATH = "/root/" + Policies;
	public static final String Packages_PATH = "/root/" + Packages;
	public static final String Assignments_PATH = "/root/" + Assignments;
	public static final String _Groups_PATH = "/root/" + _Groups;

	public static final String type_msg = "msg";
	public static final String type_mon = "mon";
	public static final String type_act = "act";
	public static final String type_node = "node";
	public static final String type_agt = "agt";
	public static final String type_user = "usr";

	public static final String type_folder = "";
	public static final String type_toplevel = "toplevel";
	public static final String type_file = "file";
	public static final String type_fwd = "fwd";

	public static final String type_assignment_bin = "pkg";
	public static final String type_assignment_pol = "pga";
	public static final String type_pol = "pol";
	public static final String type_asn = "asn";
	public static final String type_ngr = "ngr";
	public static final String type_gto = "gto";
	public static final String type_asf = "asf";

	/**
	 * This refers to file_extension_xml before that field is declared. It works because that field
	 * is a compile-time constant and gets inlined, giving .msg.xml here.
	 */
	public static final String file_extension_msg = ".msg" + BM.file_extension_xml;
	public static final String file_extension_mon = ".mon" + BM.file_extension_xml;
	public static final String file_extension_act = ".act" + BM.file_extension_xml;
	public static final String file_extension_fwd = ".fwd" + BM.file_extension_xml;
	public static final String file_extension_xml = ".xml";
	public static final String file_extension_jar = ".jar";
	public static final String file_extension_log = ".log";

	public static final String IMAGE_MSG_STR = "IMAGE_MSG";
	public static final String IMAGE_MON_STR = "IMAGE_MON";

	public static final String IMAGE_MSG_LNK_STR = "IMAGE_MSG_LNK";
	public static final String IMAGE_MON_LNK_STR = "IMAGE_MON_LNK";
	public static final String IMAGE_PKG_LNK_STR = "IMAGE_PKG_LNK";



	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Shared parser for DATE_TIME_FORMAT, used by Annotation.parseString as the fallback for
	 * non-numeric times. volatile only makes a replaced instance visible to other threads.
	 */
	public static volatile SimpleDateFormat m_sdf = new SimpleDateFormat(
			BM.DATE_TIME_FORMAT);
	
	public static volatile SimpleDateFormat m_sdf_rtlogger = new SimpleDateFormat("yyMMdd HH:mm:ss");


	public static final String PACKAGES_XML = "boom_packages.xml";
		
	public static String PolicyGroups_xml = "policyGroups.xml";

	// buffers
	public static final String sendBuffer_monq_dat = "monq.dat";
	/**
	 * 512 * 1024 = 524288 bytes.
	 */
	public static long sendBuffer_max_filebuffer_size = 512L * 1024; // 0.5MB

	public static String policyFactory_template = "template.xml";
	public static String policyFactory_template2 = "template2.xml";

	public static String msgBuffer_msgq_dat = "msgq.dat";

	public static String perfBuffer_msgq_dat = "perfq.dat";

	// engine props
	public static String agentEngine_dir_main = ".";
	public static String agentEngine_monqin_dat = "monqin.dat";
	public static String agentEngine_msgqin_dat = "msgqin.dat";

	// perfdatadefinition
	public static String agentDDF_file = "perf.props";

	// agent
	public static int agent_timeout = 60 * 1000;
	public static String agent_dir_monfiles = ".";
	public static final String agent_allowed_ips = "hosts.cfg";

	public static String GTO_PATH_SEPARATOR = "/";

	/**
	 * These default ports are not final, so they can be reassigned at runtime.
	 */
	public static int SERVER_PORT = 23020;
	public static int AGENT_PORT = 23021;
	public static int CLIENT_PORT = 23022;

	public static final String AGENT_CONF_DIR = "conf";

	/**
	 * Only the monitor, message, action and forward types have extensions, each ending in .xml;
	 * for example, type_mon gives .mon.xml. Any other type yields an empty string.
	 */
	public static String getFileExtension(String type) {
		String rext = "";
		if (type.equals(BM.type_mon))
			rext = BM.file_extension_mon;
		else if (type.equals(BM.type_msg))
			rext = BM.file_extension_msg;
		else if (type.equals(BM.type_act))
			rext = BM.file_extension_act;
		else if (type.equals(BM.type_fwd))
			rext = BM.file_extension_fwd;
		return rext;
	}
	
	public static String CONFFILE = "agent.conf";

	public static final String JAVA_MONITOR= "JAVA_MONITOR";

	public static final int maxmsg_2048 = 2048;

	public final static String EMPTY = "";
	
	public static String DUMMY_UUID ="10000000-0000-0000-0000-000000000000";
	
	public final static String FILTERS_FGF_XML = "filters.fgf.xml";
	
	public final static String FILTERS_FGF_XML_OLD = "Boom_filters.fgf.xml";
	
	public static final String SERVER_PID_FILE = PRODUCT_lowercase + "_server.pid";

}
