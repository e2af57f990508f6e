/*
 * Upright form of the shared snapping bar. Passing true puts its first stop at the bottom, and the
 * stop where the user lets the thumb go is passed to the listener set here, if there is one, with
 * its index and label.
 */
package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The upright SnappingSeekBar, for the landscape palette: its first stop is at the bottom.
 */
public class SnappingVerticalSeekBar extends SnappingBar {

	public interface OnVerticalItemSelectionListener {
		void onVerticalItemSelected(int itemIndex, String itemString);
	}

	private OnVerticalItemSelectionListener mListener;

	public SnappingVerticalSeekBar(Context context) {
		this(context, null);
	}

	public SnappingVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}

	public void setOnItemSelectionListener(OnVerticalItemSelectionListener listener) {
		mListener = listener;
	}

	@Override
	void onItemChosen(int index, String item) {
		if (mListener != null) {
			mListener.onVerticalItemSelected(index, item);
		}
	}
}
