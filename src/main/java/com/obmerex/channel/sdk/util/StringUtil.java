/*
 * String helpers: a letters-and-digits check, an MD5 hex digest and a random token of letters and
 * digits.
 */
package com.obmerex.channel.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class StringUtil {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static boolean isNumOrLetter(String s) {
		// matches must cover the whole string, so an empty string gives false and null gives false
		// without being matched.
		return s != null && s.matches("[A-Za-z0-9]+");
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// b & 0xff turns each byte into 0 to 255, which prints as two hex digits: 10
				// becomes 0a and -1 becomes ff, so 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// MD5 and UTF-8 are both required of every Java platform, so this branch is not
			// expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static String getRandomString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 in CHARS. Length 0 gives an empty
			// string, and a negative length makes the StringBuilder constructor throw.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
