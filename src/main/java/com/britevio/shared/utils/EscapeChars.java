/*
 * Copies a string character by character and puts a backslash before each character found in a
 * given list, so "a*b" with ['*'] gives "a\*b".
 */
package com.britevio.shared.utils;

import java.util.List;

/**
 * Escapes the given characters in a text with a backslash.
 */
public class EscapeChars {
    public String escape(String inputText, List<Character> characters) {
        StringBuffer res = new StringBuffer();

        char[] array = inputText.toCharArray();
        for (int i = 0; i < array.length; i++) {
            char c = array[i];
            // contains scans the list linearly, with c boxed to a Character for the equals check.
            if (characters.contains(c)) {
                res.append('\\').append(c);
            } else {
                res.append(c);
            }
        }

        return res.toString();
    }

    public String escape(String inputText, List<Character> characters, List<Character> ignoreWithSpace) {
        StringBuffer res = new StringBuffer();

        char[] array = inputText.toCharArray();
        for (int i = 0; i < array.length; i++) {
            char c = array[i];
            // This check runs before the escape list, so a character in both lists becomes a space
            // and is not escaped.
            if (ignoreWithSpace.contains(c)) {
                res.append(' ');
            } else if (characters.contains(c)) {
                res.append('\\').append(c);
            } else {
                res.append(c);
            }
        }

        return res.toString();
    }
}
