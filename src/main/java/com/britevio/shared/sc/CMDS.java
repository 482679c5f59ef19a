/*
 * Names every command, job and action string of a text command protocol, gives most of the command
 * strings an int code, and builds m_acceptable, which turns a command string into its code with
 * one lookup. A name and its code are separate fields; only the put calls in the static block link
 * them, so a new command needs a string constant, a code constant and a put line. The fields and
 * then the static block run once, in source order, when the class is first initialized. Some
 * strings and some codes have no map entry, so the map, not the field list, decides which names
 * resolve to a number.
 */
package com.britevio.shared.sc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Command names and their numeric codes.
public class CMDS {
    /**
     * Char forms of the T and F strings declared further down. A char test such as c == CHAR_T
     * needs these, while String.equals needs T or F, because a Character is never equal to a
     * String even when both hold the same letter.
     */
    public static final char CHAR_F = 'F';
    public static final char CHAR_T = 'T';
    /**
     * Ends with a period and a space, so text appended straight after it reads as a second
     * sentence: CMD_FAILED + UNKNOWN_ERROR gives "CMD failed. Unknown error" with no separator
     * added by the caller.
     */
    public static final String CMD_FAILED = "CMD failed. ";
    public static final String UNKNOWN_ERROR = "Unknown error";
    public static final String ACTION_FINISHED = "action finished";
    /**
     * "recursive" is a substring of "nonrecursive", so a contains or endsWith test for RECURSIVE
     * also matches NONRECURSIVE; only equals tells the two apart.
     */
    public static final String RECURSIVE = "recursive";
    public static final String NONRECURSIVE = "nonrecursive";
    public static final String DUMMY_ID = "123456789012345678901234567890123456A";
    public static final String FILE_NOT_EXIST = "File not exist";
    public static final String T = "T";
    public static final String F = "F";
    public static final String EXIT = "EXIT";
    public static final String OK = "OK";
    public static final String PASSWORD = "password";
    public static final String LOGIN = "login";
    /**
     * Neither this string nor CMD_SHOW_MESSAGE has an int code or a put in the static block, so
     * m_acceptable.get(CMD_FORCE_EXIT) returns null and any handling of these two has to compare
     * the string itself.
     */
    public static final String CMD_FORCE_EXIT = "FORCE_EXIT";
    public static final String CMD_SHOW_MESSAGE = "SHOW_MESSAGE";
    /**
     * Deprecation only warns at compile time. The static block still registers this name under
     * code 1, and the other deprecated names under theirs, so a lookup by the string keeps
     * resolving.
     */
    @Deprecated
    public static final String CMD_GETACKNMESSAGES = "GETACKNMESSAGES";
    // only ACKNowledgable messages
    @Deprecated
    public static final String CMD_GETACKNMESSAGES_EXT = "GETACKNMESSAGES_EXT";
    /**
     * Not deprecated, unlike the two plainer variants above it. It maps to 3, while its _O sibling
     * below is a separate key mapped to 39, because keys match whole strings and a suffix never
     * falls back to a shorter name.
     */
    public static final String CMD_GETACKNMESSAGES_EXT_ZIP = "GETACKNMESSAGES_EXT_ZIP";
    @Deprecated
    public static final String CMD_GETACTIVEMESSAGES = "GETACTIVEMESSAGES";
    @Deprecated
    public static final String CMD_GETACTIVEMESSAGES_EXT = "GETACTIVEMESSAGES_EXT";
    public static final String CMD_GETACTIVEMESSAGES_EXT_ZIP = "GETACTIVEMESSAGES_EXT_ZIP";
    public static final String CMD_PING = "PING";
    @Deprecated
    public static final String CMD_GETUPDATENEW = "GETUPDATENEW";
    public static final String CMD_GETUPDATENEW_EXT = "GETUPDATENEW_EXT";
    public static final String CMD_GETUPDATEDELETED = "GETUPDATEDELETED";
    /**
     * Differs from GETUPDATEDELETED by one trailing letter. As separate keys they resolve to 11
     * and 10, so the extra B selects a different code rather than being ignored.
     */
    public static final String CMD_GETUPDATEDELETEDB = "GETUPDATEDELETEDB";
    @Deprecated
    public static final String CMD_GETUPDATEUPDATED = "GETUPDATEUPDATED";
    public static final String CMD_GETUPDATEUPDATED_EXT = "GETUPDATEUPDATED_EXT";
    public static final String CMD_CLEAR_PENDING = "CLEAR_PENDING";
    public static final String CMD_GETARCHIVED = "GETARCHIVED";
    /**
     * The _O names form a parallel set with their own codes: 38 to 44 for these fetch commands and
     * 60 to 62 for the _O message commands further down. Adding or dropping the suffix changes the
     * key and so the code.
     */
    public static final String CMD_GETACTIVEMESSAGES_EXT_ZIP_O = "GETACTIVEMESSAGES_EXT_ZIP_O";
    public static final String CMD_GETACKNMESSAGES_EXT_ZIP_O = "GETACKNMESSAGES_EXT_ZIP_O"; // ACKN messages
    public static final String CMD_GETUPDATENEW_EXT_O = "GETUPDATENEW_EXT_O"; // new messages
    public static final String CMD_GETUPDATEDELETED_O = "GETUPDATEDELETED_O"; // deleted messages
    public static final String CMD_GETUPDATEUPDATED_EXT_O = "GETUPDATEUPDATED_EXT_O";
    public static final String CMD_GETARCHIVED_O = "GETARCHIVED_O";
    public static final String CMD_DISABLEOUTAGE_O = "DISABLEOUTAGE_O";
    /**
     * JOB_ strings are registered in the same flat map as command strings, so jobs and commands
     * share one key space. A later command whose string equalled a job string, for instance JAR,
     * would overwrite that job's entry, since the last put of a key wins.
     */
    public static final String CMD_ACTION = "ACTION";
    public static final String CMD_JOB = "JOB";
    public static final String JOB_APPROVE_AGENT = "APPROVE_AGENT";
    public static final String JOB_DELETE_AGENT = "DELETE_AGENT";
    public static final String JOB_JAR = "JAR";
    public static final String JOB_AGENT_RESTART = "AGENT_RESTART";
    public static final String JOB_AGENT_REDEPLOY = "AGENT_REDEPLOY";
    /**
     * Unlike the other job strings, this value keeps the JOB_ prefix. The key is therefore
     * JOB_CREATE_AGENT with code 23, and a lookup of CREATE_AGENT returns null.
     */
    public static final String JOB_CREATE_AGENT = "JOB_CREATE_AGENT";

