/*
 * Lets a fast-scroll index match Korean entries by initial consonant. Only the first character of
 * the word and of the index letter is compared, and a Hangul syllable is first replaced by its
 * compatibility choseong.
 */
package kr.dravevel.moleskinenote.widget;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.rallavik.localization.KoreanChar;

public class KoreanAlphabetIndexer extends AlphabetIndexer {

	public KoreanAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
		super(cursor, sortedColumnIndex, alphabet);
	}

	@Override
	protected int compare(String word, String letter) {
		char l = letter.charAt(0);
		if (KoreanChar.isSyllable(l)) {
			l = KoreanChar.getCompatibilityChoseong(l);
		}
		char w = word.charAt(0);
		if (KoreanChar.isSyllable(w)) {
			w = KoreanChar.getCompatibilityChoseong(w);
		}
		return super.compare("" + w, "" + l);
	}

}
