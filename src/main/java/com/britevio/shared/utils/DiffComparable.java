/*
 * Splits a new and an old collection into added, removed and changed elements, using each element
 * itself as the key. Matching therefore relies on T's equals and hashCode. newObjects and
 * deletedObjects map each element found on only one side to itself. Equal elements within one
 * collection collapse to the last one seen.
 */
package com.britevio.shared.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DiffComparable<T> {
    public Map<T, T> updated = new HashMap<>();
    public Map<T, T> newObjects = null;
    public Map<T, T> deletedObjects = null;

    public DiffComparable(Collection<T> collectionNew, Collection<T> collectionOld) {
        Map<T, T> newIDs = new HashMap<>(collectionNew.size());
        for (T en : collectionNew) {
            newIDs.put(en, en);
        }

        Map<T, T> oldIDs = new HashMap<>(collectionOld.size());
        for (T en : collectionOld) {
            oldIDs.put(en, en);
        }

        newObjects = new HashMap<>(newIDs);
        newObjects.keySet().removeAll(oldIDs.keySet());

        deletedObjects = new HashMap<>(oldIDs);
        deletedObjects.keySet().removeAll(newIDs.keySet());

        HashSet<T> allIds = new HashSet<>();
        allIds.addAll(newIDs.keySet());
        allIds.addAll(oldIDs.keySet());
        allIds.removeAll(newObjects.keySet());
        allIds.removeAll(deletedObjects.keySet());

        for (T id : allIds) {
            T oldObj = oldIDs.get(id);
            T newObj = newIDs.get(id);

            // updated pairs the new element with the old element stored under the same key.
            if (!newObj.equals(oldObj)) {
                updated.put(newObj, oldObj);
            }
        }
    }
}
