/*
 * Holds a role's ID, name, description and a map of rights keyed by item ID. The constructor is
 * private, so instances come from the two factories: one fills fields from a map of values, the
 * other makes a blank role with a random UUID. Rights are added afterwards or loaded by read. send
 * and read carry the same field order over the stream and must be changed together.
 */
package com.britevio.shared;

import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserRole implements IODataStream {

    private String m_UUID = null;
    private String m_name = null;
    private String m_description = null;
    /**
     * Keyed by item ID, so adding a right whose item ID is already present replaces the earlier
     * one; a concurrent map lets adds and reads overlap.
     */
    private Map<Integer, UserRight> m_rights = null;

    public static final String ID = "ID";
    public static final String NAME = "ROLENAME";
    public static final String DESCRIPTION = "DESCRIPTION";

    private UserRole() {
        m_rights = new ConcurrentHashMap<Integer, UserRight>(20);
    }

    /**
     * Missing ID or NAME values stay null, but a missing description becomes an empty string;
     * values that are not strings fail the cast. No rights are loaded here.
     */
    public static UserRole createRole(Map userData) {
        final UserRole role = new UserRole();
        role.m_UUID = (String) userData.get(ID);
        role.m_name = (String) userData.get(NAME);
        role.m_description = (String) userData.get(DESCRIPTION);
        if ( role.m_description == null ){
        	role.m_description = "";
        }
        return role;
    }

    public static UserRole createNewRole(){
        final UserRole role = new UserRole();
        role.m_UUID = UUID.randomUUID().toString();
        role.m_name = "";
        role.m_description = "";
        return role;
    }

    public void addRights(List<UserRight> rights) {
        for (UserRight r : rights) {
            m_rights.put(r.getItemID(), r);
        }
    }

    public void addRight(UserRight right) {
        m_rights.put(right.getItemID(), right);
    }

    /**
     * Returns a copy, so changing the list does not change the role; the order follows the map's
     * iteration, not the order rights were added.
     */
    public List<UserRight> getRights() {
        return new ArrayList<UserRight>(m_rights.values());
    }

    public String getID() {
        return m_UUID;
    }

    public String getName() {
        return m_name;
    }

    /**
     * A role holding item 7 at level 3 gives 3 for 7 and 0 for 8, since an absent right counts as
     * level 0.
     */
    public int getRightLevel(int userRightID) {
        UserRight r = m_rights.get(userRightID);
        if (r == null) {
            return 0;
        }
        return r.getLevel();
    }

    public String getDescription() {
        return m_description;
    }

    public void setName(String name) {
        m_name = name;
        // Clearing the cache makes the next getNameInBrackets rebuild from the new name.
        m_name_in_brackets = null;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    @Override
    public Object read(SDataInputStream dis) throws IOException {
        m_description = dis.readUTF();
        m_name = dis.readUTF();
        m_UUID = dis.readUTF();
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            UserRight ur = new UserRight();
            ur.read(dis);
            m_rights.put(ur.getItemID(), ur);
        }
        return this;
    }

    @Override
    public void send(SDataOutputStream dos) throws IOException {
        dos.writeUTF(m_description);
        dos.writeUTF(m_name);
        dos.writeUTF(m_UUID);
        // Taking one snapshot keeps the written count equal to the number of rights written, even
        // if rights change meanwhile.
        final List<UserRight> rights = getRights();
        final int size = rights.size();
        dos.writeInt(size);
        for (int i = 0; i < size; i++) {
            final UserRight ur = rights.get(i);
            ur.send(dos);
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Cache for getNameInBrackets; null means not yet built.
     */
    public String m_name_in_brackets = null;

    /**
     * Built on first call and kept until setName is called; a name of Admin gives [Admin].
     */
    public String getNameInBrackets() {
        if (m_name_in_brackets == null) {
            // The lock is on the class, so it is shared by every role.
            synchronized (UserRole.class) {
                if (m_name_in_brackets == null) {
                    m_name_in_brackets = new StringBuilder().append('[')
                            .append(m_name).append(']').toString();
                }
            }
        }
        return m_name_in_brackets;
    }

}
