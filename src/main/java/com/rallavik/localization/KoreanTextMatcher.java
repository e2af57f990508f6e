package com.rallavik.localization;

/**
 * Hangul-aware text search. A pattern character matches a text character when both are the same
 * (letters without regard to case), or when the pattern has a lone initial consonant and the text
 * has a syllable that starts with it: "\u3131\u3134" (giyeok, nieun) matches "\uAC00\uB098" and
 * "\uAC15\uB0A8". A leading '^' anchors the pattern at the start of the text, a trailing '$' at
 * its end; without them the pattern may match anywhere.
 */
public final class KoreanTextMatcher {

	private KoreanTextMatcher() {
	}

	public static boolean isMatch(String text, String pattern) {
		boolean atStart = pattern.startsWith("^");
		boolean atEnd = pattern.length() > (atStart ? 1 : 0) && pattern.endsWith("$");
		String body = pattern.substring(atStart ? 1 : 0, pattern.length() - (atEnd ? 1 : 0));

		int last = text.length() - body.length();
		if (last < 0) {
			return false;
		}
		int first = atEnd ? last : 0;
		if (atStart) {
			last = 0;
		}
		for (int i = first; i <= last; i++) {
			if (matchesAt(text, i, body)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesAt(String text, int offset, String body) {
		for (int j = 0; j < body.length(); j++) {
			if (!charMatches(text.charAt(offset + j), body.charAt(j))) {
				return false;
			}
		}
		return true;
	}

	private static boolean charMatches(char t, char p) {
		if (t == p || Character.toLowerCase(t) == Character.toLowerCase(p)) {
			return true;
		}
		return KoreanChar.isCompatibilityChoseong(p) && KoreanChar.getCompatibilityChoseong(t) == p;
	}
}
