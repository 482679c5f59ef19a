/*
 * Tests EventsAndStatus, a set of events keyed by ID with counters per severity and type, and
 * Connection.getEventsFiltered walking the nodes of a GCube. Adding an ID already present fails,
 * and removing needs only a matching ID. getCount's three flags select typeA events, typeK events,
 * or events of neither type, as the counts in the first test show. getEventsFiltered follows
 * connections from a node without events to the target nodes and applies each connection's filter
 * to their events.
 */
package com.britevio.shared.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britevio.shared.SEventFwd;
import com.britevio.shared.ext.EventsAndStatus;

import org.junit.Test;

public class ConnectionTest {

    private static SEventFwd event(String id, String node, int severity, int typeA, int typeK) {
        SEventFwd e = new SEventFwd();
        e.setID(id);
        e.setNode(node);
        e.setSeverity(severity);
        e.setTypeA(typeA);
        e.setTypeK(typeK);
        return e;
    }

    @Test
    public void eventsAndStatusCountsBySeverity() {
        EventsAndStatus eas = new EventsAndStatus();
        SEventFwd avCritical = event("1", "h", 5, 1, 0);
        assertTrue(eas.add(avCritical));
        // ID 1 is already present, so the add is refused even though the severity differs.
        assertFalse(eas.add(event("1", "h", 2, 0, 0)));
        eas.add(event("2", "h", 3, 0, 1));
        eas.add(event("3", "h", -2, 0, 0));
        eas.add(event("4", "h", 0, 0, 0));

        assertEquals(4, eas.size());
        assertEquals(1, eas.getCount(5, true, false, false));
        // avCritical is a typeA event, so asking only for the other two kinds finds no severity 5.
        assertEquals(0, eas.getCount(5, false, true, true));
        assertEquals(1, eas.getCount(3, false, true, false));
        assertEquals(1, eas.getCount(-2, false, false, true));
        eas.add(event("5", "h", -6, 0, 0));
        assertEquals(1, eas.getCount(-6, false, false, true));
        // Removal matches by ID alone: the node and severity of the argument don't matter.
        eas.remove(event("5", "", 0, 0, 0));
        assertEquals(2, eas.getCountAll(false, false));
        assertEquals(4, eas.getCountAll(true, true));
        // The typeA status is the critical 5 and the typeK status is the major 3 of event 2.
        assertEquals(5, eas.getStatusAV());
        assertEquals(3, eas.getStatusKPI());
        // a finished major raises the status, not the maximum of open alarms
        assertEquals(4, eas.getStatusOther());
        assertEquals(1, eas.getMaxOther());

        assertTrue(eas.remove(avCritical));
        assertFalse(eas.remove(avCritical));
        assertEquals(0, eas.getCount(5, true, true, true));
        // With the only typeA event gone, the typeA status falls to 1.
        assertEquals(1, eas.getStatusAV());
    }

    @Test
    public void getEventsFilteredWalksNodesWithoutStatus() {
        EventsAndStatus n1Events = new EventsAndStatus();
        n1Events.add(event("1", "hostA", 5, 0, 0));
        n1Events.add(event("2", "hostB", 5, 0, 0));
        EventsAndStatus n2Events = new EventsAndStatus();
        n2Events.add(event("3", "hostC", 2, 0, 0));

        Node root = new Node("root", null);
        // This connection only passes events with HOST hostA, so hostB's event on n1 is left out,
        // while the unfiltered link to n2 passes hostC.
        Connection toN1 = new Connection("root", "n1", Connection.X_PLUS, "");
        toN1.addFilter("f", "", "HOST", "hostA");
        root.addTarget(toN1);
        root.addTarget(new Connection("root", "n2", Connection.X_PLUS, ""));
        GCube cube = new GCube();
        cube.addNode(root);
        cube.addNode(new Node("n1", n1Events));
        cube.addNode(new Node("n2", n2Events));

        // root was built without events, so the walk continues through root's two connections.
        EventsAndStatus found = new Connection("top", "root", Connection.Y_PLUS, "").getEventsFiltered(cube);
        assertEquals(2, found.size());
        assertTrue(found.contains(event("1", "", 0, 0, 0)));
        assertTrue(found.contains(event("3", "", 0, 0, 0)));
        // Only event 1 has severity 5, because the hostB event was filtered out.
        assertEquals(1, found.getCount(5, true, true, true));

        // A connection to a node not in the cube gives an empty result rather than an error.
        assertEquals(0, new Connection("top", "missing", Connection.Y_PLUS, "").getEventsFiltered(cube).size());
    }

    @Test
    public void removingAClearedAlarmUncountsTheSeverityItWasCountedWith() {
        EventsAndStatus eas = new EventsAndStatus();
        eas.add(event("1", "h", 5, 0, 0));
        eas.add(event("1", "h", -1, 0, 0));
        // The event was counted at severity 5, and removing it by ID takes away that count, not
        // the -1 of the event passed in.
        assertTrue(eas.remove(event("1", "h", -1, 0, 0)));
        assertEquals(0, eas.getCount(5, true, true, true));
        assertEquals(0, eas.getCount(-1, true, true, true));
        assertEquals(1, eas.getStatusOther());
    }

    @Test
    public void eventWithAnEmptyKeyLineIsNotKeyOnly() {
        SEventFwd e = event("1", "h", 5, 0, 0);
        // A T2 made only of a newline still leaves getDeDuplicationKeyOnly false.
        e.setT2("\n");
        assertFalse(e.getDeDuplicationKeyOnly());
    }
}
