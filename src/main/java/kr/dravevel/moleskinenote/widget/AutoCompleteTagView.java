package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The tag input: an AutoCompleteTextView that offers its suggestions from the first letter on,
 * and whose list can also be opened while the field is still empty (recent tags).
 */
public class AutoCompleteTagView extends AutoCompleteTextView {

	public AutoCompleteTagView(Context context) {
		super(context);
	}

	public AutoCompleteTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCompleteTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}
}
