package com.rallavik.localization;

/**
 * Hangul helpers: tells a precomposed syllable (U+AC00..U+D7A3) apart and gives its initial
 * consonant (choseong) as a Hangul compatibility jamo (U+3131..), the form a keyboard types.
 */
public final class KoreanChar {

	private static final char FIRST_SYLLABLE = '\uAC00';
	private static final char LAST_SYLLABLE = '\uD7A3';

	/** Syllables per initial consonant: 21 vowels times 28 finals (the first "final" is none). */
	private static final int SYLLABLES_PER_CHOSEONG = 21 * 28;

	/** The 19 initial consonants in Unicode syllable order, as compatibility jamo. */
	private static final char[] COMPATIBILITY_CHOSEONG = {
			'\u3131', '\u3132', '\u3134', '\u3137', '\u3138', '\u3139', '\u3141', '\u3142', '\u3143', '\u3145',
			'\u3146', '\u3147', '\u3148', '\u3149', '\u314A', '\u314B', '\u314C', '\u314D', '\u314E' };

	private KoreanChar() {
	}

	public static boolean isSyllable(char c) {
		return c >= FIRST_SYLLABLE && c <= LAST_SYLLABLE;
	}

	/** True for a lone initial consonant as typed, e.g. '\u3131' (giyeok). */
	public static boolean isCompatibilityChoseong(char c) {
		for (char choseong : COMPATIBILITY_CHOSEONG) {
			if (choseong == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The initial consonant of a syllable, e.g. '\u3131' for '\uAC00' and '\u314E' for '\uD55C';
	 * 0 for a character that is not a syllable.
	 */
	public static char getCompatibilityChoseong(char syllable) {
		if (!isSyllable(syllable)) {
			return 0;
		}
		return COMPATIBILITY_CHOSEONG[(syllable - FIRST_SYLLABLE) / SYLLABLES_PER_CHOSEONG];
	}
}
