/*
 * Orders a map's keys by their Integer values, ascending or descending, and returns them as a new
 * list while leaving the map unchanged.
 */
package com.britevio.shared.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StatComparator {

    public static String ASCENDING = "ASCENDING";
    public static String DESCENDING = "DESCENDING";

    private static final class Cpr implements Comparator {

        private final Map<String, Integer> m_map;
        private final String m_sortType;

        private Cpr(final Map<String, Integer> map, String sortType) {
            m_map = map;
            m_sortType = sortType;
        }

        /**
         * Looks values up by key, so a missing key counts the same as a null value.
         */
        @Override
        public int compare(Object o1, Object o2) {
            int res = 0;
            Integer v1 = m_map.get(o1);
            Integer v2 = m_map.get(o2);
            if (v1 == null) {
                res = (v2 == null ? 0 : 1);
            } else if (v2 == null) {
                // null values sort after non-null values
                res = -1;
            } else {
                res = v1.compareTo(v2);
            }

            // Any sortType other than DESCENDING, null included, sorts ascending. Negation also
            // moves nulls to the front, so {a=3, b=1, c=null} gives b,a,c ascending and c,a,b
            // descending.
            if (m_sortType != null && m_sortType.equals(DESCENDING)) {
                res *= -1;
            }
            return res;
        }
    }

    public static synchronized List<String> sortMapByValue(Map<String, Integer> map, String sortType) {

        List<String> keys = new ArrayList<>(map.keySet());
        // Collections.sort is stable, so keys with equal values keep their keySet order.
        Collections.sort(keys, new Cpr(map, sortType));

        return keys;
    }

}
