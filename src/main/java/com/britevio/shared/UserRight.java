/*
 * Records a permission entry: a role ID, an item ID and a level, which is one of UNKNOWN,
 * DISABLED, GUEST or OWNER. The RIGHT_ constants hold numeric codes in two ranges, 1000 to 1010
 * and 2001 to 2016, the second with gaps. An entry is built from explicit values, from a map with
 * ROLE_ID, ITEM_ID and three flag columns, or from a stream by read. send writes roleID, itemID
 * and level in the order that read consumes them.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Map;

public class UserRight implements IODataStream
{
    /**
     * an overview of indications
     */
    public final static int RIGHT_INDICATION = 1000;
    
    /**
     * monitoring policies configuration
     */
    public final static int RIGHT_POLICIES = 1001;
    
    /**
     * nodes management
     */
    public final static int RIGHT_NODES = 1002;
    
    /**
     * performance views
     */
    public final static int RIGHT_PERFVIEW = 1003;
    
    /**
     * user management
     */
    public final static int RIGHT_USERMGMT = 1004;
    
    /**
     * remote actions control
     */
    public final static int RIGHT_REMOTEACTIONS = 1005;
    
    /**
     * binaries
     */
    public final static int RIGHT_BINARIES = 1006;
    
    /**
     * actions
     */
    public final static int RIGHT_ACTIONS = 1007;
    
    /**
     * assignments configuration
     */
    public final static int RIGHT_ASSIGNMENTS = 1008;    
    
    /**
     * server filters configuration
     */
    public final static int RIGHT_SERVERFILTERS = 1009;

    /**
     * service tree configuration
     */
    public final static int RIGHT_SERVICETREE = 1010;

    /**
     * service dashboard
     */
    public final static int RIGHT_SERVICEDASHBOARD = 2001;
    
    /**
     * local service dashboard
     */
    public final static int RIGHT_LOCAL_SERVICEDASHBOARD = 2002;

    /**
     * server jobs
     */
    public final static int RIGHT_SERVERJOBS = 2003;
    
    /**
     * server configuration
     */
    public final static int RIGHT_SERVERCONFIG = 2004;
    
    /**
     * outage policies
     */
    public final static int RIGHT_OUTAGE_POLICIES = 2010;
    
    /**
     * agent outages
     */
    public final static int RIGHT_AGENTOUTAGES = 2011;    

    /**
     * modify monitoring policies
     */
    public final static int RIGHT_MODIFYPOLICIES = 2012;
    
    /**
     * notification interfaces
     */
    public final static int RIGHT_NOTIFICATION_INTERFACES = 2014;
    
    /**
     * extended agent attributes
     */
    public final static int RIGHT_EXTENDED_AGENT_ATTRIBUTES = 2015;
    
    /**
     * maintenance indications
     */
    public final static int RIGHT_MAINTENANCE_INDICATIONS = 2016;
    
    /**
     * unknown
     */
    public final static int UNKNOWN = 0;
    
    /**
     * disabled
     */
    public final static int DISABLED = 1;
    
    /**
     * guest
     */
    public final static int GUEST = 2;
    
    /**
     * owner
     */
    public final static int OWNER = 3;
    
    /**
     * role ID
     */
    private String m_roleID = null;
    
    /**
     * item ID
     */
    private int    m_itemID = 0;
    
    /**
     * level
     */
    private int    m_level = 0;
   
    /**
     * The fields stay at null, 0 and 0 (UNKNOWN) until read fills them.
     */
    UserRight()
    {
        
    }
    
    /**
     * The level is stored as given, with no check that it is one of the four level constants.
     */
    public UserRight(String roleID, int itemID, int level)
    {
        m_roleID = roleID;
        m_itemID = itemID;
        m_level = level;
    }
    
    public UserRight(Map m)
    {
        m_roleID = (String)m.get("ROLE_ID");
        // ITEM_ID is parsed from its string form, so 1003 and "1003" both work, while a missing
        // key gives "null" and throws NumberFormatException; ROLE_ID may stay null.
        m_itemID = Integer.valueOf("" + m.get("ITEM_ID"));
        
        Object o = m.get("DISABLED");
        
        Integer dis = 0;
        Integer gue = 0;
        Integer own = 0;
        
        // The DISABLED value alone picks the branch, so the flags must be all Booleans or all
        // integer-like. A Boolean DISABLED with an Integer GUEST throws ClassCastException, and a
        // missing flag fails on unboxing in the Boolean branch or on parsing in the other.
        if(!(o instanceof Boolean))
        {
            dis = Integer.valueOf("" + m.get("DISABLED"));
            gue = Integer.valueOf("" + m.get("GUEST"));
            own = Integer.valueOf("" + m.get("OWNER"));
        }
        else
        {
            Boolean b = (Boolean)m.get("DISABLED");
            if(b == true)
            {
                dis = 1;
            }
            
            b = (Boolean)m.get("GUEST");
            if(b == true)
            {
                gue = 1;
            }
                    
            b = (Boolean)m.get("OWNER");
            if(b == true)
            {
                own = 1;
            }
        }
        
        // Precedence is DISABLED over GUEST over OWNER, so the flags 0, 1, 1 give GUEST. Only the
        // value 1 sets a flag, and when none is 1 the level stays UNKNOWN (0).
        if(dis == 1)
        {
            m_level = DISABLED;
        }
        else if(gue == 1)
        {
            m_level = GUEST;
        }
        else if(own == 1)
        {
            m_level = OWNER;
        }        
    }
    
    /**
     * returns level
     */
    public int getLevel()
    {
        return m_level;
    }
    
    @Override
    public Object read(SDataInputStream dis) throws IOException 
    {
        // These reads mirror send exactly; changing the order or the types on one side misaligns
        // every later value on the stream.
        m_roleID = dis.readUTF();
        m_itemID = dis.readInt();
        m_level = dis.readInt();
        
        return this;
    }

    @Override
    public void send(SDataOutputStream dos) throws IOException 
    {
        dos.writeUTF(m_roleID);
        dos.writeInt(m_itemID);
        dos.writeInt(m_level);
    }

    public String getRoleID() 
    {
        return m_roleID;
    }
    
    public int getItemID()
    {
        return m_itemID;
    }
}
