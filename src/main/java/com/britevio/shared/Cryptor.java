/*
 * Offers two reversible text encodings. One is a digit form where each byte becomes a three-digit
 * number; the other is a Base64 form of a string written through SDataOutputStream. decrypt tells
 * them apart by whether the input is all digits, and hands the Base64 form to decrypt2.
 */
package com.britevio.shared;

import biz.source_code.base64Coder.Base64Coder;
import com.britevio.shared.io.SDataInputStream;
import com.britevio.shared.io.SDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class Cryptor {

	private Cryptor() {
	}

	private static Pattern d = Pattern.compile("\\d+");

	private final static int DIFF = 305;

	/**
	 * Byte 65 becomes 370 and byte -1 becomes 304, so each byte takes three digits.
	 */
	public static String encrypt(String in) {
		StringBuilder out = new StringBuilder();
		byte[] b = in.getBytes();
		int d = 0;
		for (int i = 0; i < b.length; i++) {
			d = b[i];
			d = d + DIFF;
			if (9 < d && d < 100)
				out.append("0");
			else if (d < 9)
				out.append("00");
			out.append(d);
		}
		return out.toString();
	}

	public static String decrypt(String in) {
		if (in == null || in.length() == 0)
			return in;
		// values that are not all digits use the newer stream-based format
		if (!d.matcher(in).matches())
			return decrypt2(in);
		byte[] mass;
		try {
			int d = 0;
			// Reads the digits in groups of three and subtracts DIFF from each. Any parse error
			// becomes a RuntimeException with a fixed message.
			mass = new byte[in.length() / 3];
			for (int i = 0; i < in.length(); i = i + 3) {
				String t = in.substring(i, i + 3);
				int v = Integer.parseInt(t) - DIFF;
				mass[d] = (byte) v;
				d++;
			}
		} catch (Throwable e) {
			throw new RuntimeException("Decryption failed!");
		}
		return new String(mass);
	}

	public static String encrypt2(String in) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		SDataOutputStream sdo = new SDataOutputStream(bout, 1);
		try {
			sdo.writeUTF(in);
			sdo.close();
		} catch (IOException e) {
		}
		return Base64Coder.encodeLines(bout.toByteArray());

	}

	private static String decrypt2(String in) {
		if (in == null || in.length() == 0)
			return in;
		// Any decode failure returns this fixed marker value instead of throwing.
		String res = "error32256";
		try {
			byte[] arr = Base64Coder.decodeLines(in);
			ByteArrayInputStream bin = new ByteArrayInputStream(arr);
			SDataInputStream sin = new SDataInputStream(bin);
			res = sin.readUTF();
			sin.close();
		} catch (Throwable e) {
		}
		return res;
	}

	/**
	 * Same as encrypt2, but the stream is opened with 2 as its second argument.
	 */
	public static String encrypt3(String in) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		SDataOutputStream sdo = new SDataOutputStream(bout, 2);
		try {
			sdo.writeUTF(in);
			sdo.close();
		} catch (IOException e) {
		}
		return Base64Coder.encodeLines(bout.toByteArray());

	}

}
