/*
 * Holds an integer ID, a name and a description, built from explicit values or from a map keyed by
 * ID, NAME and DESCRIPTION, and exchanged over streams where send writes and read reads them in
 * the same order: one int, then two UTF strings.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.Map;

public class UItem implements IODataStream
{
    public final static String DESCRIPTION   = "DESCRIPTION";
    public final static String NAME          = "NAME";
    public final static String ID            = "ID";
    
    /**
     * ID
     */
    public int m_ID = 0;

    /**
     * name
     */
    public String m_name = null;
    
    /**
     * description
     */
    public String m_description = null;
    
    public UItem(int id, String name, String dsc)
    {
        m_ID = id;
        m_name = name;
        m_description = dsc;
    }
    
    public UItem(Map m)
    {
        // A null or empty map leaves the defaults 0 and null; otherwise ID is parsed from its
        // string form, so a missing ID becomes "null" and throws NumberFormatException.
        if(m != null && m.size() != 0)
        {
            m_ID = Integer.valueOf("" + m.get(ID));
            m_name = (String)m.get(NAME);
            m_description = (String)m.get(DESCRIPTION);
        }
    }
    
    @Override
    public Object read(SDataInputStream dis) throws IOException 
    {
        m_ID = dis.readInt();
        
        m_name = dis.readUTF();        
        m_description = dis.readUTF();        
        
        return this;
    }

    @Override
    public void send(SDataOutputStream dos) throws IOException 
    {
        dos.writeInt(m_ID);
        dos.writeUTF(m_name);
        dos.writeUTF(m_description);
    }    
}