    /**
     * The plain and list variants are distinct keys with codes 24 and 105. The list code sits in a
     * later run of numbers because codes are not grouped by topic.
     */
    public static final String CMD_GETAGENTCARDS = "GETAGENTCARDS";
    public static final String CMD_GETAGENTCARDS_LIST = "GETAGENTCARDS_LIST";
    public static final String CMD_UPDATEAGENTCARD = "UPDATEAGENTCARD";
    public static final String CMD_DELETEAGENT = "DELETEAGENT";
    public static final String CMD_GETPOLICIES = "GETPOLICIES";
    public static final String CMD_GETASSIGNMENTS = "GETASSIGNMENTS";
    public static final String CMD_GET_ALL_ASSIGNMENTS = "GET_ALL_ASSIGNMENTS";
    public static final String CMD_UPDATEPOLICY = "UPDATEPOLICY";
    /**
     * UPDATEPOLICY_FORCE gets code 204 through a string literal in the static block, far from
     * UPDATEPOLICY's 30, so the two codes can't be derived from each other.
     */
    public static final String CMD_UPDATEPOLICY_FORCE = "UPDATEPOLICY_FORCE";
    public static final String CMD_DELETEPOLICY = "DELETEPOLICY";
    @Deprecated
    public static final String CMD_POLICYTREEUPDATE = "POLICYTREEUPDATE";
    /**
     * The deprecated POLICYTREEUPDATE keeps code 32. This successor maps to 256 and is registered
     * near the end of the static block by the literal "POLICYTREEUPDATE2".
     */
    public static final String CMD_POLICYTREEUPDATE2 = "POLICYTREEUPDATE2";
    @Deprecated
    public static final String CMD_ASSIGNMENTTREEUPDATE = "ASSIGNMENTTREEUPDATE";
    public static final String CMD_ASSIGNMENTTREEUPDATE2 = "ASSIGNMENTTREEUPDATE2";
    public static final String CMD_GETFILE = "GETFILE";
    public static final String CMD_GETFILE_SLAVE = "GETFILE_SLAVE";
    public static final String CMD_GETACTIONS = "GETACTIONS";
    /**
     * Unlike the CMD_ fields, the ACTION_ and SPECIAL_ACTION_ fields are not final, so they are
     * not compile-time constants. They can't serve as switch case labels, and an assignment
     * anywhere changes the value seen by every later reader.
     */
    public static String ACTION_ADD = "add";
    public static String ACTION_DEL = "delete";
    /**
     * This is the only action string put into m_acceptable, mapped to Integer.MAX_VALUE. The
     * static block reads the field once during class initialization, so a later reassignment
     * leaves the map key as "delete&undeploy".
     */
    public static String ACTION_DEL_and_UNDEPLOY = "delete&undeploy";
    public static String ACTION_RNM = "rename";
    public static String ACTION_COPY = "copy";
    public static String ACTION_ADDLINK = "add_link";
    public static String ACTION_DELLINK = "del_link";
    /**
     * Each _nodeploy value is its link counterpart plus a suffix: add_link becomes
     * add_link_nodeploy. A startsWith(ACTION_ADDLINK) test matches both, while equals matches only
     * one.
     */
    public static String ACTION_ADDLINK_noDeploy = "add_link_nodeploy";
    public static String ACTION_DELLINK_noDeploy = "del_link_nodeploy";
    public static String ACTION_MOVE = "move";
    // SPECIAL actions
    public static String SPECIAL_ACTION_ENABLE_AGENTS = "BOOM_AGENT@ENABLE";
    public static String SPECIAL_ACTION_DISABLE_AGENTS = "BOOM_AGENT@DISABLE";
    /**
     * The deploy family uses codes 47 to 52 for the first six names, but DEPLOY_VIRTUAL maps to
     * 117, DEPLOYMENT_TRIGGER_FILTERED to 127 and UNDEPLOY_ALL to 257, so code order doesn't
     * follow declaration order.
     */
    public static final String CMD_DEPLOY = "DEPLOY";
    public static final String CMD_DEPLOY_VIRTUAL = "DEPLOY_VIRTUAL";
    public static final String CMD_UNDEPLOY = "UNDEPLOY";
    public static final String CMD_DEPLOY_DELAYED = "DEPLOY_DELAYED";
    public static final String CMD_UNDEPLOY_DELAYED = "UNDEPLOY_DELAYED";
    public static final String CMD_DEPLOYMENT_TRIGGER = "DEPLOYMENT_TRIGGER";
    public static final String CMD_DEPLOYMENT_TRIGGER_FILTERED = "DEPLOYMENT_TRIGGER_FILTERED";
    public static final String CMD_DEPLOYMENT_CANCEL = "DEPLOYMENT_CANCEL";
    /**
     * The field names and values differ here: the key is the value "ACKN_MSG", so
     * get("ACKNOWLEDGEMSG") returns null even though that is the field's name.
     */
    public static final String CMD_ACKNOWLEDGEMSG = "ACKN_MSG";              // ack acknowledge
    public static final String CMD_ARCHIVEMSG = "ARCH_MSG";                  // cmd archive
    public static final String CMD_DELETEMSG = "DELETE_MSG";
    public static final String CMD_ACKNOWLEDGEMSG_O = "ACKN_MSG_O";                   // ack acknowledge
    public static final String CMD_ARCHIVEMSG_O = "ARCH_MSG_O";                       // cmd  archive
    public static final String CMD_DELETEMSG_O = "DELETE_MSG_O";                      // cmd  delete
    public static final String CMD_GETASSIGNED = "GETASSIGNED";
    /**
     * The field lacks the CMD_ prefix, but it is registered like the rest, mapping "GETPENDING" to
     * 57.
     */
    public static final String GETPENDING = "GETPENDING";
    public static final String CMD_UPDATEACTION = "UPDATEACTION";
    public static final String CMD_UPDATEACTIONTREE = "UPDATEACTIONTREE";
    /**
     * The ACT_ strings have no int codes and no map entries, so m_acceptable.get("DELETE") returns
     * null.
     */
    public static final String ACT_DELETE = "DELETE";
    public static final String ACT_DELETE_GRP = "DELETE_GRP";
    public static final String ACT_MOVE = "MOVE";
    public static final String ACT_RENAME_GRP = "RENAME_GRP";
    public static final String ACT_ADD_GRP = "ADD_GRP";
    /**
     * The file commands take codes 65 to 70 in a run that does not include DELETE_FOLDER; that one
     * is declared among them but coded 118.
     */
    public static final String CMD_PUT_FILE = "PUT_FILE";
    public static final String CMD_RENAME_FILE = "RENAME_FILE";
    public static final String CMD_DELETE_FILE = "DELETE_FILE";
    public static final String CMD_CREATE_FILE = "CREATE_FILE";
    /**
     * Its code 118 is declared near the end of the int block, and its put appears twice in the
     * static block with the same value.
     */
    public static final String CMD_DELETE_FOLDER = "DELETE_FOLDER";
    public static final String CMD_CREATE_FOLDER = "CREATE_FOLDER";
    public static final String CMD_RENAME_PKG = "RENAME_PKG";
    @Deprecated
    public static final String CMD_REFRESH_ACKNMESSAGES = "REFRESH_ACKNMESSAGES";
    public static final String CMD_GET_ACKN_IDS = "GET_ACKN_IDS";
    public static final String CMD_GET_ACKN_IDSA = "GET_ACKN_IDSA";
    @Deprecated
    public static final String CMD_GET_ACKN_IDSB = "GET_ACKN_IDSB";
    public static final String CMD_GETHELPS = "GET_HELPS";
    public static final String CMD_GETHELP = "GET_HELP";
    public static final String CMD_GET_VERSIONS = "GET_VERSIONS";
    /**
     * The mixed case in "GET_USERRole" is part of the key. Map lookups compare strings exactly, so
     * "GET_USERROLE" returns null, and "GET_USERROLES" is another command mapped to 81, not 79.
     */
    public static final String CMD_GET_USERRole = "GET_USERRole";
    public static final String CMD_GET_USERS = "GET_USERS";
    public static final String CMD_GET_USERROLES = "GET_USERROLES";
    public static final String CMD_GET_UITEMS = "GET_UITEMS";
    /**
     * The value "GET_ProcessUSER" does not match the field name, and the same holds for
     * PROCESSUSERROLE below. Only the value is a key, mapping to 83 and 84.
     */
    public static final String CMD_PROCESSUSER = "GET_ProcessUSER";
    public static final String CMD_PROCESSUSERROLE = "GET_ProcessUSERROLE";
    public static final String CMD_PROCESSAGENT = "ProcessAGENT";
    /**
     * ACTION_DELETE_OBJECT holds the same text, "delete", as ACTION_DEL, so equals can't tell
     * which constant produced a given string. Both fields are non-final and unregistered.
     */
    public static String ACTION_DELETE_OBJECT = "delete";
    public static String ACTION_CREATE_OBJECT = "create";
    public static String ACTION_UPDATE_OBJECT = "update";
    public static final String CMD_GETANNOT = "GET_ANNOT";
    public static final String CMD_PUTANNOT = "PUT_ANNOT";
    public static final String CMD_GET_FORWARD_FILTERS = "GET_FORWARD_FILTERS";
    public static final String CMD_PUT_FORWARD_FILTERS = "PUT_FORWARD_FILTERS";
    public static final String CMD_GET_FORWARD_POLICIES = "GET_FORWARD_POLICIES";
    public static final String CMD_UPDATE_FORWARD_POLICIES = "UPDATE_FORWARD_POLICIES";
    public static final String CMD_DELETE_FORWARD_POLICIES = "DELETE_FORWARD_POLICIES";
    public static final String CMD_ACTIVATE_FORWARD_POLICIES = "ACTIVATE_FORWARD_POLICIES";
    public static final String CMD_RENAME_POLICYHISTORY = "RENAME_POLICYHISTORY";
    public static final String CMD_CHECK_UPDATE = "CHECK_UPDATE";
    public static final String CMD_PROCESS_UPDATE = "PROCESS_UPDATE";
    /**
     * The word order is reversed relative to the field name. The key "VALIDATE_CMD" maps to 116.
     */
    public static final String CMD_VALIDATE = "VALIDATE_CMD";

    /**
     * The string is declared here; its code, 255, is declared near the end of the int block and
     * registered by literal.
     */
    public static final String CMD_REFRESH_NODEGROUPS = "REFRESH_NODEGROUPS";

    public static final String CMD_GET_ARCHIVED = "GET_ARCHIVED";

