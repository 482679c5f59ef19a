package com.britevio.shared.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for command lines and quoted values.
 */
public class StrUtils {

	public StrUtils() {
	}

	/**
	 * Splits the text at spaces; a "..." part stays one token, quotes included. Never null.
	 */
	public String[] processQuoted(String text) {
		final List<String> tokens = new ArrayList<String>();
		final StringBuilder token = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				token.append(c);
			} else if (c == ' ' && !quoted) {
				if (token.length() > 0) {
					tokens.add(token.toString());
					token.setLength(0);
				}
			} else {
				token.append(c);
			}
		}
		if (token.length() > 0) {
			tokens.add(token.toString());
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/** Strips the enclosing quotes at either end. */
	public String removeQuotes(String text) {
		String res = text;
		if (res.startsWith("\"")) {
			res = res.substring(1);
		}
		if (res.endsWith("\"")) {
			res = res.substring(0, res.length() - 1);
		}
		return res;
	}

	/** Strips the quotes only when a pair both starts and ends the text. */
	public String removeQuotesStrict(String text) {
		if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	/** Null-safe equality. */
	public static boolean areStringEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
