package com.britevio.shared.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Concurrent multimap from a key to a set of values, held as the keys of a live inner map. K is
 * bounded by Comparable so that put(K, V) does not erase to the inherited put(K, Map).
 */
public class ConcurrentHashMapMap<K extends Comparable<? super K>, V> extends ConcurrentHashMap<K, Map<V, Object>> {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds value under key.
	 * 
	 * @return the inner map of key
	 */
	public Map<V, Object> put(K key, V value) {
		Map<V, Object> inner = computeIfAbsent(key, k -> new ConcurrentHashMap<V, Object>());
		inner.put(value, value);
		return inner;
	}

	/**
	 * Removes value from the values of key. The key stays, even with no value left.
	 */
	public void removeElement(K key, V value) {
		Map<V, Object> inner = get(key);
		if (inner != null)
			inner.remove(value);
	}

	/**
	 * @return the live inner map of key, or null
	 */
	public Map<V, Object> getHashMap(K key) {
		return get(key);
	}
}
