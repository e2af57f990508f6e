/*
 * Draws a horizontal brightness slider for the color picker and lets the user drag a knob along
 * it. A one-pixel-high gradient row is rebuilt from the current hue and saturation and stretched
 * between the bar's end caps in onDraw. Both setColor and touch input write colorHsv and report
 * the resulting color to the listener. The gradient bitmap exists only after onSizeChanged, so a
 * setColor before layout just stores the color.
 */
package kr.dravevel.moleskinenote.dialog.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.CommonUtils;

public class HSVValueSlider extends View {

	static final int LAYOUT_HIGHT_DP = 32;
	static final int CONTROL_IMG_DP = 32;
	static final int HIGHT_PADDING_DP = 10;
	
	/**
	 * View width in pixels, recorded in onSizeChanged and used to place the bar's right end cap.
	 */
	private int sliderLayoutWidth = 0; 
	
	private Bitmap bitmap;

	static final int SLIDER_LEFT_IMG_WIDTH_DP = 8;
	static final int SLIDER_RIGHT_IMG_WIDTH_DP = 8;
	static final int SLIDER_CENTER_IMG_WIDTH_DP = 32;
	static final int SLIDER_IMG_HEIGHT_DP = 14;
	
	private Bitmap controlBitmap;
	private Bitmap sliderLeftBitmap;
	private Bitmap sliderRightBitmap;
	private Bitmap sliderCenterBitmap;
	
	private Rect srcRect;
	private Rect dstRect;
	private HSVColorPickerDialog.OnColorSelectedListener listener;

	private int[] pixels;

	/**
	 * Index 2 is the brightness the slider controls, from 0 to 1; the initial array is white.
	 */
	float[] colorHsv = new float[] { 0f, 0f, 1f };

	public HSVValueSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HSVValueSlider(Context context) {
		super(context);
		init();
	}

