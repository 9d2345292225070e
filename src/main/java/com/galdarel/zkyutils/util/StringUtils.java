/*
 * Provides string checks, padding, resource formatting and cursor placement. The char padRight
 * builds short padding directly, while the String version handles multi-character or very long
 * padding. The two versions call each other around the 8192 limit.
 */
package com.galdarel.zkyutils.util;

import android.content.Context;
import android.widget.EditText;

import java.util.regex.Pattern;

public final class StringUtils {
	public static final Pattern phonePattern = Pattern.compile("^\\d{11}$");

	private static final Pattern whitespacePattern = Pattern
			.compile("\\s+");
	private static final Pattern digitsPattern = Pattern.compile("[0-9]*");

	private static final Pattern digits19Pattern = Pattern.compile("[0-9]{19}");

	/**
	 * Builds a string of padLen copies of padChar. A length of 0 gives an empty string.
	 */
	private static String repeatChar(int padLen, char padChar) {
		if (padLen < 0) {
			throw new IndexOutOfBoundsException(
					"Cannot pad a negative amount: " + padLen);
		}

		char[] charArray = new char[padLen];
		for (int i = 0; i < charArray.length; i++) {
			charArray[i] = padChar;
		}
		return new String(charArray);
	}

	/**
	 * The resource text is used as a format string, so args must match its placeholders.
	 */
	public static String getString(Context context, int resId, Object... args) {
		String format = context.getResources().getText(resId).toString();
		return String.format(format, args);
	}

	public static String padRight(String source, int length, char padChar) {
		if (source == null) {
			return null;
		}

		int padLen = length - source.length();
		if (padLen <= 0) {
			return source;
		}
		// Padding longer than 8192 goes to the String version. That version skips the single-char
		// shortcut above this limit and fills the padding in its loop, so the calls do not recurse
		// endlessly.
		if (padLen > 8192) {
			return padRight(source, length, String.valueOf(padChar));
		}
		return source.concat(repeatChar(padLen, padChar));
	}

	public static String padRight(String source, int length, String padStr) {
		if (source == null) {
			return null;
		}

		// A null, empty or whitespace-only pad string is replaced by a single space.
		if (isBlank(padStr)) {
			padStr = " ";
		}

		int padLen = padStr.length();
		int strLen = source.length();
		int pads = length - strLen;
		if (pads <= 0) {
			return source;
		}

		if ((padLen == 1) && (pads <= 8192)) {
			return padRight(source, length, padStr.charAt(0));
		}

		if (pads == padLen) {
			return source.concat(padStr);
		}
		if (pads < padLen) {
			return source.concat(padStr.substring(0, pads));
		}

		// The pad string is repeated cyclically. For example, "ab" padded with "xyz" to length 7
		// needs 5 chars and gives "abxyzxy".
		char[] padding = new char[pads];
		char[] padChars = padStr.toCharArray();
		for (int i = 0; i < pads; i++) {
			padding[i] = padChars[(i % padLen)];
		}
		return source.concat(new String(padding));
	}

	public static void requestCursorAtEnd(EditText editText) {
		if (editText == null) {
			return;
		}

		editText.requestFocus();
		// Setting the selection at the text length places the cursor after the last character.
		editText.setSelection(editText.getText().toString().length());
	}

	public static boolean hasText(String str) {
		// Returns false for null, empty and whitespace-only strings.
		return (str != null) && (!"".equalsIgnoreCase(str.trim()))
				&& (!" ".equals(str));
	}

	public static boolean isBlank(String str) {
		return !hasText(str);
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		if (isBlank(phoneNumber)) {
			return false;
		}

		// The string must consist of exactly 11 ASCII digits, with no separators or plus sign.
		return phonePattern.matcher(phoneNumber).matches();
	}
}