    public static final String CMD_GET_AGENT_INVENTORY_CARD = "GET_AGENT_INVENTORY_CARD";
    public static final String CMD_TRIGGER_AGENT_INVENTORY_CARD = "TRIGGER_AGENT_INVENTORY_CARD";
    public static final String CMD_ANYUPDATE = "GET_ANYUPDATE";
    public static final String CMD_GET_POLICIES_DETAILS = "GET_POLICIES_DETAILS";
    public static final String CMD_MASTER_UPDATE = "MASTER_UPDATE";
    public static final String CMD_TRIGGER_MASTER_UPDATE = "TRIGGER_MASTER_UPDATE";
    public static final String CMD_TRIGGER_MASTER_UPDATE_SYNC = "TRIGGER_MASTER_UPDATE_SYNC";
    public static final String CMD_GET_LASTWEEK_ARCHIVED_IDS = "GET_LASTWEEK_ARCHIVED_IDS";
    public static final String CMD_GET_MIBS = "GET_MIBS";
    public static final String CMD_GET_UI_PROFILE = "GET_UI_PROFILE";
    public static final String CMD_UPDATE_INDICATION = "UPDATE_INDICATION";
    public static final String CMD_GET_AGENT_VERSIONS = "GET_AGENT_VERSIONS";
    public static final String CMD_GET_POLICY_VERSIONS = "GET_POLICY_VERSIONS";
    public static final String CMD_GET_BINPKG_ZIP = "GET_BINPKG_ZIP";
    public static final String CMD_SJOBS_LIST = "SJOBS_LIST";
    public static final String CMD_SJOBS_RELOAD = "SJOBS_RELOAD";
    public static final String CMD_SJOBS_SETACTIVE = "SJOBS_SETACTIVE";
    public static final String CMD_SJOBS_TRIGGER = "SJOBS_TRIGGER";
    public static final String CMD_SJOBS_GETCONFIG = "SJOBS_GETCONFIG";
    public static final String CMD_SJOBS_SETCONFIG = "SJOBS_SETCONFIG";
    public static final String CMD_SEND_CMD = "SEND_CMD";
    public static final String CMD_GET_CONNECTED_USERS = "GET_CONNECTED_USERS";
    public static final String CMD_GET_DIR_HASH = "GET_DIR_HASH";
    public static final String CMD_GET_DIR_HASH_SHORT = "GET_DIR_HASH_SHORT";
    /**
     * These three values keep a CMD_ prefix inside the string, and the static block writes them as
     * literals, for example "CMD_SEARCH_POLICIES" mapped to 130.
     */
    public static final String CMD_SEARCH_POLICIES = "CMD_SEARCH_POLICIES";
    public static final String CMD_OWN = "CMD_OWN";
    public static final String CMD_DISOWN = "CMD_DISOWN";
    public static final String CMD_GPV = "GPV";
    @Deprecated
    public static final String CMD_GET_MEM_ANNOTATIONS = "GET_MEM_ANNOTATIONS";
    public static final String CMD_PUT_FILE_SLAVE = "PUT_FILE_SLAVE";
    public static final String CMD_GET_VERSIONS2 = "GET_VERSIONS2";
    public static final String CMD_REOPEN_INDI = "REOPEN_INDI";
    public static final String CMD_GET_STRINGS = "GET_STRINGS";
    public static final String CMD_GET_IODATASTREAM_OBJECTS = "GET_IODATASTREAM_OBJECTS";
    public static final String CMD_GET_POLICYTREEPERMISSIONS = "GET_POLICYTREEPERMISSIONS";
    public static final String CMD_GET_ASNTREEPERMISSIONS = "GET_ASNTREEPERMISSIONS";
    public static final String CMD_ADDAGENTS_SLAVE = "ADDAGENTS_SLAVE";// Slave add of agents only
    public static final String CMD_GET_POWERGROUPS = "GET_POWERGROUPS";
    public static final String CMD_PUT_POWERGROUPS = "PUT_POWERGROUPS";
    public static final String CMD_DELETE_POWERGROUPS = "DELETE_POWERGROUPS";
    public static final String CMD_DB_POWERGROUPS_LOAD = "DB_POWERGROUPS_LOAD";
    public static final String CMD_PUSH_INDI2NOTI = "PUSH_INDI2NOTI";
    public static final String CMD_GET_POLICYTREE_MD5 = "GET_POLICYTREE_MD5";// report policy tree
    public static final String CMD_GET_BINARYTREE_MD5 = "GET_BINARYTREE_MD5";
    /**
     * The string is declared here; its code, 252, is declared much later and registered by the
     * literal "GET_NODEGROUPTREEPERMISSIONS".
     */
    public static final String CMD_GET_NODEGROUPTREEPERMISSIONS = "GET_NODEGROUPTREEPERMISSIONS";
    // int-s
    @Deprecated
    public static final int CMD_GETACKNMESSAGES_INT = 1;
    @Deprecated
    public static final int CMD_GETACKNMESSAGES_EXT_INT = 2;
    /**
     * Codes from 1 upward skip 45, 46, 63, 64, 72, 86 to 88 and 162 to 199, and each number used
     * from 1 to 257 is given to one constant only, so a code picks out a single name.
     */
    public static final int CMD_GETACKNMESSAGES_EXT_ZIP_INT = 3;
    @Deprecated
    public static final int CMD_GETACTIVEMESSAGES_INT = 4;
    @Deprecated
    public static final int CMD_GETACTIVEMESSAGES_EXT_INT = 5;
    public static final int CMD_GETACTIVEMESSAGES_EXT_ZIP_INT = 6;
    public static final int CMD_PING_INT = 7;
    @Deprecated
    public static final int CMD_GETUPDATENEW_INT = 8;
    public static final int CMD_GETUPDATENEW_EXT_INT = 9;
    public static final int CMD_GETUPDATEDELETED_INT = 10;
    public static final int CMD_GETUPDATEDELETEDB_INT = 11;
    @Deprecated
    public static final int CMD_GETUPDATEUPDATED_INT = 12;
    public static final int CMD_GETUPDATEUPDATED_EXT_INT = 13;
    public static final int CMD_CLEAR_PENDING_INT = 14;
    public static final int CMD_GETARCHIVED_INT = 15;
    public static final int CMD_ACTION_INT = 16;
    public static final int CMD_JOB_INT = 17;
    public static final int JOB_APPROVE_AGENT_INT = 18;
    public static final int JOB_DELETE_AGENT_INT = 19;
    public static final int JOB_JAR_INT = 20;
    public static final int JOB_AGENT_RESTART_INT = 21;
    public static final int JOB_AGENT_REDEPLOY_INT = 22;
    public static final int JOB_CREATE_AGENT_INT = 23;

    public static final int CMD_GETAGENTCARDS_INT = 24;
    public static final int CMD_UPDATEAGENTCARD_INT = 25;
    public static final int CMD_DELETEAGENT_INT = 26;
    public static final int CMD_GETPOLICIES_INT = 27;
    public static final int CMD_GETASSIGNMENTS_INT = 28;
    public static final int CMD_GET_ALL_ASSIGNMENTS_INT = 29;
    public static final int CMD_UPDATEPOLICY_INT = 30;
    public static final int CMD_DELETEPOLICY_INT = 31;
    @Deprecated
    public static final int CMD_POLICYTREEUPDATE_INT = 32;
    @Deprecated
    public static final int CMD_ASSIGNMENTTREEUPDATE_INT = 33;
    public static final int CMD_ASSIGNMENTTREEUPDATE2_INT = 34;
    public static final int CMD_GETFILE_INT = 35;
    public static final int CMD_GETFILE_SLAVE_INT = 36;
    public static final int CMD_GETACTIONS_INT = 37;
    public static final int CMD_GETACTIVEMESSAGES_EXT_ZIP_O_INT = 38;
    public static final int CMD_GETACKNMESSAGES_EXT_ZIP_O_INT = 39;
    public static final int CMD_GETUPDATENEW_EXT_O_INT = 40;
    public static final int CMD_GETUPDATEDELETED_O_INT = 41;
    public static final int CMD_GETUPDATEUPDATED_EXT_O_INT = 42;
    public static final int CMD_GETARCHIVED_O_INT = 43;
    public static final int CMD_DISABLEOUTAGE_O_INT = 44;
    /**
     * The gap of 45 and 46 falls before this constant: the numbering jumps from 44 straight to 47.
     */
    public static final int CMD_DEPLOY_INT = 47;
    public static final int CMD_UNDEPLOY_INT = 48;
    public static final int CMD_DEPLOY_DELAYED_INT = 49;
    public static final int CMD_UNDEPLOY_DELAYED_INT = 50;
    public static final int CMD_DEPLOYMENT_TRIGGER_INT = 51;
    public static final int CMD_DEPLOYMENT_CANCEL_INT = 52;
    public static final int CMD_ACKNOWLEDGEMSG_INT = 53;
    public static final int CMD_ARCHIVEMSG_INT = 54;
    public static final int CMD_DELETEMSG_INT = 55;
    public static final int CMD_GETASSIGNED_INT = 56;
    public static final int GETPENDING_INT = 57;
    public static final int CMD_UPDATEACTION_INT = 58;
    public static final int CMD_UPDATEACTIONTREE_INT = 59;
    public static final int CMD_ACKNOWLEDGEMSG_O_INT = 60;
    public static final int CMD_ARCHIVEMSG_O_INT = 61;
    public static final int CMD_DELETEMSG_O_INT = 62;
    /**
     * The numbering jumps from 62 to 65 here and later skips 72, leaving those values without a
     * name.
     */
    public static final int CMD_PUT_FILE_INT = 65;
    public static final int CMD_RENAME_FILE_INT = 66;
    public static final int CMD_DELETE_FILE_INT = 67;
    public static final int CMD_CREATE_FILE_INT = 68;
    public static final int CMD_CREATE_FOLDER_INT = 69;
    public static final int CMD_RENAME_PKG_INT = 70;
    @Deprecated
    public static final int CMD_REFRESH_ACKNMESSAGES_INT = 71;
    public static final int CMD_GET_ACKN_IDS_INT = 73;
    public static final int CMD_GET_ACKN_IDSA_INT = 74;
    @Deprecated
    public static final int CMD_GET_ACKN_IDSB_INT = 75;
    public static final int CMD_GETHELPS_INT = 76;
    public static final int CMD_GETHELP_INT = 77;
    public static final int CMD_GET_VERSIONS_INT = 78;
    public static final int CMD_GET_USERRole_INT = 79;
    public static final int CMD_GET_USERS_INT = 80;
    public static final int CMD_GET_USERROLES_INT = 81;
    public static final int CMD_GET_UITEMS_INT = 82;
    public static final int CMD_PROCESSUSER_INT = 83;
    public static final int CMD_PROCESSUSERROLE_INT = 84;
    public static final int CMD_PROCESSAGENT_INT = 85;
    /**
     * The numbering jumps from 85 to 89 here. Codes 89 to 161 then run without gaps, though they
     * are declared in several groups.
     */
    public static final int CMD_GETANNOT_INT = 89;
    public static final int CMD_PUTANNOT_INT = 90;
    public static final int CMD_GET_FORWARD_FILTERS_INT = 91;
    public static final int CMD_PUT_FORWARD_FILTERS_INT = 92;
    public static final int CMD_GET_FORWARD_POLICIES_INT = 93;
    public static final int CMD_UPDATE_FORWARD_POLICIES_INT = 94;
    public static final int CMD_DELETE_FORWARD_POLICIES_INT = 95;
    public static final int CMD_ACTIVATE_FORWARD_POLICIES_INT = 96;
    public static final int CMD_RENAME_POLICYHISTORY_INT = 97;
    public static final int CMD_CHECK_UPDATE_INT = 98;
    public static final int CMD_PROCESS_UPDATE_INT = 99;
    public static final int CMD_GET_ARCHIVED_INT = 100;
    public static final int CMD_GET_AGENT_INVENTORY_CARD_INT = 101;
    public static final int CMD_TRIGGER_AGENT_INVENTORY_CARD_INT = 102;

