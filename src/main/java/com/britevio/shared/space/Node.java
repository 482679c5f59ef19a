package com.britevio.shared.space;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the space model: an optional status object and its outgoing connections.
 */
public class Node {

    private String m_id = null;
    private Object m_object = null;
    private List<Connection> m_targets = new ArrayList<Connection>();

    /**
     * @param object an IServiceStatus, or null for a node without a status
     */
    public Node(String id, Object object) {
        m_id = id;
        m_object = object;
    }

    public String getID() {
        return m_id;
    }

    public Object getObject() {
        return m_object;
    }

    public void addTarget(Connection connection) {
        m_targets.add(connection);
    }

    public List<Connection> getTargets() {
        return m_targets;
    }
}
