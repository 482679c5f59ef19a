package com.britevio.shared.space;

import java.util.HashMap;
import java.util.Map;

/**
 * The graph of a space model: its nodes by ID.
 */
public class GCube {

    private Map<String, Node> m_nodes = new HashMap<String, Node>();

    public void addNode(Node node) {
        m_nodes.put(node.getID(), node);
    }

    /**
     * Null for an unknown ID.
     */
    public Node getNode(String id) {
        return m_nodes.get(id);
    }
}
