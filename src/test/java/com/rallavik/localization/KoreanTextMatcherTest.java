package com.rallavik.localization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tag filter of the page tag list (PageTagListFragment) matches a typed Korean prefix with
 * KoreanTextMatcher.isMatch(tag, "^" + typed): initial consonants stand for whole syllables.
 */
public class KoreanTextMatcherTest {

	@Test
	public void initialConsonantsMatchTagPrefixes() {
		// "ㅎㄱ" (hieut, giyeok) is the start of "한국어" (Korean language)
		assertTrue(KoreanTextMatcher.isMatch("\uD55C\uAD6D\uC5B4", "^\u314E\u3131"));
		// a whole syllable followed by a consonant: "한ㄱ"
		assertTrue(KoreanTextMatcher.isMatch("\uD55C\uAD6D\uC5B4", "^\uD55C\u3131"));
		// whole syllables: "우리" against "우리집"
		assertTrue(KoreanTextMatcher.isMatch("\uC6B0\uB9AC\uC9D1", "^\uC6B0\uB9AC"));
		// a double consonant is its own letter: "ㄲ" does not match "가"
		assertFalse(KoreanTextMatcher.isMatch("\uAC00", "^\u3132"));
		// anchored: "우리" is inside "드디어우리" but not at its start
		assertFalse(KoreanTextMatcher.isMatch("\uB4DC\uB514\uC5B4\uC6B0\uB9AC", "^\uC6B0\uB9AC"));
		assertTrue(KoreanTextMatcher.isMatch("\uB4DC\uB514\uC5B4\uC6B0\uB9AC", "\uC6B0\uB9AC"));
		// a vowel alone does not stand for a syllable
		assertFalse(KoreanTextMatcher.isMatch("\uC544", "^\u314F"));
		// mixed tags: the filter lower-cases what was typed
		assertTrue(KoreanTextMatcher.isMatch("Memo\uBA54\uBAA8", "^memo\u3141"));
		// a pattern longer than the tag never matches
		assertFalse(KoreanTextMatcher.isMatch("\uAC00", "^\u3131\u3131"));
	}
}