	public HSVValueSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		int controlW = CommonUtils.dpToPixel(getContext(), CONTROL_IMG_DP);
		controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_page_color_control);

		sliderLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_colorpicker_valuebar_l);
		sliderRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_colorpicker_valuebar_r);
		sliderCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_colorpicker_valuebar_c);

		controlBitmap = Bitmap.createScaledBitmap(controlBitmap, controlW, 
				controlW, false);
	}
	public void setListener(HSVColorPickerDialog.OnColorSelectedListener listener) {
		this.listener = listener;
	}
	/**
	 * With keepValue true only hue and saturation follow the new color and the slider keeps its
	 * brightness; the listener hears the combined color either way.
	 */
	public void setColor(int color, boolean keepValue) {
		float oldValue = colorHsv[2];
		Color.colorToHSV(color, colorHsv);
		if (keepValue) {
			colorHsv[2] = oldValue;
		}
		if (listener != null) {
			listener.colorSelected(Color.HSVToColor(colorHsv));
		}
		createBitmap();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			int controlW = CommonUtils.dpToPixel(getContext(), CONTROL_IMG_DP);
			// Centers the 14 dp bar images in the 32 dp layout: (32 - 14) / 2 = 9 dp from the top.
			int slider_start_h = CommonUtils.dpToPixel(getContext(), ((LAYOUT_HIGHT_DP - SLIDER_IMG_HEIGHT_DP) / 2));

			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			
			// DRAW LEFT IMAGE 
			canvas.drawBitmap(sliderLeftBitmap, (controlW / 2) + 0, slider_start_h,null);
						
			// DRAW CENTER IMAGE 
			canvas.drawBitmap(sliderCenterBitmap, (controlW/2)+0+CommonUtils.dpToPixel(getContext(),SLIDER_LEFT_IMG_WIDTH_DP), slider_start_h,null);
			// The right cap ends half a knob width from the right edge, mirroring the left cap's
			// inset.
			canvas.drawBitmap(sliderRightBitmap, sliderLayoutWidth-(controlW/2)-CommonUtils.dpToPixel(getContext(),SLIDER_RIGHT_IMG_WIDTH_DP), slider_start_h,null);
			
			int w = bitmap.getWidth();

			// The knob is drawn from its left edge at selectedX, so its center lands at controlW /
			// 2 + selectedX, the same spot the gradient shows for that value.
			int selectedX = (int) (colorHsv[2] * w);

			int halfControlW = controlBitmap.getWidth() / 2;
			int halfControlH = controlBitmap.getHeight() / 2;

			int controlMargin = CommonUtils.dpToPixel(getContext(), 0);
			canvas.drawBitmap(controlBitmap, selectedX,controlMargin, null);

		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		sliderLayoutWidth = w;
		int hight_pading = CommonUtils.dpToPixel(getContext(), HIGHT_PADDING_DP);
		int controlW = CommonUtils.dpToPixel(getContext(), CONTROL_IMG_DP);

		// The gradient row is w - controlW pixels wide, leaving half a knob on each side so the
		// knob can center on either end.
		srcRect = new Rect(0, 0, w - controlW,
				1);
		dstRect = new Rect((controlW / 2) + 0, hight_pading, w - (controlW / 2),
				h - hight_pading);


		bitmap = Bitmap.createBitmap(w - controlW, 1, Bitmap.Config.ARGB_8888);

		sliderLeftBitmap = Bitmap.createScaledBitmap(sliderLeftBitmap, CommonUtils.dpToPixel(getContext(),SLIDER_LEFT_IMG_WIDTH_DP), CommonUtils.dpToPixel(getContext(), SLIDER_IMG_HEIGHT_DP),
				false);

		// The center piece fills what is left between the two 8 dp caps inside the knob insets, so
		// the three pieces tile the bar.
		sliderCenterBitmap = Bitmap.createScaledBitmap(sliderCenterBitmap, sliderLayoutWidth-controlW-CommonUtils.dpToPixel(getContext(),SLIDER_RIGHT_IMG_WIDTH_DP)-CommonUtils.dpToPixel(getContext(),SLIDER_LEFT_IMG_WIDTH_DP),
				CommonUtils.dpToPixel(getContext(), SLIDER_IMG_HEIGHT_DP),false);

		sliderRightBitmap = Bitmap.createScaledBitmap(sliderRightBitmap, CommonUtils.dpToPixel(getContext(),SLIDER_RIGHT_IMG_WIDTH_DP),
				CommonUtils.dpToPixel(getContext(), SLIDER_IMG_HEIGHT_DP), false);
		
		pixels = new int[w - controlW];

		createBitmap();
	}

	private void createBitmap() {
		if (bitmap != null) {
			int w = bitmap.getWidth();

			float[] hsv = new float[] { colorHsv[0], colorHsv[1], 1f };
			int selectedX = (int) (colorHsv[2] * w);
			float value = 0f;
			float valueStep = 1f / w;
			// value grows before use, so pixel x gets (x + 1) / w: with w = 4 the row reads 0.25,
			// 0.5, 0.75, 1.0. Pixels within one of selectedX repeat the last brightness written,
			// or 1 if none was.
			for (int x = 0; x < w; x++) {
				value += valueStep;
				if (x < selectedX - 1 || x > selectedX + 1) {
					hsv[2] = value;
					pixels[x] = Color.HSVToColor(hsv);
				} else {
					pixels[x] = Color.HSVToColor(hsv);
				}
			}

			bitmap.setPixels(pixels, 0, w, 0, 0, w, 1);

			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int controlW = CommonUtils.dpToPixel(getContext(), CONTROL_IMG_DP);
			// Clamps the touch to the gradient span and maps it to 0..1: with a 64 px knob and a
			// 400 px view the row is 336 px, and a touch at 200 gives (200 - 32) / 336 = 0.5.
			int x = Math.max(controlW / 2, Math.min(bitmap.getWidth() - 1
					+ (controlW / 2), (int) event.getX()));

			float value = (float) (x - (controlW / 2))
					/ bitmap.getWidth();

			// Only a changed value notifies the listener and rebuilds the gradient, so move events
			// at the same spot do no work.
			if (colorHsv[2] != value) {
				colorHsv[2] = value;
				if (listener != null) {
					listener.colorSelected(Color.HSVToColor(colorHsv));
				}
				createBitmap();
				invalidate();
			}
			result = true;
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}
}