    public static final int CMD_ANYUPDATE_INT = 103;
    public static final int CMD_GET_POLICIES_DETAILS_INT = 104;

    public static final int CMD_GETAGENTCARDS_LIST_INT = 105;

    public static final int CMD_MASTER_UPDATE_INT = 106;

    public static final int CMD_GET_LASTWEEK_ARCHIVED_IDS_INT = 107;

    public static final int CMD_GET_MIBS_INT = 108;

    public static final int CMD_GET_UI_PROFILE_INT = 109;

    public static final int CMD_UPDATE_INDICATION_INT = 110;

    public static final int CMD_TRIGGER_MASTER_UPDATE_INT = 111;
    public static final int CMD_TRIGGER_MASTER_UPDATE_SYNC_INT = 112;

    public static final int CMD_GET_AGENT_VERSIONS_INT = 113;
    public static final int CMD_GET_POLICY_VERSIONS_INT = 114;
    public static final int CMD_GET_BINPKG_ZIP_INT = 115;
    /**
     * These three codes belong to strings declared much earlier (VALIDATE_CMD, DEPLOY_VIRTUAL,
     * DELETE_FOLDER), which is why the static block registers them both first and again later.
     */
    public static final int CMD_VALIDATE_INT = 116;
    public static final int CMD_DEPLOY_VIRTUAL_INT = 117;
    public static final int CMD_DELETE_FOLDER_INT = 118;
    
    public static final int CMD_SJOBS_LIST_INT = 119;
    public static final int CMD_SJOBS_RELOAD_INT = 120;
    public static final int CMD_SJOBS_SETACTIVE_INT = 121;
    public static final int CMD_SJOBS_TRIGGER_INT = 122;
    public static final int CMD_SJOBS_GETCONFIG_INT = 123;
    public static final int CMD_SJOBS_SETCONFIG_INT = 124;
    
    public static final int CMD_SEND_CMD_INT = 125;
    public static final int CMD_GET_CONNECTED_USERS_INT = 126;
    
    public static final int CMD_DEPLOYMENT_TRIGGER_FILTERED_INT = 127;
    
    public static final int CMD_GET_DIR_HASH_INT = 128;
    public static final int CMD_GET_DIR_HASH_SHORT_INT = 129;
    public static final int CMD_SEARCH_POLICIES_INT = 130;

    public static final int CMD_OWN_INT = 131;
    public static final int CMD_DISOWN_INT = 132;
    public static final int CMD_GPV_INT = 133;
    /**
     * From here each code is declared next to its string. The server-policy family repeats five
     * operations (get, save, enable, delete, status) for the plain variant at 134 to 138, AOP at
     * 139 to 143 and MOD at 144 to 148; the EXT variant later takes 230 to 234.
     */
    public static final int CMD_GET_SERVER_POLICY_INT = 134;
    public static final String CMD_GET_SERVER_POLICY = "GET_SERVER_POLICY";
    public static final int CMD_SAVE_SERVER_POLICIES_INT = 135;
    public static final String CMD_SAVE_SERVER_POLICIES = "SAVE_SERVER_POLICIES";
    public static final int CMD_ENABLE_SERVER_POLICIES_INT = 136;
    public static final String CMD_ENABLE_SERVER_POLICIES = "ENABLE_SERVER_POLICIES";
    public static final int CMD_DELETE_SERVER_POLICIES_INT = 137;
    public static final String CMD_DELETE_SERVER_POLICIES = "DELETE_SERVER_POLICIES";
    public static final int CMD_GET_SERVER_POLICIES_STATUS_INT = 138;
    public static final String CMD_GET_SERVER_POLICIES_STATUS = "GET_SERVER_POLICIES_STATUS";
    public static final int CMD_GET_SERVER_POLICY_AOP_INT = 139;
    public static final String CMD_GET_SERVER_POLICY_AOP = "GET_SERVER_POLICY_AOP";
    public static final int CMD_SAVE_SERVER_POLICIES_AOP_INT = 140;
    public static final String CMD_SAVE_SERVER_POLICIES_AOP = "SAVE_SERVER_POLICIES_AOP";
    public static final int CMD_ENABLE_SERVER_POLICIES_AOP_INT = 141;
    public static final String CMD_ENABLE_SERVER_POLICIES_AOP = "ENABLE_SERVER_POLICIES_AOP";
    public static final int CMD_DELETE_SERVER_POLICIES_AOP_INT = 142;
    public static final String CMD_DELETE_SERVER_POLICIES_AOP = "DELETE_SERVER_POLICIES_AOP";
    public static final int CMD_GET_SERVER_POLICIES_AOP_STATUS_INT = 143;
    public static final String CMD_GET_SERVER_POLICIES_STATUS_AOP = "GET_SERVER_POLICIES_STATUS_AOP";
    /**
     * The status constants' names differ in word order: the int reads ..._MOD_STATUS_INT but the
     * string reads GET_SERVER_POLICIES_STATUS_MOD. The map key follows the string.
     */
    public static final int CMD_GET_SERVER_POLICY_MOD_INT = 144;
    public static final String CMD_GET_SERVER_POLICY_MOD = "GET_SERVER_POLICY_MOD";
    public static final int CMD_SAVE_SERVER_POLICIES_MOD_INT = 145;
    public static final String CMD_SAVE_SERVER_POLICIES_MOD = "SAVE_SERVER_POLICIES_MOD";
    public static final int CMD_ENABLE_SERVER_POLICIES_MOD_INT = 146;
    public static final String CMD_ENABLE_SERVER_POLICIES_MOD = "ENABLE_SERVER_POLICIES_MOD";
    public static final int CMD_DELETE_SERVER_POLICIES_MOD_INT = 147;
    public static final String CMD_DELETE_SERVER_POLICIES_MOD = "DELETE_SERVER_POLICIES_MOD";
    public static final int CMD_GET_SERVER_POLICIES_MOD_STATUS_INT = 148;
    public static final String CMD_GET_SERVER_POLICIES_STATUS_MOD = "GET_SERVER_POLICIES_STATUS_MOD";
    public static final int CMD_SET_SERVER_POLICIES_ORDER_INT = 149;
    public static final String CMD_SET_SERVER_POLICIES_ORDER = "SET_SERVER_POLICIES_ORDER";
    public static final int CMD_SET_SERVER_POLICIES_ORDER_MOD_INT = 150;
    public static final String CMD_SET_SERVER_POLICIES_ORDER_MOD = "SET_SERVER_POLICIES_ORDER_MOD";
    /**
     * The key is "GST", not the field name, so a lookup of "GET_SERVER_TIME" returns null. The
     * same applies to USER_ATTRIBUTES below, whose field carries an extra GET_ prefix.
     */
    public static final int CMD_GET_SERVER_TIME_INT = 151;
    public static final String CMD_GET_SERVER_TIME = "GST";
    public static final int CMD_GET_USER_ATTRIBUTES_INT = 152;
    public static final String CMD_GET_USER_ATTRIBUTES = "USER_ATTRIBUTES";
    public static final int CMD_SET_SLAVE_POLICIES_ORDER_INT = 153;
    public static final String CMD_SET_SLAVE_POLICIES_ORDER = "SET_SLAVE_POLICIES_ORDER";
    public static final int CMD_SET_SLAVE_POLICIES_ORDER_MOD_INT = 154;
    public static final String CMD_SET_SLAVE_POLICIES_ORDER_MOD = "SET_SLAVE_POLICIES_ORDER_MOD";
    public static final int CMD_SAVE_SLAVE_POLICIES_INT = 155;
    public static final String CMD_SAVE_SLAVE_POLICIES = "SAVE_SLAVE_POLICIES";
    public static final int CMD_SAVE_SLAVE_POLICIES_MOD_INT = 156;
    public static final String CMD_SAVE_SLAVE_POLICIES_MOD = "SAVE_SLAVE_POLICIES_MOD";
    public static final int CMD_GET_SLAVES_INT = 157;
    public static final String CMD_GET_SLAVES = "GET_SLAVES";
    public static final int CMD_OPTS_INT = 158;
    public static final String CMD_OPTS = "OPTS";
    public static final int CMD_USERAUTH_INT = 159;
    public static final String CMD_USERAUTH = "USERAUTH";
    /**
     * The value inserts _XML_ and keeps the CMD_ prefix, so the key is
     * "CMD_GET_NODEGROUPS_XML_GTO", and the literal in the static block matches it exactly.
     */
    public static final int CMD_GET_NODEGROUPS_GTO_INT = 160;
    public static final String CMD_GET_NODEGROUPS_GTO = "CMD_GET_NODEGROUPS_XML_GTO";
    public static final int CMD_GET_POLICYGROUPS_GTO_INT = 161;
    public static final String CMD_GET_POLICYGROUPS_GTO = "CMD_GET_POLICYGROUPS_GTO";
    /**
     * A new range starts at 200 after the gap from 162 to 199. Although deprecated, this code is
     * still registered.
     */
    @Deprecated
    public static final int CMD_GET_MEM_ANNOTATIONS_INT = 200;
    public static final int CMD_PUT_FILE_SLAVE_INT = 201;
    public static final int CMD_GET_VERSIONS2_INT = 202;
    public static final int CMD_REOPEN_INDI_INT = 203;
    public static final int CMD_UPDATEPOLICY_FORCE_INT = 204;
    /**
     * The notifier strings are declared before their codes, and code order differs from
     * declaration order: GET_INOTIFY_LIST, declared sixth, gets 205, the lowest of the seven.
     */
    public static final String CMD_START_NOTIFIER = "START_NOTIFIER";
    public static final String CMD_STOP_NOTIFIER = "STOP_NOTIFIER";
    public static final String CMD_SAVE_NOTIFIER_CONF = "SAVE_NOTIFIER_CONF";
    public static final String CMD_DELETE_NOTIFIER_CONF = "DELETE_NOTIFIER_CONF";
    public static final String CMD_TEST_NOTIFIER_CONF = "TEST_NOTIFIER_CONF";
    public static final String CMD_GET_INOTIFY_LIST = "GET_INOTIFY_LIST";
    public static final String CMD_GET_SMS_AVAILABLE_TRANSPORT_LIST = "GET_SMS_AVAILABLE_TRANSPORT_LIST";
    public static final int CMD_GET_INOTIFY_LIST_INT = 205;
    public static final int CMD_START_NOTIFIER_INT = 206;
    public static final int CMD_STOP_NOTIFIER_INT = 207;
    public static final int CMD_SAVE_NOTIFIER_CONF_INT = 208;
    public static final int CMD_DELETE_NOTIFIER_CONF_INT = 209;
    public static final int CMD_TEST_NOTIFIER_CONF_INT = 210;
    public static final int CMD_GET_SMS_AVAILABLE_TRANSPORT_LIST_INT = 211;
    public static final int CMD_GET_STRINGS_INT = 212;
    public static final int CMD_GET_IODATASTREAM_OBJECTS_INT = 213;
    public static final int CMD_GET_POLICYTREEPERMISSIONS_INT = 214;
    public static final int CMD_ADDAGENTS_SLAVE_INT = 215;
    public static final int CMD_GET_POWERGROUPS_INT = 216;
    public static final int CMD_PUT_POWERGROUPS_INT = 217;
    public static final int CMD_DELETE_POWERGROUPS_INT = 218;
    public static final int CMD_DB_POWERGROUPS_LOAD_INT = 219;
    public static final int CMD_PUSH_INDI2NOTI_INT = 220;
    public static final int CMD_GET_ASNTREEPERMISSIONS_INT = 221;
    public static final int CMD_GET_POLICYTREE_MD5_INT = 222;
    public static final int CMD_GET_BINARYTREE_MD5_INT = 223;
    public static final String CMD_GET_AGENT_CM_LABELS = "GET_AGENT_CM_LABELS";
    public static final String CMD_GET_AGENTS_CM = "GET_AGENTS_CM";
    public static final String CMD_PUT_AGENTS_CM = "PUT_AGENTS_CM";
    public static final String CMD_RELOAD_AGENTS_CM = "RELOAD_AGENTS_CM";
    /**
     * Of the six CM codes, only 224, 226, 227 and 228 have strings and map entries.
     * PUT_AGENT_CM_LABELS_INT (225) and RELOAD_AGENTS_CM_LABELS_INT (229) have neither, so no
     * lookup yields them.
     */
    public static final int CMD_GET_AGENT_CM_LABELS_INT = 224;
    public static final int CMD_PUT_AGENT_CM_LABELS_INT = 225;
    public static final int CMD_GET_AGENTS_CM_INT = 226;
    public static final int CMD_PUT_AGENTS_CM_INT = 227;
    public static final int CMD_RELOAD_AGENTS_CM_INT = 228;
    public static final int CMD_RELOAD_AGENTS_CM_LABELS_INT = 229;
    /**
     * The EXT server-policy codes run from 230 to 237, with the ordering and slave-saving variants
     * at 235 to 237.
     */
    public static final int CMD_GET_SERVER_POLICY_EXT_INT = 230;
    public static final String CMD_GET_SERVER_POLICY_EXT = "GET_SERVER_POLICY_EXT";
    public static final int CMD_SAVE_SERVER_POLICIES_EXT_INT = 231;
    public static final String CMD_SAVE_SERVER_POLICIES_EXT = "SAVE_SERVER_POLICIES_EXT";
    public static final int CMD_ENABLE_SERVER_POLICIES_EXT_INT = 232;
    public static final String CMD_ENABLE_SERVER_POLICIES_EXT = "ENABLE_SERVER_POLICIES_EXT";
    public static final int CMD_DELETE_SERVER_POLICIES_EXT_INT = 233;
    public static final String CMD_DELETE_SERVER_POLICIES_EXT = "DELETE_SERVER_POLICIES_EXT";
    public static final int CMD_GET_SERVER_POLICIES_EXT_STATUS_INT = 234;
    public static final String CMD_GET_SERVER_POLICIES_STATUS_EXT = "GET_SERVER_POLICIES_STATUS_EXT";
    public static final int CMD_SET_SERVER_POLICIES_ORDER_EXT_INT = 235;
    public static final String CMD_SET_SERVER_POLICIES_ORDER_EXT = "SET_SERVER_POLICIES_ORDER_EXT";
    public static final int CMD_SET_SLAVE_POLICIES_ORDER_EXT_INT = 236;
    public static final String CMD_SET_SLAVE_POLICIES_ORDER_EXT = "SET_SLAVE_POLICIES_ORDER_EXT";
    public static final int CMD_SAVE_SLAVE_POLICIES_EXT_INT = 237;
    public static final String CMD_SAVE_SLAVE_POLICIES_EXT = "SAVE_SLAVE_POLICIES_EXT";
    public static final int CMD_GETAGENTCARD_SINGLE_INT = 238;
    public static final String CMD_GETAGENTCARD_SINGLE = "GETAGENTCARD_SINGLE";

