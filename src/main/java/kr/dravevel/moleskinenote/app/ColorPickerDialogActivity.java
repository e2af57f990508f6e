/*
 * Lets the user choose a color for one numbered slot, using an HSV wheel, a brightness slider and
 * a row of five history circles, and returns the choice to the calling activity. onCreate loads
 * the per-slot history through CommonUtils, takes the newest entry as the starting selection,
 * builds the history row, and chains wheel to slider to selectedColor. Tapping a history circle
 * goes through onClick, which reads the color back out of the view's tag. Done pushes the
 * selection onto the front of the history, saves it and sets colorChange, so onBackPressed returns
 * RESULT_OK with the color and slot index; otherwise the result is RESULT_CANCELED.
 */
package kr.dravevel.moleskinenote.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.dialog.colorpicker.HSVColorPickerDialog;
import kr.dravevel.moleskinenote.dialog.colorpicker.HSVColorWheel;
import kr.dravevel.moleskinenote.dialog.colorpicker.HSVValueSlider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.UiUtils;
import kr.dravevel.sdk.util.NLog;

public class ColorPickerDialogActivity extends BaseActivity implements OnClickListener{

    public static final int REQ_COLOR_PICKER = 32666;
	
	/**
	 * The caller receives the outcome in its onActivityResult under REQ_COLOR_PICKER, with extras
	 * "color" and "colorIndex" only when RESULT_OK.
	 */
	public static void startColorPickerDialogActivityForResult(Activity actv,int pickerindex,boolean isHistoryTypePen){
		Intent intent = new Intent(actv, ColorPickerDialogActivity.class);
		intent.putExtra("pickerindex", pickerindex);
		intent.putExtra("isHistoryTypePen", isHistoryTypePen);
		actv.startActivityForResult(intent, REQ_COLOR_PICKER);
	}
	
    private HSVColorWheel colorWheel;
    private HSVValueSlider valueSlider;

    private TextView historyOriTextView;
    private View historyFrontPadding;
    private LinearLayout historyLayout;

    /**
     * Indexed as [slot][entry], with entry 0 the newest; an entry holding -1 is treated as empty
     * everywhere in this class.
     */
    private int colorHistory[][];

    /**
     * Scratch HSV array reused by the slider listener; only the value component at index 2 is
     * read.
     */
    float[] temoColorHsv = {0,0,1};
    private int colorIndex = 0;
    private int colorHistorySize = 0;
    private int selectedColor;

