/*
 * Draws a hue and saturation disc and turns touches on it into colours. onSizeChanged builds a
 * full-brightness wheel bitmap once per size. onDraw lays a black circle over it, with opacity
 * taken from the current value, and then draws a ring marker at the picked point. colorHsv is the
 * shared state: setColor and setColorBrightness write it from outside, and touches overwrite its
 * hue and saturation. A touch only reports to the listener after onSizeChanged has set a positive
 * radius.
 */
package kr.dravevel.moleskinenote.dialog.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle around the centre is the hue, the distance from it the saturation,
 * drawn at the brightness that the value slider sets. Touching the wheel picks hue and saturation
 * and reports the colour at the current brightness; setColor and setColorBrightness only move the
 * marker and shade the wheel.
 */
public class HSVColorWheel extends View {

	/**
	 * Converted with the display density on every draw, so the marker keeps the same physical
	 * size.
	 */
	private static final float MARKER_RADIUS_DP = 8f;

	private HSVColorPickerDialog.OnColorSelectedListener listener;
	/** Hue, saturation, value of the picked colour. */
	private final float[] colorHsv = new float[] { 0f, 0f, 1f };

	/**
	 * Null until the view has room for a wheel; onDraw draws nothing then.
	 */
	private Bitmap wheel;
	private float centerX;
	private float centerY;
	/**
	 * Stays 0 until a usable size arrives, and onTouchEvent ignores touches while it is 0.
	 */
	private float radius;
	private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HSVColorWheel(Context context) {
		super(context);
		init();
	}

	public HSVColorWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HSVColorWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setListener(HSVColorPickerDialog.OnColorSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces all three components, brightness included, and redraws without calling the
	 * listener.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, colorHsv);
		invalidate();
	}

	/** Shades the wheel to the slider's brightness (0 black .. 1 full). */
	public void setColorBrightness(float brightness) {
		colorHsv[2] = brightness;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The smaller inner side, so the disc fits: a 300 by 200 view with no padding gives 200.
		int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			wheel = null;
			return;
		}
		// The centre of the padded area, so on a non-square view the disc sits in the middle of
		// the longer side.
		centerX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
		centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		radius = size / 2f;
		wheel = createWheel(size);
	}

	/** The wheel at full brightness; darker values are drawn as black laid over it. */
	private static Bitmap createWheel(int size) {
		// Pixels outside the circle keep the array's 0, which is fully transparent in ARGB_8888.
		int[] pixels = new int[size * size];
		float r = size / 2f;
		float[] hsv = new float[] { 0f, 0f, 1f };
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Adding 0.5 samples each pixel at its centre, so the disc is symmetric about r.
				float dx = x + 0.5f - r;
				float dy = y + 0.5f - r;
				float distance = (float) Math.sqrt(dx * dx + dy * dy);
				if (distance <= r) {
					hsv[0] = hueAt(dx, dy);
					// Saturation grows linearly from 0 at the centre to 1 on the rim.
					hsv[1] = distance / r;
					pixels[y * size + x] = Color.HSVToColor(hsv);
				}
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}

	private static float hueAt(float dx, float dy) {
		// atan2 returns -180..180 degrees and screen y grows downward, so hue runs clockwise: a
		// point straight below the centre gives 90, straight above gives -90, which becomes 270.
		float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
		return degrees < 0 ? degrees + 360f : degrees;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (wheel == null) {
			return;
		}
		canvas.drawBitmap(wheel, centerX - radius, centerY - radius, null);
		// Opacity is (1 - value) * 255: a value of 0.25 gives alpha 191, so the wheel shows a
		// quarter of its brightness.
		shadePaint.setColor(Color.argb((int) ((1f - colorHsv[2]) * 255), 0, 0, 0));
		canvas.drawCircle(centerX, centerY, radius, shadePaint);

		// Inverts hueAt with the same clockwise convention, so the marker lands where the touch
		// was.
		double angle = Math.toRadians(colorHsv[0]);
		float markerX = centerX + (float) (Math.cos(angle) * colorHsv[1] * radius);
		float markerY = centerY + (float) (Math.sin(angle) * colorHsv[1] * radius);
		// Black on bright wheels and white on dark ones, for contrast.
		markerPaint.setColor(colorHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(markerX, markerY, MARKER_RADIUS_DP * getResources().getDisplayMetrics().density, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (radius <= 0) {
					return false;
				}
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				float dx = event.getX() - centerX;
				float dy = event.getY() - centerY;
				colorHsv[0] = hueAt(dx, dy);
				// Capping at 1 lets a touch outside the disc pick the rim colour: a touch at 1.5
				// radii still gives full saturation.
				colorHsv[1] = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / radius);
				invalidate();
				if (listener != null) {
					// The reported colour uses the brightness currently held from the slider or
					// setColor.
					listener.colorSelected(Color.HSVToColor(colorHsv));
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
