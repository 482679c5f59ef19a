/*
 * Compares a new and an old collection of objects by their getID() value, filling three public
 * maps in the constructor. newObjects keeps the IDs found only in the new collection, and
 * deletedObjects keeps those found only in the old one. updated maps a new object to its old
 * counterpart when the ID matches but equals differs. A repeated ID keeps the later element.
 */
package com.britevio.shared.utils;

import com.britevio.shared.IID;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Diff<T extends IID> {
    public Map<T, T> updated = new HashMap<>();
    public Map<String, T> newObjects = null;
    public Map<String, T> deletedObjects = null;

    public Diff(Collection<T> collectionNew, Collection<T> collectionOld) {
        Map<String, T> newIDs = new HashMap<>(collectionNew.size());
        for (T en : collectionNew) {
            newIDs.put(en.getID(), en);
        }

        Map<String, T> oldIDs = new HashMap<>(collectionOld.size());
        for (T en : collectionOld) {
            oldIDs.put(en.getID(), en);
        }

        newObjects = new HashMap<>(newIDs);
        newObjects.keySet().removeAll(oldIDs.keySet());

        deletedObjects = new HashMap<>(oldIDs);
        deletedObjects.keySet().removeAll(newIDs.keySet());

        HashSet<String> allIds = new HashSet<>();
        allIds.addAll(newIDs.keySet());
        allIds.addAll(oldIDs.keySet());
        // Leaves only the IDs present in both collections: new {A,B} and old {B,C} leave just B.
        allIds.removeAll(newObjects.keySet());
        allIds.removeAll(deletedObjects.keySet());

        for (String id : allIds) {
            T oldObj = oldIDs.get(id);
            T newObj = newIDs.get(id);

            if (!newObj.equals(oldObj)) {
                updated.put(newObj, oldObj);
            }
        }
    }
}
