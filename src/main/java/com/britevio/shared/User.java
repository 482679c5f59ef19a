/*
 * Holds a user account record: login, password, role, contact fields and an integer active flag.
 * It is built from a column map by createUser, from scratch by createNewUser with a random UUID,
 * or from a stream by read. createUser turns missing optional strings into empty strings. The
 * login is lower-cased by createUser, read and send alike. send and read must keep the same field
 * order: the int m_active first, then ten UTF strings.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public class User implements IODataStream
{
    /**
     * uuid 
     */
    public String m_UUID = null;
    
    /**
     * loginName
     */
    public String m_loginName = null;
    
    /**
     * pwd
     */
    public String m_pwd = null;
    
    /**
     * roleID
     */
    public String m_roleID = null;

    /**
     * roleName
     */
    public String m_roleName = null;
    
    /**
     * first name
     */
    public String m_firstName = null;

    /**
     * last name
     */
    public String m_lastName = null;    
    
    /**
     * email
     */
    public String m_email = null;    

    /**
     * pager
     */
    public String m_pager = null;    

    /**
     * phone
     */
    public String m_phone = null;    
    
    /**
     * active
     */
    public int m_active = 0;
    
    public final static String ID           = "ID";
    public final static String LOGIN        = "LOGIN";
    public final static String PASSWORD     = "PASSWORD";
    public final static String FIRSTNAME    = "FIRSTNAME";
    public final static String LASTNAME     = "LASTNAME";
    public final static String ROLE_ID      = "ROLE_ID";
    public final static String ROLENAME     = "ROLENAME";
    public final static String EMAIL        = "EMAIL";
    public final static String PHONE        = "PHONE";
    public final static String PAGER        = "PAGER";
    public final static String ACTIVE       = "ACTIVE";
    
    public static User createUser(Map m)
    {
        User user = new User();
        
        user.m_UUID = (String)m.get(ID);
        // LOGIN is required: when it is missing, toLowerCase throws a NullPointerException, unlike
        // the later string fields, which fall back to empty strings. m_UUID is copied from ID
        // without a default and may stay null.
        user.m_loginName = ((String)m.get(LOGIN)).toLowerCase();
        user.m_pwd = (String)m.get(PASSWORD);
        if(user.m_pwd == null)
        {
            user.m_pwd = "";
        }
        
        user.m_firstName = (String)m.get(FIRSTNAME);
        if(user.m_firstName == null)
        {
            user.m_firstName = "";
        }

        user.m_lastName = (String)m.get(LASTNAME);
        if(user.m_lastName == null)
        {
            user.m_lastName = "";
        }
        
        user.m_roleName = (String)m.get(ROLENAME);
        if(user.m_roleName == null)
        {
            user.m_roleName = "";
        }

        user.m_roleID = (String)m.get(ROLE_ID);
        if(user.m_roleID == null)
        {
            user.m_roleID = "";
        }
        
        user.m_email = (String)m.get(EMAIL);
        if(user.m_email == null)
        {
            user.m_email = "";
        }
        
        user.m_phone = (String)m.get(PHONE);
        if(user.m_phone == null)
        {
            user.m_phone = "";
        }
        
        user.m_pager = (String)m.get(PAGER);
        if(user.m_pager == null)
        {
            user.m_pager = "";
        }
        
        // ACTIVE may be a Boolean, mapped true to 1 and false to 0, or any value whose string form
        // parses as an integer, e.g. 1 or "0". A missing ACTIVE becomes the string "null" and
        // throws NumberFormatException.
        Object o = m.get(ACTIVE);
        if( !(o instanceof Boolean) )
        {
            user.m_active = Integer.valueOf("" + m.get(ACTIVE));
        }
        else
        {
            Boolean isActive = (Boolean)m.get(ACTIVE);
            if(isActive == true)
            {
                user.m_active = 1;
            }
            else
            {
                user.m_active = 0;
            }
        }
        
        return user;
    }
    
    public static User createNewUser()
    {
        User user = new User();
        
        // A random UUID serves as the ID, every string starts empty, and the account starts active
        // with the value 1.
        user.m_UUID = UUID.randomUUID().toString();
        user.m_loginName = "";
        user.m_pwd = "";
        user.m_roleID = "";
        user.m_roleName = "";
        user.m_firstName = "";
        user.m_lastName = "";
        user.m_email = "";
        user.m_pager = "";
        user.m_phone = "";
        user.m_active = 1;
        
        return user;
    }
    
    /**
     * returns true if user active, false - otherwise
     */
    public boolean isActive()
    {
        // Only the value 1 counts as active; any other number, such as 0, 2 or -1, reads as
        // inactive.
        if(m_active == 1)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public Object read(SDataInputStream dis) throws IOException 
    {
        m_active = dis.readInt();        
        m_email = dis.readUTF();        
        m_firstName = dis.readUTF();        
        m_lastName = dis.readUTF();        
        // The login is lower-cased here and again in send, so it stays lower case across a round
        // trip whatever the peer wrote.
        m_loginName = dis.readUTF().toLowerCase();        
        m_pager = dis.readUTF();        
        m_phone = dis.readUTF();        
        m_pwd = dis.readUTF();        
        m_roleID = dis.readUTF();        
        m_roleName = dis.readUTF();        
        m_UUID = dis.readUTF();
        
        return this;
    }

    @Override
    public void send(SDataOutputStream dos) throws IOException 
    {
        // The write order must match read field for field, because read takes values purely by
        // position.
        dos.writeInt(m_active);
        dos.writeUTF(m_email);
        dos.writeUTF(m_firstName);
        dos.writeUTF(m_lastName);
        dos.writeUTF(m_loginName.toLowerCase());
        dos.writeUTF(m_pager);
        dos.writeUTF(m_phone);
        dos.writeUTF(m_pwd);
        dos.writeUTF(m_roleID);
        dos.writeUTF(m_roleName);
        dos.writeUTF(m_UUID);
    }
}
