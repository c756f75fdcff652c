/*
 * Walks the string one code point at a time and keeps those isEmoji rejects. Non-BMP characters,
 * U+2600–U+27BF, U+200D and U+FE0F are removed.
 */
package com.elvivio.freeflow.utils;

public class EmojiFilter {

	/**
	 * Drops emoji and every other character outside the Basic Multilingual Plane.
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length(); ) {
			int codePoint = source.codePointAt(i);
			if (!isEmoji(codePoint)) {
				sb.appendCodePoint(codePoint);
			}
			// Steps 2 chars past a surrogate pair, so U+1F600 is dropped whole instead of as two
			// halves.
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}

	private static boolean isEmoji(int codePoint) {
		return !Character.isBmpCodePoint(codePoint)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0x200D || codePoint == 0xFE0F;
	}
}