    /**
     * The NG_ node-group commands take codes 239 to 243, each declared with its string and
     * registered by literal in the same order.
     */
    public static final int CMD_NG_ADD_INT = 239;
    public static final String CMD_NG_ADD = "NG_ADD";

    public static final int CMD_NG_DEL_INT = 240;
    public static final String CMD_NG_DEL = "NG_DEL";

    public static final int CMD_NG_RNM_INT = 241;
    public static final String CMD_NG_RNM = "NG_RNM";

    public static final int CMD_NG_LINKAGENT_INT = 242;
    public static final String CMD_NG_LINKAGENT = "NG_LINKAGENT";

    public static final int CMD_NG_UNLINKAGENT_INT = 243;
    public static final String CMD_NG_UNLINKAGENT = "NG_UNLINKAGENT";

    public static final int CMD_UPD_INDI_ATTR_INT = 244;
    public static final String CMD_UPD_INDI_ATTR = "UPD_INDI_ATTR";

    public static final int CMD_GETUSERS_CONNECTED_INT = 245;
    public static final String CMD_GETUSERS_CONNECTED = "GETUSERS_CONNECTED";

    public static final int CMD_GET_AGENT_POLICIES_INT = 246;
    public static final String CMD_GET_AGENT_POLICIES = "GET_AGENT_POLICIES";

    public static final int CMD_SET_AGENT_ATTRIBUTE_INT = 247;
    public static final String CMD_SET_AGENT_ATTRIBUTE = "SET_AGENT_ATTRIBUTE";

    public static final int CMD_SEND_MESSAGE_INT = 248;
    public static final String CMD_SEND_MESSAGE = "SEND_MESSAGE";

    /**
     * The value ends in "SERVERSE", one letter longer than the field name, and the literal in the
     * static block matches it. A lookup of "REFRESH_LDAP_SERVERS" therefore returns null.
     */
    public static final int CMD_REFRESH_LDAP_SERVERS_INT = 249;
    public static final String CMD_REFRESH_LDAP_SERVERS = "REFRESH_LDAP_SERVERSE";

    public static final int CMD_PUSH_NODEGROUPS_TO_SLAVE_INT = 250;
    public static final String CMD_PUSH_NODEGROUPS_TO_SLAVE = "PUSH_NODEGROUPS_TO_SLAVE";

    /**
     * "JSON" is a key like any other command name and maps to 251.
     */
    public static final int CMD_JSON_INT = 251;
    public static final String CMD_JSON = "JSON";
    
    public static final int CMD_GET_NODEGROUPTREEPERMISSIONS_INT = 252;
    
    public static final int CMD_GET_SNMPV3_USERS_INT = 253;
    public static final String CMD_GET_SNMPV3_USERS = "GET_SNMPV3_USERS";
    
    public static final int CMD_SET_SNMPV3_USERS_INT = 254;
    public static final String CMD_SET_SNMPV3_USERS = "SET_SNMPV3_USERS";
    
    /**
     * The string for this code was declared near the top of the class; the code is assigned here
     * and registered by literal.
     */
    public static final int CMD_REFRESH_NODEGROUPS_INT = 255;
            
    public static final int CMD_POLICYTREEUPDATE2_INT = 256;
    
    /**
     * Code 257 is the largest ordinary code in the class. Only the action entry mapped to
     * Integer.MAX_VALUE goes above it.
     */
    public static final int CMD_UNDEPLOY_ALL_INT = 257;
    public static final String CMD_UNDEPLOY_ALL = "UNDEPLOY_ALL";
    
    /**
     * This field is the only link between names and codes. Being a ConcurrentHashMap, it allows
     * get and put from several threads without an outside lock, and it throws NullPointerException
     * on a null key or value. The declaration must stay above the static block, which uses the
     * field by its simple name; Java rejects that as an illegal forward reference otherwise.
     */
    public static Map<String, Integer> m_acceptable = new ConcurrentHashMap<String, Integer>();

    /**
     * constructor
     */
    protected CMDS() {
    }