    boolean colorChange = false;
    boolean isHistoryTypePen = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsv_color_picker);
        colorIndex = getIntent().getIntExtra("pickerindex", 0);
        isHistoryTypePen = getIntent().getBooleanExtra("isHistoryTypePen", false);
        colorHistory = CommonUtils.getColorHistory(this, isHistoryTypePen);
        // Counts the non-empty entries among the first five of this slot; initHistoryLayout uses
        // this count to pick which entries to show.
        for(int i = 0 ; i < 5 ; i++){
        	if(colorHistory[colorIndex][i] != -1){
        		++colorHistorySize;
        	}
        }
        if(getActionBar() != null){
        	getActionBar().hide();
        }
        // An empty newest entry falls back to white as the starting selection.
        selectedColor = colorHistory[colorIndex][0];
        if(selectedColor == -1){
        	selectedColor = Color.WHITE;
        }
    	colorWheel = (HSVColorWheel)findViewById(R.id.hsv_color_wheel);
        valueSlider = (HSVValueSlider) findViewById(R.id.hsv_color_slider);
        
        historyLayout = (LinearLayout)findViewById(R.id.history_layout);
        
        historyOriTextView = (TextView)findViewById(R.id.history_original_text);
        // Slots above 7 get no default color in the first circle (see initHistoryLayout), so the
        // label over that circle is hidden.
        if(colorIndex > 7){
        	historyOriTextView.setVisibility(View.INVISIBLE);
        }
        
        initHistoryLayout();
        
        findViewById(R.id.imgX2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NLog.d("setOnClickListener close");
				onBackPressed();
			}
		});
        findViewById(R.id.textDone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NLog.d("setOnClickListener colorChange");
				// Only a selection that differs from the newest entry is recorded: entries 0..3
				// shift to 1..4, the old entry 4 is dropped, and the new color goes to 0. For
				// example, [A,B,C,-1,-1] with D becomes [D,A,B,C,-1].
				if(colorHistory[colorIndex][0] != selectedColor){
					colorChange = true;
					for(int i = 3 ; i >= 0 ; i--){
						//old info move
						colorHistory[colorIndex][i+1] =colorHistory[colorIndex][i];
						NLog.d("setOnClickListener colorHistory[colorIndex][" + i + " + 1]=" + colorHistory[colorIndex][i + 1]);
					}
					//set new info first
					colorHistory[colorIndex][0] = selectedColor;
					CommonUtils.saveColorHistory(ColorPickerDialogActivity.this, colorHistory,isHistoryTypePen);
					
				}
				onBackPressed();
			}
		});
        // The wheel sets hue and saturation and passes its color to the slider; selectedColor
        // changes only in the slider's listener.
        colorWheel.setListener(new HSVColorPickerDialog.OnColorSelectedListener() {
			public void colorSelected(Integer colorValue) {
				valueSlider.setColor(colorValue, true);
			}
        });
        colorWheel.setColor(selectedColor);
        valueSlider.setColor(selectedColor, false);
        valueSlider.setListener(new HSVColorPickerDialog.OnColorSelectedListener() {
            public void colorSelected(Integer colorValue) {
            	NLog.d("colorSelected=" + Integer.toHexString(colorValue));
                // The slider's brightness is fed back to the wheel as the HSV value component.
                Color.colorToHSV(colorValue, temoColorHsv);
                colorWheel.setColorBrightness(temoColorHsv[2]);
                selectedColor = colorValue;
            }
        });
    }
    
    /**
     * Builds the row as a weight-2 leading spacer, five circles separated by weight-1 spacers,
     * then a weight-2 trailing spacer. For slots up to 7 with three stored entries, the circles
     * show DEFAULT_COLOR, entry 1, entry 0, grey, grey; for slots above 7 they show entries 2, 1,
     * 0, grey, grey.
     */
    private void initHistoryLayout() {
        for (int i = 0; i < 5; i++) {
        	NLog.d("colorHistory[colorIndex][" + i + "]=" + colorHistory[colorIndex][i] + "colorHistorySize=" + colorHistorySize);
        	int tempColor;
        	boolean isSetColor = false;

        	if (colorIndex > 7) {
        		if (colorHistorySize > i) {
        			tempColor = colorHistory[colorIndex][colorHistorySize - 1 - i];
        			isSetColor = true;
        		} else {
        			// Grey placeholder; isSetColor stays false, so the circle gets no tag or click
        			// listener.
        			tempColor = 0xffe6e6e6;
        		}
        	} else {
        		if (i == 0) {
        			tempColor = Constants.DEFAULT_COLOR[colorIndex];
        			isSetColor = true;
        		} else {
        			if (colorHistorySize > i) {
        				tempColor = colorHistory[colorIndex][colorHistorySize - 1 - i];
        			} else {
        				tempColor = -1;
        			}
        			if (tempColor == -1) {
        				tempColor = 0xffe6e6e6;
        			} else {
        				isSetColor = true;
        			}
        		}
        	}
        	ImageView imageView = new ImageView(this);
        	imageView.setImageBitmap(createColorCircleBitmap(tempColor, isSetColor));
        	if(isSetColor){
        		// The tag carries the color as a signed decimal, for example "view_-16777216" for
        		// opaque black, which onClick parses back.
        		imageView.setTag("view_" + tempColor);
        		imageView.setOnClickListener(this);
        	}

        	// Kept so its measured width can later align the label with the first circle.
        	if (i == 0) {
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
        		historyFrontPadding = new View(this);
        		historyLayout.addView(historyFrontPadding, params);
        	}
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        			ViewGroup.LayoutParams.WRAP_CONTENT,
        			ViewGroup.LayoutParams.WRAP_CONTENT);
        	historyLayout.addView(imageView, params);

        	if (i < 4) {
        		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        		historyLayout.addView(new View(this), params1);
        	} else if (i == 4) {
        		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
        		historyLayout.addView(new View(this), params1);
        	}
        }
        // After layout, centers the label under the first circle: padding = spacer width + (47dp
        // icon − label width) / 2. For example, a 100px spacer, 141px icon and 61px label give 100
        // + 40 = 140.
        UiUtils.waitForLayoutPrepared(historyFrontPadding, new UiUtils.LayoutPreparedListener() {

        	@Override
        	public void onLayoutPrepared(View preparedView) {

        		int frontPadding = preparedView.getWidth();
        		int oriWidth = historyOriTextView.getWidth();
        		int iconWidth = CommonUtils.dpToPixel(ColorPickerDialogActivity.this, 47);
        		frontPadding += (iconWidth - oriWidth) / 2;
        		historyOriTextView.setPadding(frontPadding, 0, 0, 0);
        		NLog.d("ColorPicker HistoryFirstPadding : " + frontPadding);
        	}
        });
    }
    
    /**
     * Draws a 47dp square bitmap containing a full-size outer circle, white when the color is
     * selectable and transparent otherwise, then the color circle with a radius 2dp smaller, which
     * leaves a 2dp white ring around selectable colors.
     */
    public Bitmap createColorCircleBitmap(int color, boolean isSetColor) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int size = CommonUtils.dpToPixel(this, 47);
        Bitmap bmTarget = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmTarget);

        int selectedCircle = size/2;
        if(isSetColor){
            paint.setColor(Color.WHITE);
            canvas.drawCircle(size/2, size/2, selectedCircle, paint);
        }else{
        	paint.setColor(Color.TRANSPARENT);
        	canvas.drawCircle(size/2, size/2, selectedCircle, paint);
        }

        paint.setColor(color);
        int colorCircle = size/2 - CommonUtils.dpToPixel(this, 2);
        canvas.drawCircle(size/2, size/2, colorCircle, paint);

        return bmTarget;
    }
    
    @Override
	public void onBackPressed() {
    	// colorChange is set only by Done, so picking a color and then leaving by back or the
    	// close button returns RESULT_CANCELED.
    	if(colorChange){
    		Intent data = new Intent();
    		data.putExtra("color", selectedColor);
    		data.putExtra("colorIndex", colorIndex);
		
    		setResult(RESULT_OK, data);
    	}else{
    		setResult(RESULT_CANCELED);
    	}
    	super.onBackPressed();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	public void onClick(View v) {
		String strTagName = (String)v.getTag();
		NLog.d("setOnClickListener tag=" + strTagName);
		// Only circles created with isSetColor register this listener, so the tag is always a
		// "view_" string here. Choosing a history color updates the wheel, the slider and the
		// selection, but is recorded in the history only when Done is pressed.
		if(strTagName.startsWith("view_")){
			String[] split = strTagName.split("_");
			int colorValue = Integer.parseInt(split[1]);
			colorWheel.setColor(colorValue);
			valueSlider.setColor(colorValue, false);
			selectedColor = colorValue;
		}
	}
}
