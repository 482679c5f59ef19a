package com.britevio.shared.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Multimap from a key to a set of values, held as the keys of an inner map. Not thread safe.
 */
public class HashMapMap<K, V> {
	private Map<K, Map<V, Object>> m_map = new HashMap<K, Map<V, Object>>();

	public void put(K key, V value) {
		Map<V, Object> inner = m_map.get(key);
		if (inner == null) {
			inner = new HashMap<V, Object>();
			m_map.put(key, inner);
		}
		inner.put(value, value);
	}

	/**
	 * @return the inner map of key, or null for an unknown key
	 */
	public Map<V, Object> getHashMap(K key) {
		return m_map.get(key);
	}
}
