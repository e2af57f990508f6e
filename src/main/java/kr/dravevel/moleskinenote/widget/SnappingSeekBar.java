package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A horizontal bar of five stops, one per pen thickness level, that snaps to the stop nearest
 * where it is let go and reports it (index, and its label "1" to "5").
 */
public class SnappingSeekBar extends SnappingBar {

	public interface OnItemSelectionListener {
		void onItemSelected(int itemIndex, String itemString);
	}

	private OnItemSelectionListener mListener;

	public SnappingSeekBar(Context context) {
		this(context, null);
	}

	public SnappingSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}

	public void setOnItemSelectionListener(OnItemSelectionListener listener) {
		mListener = listener;
	}

	@Override
	void onItemChosen(int index, String item) {
		if (mListener != null) {
			mListener.onItemSelected(index, item);
		}
	}
}
