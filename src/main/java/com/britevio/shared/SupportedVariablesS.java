/*
 * Fills "<$NAME>" placeholders in a message template with values from an event and, optionally,
 * from a name-to-value map. The two-argument prepareString first replaces the fixed event fields
 * and then the delimiter-guarded option fields. For SEventFwd events only, it then replaces the
 * forwarding fields and the fifteen CA values, resolving their name=value pairs through
 * replaceCAbyName. The three-argument overload runs that and passes whatever placeholders remain
 * to replaceOptVars. Each step is a literal String.replace on the current result, so text inserted
 * by one step is scanned again by every later step.
 */
package com.britevio.shared;

import com.britevio.log.RTLogger;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class SupportedVariablesS 
{
    public final static String _APPLICATION		= "APPLICATION";
    public final static String _GROUP			= "GROUP";
    public final static String _MSG_APPL		= "MSG_APPL";
    public final static String _MSG_GRP			= "MSG_GRP";
    public final static String _ORIG_APPLICATION= "ORIG_APPLICATION";
    public final static String _ORIG_GROUP		= "ORIG_GROUP";
    public final static String _ORIG_OBJECT		= "ORIG_OBJECT";
    public final static String _POLICY_CALL		= "POLICY_CALL";
    public final static String _POLICY_NAME		= "POLICY_NAME";
    public final static String _MSG_POLICY_NAME	= "MSG_POLICY_NAME";
    public final static String _THRESHOLD		= "THRESHOLD";
    public final static String _TIME			= "TIME";
    public final static String _AGENT_HOST		= "AGENT_HOST";
    public final static String _AGENT_ID		= "AGENT_ID";
    public final static String _AGENT_IP        = "AGENT_IP";
    public final static String _SEVERITY        = "SEVERITY";
    public final static String _SEVERITY_INT    = "SEVERITY_INT";
	
    /**
     * Placeholders as they appear in templates. prepareString fills only some of them; others,
     * such as HOST_NAME or TEXT_40, stay in the text unless the vars map given to the
     * three-argument overload has an entry with that bare name.
     */
    public final static String AGENT_HOST		= "<$AGENT_HOST>";
    public final static String AGENT_ID			= "<$AGENT_ID>";
    public final static String AGENT_IP         = "<$AGENT_IP>";
    public final static String APPLICATION		= "<$APPLICATION>";
    public final static String SERVER			= "<$BOOM_SERVER>";
    public final static String SERVER_IP		= "<$BOOM_SERVER_IP>";
    public final static String CA1				= "<$CA1>";
    public final static String CA10				= "<$CA10>";
    public final static String CA11				= "<$CA11>";
    public final static String CA12				= "<$CA12>";
    public final static String CA13				= "<$CA13>";
    public final static String CA14				= "<$CA14>";
    public final static String CA15				= "<$CA15>";
    public final static String CA2				= "<$CA2>";
    public final static String CA3				= "<$CA3>";
    public final static String CA4				= "<$CA4>";
    public final static String CA5				= "<$CA5>";
    public final static String CA6				= "<$CA6>";
    public final static String CA7				= "<$CA7>";
    public final static String CA8				= "<$CA8>";
    public final static String CA9				= "<$CA9>";
    public final static String CA_CSV			= "<$CA_CSV>";
    public final static String CA_NL			= "<$CA_NL>";
    public final static String EMPTY			= "<$EMPTY>";
    public final static String GROUP			= "<$GROUP>";
    public final static String HOST				= "<$HOST>"; 
    public final static String HOST_NAME		= "<$HOST_NAME>";
    public final static String IID				= "<$IID>";
    /**
     * MOPTS_B is the opening delimiter shared by every placeholder; the methods test for it to
     * skip whole groups of replacements once no placeholder can remain.
     */
    public final static String MOPTS_B			= "<$";
    public final static String MOPTS_E			= ">";
    public final static String MSG_APPL			= "<$MSG_APPL>";
    public final static String MSG_GRP			= "<$MSG_GRP>";
    public final static String MSG_NODE			= "<$MSG_NODE>";
    public final static String MSG_NODE_ID		= "<$MSG_NODE_ID>";
    public final static String MSG_NODE_NAME	= "<$MSG_NODE_NAME>";
    public final static String MSG_OBJECT		= "<$MSG_OBJECT>";
    public final static String MSG_ORIG_TEXT	= "<$MSG_ORIG_TEXT>";
    public final static String MSG_TEXT			= "<$MSG_TEXT>";
    public final static String MSG_SEV 			= "<$MSG_SEV>";
    public final static String NAME				= "<$NAME>";
    public final static String OBJECT			= "<$OBJECT>";
    public final static String OPTIONS			= "<$OPTIONS>";
    public final static String ORIG_APPLICATION	= "<$ORIG_APPLICATION>";
    public final static String ORIG_GROUP		= "<$ORIG_GROUP>";
    public final static String ORIG_OBJECT		= "<$ORIG_OBJECT>";
    public final static String ORIG_TEXT		= "<$ORIG_TEXT>";
    public final static String SEVERITY			= "<$SEVERITY>";
    public final static String SEVERITY_INT		= "<$SEVERITY_INT>";
    public final static String SOURCE			= "<$SOURCE>";
    public final static String STIME			= "<$STIME>";
    public final static String STIME_STR		= "<$STIME_STR>";
    public final static String TEXT				= "<$TEXT>";
    public final static String THRESHOLD		= "<$THRESHOLD>";
    public final static String TIME				= "<$TIME>";
    public final static String TIME_STR			= "<$TIME_STR>";
    public final static String FTIME			= "<$FTIME>";
    public final static String FTIME_STR		= "<$FTIME_STR>";
    public final static String TYPE_A			= "<$TYPE_A>";
    public final static String TYPE_K			= "<$TYPE_K>";
    public final static String VALUE			= "<$VALUE>";
    public final static String VERSION			= "<$VERSION>";
    public final static String DUPLICATES		= "<$DUPLICATES>";
    public final static String KEY				= "<$KEY>";
    public final static String AKEY				= "<$AKEY>";
    public final static String $INSTRUCTION_SERVER	= "<$INSTRUCTION_SERVER>";
    public final static String TEXT_40			= "<$TEXT_40>";
    public final static String TEXT_80			= "<$TEXT_80>";
    public final static String TEXT_255			= "<$TEXT_255>";
    public final static String TEXT_1LINE		= "<$TEXT_1LINE>";
    public final static String SMSG_TEXT		= "<$SMSG_TEXT>";
    
    /**
     * 
     * @param vars a map of variable names and values; entries with a <null> value are skipped
     */
    public static String prepareString(IEvent se, String message, Map<String, String> vars)
    {
        // Event and forwarding values are substituted first, so a vars entry whose key names an
        // already replaced event placeholder finds nothing; the map only fills what is left.
        String result = prepareString(se, message);
        // The map step runs only while a "<$" survives, and vars must then be non-null because
        // replaceOptVars calls size() on it without a check; a null message returns null and never
        // touches the map.
        if(result != null && result.contains(MOPTS_B))
        {
            result = replaceOptVars(result, vars);
        }
        
        return result;
    }
    
    public static String prepareString(IEvent se, String message)
    {
        if(message == null)
        {
            return message;
        }
        
        try
        {
            // replace base event variables //
            message = message.replace(AGENT_HOST, "" + se.getAgentNode());
            // Concatenating with "" turns a null getter result into the text "null". Each constant
            // ends in ">", so replacing HOST leaves HOST_NAME intact, and SEVERITY leaves
            // SEVERITY_INT intact.
            message = message.replace(HOST, "" + se.getNode());
            message = message.replace(OBJECT, "" + se.getObject());
            message = message.replace(SEVERITY, "" + se.getSeverity());
            message = message.replace(SEVERITY_INT, "" + se.getSeverityInt());
            message = message.replace(NAME, "" + se.getMonitor());
            message = message.replace(SOURCE, "" + se.getSource());
            message = message.replace(VALUE, "" + se.getValue());
            message = message.replace(APPLICATION, "" + se.getApplication());
            message = message.replace(GROUP, "" + se.getGroup());
            message = message.replace(IID, "" + se.getID());
            message = message.replace(TIME, "" + se.getTime());
            message = message.replace(STIME, "" + se.getSTime());
            message = message.replace(FTIME, "" + se.getFirstTime());
            
            // The _STR variants pass the same values to new Date and format them with BM.m_sdf,
            // wrapping the result in literal double quotes, so the template receives an already
            // quoted value.
            message = message.replace(TIME_STR, "\"" + BM.m_sdf.format(new Date(se.getTime())) + "\"");
            message = message.replace(STIME_STR, "\"" + BM.m_sdf.format(new Date(se.getSTime())) + "\"");
            message = message.replace(FTIME_STR, "\"" + BM.m_sdf.format(new Date(se.getFirstTime())) + "\"");
            
            message = message.replace(TYPE_A, "" + se.getTypeA());
            message = message.replace(TYPE_K, "" + se.getTypeK());
            
            // Text is processed only when its placeholder is present: a null text becomes empty,
            // carriage returns are dropped, line feeds become spaces and each double quote gets a
            // backslash, so "a\r\nb" becomes "a b" and fits on one line inside a quoted field.
            if(message.contains(TEXT))
            {
                String ltmp = se.getText() == null ? "" : se.getText();
                
                ltmp = ltmp.replace("\r", "").replace('\n', ' ').replace("\"", "\\\"");
                
                message = message.replace(TEXT, ltmp);
            }
            
            // This group is skipped when no "<$" is left, since every replace in it would then
            // find nothing; EMPTY expands to nothing, and KEY does not match inside AKEY because
            // of the delimiters.
            if(message.contains(MOPTS_B))
            {
                // replace base monitor option variables //
                message = message.replace(EMPTY, "");
                message = message.replace(DUPLICATES, "" + se.getDuplicates());
                message = message.replace(KEY, "" + se.getKeyConfigured());
                message = message.replace(AKEY, "" + se.getCloseMask());
            }

            // Forwarding placeholders are filled only for SEventFwd instances; for any other
            // IEvent they stay in the text for the vars map or remain literal.
            if(se instanceof SEventFwd && message.contains(MOPTS_B))
            {
                SEventFwd sef = (SEventFwd)se;
                // replace event forwarding arguments //
                message = message.replace(AGENT_ID, "" + sef.getT1());
                
                String srv = sef.getSrv();
                // Unlike the other fields, a null server leaves the SERVER placeholder in place
                // instead of inserting "null".
                if(srv != null)
                {
                    message = message.replace(SERVER, srv);
                }
                
                // Each CA value is used twice: the numbered placeholder gets the whole value and
                // replaceCAbyName reads it as name=value. For ca1 = "region=EU", <$CA1> becomes
                // "region=EU" and <$region> becomes "EU"; a null CA inserts "null" and the name
                // lookup does nothing.
                String ca1 = sef.getCA1();
                message = message.replace(CA1, "" + ca1);
                message = replaceCAbyName(message, ca1);

                // CAs are applied in order 1 to 15, so when two share a name, e.g. "x=1" in ca1
                // and "x=2" in ca2, <$x> gets 1 and the later pair finds nothing left.
                String ca2 = sef.getCA2();
                message = message.replace(CA2, "" + ca2);
                message = replaceCAbyName(message, ca2);

                String ca3 = sef.getCA3();
                message = message.replace(CA3, "" + ca3);
                message = replaceCAbyName(message, ca3);

                String ca4 = sef.getCA4();
                message = message.replace(CA4, "" + ca4);
                message = replaceCAbyName(message, ca4);

                String ca5 = sef.getCA5();
                message = message.replace(CA5, "" + ca5);
                message = replaceCAbyName(message, ca5);

                String ca6 = sef.getCA6();
                message = message.replace(CA6, "" + ca6);
                message = replaceCAbyName(message, ca6);

                String ca7 = sef.getCA7();
                message = message.replace(CA7, "" + ca7);
                message = replaceCAbyName(message, ca7);

                String ca8 = sef.getCA8();
                message = message.replace(CA8, "" + ca8);
                message = replaceCAbyName(message, ca8);

                String ca9 = sef.getCA9();
                message = message.replace(CA9, "" + ca9);
                message = replaceCAbyName(message, ca9);

                String ca10 = sef.getCA10();
                message = message.replace(CA10, "" + ca10);
                message = replaceCAbyName(message, ca10);

                String ca11 = sef.getCA11();
                message = message.replace(CA11, "" + ca11);
                message = replaceCAbyName(message, ca11);

                String ca12 = sef.getCA12();
                message = message.replace(CA12, "" + ca12);
                message = replaceCAbyName(message, ca12);

                String ca13 = sef.getCA13();
                message = message.replace(CA13, "" + ca13);
                message = replaceCAbyName(message, ca13);

                String ca14 = sef.getCA14();
                message = message.replace(CA14, "" + ca14);
                message = replaceCAbyName(message, ca14);

                String ca15 = sef.getCA15();
                message = message.replace(CA15, "" + ca15);
                message = replaceCAbyName(message, ca15);
            }
        }
        catch(Throwable t)
        {
            // The failure is logged at level 5 and swallowed; the caller gets the text as
            // substituted up to the failing step, and with a null event the first getter fails, so
            // the template comes back unchanged.
            RTLogger.print(5, "SVars processing failed for: " + message, t);
        }
        
        return message;
    }
    
    /**
     * replaces a "<$name>" variable with the value of a "name=value" custom attribute
     */
    public static String replaceCAbyName(String message, String ca1)
    {
        // A null ca1 makes indexOf throw, which is swallowed, so the message is returned
        // unchanged; a null message with a valid pair fails the same way and null is returned.
        try
        {
            // The name is everything before the first "=" and the value everything after it, so
            // "k=a=b" maps <$k> to "a=b" and "=x" maps <$> to "x"; a string without "=" changes
            // nothing.
            int eq = ca1.indexOf('=');
            if(eq != -1)
            {
                String name = ca1.substring(0, eq);
                String value = ca1.substring(eq + 1);
                message = message.replace("<$" + name + ">", value);
            }
        }
        catch(Throwable t)
        {
        }
        
        return message;
    }
    
    /**
     * Applies each entry as <$key> to value in the map's iteration order, so a value inserted by
     * one entry is rescanned by later entries. options must be non-null; an empty map returns the
     * message unchanged.
     */
    public static String replaceOptVars(String message, Map<String, String> options)
    {
        if(options.size() > 0)
        {
            Iterator<Map.Entry<String,String>> it = options.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry<String,String> en = it.next();
                String variable = en.getKey();
                String optVal = en.getValue();
                // An entry is skipped when its value is null or equals the entire current message;
                // a null key builds the placeholder "<$null>" through string concatenation.
                if((optVal != null) && (!optVal.equals(message)))
                {
                    message = message.replace("<$" + variable + ">", optVal);
                }
            }
        }
        
        return message;
    }
}
