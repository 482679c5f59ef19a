package com.britevio.shared.space;

import com.britevio.shared.ext.EventsAndStatus;
import com.britevio.shared.ext.ForwardFilter;
import com.britevio.shared.ext.IServiceStatus;

import java.util.Iterator;
import java.util.Properties;

/**
 * stores the connections of a space model
 */
public class Connection implements Cloneable {

    // static Connection Types
    public static final String Z_MINUS          = "Z-";
    public static final String Z_PLUS           = "Z+";
    public static final String X_MINUS          = "X-";
    public static final String X_PLUS           = "X+";
    public static final String Y_MINUS          = "Y-";
    public static final String Y_PLUS           = "Y+";

    private String m_sourceID                   = "";
    private String m_targetID                   = "";
    private String m_type                       = Y_PLUS;
    private String m_subtype                    = "";
    private ForwardFilter m_filter              = null;
    
    
    public Connection( String sourceID, String targetID, String type, String subtype ) {
        // Null IDs throw here. Interning makes equal IDs share one String instance.
        m_sourceID = sourceID.intern();
        m_targetID = targetID.intern();
        // The case is ignored in this check, but the type is stored as given, so "y+" stays "y+".
        // Any other value leaves the Y_PLUS default.
        if ( type.equalsIgnoreCase(Y_PLUS) ||
             type.equalsIgnoreCase(Y_MINUS)||
             type.equalsIgnoreCase(X_PLUS) ||
             type.equalsIgnoreCase(X_MINUS)||
             type.equalsIgnoreCase(Z_PLUS) ||
             type.equalsIgnoreCase(Z_MINUS)
             )
            m_type = type;
        m_subtype = subtype;
    }

    public String getID() {
        // For example, source "a", type "X+", subtype "s" and target "b" give "a@X+@s@b".
        StringBuffer sb = new StringBuffer();
        sb.append(m_sourceID).append("@");
        sb.append(m_type).append("@");
        sb.append(m_subtype).append("@");
        sb.append(m_targetID);
        return sb.toString();
    }
    
    public String getTagetID() {
        return m_targetID;
    }
    
    public String getSourceID() {
        return m_sourceID;
    }
    
    public String getType() {
        return m_type;
    }
    
    public String getSubType() {
        return m_subtype;
    }

    public boolean isPlus() {
        // This works for any accepted case of the type, since only the sign is checked.
        return m_type.endsWith("+");
    }

    // compares two connections mainly by comparing their IDs
    public boolean equals( Object obj ) {
        if ( obj instanceof Connection ) {
            Connection c = (Connection) obj;
            // Type and subtype are already part of the ID. hashCode() uses only the ID, which
            // stays consistent because equal connections always have equal IDs.
            if ( getID().equals(c.getID()) &&
                 getType().equals(c.getType()) &&
                 getSubType().equals(c.getSubType()) )
                return true;
            else
                return false;
        }
        else return false;
    }

    // make hashCode equal ID.hashCode()
    public int hashCode() {
        return getID().hashCode();
    }

    /**
     * returns the properties ( filter description, etc. ) of the filter of this connection
     * @return the properties of the only filter of this connection or null if no filter has been defined
     */
    public Properties getProperties() {
        if ( m_filter == null ) return null;
        else return m_filter.getProperties();
    }

    // add a filter to this connection
    public void addFilter( String name, String descr, String attr, String pattern ) {
        // The new filter replaces any existing one, so a connection holds only one filter.
        // Properties rejects null values, so all four arguments must be non-null.
        Properties p = new Properties();
        p.setProperty( "NAME", name );
        p.setProperty( "DESCRIPTION", descr );
        p.setProperty( "ATTRIBUTE", attr );
        p.setProperty( "PATTERN", pattern );
        p.setProperty( "FILTER_NUMBER", "1" );
        m_filter = ForwardFilter.getInstance( p );
    }

    // set a filter
    public void setFilter( ForwardFilter filter ) {
        m_filter = filter;
    }

    public ForwardFilter getFilter() {
        return m_filter;
    }

    // returns true, if this connection has a filter, else false
    public boolean isFiltered() {
        if ( m_filter != null ) return true;
        else return false;
    }


    
    // returns all events, that have passed through a filter, within a list
    public EventsAndStatus getEventsFiltered( GCube cube ) {
        // create list for events
        EventsAndStatus list = new EventsAndStatus();
        // the NODE to the connection 'this.connection' 's target
        Node target = cube.getNode( m_targetID );
        // the status ( if avaliable ), which has been reached through this connection
        IServiceStatus service;

        // An unknown target ID gives an empty result.
        if ( target != null ) {
            service = (IServiceStatus) target.getObject();
            // If the node holds no status, each outgoing connection is followed with its own
            // filter, and this connection's filter is not applied. A cycle in the node graph would
            // recurse without end.
            if ( service == null ) {
                // there was no status at this node, i.e. traverse down
                /* basic algorithm:
                 * 1. ask all targets of the node, passing the filter ( if any ) of each target connection
                 * 2. collect the events of every target into the list
                */
                Iterator<Connection> it = target.getTargets().iterator();
                while ( it.hasNext() ) {
                    /* step through all targets and call the getEventsFiltered(cube) of their connections
                     * a target is a connection to another node in the node tree !
                     */
                    Connection sub_connection = it.next();
                    list.add(
                        sub_connection.getEventsFiltered( cube ),
                        sub_connection.getFilter()
                        );
                }
            }
           else {
                // node has a status
                // -> get events from status, filter them ( if any filter's set ) and return them
                EventsAndStatus events = service.getEvents();
                // Only a node that holds a status contributes events, filtered by this
                // connection's filter.
                list.add( events, m_filter );
            }
        }

        return list;
    }


    public Connection clone() {
        // Going through the constructor re-checks the type and interns the IDs again.
        Connection clone = new Connection( m_sourceID, m_targetID, m_type, m_subtype );
        // The filter object is shared with the clone, not copied.
        clone.m_filter = m_filter;
        return clone;
    }

}
