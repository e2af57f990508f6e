package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label that stays readable over a page of any colour: its text casts a soft dark glow.
 */
public class MagicTextView extends TextView {

	private static final float GLOW_RADIUS_DP = 2f;

	public MagicTextView(Context context) {
		super(context);
		init();
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setShadowLayer(GLOW_RADIUS_DP * getResources().getDisplayMetrics().density, 0, 0, Color.argb(160, 0, 0, 0));
	}
}