    static {
        // Each put maps an exact, case-sensitive string to its code. A later put of the same key
        // replaces the value, so if two lines ever disagree, the last one wins.
        m_acceptable.put(CMD_VALIDATE, CMD_VALIDATE_INT);

        m_acceptable.put(CMD_DEPLOY_VIRTUAL, CMD_DEPLOY_VIRTUAL_INT);

        m_acceptable.put(CMD_DELETE_FOLDER, CMD_DELETE_FOLDER_INT);
        
        // This first group registers through the string constants, so changing a constant's value
        // moves its key automatically. Deprecated names such as this one stay registered here,
        // with codes 1, 2, 4, 5, 8 and 12.
        m_acceptable.put(CMD_GETACKNMESSAGES, CMD_GETACKNMESSAGES_INT);
        m_acceptable.put(CMD_GETACKNMESSAGES_EXT, CMD_GETACKNMESSAGES_EXT_INT);
        m_acceptable.put(CMD_GETACKNMESSAGES_EXT_ZIP, CMD_GETACKNMESSAGES_EXT_ZIP_INT);
        m_acceptable.put(CMD_GETACTIVEMESSAGES, CMD_GETACTIVEMESSAGES_INT);
        m_acceptable.put(CMD_GETACTIVEMESSAGES_EXT, CMD_GETACTIVEMESSAGES_EXT_INT);
        m_acceptable.put(CMD_GETACTIVEMESSAGES_EXT_ZIP, CMD_GETACTIVEMESSAGES_EXT_ZIP_INT);
        m_acceptable.put(CMD_PING, CMD_PING_INT);
        m_acceptable.put(CMD_GETUPDATENEW, CMD_GETUPDATENEW_INT);
        m_acceptable.put(CMD_GETUPDATENEW_EXT, CMD_GETUPDATENEW_EXT_INT);
        m_acceptable.put(CMD_GETUPDATEDELETED, CMD_GETUPDATEDELETED_INT);
        m_acceptable.put(CMD_GETUPDATEDELETEDB, CMD_GETUPDATEDELETEDB_INT);
        m_acceptable.put(CMD_GETUPDATEUPDATED, CMD_GETUPDATEUPDATED_INT);
        m_acceptable.put(CMD_GETUPDATEUPDATED_EXT, CMD_GETUPDATEUPDATED_EXT_INT);
        m_acceptable.put(CMD_CLEAR_PENDING, CMD_CLEAR_PENDING_INT);
        m_acceptable.put(CMD_GETARCHIVED, CMD_GETARCHIVED_INT);

        m_acceptable.put(CMD_ACTION, CMD_ACTION_INT);
        m_acceptable.put(CMD_JOB, CMD_JOB_INT);
        m_acceptable.put(JOB_APPROVE_AGENT, JOB_APPROVE_AGENT_INT);
        m_acceptable.put(JOB_DELETE_AGENT, JOB_DELETE_AGENT_INT);
        m_acceptable.put(JOB_JAR, JOB_JAR_INT);
        m_acceptable.put(JOB_AGENT_RESTART, JOB_AGENT_RESTART_INT);
        m_acceptable.put(JOB_AGENT_REDEPLOY, JOB_AGENT_REDEPLOY_INT);
        m_acceptable.put(JOB_CREATE_AGENT, JOB_CREATE_AGENT_INT);
        m_acceptable.put(CMD_GETAGENTCARDS, CMD_GETAGENTCARDS_INT);
        m_acceptable.put(CMD_UPDATEAGENTCARD, CMD_UPDATEAGENTCARD_INT);
        m_acceptable.put(CMD_DELETEAGENT, CMD_DELETEAGENT_INT);
        m_acceptable.put(CMD_GETPOLICIES, CMD_GETPOLICIES_INT);
        m_acceptable.put(CMD_GETASSIGNMENTS, CMD_GETASSIGNMENTS_INT);
        m_acceptable.put(CMD_GET_ALL_ASSIGNMENTS, CMD_GET_ALL_ASSIGNMENTS_INT);
        m_acceptable.put(CMD_UPDATEPOLICY, CMD_UPDATEPOLICY_INT);
        m_acceptable.put(CMD_DELETEPOLICY, CMD_DELETEPOLICY_INT);
        // Both deprecated tree-update names are still registered, with 32 and 33, next to
        // ASSIGNMENTTREEUPDATE2 at 34.
        m_acceptable.put(CMD_POLICYTREEUPDATE, CMD_POLICYTREEUPDATE_INT);
        m_acceptable.put(CMD_ASSIGNMENTTREEUPDATE, CMD_ASSIGNMENTTREEUPDATE_INT);
        m_acceptable.put(CMD_ASSIGNMENTTREEUPDATE2, CMD_ASSIGNMENTTREEUPDATE2_INT);
        m_acceptable.put(CMD_GETFILE, CMD_GETFILE_INT);
        m_acceptable.put(CMD_GETFILE_SLAVE, CMD_GETFILE_SLAVE_INT);
        m_acceptable.put(CMD_GETACTIONS, CMD_GETACTIONS_INT);
        m_acceptable.put(CMD_GETACTIVEMESSAGES_EXT_ZIP_O, CMD_GETACTIVEMESSAGES_EXT_ZIP_O_INT);
        m_acceptable.put(CMD_GETACKNMESSAGES_EXT_ZIP_O, CMD_GETACKNMESSAGES_EXT_ZIP_O_INT);
        m_acceptable.put(CMD_GETUPDATENEW_EXT_O, CMD_GETUPDATENEW_EXT_O_INT);
        m_acceptable.put(CMD_GETUPDATEDELETED_O, CMD_GETUPDATEDELETED_O_INT);
        m_acceptable.put(CMD_GETUPDATEUPDATED_EXT_O, CMD_GETUPDATEUPDATED_EXT_O_INT);
        m_acceptable.put(CMD_GETARCHIVED_O, CMD_GETARCHIVED_O_INT);
        m_acceptable.put(CMD_DISABLEOUTAGE_O, CMD_DISABLEOUTAGE_O_INT);
        m_acceptable.put(CMD_DEPLOY, CMD_DEPLOY_INT);
        m_acceptable.put(CMD_UNDEPLOY, CMD_UNDEPLOY_INT);
        m_acceptable.put(CMD_DEPLOY_DELAYED, CMD_DEPLOY_DELAYED_INT);
        m_acceptable.put(CMD_UNDEPLOY_DELAYED, CMD_UNDEPLOY_DELAYED_INT);
        m_acceptable.put(CMD_DEPLOYMENT_TRIGGER, CMD_DEPLOYMENT_TRIGGER_INT);
        m_acceptable.put(CMD_DEPLOYMENT_CANCEL, CMD_DEPLOYMENT_CANCEL_INT);
        m_acceptable.put(CMD_ACKNOWLEDGEMSG, CMD_ACKNOWLEDGEMSG_INT);
        m_acceptable.put(CMD_ARCHIVEMSG, CMD_ARCHIVEMSG_INT);
        m_acceptable.put(CMD_DELETEMSG, CMD_DELETEMSG_INT);
        m_acceptable.put(CMD_GETASSIGNED, CMD_GETASSIGNED_INT);
        m_acceptable.put(GETPENDING, GETPENDING_INT);
        m_acceptable.put(CMD_UPDATEACTION, CMD_UPDATEACTION_INT);
        m_acceptable.put(CMD_UPDATEACTIONTREE, CMD_UPDATEACTIONTREE_INT);
        m_acceptable.put(CMD_ACKNOWLEDGEMSG_O, CMD_ACKNOWLEDGEMSG_O_INT);
        m_acceptable.put(CMD_ARCHIVEMSG_O, CMD_ARCHIVEMSG_O_INT);
        m_acceptable.put(CMD_DELETEMSG_O, CMD_DELETEMSG_O_INT);
        m_acceptable.put(CMD_PUT_FILE, CMD_PUT_FILE_INT);
        m_acceptable.put(CMD_RENAME_FILE, CMD_RENAME_FILE_INT);
        m_acceptable.put(CMD_DELETE_FILE, CMD_DELETE_FILE_INT);
        m_acceptable.put(CMD_CREATE_FILE, CMD_CREATE_FILE_INT);
        m_acceptable.put(CMD_CREATE_FOLDER, CMD_CREATE_FOLDER_INT);
        m_acceptable.put(CMD_RENAME_PKG, CMD_RENAME_PKG_INT);
        // These deprecated entries (71 and, two lines below, 75) remain lookups that succeed;
        // removing a put is what makes a name resolve to null.
        m_acceptable.put(CMD_REFRESH_ACKNMESSAGES, CMD_REFRESH_ACKNMESSAGES_INT);
        m_acceptable.put(CMD_GET_ACKN_IDS, CMD_GET_ACKN_IDS_INT);
        m_acceptable.put(CMD_GET_ACKN_IDSA, CMD_GET_ACKN_IDSA_INT);
        m_acceptable.put(CMD_GET_ACKN_IDSB, CMD_GET_ACKN_IDSB_INT);
        m_acceptable.put(CMD_GETHELPS, CMD_GETHELPS_INT);
        m_acceptable.put(CMD_GETHELP, CMD_GETHELP_INT);
        m_acceptable.put(CMD_GET_VERSIONS, CMD_GET_VERSIONS_INT);
        m_acceptable.put(CMD_GET_USERRole, CMD_GET_USERRole_INT);
        m_acceptable.put(CMD_GET_USERS, CMD_GET_USERS_INT);
        m_acceptable.put(CMD_GET_USERROLES, CMD_GET_USERROLES_INT);
        m_acceptable.put(CMD_GET_UITEMS, CMD_GET_UITEMS_INT);
        m_acceptable.put(CMD_PROCESSUSER, CMD_PROCESSUSER_INT);
        m_acceptable.put(CMD_PROCESSUSERROLE, CMD_PROCESSUSERROLE_INT);
        m_acceptable.put(CMD_PROCESSAGENT, CMD_PROCESSAGENT_INT);
        m_acceptable.put(CMD_GETANNOT, CMD_GETANNOT_INT);
        m_acceptable.put(CMD_PUTANNOT, CMD_PUTANNOT_INT);
        m_acceptable.put(CMD_GET_FORWARD_FILTERS, CMD_GET_FORWARD_FILTERS_INT);
        m_acceptable.put(CMD_PUT_FORWARD_FILTERS, CMD_PUT_FORWARD_FILTERS_INT);
        m_acceptable.put(CMD_GET_FORWARD_POLICIES, CMD_GET_FORWARD_POLICIES_INT);
        m_acceptable.put(CMD_UPDATE_FORWARD_POLICIES, CMD_UPDATE_FORWARD_POLICIES_INT);
        m_acceptable.put(CMD_DELETE_FORWARD_POLICIES, CMD_DELETE_FORWARD_POLICIES_INT);
        m_acceptable.put(CMD_ACTIVATE_FORWARD_POLICIES, CMD_ACTIVATE_FORWARD_POLICIES_INT);
        m_acceptable.put(CMD_RENAME_POLICYHISTORY, CMD_RENAME_POLICYHISTORY_INT);
        m_acceptable.put(CMD_CHECK_UPDATE, CMD_CHECK_UPDATE_INT);
        m_acceptable.put(CMD_PROCESS_UPDATE, CMD_PROCESS_UPDATE_INT);
        m_acceptable.put(CMD_GET_ARCHIVED, CMD_GET_ARCHIVED_INT);
        m_acceptable.put(CMD_GET_AGENT_INVENTORY_CARD, CMD_GET_AGENT_INVENTORY_CARD_INT);
        m_acceptable.put(CMD_TRIGGER_AGENT_INVENTORY_CARD, CMD_TRIGGER_AGENT_INVENTORY_CARD_INT);
        m_acceptable.put(CMD_ANYUPDATE, CMD_ANYUPDATE_INT);
        m_acceptable.put(CMD_GET_POLICIES_DETAILS, CMD_GET_POLICIES_DETAILS_INT);
        m_acceptable.put(CMD_GETAGENTCARDS_LIST, CMD_GETAGENTCARDS_LIST_INT);
        m_acceptable.put(CMD_MASTER_UPDATE, CMD_MASTER_UPDATE_INT);
        m_acceptable.put(CMD_GET_LASTWEEK_ARCHIVED_IDS, CMD_GET_LASTWEEK_ARCHIVED_IDS_INT);
        m_acceptable.put(CMD_GET_MIBS, CMD_GET_MIBS_INT);
        m_acceptable.put(CMD_GET_UI_PROFILE, CMD_GET_UI_PROFILE_INT);
        m_acceptable.put(CMD_UPDATE_INDICATION, CMD_UPDATE_INDICATION_INT);
        m_acceptable.put(CMD_TRIGGER_MASTER_UPDATE, CMD_TRIGGER_MASTER_UPDATE_INT);
        m_acceptable.put(CMD_TRIGGER_MASTER_UPDATE_SYNC, CMD_TRIGGER_MASTER_UPDATE_SYNC_INT);
        m_acceptable.put(CMD_GET_AGENT_VERSIONS, CMD_GET_AGENT_VERSIONS_INT);
        m_acceptable.put(CMD_GET_POLICY_VERSIONS, CMD_GET_POLICY_VERSIONS_INT);
        m_acceptable.put(CMD_GET_BINPKG_ZIP, CMD_GET_BINPKG_ZIP_INT);
        // registered a second time, same values as above
        m_acceptable.put(CMD_VALIDATE, CMD_VALIDATE_INT);
        // Because put replaces, these three lines leave the map size unchanged. They keep
        // VALIDATE_CMD at 116, DEPLOY_VIRTUAL at 117 and DELETE_FOLDER at 118.
        m_acceptable.put(CMD_DEPLOY_VIRTUAL, CMD_DEPLOY_VIRTUAL_INT);
        m_acceptable.put(CMD_DELETE_FOLDER, CMD_DELETE_FOLDER_INT);

        // The SJOBS_ commands take the consecutive codes 119 to 124.
        m_acceptable.put(CMD_SJOBS_LIST, CMD_SJOBS_LIST_INT);
        m_acceptable.put(CMD_SJOBS_RELOAD, CMD_SJOBS_RELOAD_INT);
        m_acceptable.put(CMD_SJOBS_SETACTIVE, CMD_SJOBS_SETACTIVE_INT);
        m_acceptable.put(CMD_SJOBS_TRIGGER, CMD_SJOBS_TRIGGER_INT);
        m_acceptable.put(CMD_SJOBS_GETCONFIG, CMD_SJOBS_GETCONFIG_INT);
        m_acceptable.put(CMD_SJOBS_SETCONFIG, CMD_SJOBS_SETCONFIG_INT);

        m_acceptable.put(CMD_SEND_CMD, CMD_SEND_CMD_INT);
        m_acceptable.put(CMD_GET_CONNECTED_USERS, CMD_GET_CONNECTED_USERS_INT);
        // The filtered trigger maps to 127, apart from DEPLOYMENT_TRIGGER's 51.
        m_acceptable.put(CMD_DEPLOYMENT_TRIGGER_FILTERED,  CMD_DEPLOYMENT_TRIGGER_FILTERED_INT);
        
        m_acceptable.put(CMD_GET_DIR_HASH,  CMD_GET_DIR_HASH_INT);
        m_acceptable.put(CMD_GET_DIR_HASH_SHORT,  CMD_GET_DIR_HASH_SHORT_INT);
        
         // From here keys are written as string literals, not constants. If the value of
         // CMD_SEARCH_POLICIES were edited, this line would keep the old string, and
         // get(CMD_SEARCH_POLICIES) would then return null.
         m_acceptable.put("CMD_SEARCH_POLICIES",         CMDS.CMD_SEARCH_POLICIES_INT);
         
         m_acceptable.put("CMD_OWN",         CMDS.CMD_OWN_INT);
         m_acceptable.put("CMD_DISOWN",      CMDS.CMD_DISOWN_INT);
         m_acceptable.put("GPV",             CMDS.CMD_GPV_INT);
         
         // The plain server-policy family maps to 134 through 138. Each literal equals the
         // matching string constant declared above.
         m_acceptable.put("GET_SERVER_POLICY", CMDS.CMD_GET_SERVER_POLICY_INT);
         m_acceptable.put("SAVE_SERVER_POLICIES", CMDS.CMD_SAVE_SERVER_POLICIES_INT);
         m_acceptable.put("ENABLE_SERVER_POLICIES", CMDS.CMD_ENABLE_SERVER_POLICIES_INT);
         m_acceptable.put("DELETE_SERVER_POLICIES", CMDS.CMD_DELETE_SERVER_POLICIES_INT);
         m_acceptable.put("GET_SERVER_POLICIES_STATUS", CMDS.CMD_GET_SERVER_POLICIES_STATUS_INT);
         
         // The AOP status key is "GET_SERVER_POLICIES_STATUS_AOP", taken from the string constant,
         // not from the int constant's name ..._AOP_STATUS_INT.
         m_acceptable.put("GET_SERVER_POLICY_AOP", CMDS.CMD_GET_SERVER_POLICY_AOP_INT);
         m_acceptable.put("SAVE_SERVER_POLICIES_AOP", CMDS.CMD_SAVE_SERVER_POLICIES_AOP_INT);
         m_acceptable.put("ENABLE_SERVER_POLICIES_AOP", CMDS.CMD_ENABLE_SERVER_POLICIES_AOP_INT);
         m_acceptable.put("DELETE_SERVER_POLICIES_AOP", CMDS.CMD_DELETE_SERVER_POLICIES_AOP_INT);
         m_acceptable.put("GET_SERVER_POLICIES_STATUS_AOP", CMDS.CMD_GET_SERVER_POLICIES_AOP_STATUS_INT);
         
         // The MOD family maps to 144 through 148, and the two ordering commands below it map to
         // 149 and 150.
         m_acceptable.put("GET_SERVER_POLICY_MOD", CMDS.CMD_GET_SERVER_POLICY_MOD_INT);
         m_acceptable.put("SAVE_SERVER_POLICIES_MOD", CMDS.CMD_SAVE_SERVER_POLICIES_MOD_INT);
         m_acceptable.put("ENABLE_SERVER_POLICIES_MOD", CMDS.CMD_ENABLE_SERVER_POLICIES_MOD_INT);
         m_acceptable.put("DELETE_SERVER_POLICIES_MOD", CMDS.CMD_DELETE_SERVER_POLICIES_MOD_INT);
         m_acceptable.put("GET_SERVER_POLICIES_STATUS_MOD", CMDS.CMD_GET_SERVER_POLICIES_MOD_STATUS_INT);
         
         m_acceptable.put("SET_SERVER_POLICIES_ORDER", CMDS.CMD_SET_SERVER_POLICIES_ORDER_INT);
         m_acceptable.put("SET_SERVER_POLICIES_ORDER_MOD", CMDS.CMD_SET_SERVER_POLICIES_ORDER_MOD_INT);
         
         
         // The literal "GST" must equal CMD_GET_SERVER_TIME; the map maps it to 151.
         m_acceptable.put("GST", CMDS.CMD_GET_SERVER_TIME_INT);
         m_acceptable.put("USER_ATTRIBUTES", CMDS.CMD_GET_USER_ATTRIBUTES_INT);
         // don't confuse: SLAVE, not server
         m_acceptable.put("SET_SLAVE_POLICIES_ORDER",  CMDS.CMD_SET_SLAVE_POLICIES_ORDER_INT);
         m_acceptable.put("SET_SLAVE_POLICIES_ORDER_MOD", CMDS.CMD_SET_SLAVE_POLICIES_ORDER_MOD_INT);
         // The slave saving commands map to 155 and 156, and GET_SLAVES, OPTS and USERAUTH follow
         // at 157 to 159.
         m_acceptable.put("SAVE_SLAVE_POLICIES",       CMDS.CMD_SAVE_SLAVE_POLICIES_INT);
         m_acceptable.put("SAVE_SLAVE_POLICIES_MOD",  CMDS.CMD_SAVE_SLAVE_POLICIES_MOD_INT);
         m_acceptable.put("GET_SLAVES",             CMDS.CMD_GET_SLAVES_INT);
         m_acceptable.put("OPTS",                    CMDS.CMD_OPTS_INT);
         m_acceptable.put("USERAUTH",                CMDS.CMD_USERAUTH_INT);
         // The key carries the _XML_ inserted in the string constant. The policy-group entry below
         // maps to 161.
         m_acceptable.put("CMD_GET_NODEGROUPS_XML_GTO",  CMDS.CMD_GET_NODEGROUPS_GTO_INT);
         m_acceptable.put("CMD_GET_POLICYGROUPS_GTO", CMDS.CMD_GET_POLICYGROUPS_GTO_INT);
         // This deprecated name still resolves, to 200, like the deprecated names in the first
         // group.
         m_acceptable.put("GET_MEM_ANNOTATIONS", CMDS.CMD_GET_MEM_ANNOTATIONS_INT);
         m_acceptable.put("PUT_FILE_SLAVE",      CMDS.CMD_PUT_FILE_SLAVE_INT);
         m_acceptable.put("GET_VERSIONS2",       CMDS.CMD_GET_VERSIONS2_INT);
         m_acceptable.put("REOPEN_INDI",         CMDS.CMD_REOPEN_INDI_INT);
         m_acceptable.put("UPDATEPOLICY_FORCE",  CMDS.CMD_UPDATEPOLICY_FORCE_INT);
         // The seven notifier entries map to 205 through 211.
         m_acceptable.put("GET_INOTIFY_LIST",             CMDS.CMD_GET_INOTIFY_LIST_INT);
         m_acceptable.put("START_NOTIFIER",               CMDS.CMD_START_NOTIFIER_INT);
         m_acceptable.put("STOP_NOTIFIER",                CMDS.CMD_STOP_NOTIFIER_INT);
         m_acceptable.put("SAVE_NOTIFIER_CONF",           CMDS.CMD_SAVE_NOTIFIER_CONF_INT);
         m_acceptable.put("DELETE_NOTIFIER_CONF",         CMDS.CMD_DELETE_NOTIFIER_CONF_INT);
         m_acceptable.put("TEST_NOTIFIER_CONF",           CMDS.CMD_TEST_NOTIFIER_CONF_INT);
         m_acceptable.put("GET_SMS_AVAILABLE_TRANSPORT_LIST", CMDS.CMD_GET_SMS_AVAILABLE_TRANSPORT_LIST_INT);
         
         // These map to 212, 213, 215 and 214 in that order. The put order does not need to follow
         // code order, since each key is independent.
         m_acceptable.put("GET_STRINGS",                  CMDS.CMD_GET_STRINGS_INT);
         m_acceptable.put("GET_IODATASTREAM_OBJECTS",     CMDS.CMD_GET_IODATASTREAM_OBJECTS_INT);
         m_acceptable.put("ADDAGENTS_SLAVE",              CMDS.CMD_ADDAGENTS_SLAVE_INT);
         m_acceptable.put("GET_POLICYTREEPERMISSIONS",    CMDS.CMD_GET_POLICYTREEPERMISSIONS_INT);
         // power groups
         m_acceptable.put("GET_POWERGROUPS",    CMDS.CMD_GET_POWERGROUPS_INT);
         m_acceptable.put("PUT_POWERGROUPS",    CMDS.CMD_PUT_POWERGROUPS_INT);
         m_acceptable.put("DELETE_POWERGROUPS", CMDS.CMD_DELETE_POWERGROUPS_INT);
         m_acceptable.put("DB_POWERGROUPS_LOAD", CMDS.CMD_DB_POWERGROUPS_LOAD_INT);
         
         m_acceptable.put("PUSH_INDI2NOTI", CMDS.CMD_PUSH_INDI2NOTI_INT);
         m_acceptable.put("GET_ASNTREEPERMISSIONS", CMDS.CMD_GET_ASNTREEPERMISSIONS_INT);
         m_acceptable.put("GET_POLICYTREE_MD5", CMDS.CMD_GET_POLICYTREE_MD5_INT);
         m_acceptable.put("GET_BINARYTREE_MD5", CMDS.CMD_GET_BINARYTREE_MD5_INT);
         // Only the GET_AGENT_CM_LABELS label command is registered, at 224. Codes 225 and 229
         // have no key.
         m_acceptable.put("GET_AGENT_CM_LABELS", CMDS.CMD_GET_AGENT_CM_LABELS_INT);
         m_acceptable.put("GET_AGENTS_CM", CMDS.CMD_GET_AGENTS_CM_INT);
         m_acceptable.put("PUT_AGENTS_CM", CMDS.CMD_PUT_AGENTS_CM_INT);
         m_acceptable.put("RELOAD_AGENTS_CM", CMDS.CMD_RELOAD_AGENTS_CM_INT);
         // The EXT server-policy family maps to 230 through 234, and the three lines after the
         // blank line map to 235 to 237.
         m_acceptable.put("GET_SERVER_POLICY_EXT", CMDS.CMD_GET_SERVER_POLICY_EXT_INT);
         m_acceptable.put("SAVE_SERVER_POLICIES_EXT", CMDS.CMD_SAVE_SERVER_POLICIES_EXT_INT);
         m_acceptable.put("ENABLE_SERVER_POLICIES_EXT", CMDS.CMD_ENABLE_SERVER_POLICIES_EXT_INT);
         m_acceptable.put("DELETE_SERVER_POLICIES_EXT", CMDS.CMD_DELETE_SERVER_POLICIES_EXT_INT);
         m_acceptable.put("GET_SERVER_POLICIES_STATUS_EXT", CMDS.CMD_GET_SERVER_POLICIES_EXT_STATUS_INT);
         
         m_acceptable.put("SET_SERVER_POLICIES_ORDER_EXT", CMDS.CMD_SET_SERVER_POLICIES_ORDER_EXT_INT);
         m_acceptable.put("SET_SLAVE_POLICIES_ORDER_EXT",  CMDS.CMD_SET_SLAVE_POLICIES_ORDER_EXT_INT);
         m_acceptable.put("SAVE_SLAVE_POLICIES_EXT",       CMDS.CMD_SAVE_SLAVE_POLICIES_EXT_INT);
         
         m_acceptable.put("GETAGENTCARD_SINGLE",       CMDS.CMD_GETAGENTCARD_SINGLE_INT);
         // The node-group entries map to 239 through 243, followed by the indication, user, agent
         // and message commands at 244 to 248.
         m_acceptable.put("NG_ADD",      CMDS.CMD_NG_ADD_INT);
         m_acceptable.put("NG_DEL",      CMDS.CMD_NG_DEL_INT);
         m_acceptable.put("NG_RNM",      CMDS.CMD_NG_RNM_INT);
         m_acceptable.put("NG_LINKAGENT",      CMDS.CMD_NG_LINKAGENT_INT);
         m_acceptable.put("NG_UNLINKAGENT",      CMDS.CMD_NG_UNLINKAGENT_INT);
         m_acceptable.put("UPD_INDI_ATTR",      CMDS.CMD_UPD_INDI_ATTR_INT);
         m_acceptable.put("GETUSERS_CONNECTED",CMDS.CMD_GETUSERS_CONNECTED_INT);
         m_acceptable.put("GET_AGENT_POLICIES", CMDS.CMD_GET_AGENT_POLICIES_INT);
         m_acceptable.put("SET_AGENT_ATTRIBUTE", CMDS.CMD_SET_AGENT_ATTRIBUTE_INT);
         m_acceptable.put("SEND_MESSAGE",       CMDS.CMD_SEND_MESSAGE_INT);

         // The key ends in "SERVERSE", matching the string constant's value, and maps to 249.
         m_acceptable.put("REFRESH_LDAP_SERVERSE",       CMDS.CMD_REFRESH_LDAP_SERVERS_INT);
         
         m_acceptable.put("PUSH_NODEGROUPS_TO_SLAVE",       CMDS.CMD_PUSH_NODEGROUPS_TO_SLAVE_INT);
         m_acceptable.put("JSON",                  CMDS.CMD_JSON_INT);
         m_acceptable.put("GET_NODEGROUPTREEPERMISSIONS",       CMDS.CMD_GET_NODEGROUPTREEPERMISSIONS_INT);
        
        // This group maps to 253 through 257 and includes POLICYTREEUPDATE2 and UNDEPLOY_ALL.
        m_acceptable.put("GET_SNMPV3_USERS",         CMDS.CMD_GET_SNMPV3_USERS_INT);
        m_acceptable.put("SET_SNMPV3_USERS",         CMDS.CMD_SET_SNMPV3_USERS_INT);
        m_acceptable.put("REFRESH_NODEGROUPS",       CMDS.CMD_REFRESH_NODEGROUPS_INT);
        m_acceptable.put("POLICYTREEUPDATE2",        CMDS.CMD_POLICYTREEUPDATE2_INT);
        m_acceptable.put("UNDEPLOY_ALL",       CMDS.CMD_UNDEPLOY_ALL_INT);
        // The only lowercase key and the only action string in the map. Integer.MAX_VALUE lies far
        // above the largest command code, 257, so it can't collide with one. The key is read from
        // a non-final field at this moment, so a later change to ACTION_DEL_and_UNDEPLOY does not
        // reach the map.
        m_acceptable.put(CMDS.ACTION_DEL_and_UNDEPLOY,   Integer.MAX_VALUE);
    }
}
