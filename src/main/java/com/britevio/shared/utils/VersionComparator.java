package com.britevio.shared.utils;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders version strings part by part at the dots: numeric parts by value ("1.2" before "1.10"),
 * other parts by text. With equal leading parts, the shorter version comes first.
 */
public class VersionComparator implements Comparator<String> {

	public int compare(String v1, String v2) {
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");
		for (int i = 0; i < p1.length && i < p2.length; i++) {
			int res;
			if (p1[i].matches("\\d+") && p2[i].matches("\\d+"))
				res = new BigInteger(p1[i]).compareTo(new BigInteger(p2[i]));
			else
				res = p1[i].compareTo(p2[i]);
			if (res != 0)
				return res;
		}
		return Integer.compare(p1.length, p2.length);
	}
}
