/*
 * Clips an ImageView's drawing to a rectangle with rounded corners. onSizeChanged rebuilds the
 * clip path for each new size, and onDraw draws the image inside that path.
 */
package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture has rounded corners, like the cover of a notebook.
 */
public class RoundedImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 6f;

	private final Path mClipPath = new Path();
	private final RectF mBounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The 6 dp radius in pixels: at a density of 2 the corners round by 12 px.
		float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
		mBounds.set(0, 0, w, h);
		// Without the reset, the old size's rectangle would stay in the path beside the new one.
		mClipPath.reset();
		mClipPath.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
