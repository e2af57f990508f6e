/*
 * A drawing-tool palette panel that inflates one layout holding a portrait and a landscape copy of
 * the same controls. Each copy has ten color swatches read from the saved color history, a round
 * picker icon whose ring shows the current color and thickness, and a snapping thickness bar.
 * set() reloads the history, matches the incoming color to a slot and rebuilds both copies through
 * init(). Taps and bar moves then update the selection in both copies and report slot or level
 * indexes to the listener. A long press or a tap on an empty slot opens ColorPickerDialogActivity,
 * and changeColor() takes the edited color back. setActivity() must be called before the dialog or
 * changeColor can act, and set() or init() before any icon is touched, since the picker icons are
 * created there.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.ColorPickerDialogActivity;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.UiUtils;
import kr.dravevel.moleskinenote.widget.SnappingSeekBar;
import kr.dravevel.moleskinenote.widget.SnappingVerticalSeekBar;
import kr.dravevel.sdk.util.NLog;

public class ColorPickerCustomView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, SnappingSeekBar.OnItemSelectionListener, SnappingVerticalSeekBar.OnVerticalItemSelectionListener {

    /**
     * Fallback color for the picker icon and thickness bars when no slot is selected or the
     * selected slot holds 0.
     */
    private static int defaultColor = 0xFF000000;
    private final static int COLOR_ICON_MAX = 10;

    public enum PickerType {PEN, HIGHLIGHT, NONE};
    private PickerType penType = PickerType.NONE;

    /**
     * Static, so every instance and the static createPickerIcon share one array, replaced on each
     * construction; a slot value of -1 marks an empty slot drawn as a settings icon.
     */
    public static int[] COLOR_SELECTED;

    /**
     * Swatch ImageViews stored in port/land pairs, filled by init() from slot 9 down to slot 0, so
     * slot i sits at list position (9 - i) * 2.
     */
    ArrayList<ImageView> views = new ArrayList<ImageView>();

    /**
     * -1 means no slot matches the current color; the thickness index may be -2, which is drawn as
     * level 2 once a color is selected.
     */
    private int selectColorIndex = 0;
    private int selectThicknessIndex = 0;

    /**
     * Chooses which saved history set (pen or not) is loaded and passed to the color dialog; read
     * from the first attribute of the ColorPickerCustomView styleable.
     */
    private boolean isHistoryTypePen = false;

    private Activity mActivity = null;
    private Context mContext = null;
    private OnColorPickerChangedListener mOnColorPickerChangedListener;

    private LinearLayout portView, landView;
    private LinearLayout portColors, landColors;

    public ImageView iv_port, iv_land;

    public SnappingSeekBar portThicknessBar;
    public SnappingVerticalSeekBar landThicknessBar;

    public ColorPickerCustomView(Context context) {
        super(context);
        mContext = context;
        initBaseView(null);
    }

    public ColorPickerCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBaseView(attrs);
    }

    public ColorPickerCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBaseView(attrs);
    }

    private void initBaseView(AttributeSet attrs) {

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPickerCustomView);
            isHistoryTypePen = a.getBoolean(0, false);
            a.recycle();
        }

        // The history must have at least COLOR_ICON_MAX rows; only the first column of each row is
        // kept as the slot color.
        COLOR_SELECTED = new int[COLOR_ICON_MAX];

        int[][] tempHistory = CommonUtils.getColorHistory(mContext, isHistoryTypePen);
        for (int jj = 0; jj < COLOR_ICON_MAX; jj++) {
            COLOR_SELECTED[jj] = tempHistory[jj][0];
        }

        // Inflated without a parent and then added with MATCH_PARENT and bottom-right gravity, so
        // the panel fills this view and keeps to that corner.
        FrameLayout oLayout = (FrameLayout)((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_colorpicker2, null);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;

        addView(oLayout, lp);

        // Both orientation trees live in the same inflated layout, so they can be looked up here
        // and later just shown or hidden.
        portView = (LinearLayout) findViewById(R.id.edit_colorpicker_port);
        landView = (LinearLayout) findViewById(R.id.edit_colorpicker_land);

        portColors = (LinearLayout) findViewById(R.id.edit_color_background_port);
        landColors = (LinearLayout) findViewById(R.id.edit_color_background_land);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only visibility is switched here; both copies were already filled by init(), so no
        // rebuild is needed on rotation.
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        setViewbyOrientation(isPortrait);
    }

    private void setViewbyOrientation (boolean isPortrait) {
        if(isPortrait) {
            portView.setVisibility(View.VISIBLE);
            landView.setVisibility(View.GONE);
        }
        else {
            portView.setVisibility(View.GONE);
            landView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the history first so that colors saved by the dialog since the last call show up,
     * then resolves the slot for color before init() draws anything.
     */
    public void set(int color, int thicknessLevel, PickerType type) {

        int[][] tempHistory = CommonUtils.getColorHistory(mContext, isHistoryTypePen);
        for (int jj = 0; jj < COLOR_ICON_MAX; jj++) {
            COLOR_SELECTED[jj] = tempHistory[jj][0];
        }

        penType = type;

        // Stays -1 when color is -1 or when no slot matches.
        selectColorIndex = -1;

        if(color != -1) {
            for (int jj = 0; jj < COLOR_ICON_MAX; jj++) {
                int tempColor = COLOR_SELECTED[jj];
                // A highlight color arrives with alpha 0x33, so the stored opaque color gets the
                // same alpha before comparing; 0xFFFF0000 becomes 0x33FF0000. Adding after masking
                // works like OR because the top byte is cleared.
                if(penType == PickerType.HIGHLIGHT) {
                    tempColor = (0x00FFFFFF & tempColor) + 0x33000000;
                }
                if (tempColor == color) {
                    selectColorIndex = jj;
                    break;
                }
            }
        }
        else {
            selectColorIndex = color;
        }
        selectThicknessIndex = thicknessLevel;

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        init(isPortrait);
    }

    /**
     * 리스너 설정.
     */
    public void setOnColorPickerChangedListener(OnColorPickerChangedListener oOnColorPickerChangedListener) {
        mOnColorPickerChangedListener = oOnColorPickerChangedListener;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }


    /**
     * Rebuilds both rows from scratch, so it can be called again after set(); the views list must
     * be cleared with the rows or the pair indexing in selectColor would drift.
     */
    public void init(boolean isPortrait) {

        views.clear();

        portColors.removeAllViews();
        landColors.removeAllViews();


        // Adding slots in descending order places slot 9 first in each row, and
        // addColorPickerIcons then appends the picker icon after slot 0.
        for (int jj = COLOR_ICON_MAX - 1; jj >= 0; jj--) {
            addColorIcons(jj);
        }

        addColorPickerIcons();
        addThicknessBar();

        setViewbyOrientation(isPortrait);
    }


    private void addColorIcons (final int i) {
        ImageView temp_port = new ImageView(mContext);
        ImageView temp_land = new ImageView(mContext);

        // The slot index travels in the tag; onClick, onLongClick and selectColor parse it back
        // with split("_").
        String tag = i + "_colorpicker";

        temp_port.setTag(tag);
        temp_land.setTag(tag);
        if (COLOR_SELECTED[i] != -1) {
            temp_port.setImageBitmap(createColorBitmap(mContext, COLOR_SELECTED[i], (selectColorIndex == i) ? true : false));
            temp_land.setImageBitmap(createColorBitmap(mContext, COLOR_SELECTED[i], (selectColorIndex == i) ? true : false));
        } else {
            // The white circle background of an empty slot is cleared by selectColor when that
            // slot later gets a color.
            temp_port.setImageResource(R.drawable.icon_color_setting);
            temp_port.setBackgroundResource(R.drawable.icon_white_circle);

            temp_land.setImageResource(R.drawable.icon_color_setting);
            temp_land.setBackgroundResource(R.drawable.icon_white_circle);
        }

        temp_port.setOnClickListener(this);
        temp_port.setOnLongClickListener(this);

        temp_land.setOnClickListener(this);
        temp_land.setOnLongClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        portColors.addView(temp_port, params);
        landColors.addView(temp_land, params);

        // A zero-size spacer with weight 3 after each swatch spreads the spare row space evenly
        // between the icons.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 3);
        portColors.addView(new View(mContext), params1);
        landColors.addView(new View(mContext), params1);

        views.add(temp_port);
        views.add(temp_land);
    }


    private void addColorPickerIcons() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dpToPixel(mContext, 46), CommonUtils.dpToPixel(mContext, 46));

        iv_port = new ImageView(mContext);
        iv_land = new ImageView(mContext);

        // Tapping the picker icon hides the whole panel with a fade and tells the listener it
        // closed; these icons use their own listeners, so this.onClick only ever receives swatch
        // taps.
        iv_port.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadeout));
                setVisibility(INVISIBLE);

                if (mOnColorPickerChangedListener != null)
                    mOnColorPickerChangedListener.onClosed();

            }
        });

        iv_land.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadeout));
                setVisibility(INVISIBLE);

                if (mOnColorPickerChangedListener != null)
                    mOnColorPickerChangedListener.onClosed();

            }
        });


        // Thickness -2 is turned into level 2 only when a slot is selected; with no slot it stays
        // negative, and createPickerIcon then draws a zero-width ring.
        int temp_thickness = selectThicknessIndex;

        int temp_color = 0;
        if(selectColorIndex != -1) {
            temp_color = COLOR_SELECTED[selectColorIndex];

            if(temp_thickness == -2) {
                temp_thickness = 2;
            }
        }
        // Reached when no slot is selected or the selected slot holds 0.
        if(temp_color == 0){
            temp_color = defaultColor;
        }

        // One bitmap is shared by both orientation copies.
        Bitmap bmp = createPickerIcon(mContext, temp_color, temp_thickness, true);
        iv_port.setImageBitmap(bmp);
        iv_land.setImageBitmap(bmp);

        portColors.addView(iv_port, params);
        landColors.addView(iv_land, params);
    }


    private void addThicknessBar() {

        portThicknessBar = (SnappingSeekBar) findViewById(R.id.edit_thickness_bar_port);
        landThicknessBar = (SnappingVerticalSeekBar) findViewById(R.id.edit_thickness_bar_land);

        // Progress and colors are applied only once each bar has been laid out; the selection
        // indexes are read at that moment, not when addThicknessBar runs.
        UiUtils.waitForLayoutPrepared(portThicknessBar, new UiUtils.LayoutPreparedListener() {
            @Override
            public void onLayoutPrepared(View preparedView) {


                portThicknessBar.setProgressToIndex(selectThicknessIndex);

                // With no selected slot the bar colors are set to 0, which is fully transparent in
                // ARGB.
                if(selectColorIndex == -1) {
                    portThicknessBar.setIndicatorColor(0);
                    portThicknessBar.setProgressColor(0);
                    portThicknessBar.setThumbnailColor(0);
                }
                else {
                    portThicknessBar.setIndicatorColor(COLOR_SELECTED[selectColorIndex]);
                    portThicknessBar.setProgressColor(COLOR_SELECTED[selectColorIndex]);
                    portThicknessBar.setThumbnailColor(COLOR_SELECTED[selectColorIndex]);
                }

                portThicknessBar.setOnItemSelectionListener(ColorPickerCustomView.this);
            }
        });

        UiUtils.waitForLayoutPrepared(landThicknessBar, new UiUtils.LayoutPreparedListener() {
            @Override
            public void onLayoutPrepared(View preparedView) {
                landThicknessBar.setProgressToIndex(selectThicknessIndex);

                if(selectColorIndex == -1) {
                    landThicknessBar.setIndicatorColor(0);
                    landThicknessBar.setProgressColor(0);
                    landThicknessBar.setThumbnailColor(0);
                }
                else {
                    landThicknessBar.setIndicatorColor(COLOR_SELECTED[selectColorIndex]);
                    landThicknessBar.setProgressColor(COLOR_SELECTED[selectColorIndex]);
                    landThicknessBar.setThumbnailColor(COLOR_SELECTED[selectColorIndex]);
                }

                landThicknessBar.setOnItemSelectionListener(ColorPickerCustomView.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();

        NLog.d("setOnClickListener tag=" + tag);

        // A second tap on the slot already selected does nothing; an empty slot opens the color
        // dialog instead of being selected.
        if (tag.endsWith("_colorpicker")) {
            String[] bb = tag.split("_");

            int index = Integer.parseInt(bb[0]);
            if (index != selectColorIndex) {

                NLog.d("setOnClickListener index=" + index + "selectColorIndex=" + selectColorIndex);

                if (COLOR_SELECTED[index] == -1) {
                    showColorDialog(index);
                } else {

                    // The old index must still be in selectColorIndex when selectColor runs, so it
                    // can redraw the previous slot as unselected.
                    selectColor(selectColorIndex, index);
                    selectColorIndex = index;

                    if (mOnColorPickerChangedListener != null) {
                        if(selectColorIndex < COLOR_SELECTED.length) {
                            // The listener receives the slot index, not the color value.
                            mOnColorPickerChangedListener.onColorChanged(selectColorIndex);
                        }
                    }
                }

            }
        }
    }

    /**
     * Fired by the portrait bar; the landscape bar is moved to match so both copies agree, and
     * reports of the level already held are ignored.
     */
    @Override
    public void onItemSelected(int i, String s) {
        if (i != selectThicknessIndex) {
            NLog.d("setOnClickListener index=" + i + "selectThicknessIndex=" + selectThicknessIndex);
            landThicknessBar.setProgressToIndex(i);
            // Called before selectThicknessIndex is updated, so it gets the old and new levels.
            selectThickness(selectThicknessIndex, i);
            selectThicknessIndex = i;

            if(mOnColorPickerChangedListener != null){
                mOnColorPickerChangedListener.onThicknessLevelChanged(selectThicknessIndex);
            }
        }
    }

    /**
     * Mirror of onItemSelected for the landscape bar, moving the portrait bar to match.
     */
    @Override
    public void onVerticalItemSelected(int i, String s) {
        if (i != selectThicknessIndex) {
            NLog.d("setOnClickListener index=" + i + "selectThicknessIndex=" + selectThicknessIndex);
            portThicknessBar.setProgressToIndex(i);
            selectThickness(selectThicknessIndex, i);
            selectThicknessIndex = i;
            if(mOnColorPickerChangedListener != null){
                mOnColorPickerChangedListener.onThicknessLevelChanged(selectThicknessIndex);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // Unlike a tap, a long press opens the dialog for any slot, filled or empty, so a saved
        // color can be edited.
        String tag = (String) view.getTag();
        if (tag.endsWith("_colorpicker")) {
            String[] bb = tag.split("_");
            int index = Integer.parseInt(bb[0]);
            showColorDialog(index);
        }

        // Returning true consumes the long press, so the view's click handling does not also run
        // after the dialog is requested.
        return true;
    }

    /**
     * Takes the dialog result for a slot. The slot is written at once on the calling thread, but
     * the redraw and the listener call happen only when an Activity was set, and then run on its
     * UI thread.
     */
    public void changeColor(int color, int index) {
        COLOR_SELECTED[index] = color;
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When index is already the selected slot, selectColor takes its same-index
                    // branch and redraws that slot in place with the new color.
                    selectColor(selectColorIndex, index);
                    selectColorIndex = index;

                    if (mOnColorPickerChangedListener != null) {
                        if(selectColorIndex < COLOR_SELECTED.length) {
                            mOnColorPickerChangedListener.onColorChanged(selectColorIndex);
                        }
                    }
                }
            });
        }
    }


    /**
     * Starts the color dialog for the given slot with the current history type; it needs the
     * Activity passed to setActivity().
     */
    private void showColorDialog(int index) {

        if(COLOR_SELECTED[index] != -1) {
            int currentColor = COLOR_SELECTED[index];
        }
        ColorPickerDialogActivity.startColorPickerDialogActivityForResult(mActivity, index, isHistoryTypePen);
    }

    /**
     * Redraws swatches after a selection change and recolors the picker icon and both thickness
     * bars. prevIndex may be -1, in which case no swatch is drawn as unselected.
     */
    private void selectColor(int prevIndex, int selectIndex) {
        if (prevIndex == selectIndex) {
            // port and land icons are stored in pairs, in reverse color order
            int viewIndex = (COLOR_ICON_MAX - selectIndex - 1) * 2;

            // Example: slot 9 gives pair 0 and 1, slot 0 gives pair 18 and 19. Clearing the
            // background removes the white circle an empty slot had.
            views.get(viewIndex).setBackgroundResource(0);
            views.get(viewIndex).setImageBitmap(createColorBitmap(mContext, COLOR_SELECTED[selectIndex], true));

            views.get(viewIndex + 1).setBackgroundResource(0);
            views.get(viewIndex + 1).setImageBitmap(createColorBitmap(mContext, COLOR_SELECTED[selectIndex], true));


            Bitmap bmp = createPickerIcon(mContext, COLOR_SELECTED[selectIndex], (selectThicknessIndex == -2)?2:selectThicknessIndex, true);
            iv_port.setImageBitmap(bmp);
            iv_land.setImageBitmap(bmp);

            //Indicator,Progress,thumbnail
            setThicknessBarsColor(selectIndex);
        } else {
            // Scans all twenty swatches by tag so that both copies of the old and new slots are
            // updated.
            for (ImageView v : views) {
                String tag = (String) v.getTag();

                if (tag.endsWith("_colorpicker")) {
                    String[] bb = tag.split("_");

                    int index = Integer.parseInt(bb[0]);

                    if (index == prevIndex) {
                        v.setBackgroundResource(0);
                        v.setImageBitmap(createColorBitmap(mContext, COLOR_SELECTED[prevIndex], false));
                    } else if (index == selectIndex) {
                        v.setBackgroundResource(0);
                        v.setImageBitmap(createColorBitmap(mContext, COLOR_SELECTED[selectIndex], true));

                        Bitmap bmp = createPickerIcon(mContext, COLOR_SELECTED[selectIndex], (selectThicknessIndex == -2)?2:selectThicknessIndex, true);
                        iv_port.setImageBitmap(bmp);
                        iv_land.setImageBitmap(bmp);
                    }
                }
            }

            //Indicator,Progress,thumbnail
            setThicknessBarsColor(selectIndex);
        }
    }


    /**
     * Updates only indicator and progress colors (the thumb keeps its color) and redraws the
     * picker ring at the new level using the selected color or defaultColor.
     */
    private void selectThickness(int prevIndex, int selectIndex) {

        if (prevIndex != selectIndex) {

            int temp_color;
            if(selectColorIndex == -1) {
                temp_color = defaultColor;
            }
            else {
                temp_color = COLOR_SELECTED[selectColorIndex];
            }
            portThicknessBar.setIndicatorColor(temp_color);
            landThicknessBar.setIndicatorColor(temp_color);

            portThicknessBar.setProgressColor(temp_color);
            landThicknessBar.setProgressColor(temp_color);

            Bitmap bmp = createPickerIcon(mContext, temp_color, selectIndex, true);
            iv_port.setImageBitmap(bmp);
            iv_land.setImageBitmap(bmp);
        }
    }




    /**
     * Draws a swatch into a 35dp square: a full white disc when selected, then the color disc
     * inset by 2dp, so a selected swatch shows a 2dp white rim. Example at 3x density: 105 px
     * square, disc radius 52 - 6 = 46 px.
     */
    public static Bitmap createColorBitmap(Context context, int color, boolean isSelected) {

        Paint p = new Paint();
        p.setAntiAlias(true);

        int imageSize = CommonUtils.dpToPixel(context, 35);

        Bitmap bmTarget = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmTarget);

        int stroke = imageSize / 2;

        if (isSelected) {
            p.setColor(0xFFFFFFFF); // Background color
            c.drawCircle(imageSize / 2, imageSize / 2, stroke, p);
        } else {
            // Drawing transparent with the default paint mode leaves the fresh bitmap unchanged,
            // so an unselected swatch has no rim.
            p.setColor(Color.TRANSPARENT);
            c.drawCircle(imageSize / 2, imageSize / 2, stroke, p);
        }

        p.setColor(color); // Color Circle

        int radius = (imageSize / 2) - CommonUtils.dpToPixel(context, 2);

        c.drawCircle(imageSize / 2, imageSize / 2, radius, p);

        return bmTarget;
    }

    /**
     * Builds the picker icon: a colored ring whose width follows the thickness level, drawn over
     * the pressed or normal palette image. It reads the static COLOR_SELECTED, so an instance must
     * have been constructed first.
     */
    public static Bitmap createPickerIcon(Context context, int color, int penThicknessLevel, boolean isOpen) {

        if (color == -1) {
            color = Color.WHITE;
        }

        // A color that is not in any slot, including defaultColor when no slot holds it, is drawn
        // white.
        boolean bFindColor = false;
        for (int jj = 0; jj < COLOR_ICON_MAX; jj++) {
            if (COLOR_SELECTED[jj] == color) {
                bFindColor = true;
                break;
            }
        }

        if (!bFindColor) {
            color = Color.WHITE;
        }

        Paint linePaint = new Paint();
        linePaint.setColor(color);
        linePaint.setAntiAlias(true);

        Paint erasePaint = new Paint();
        erasePaint.setStyle(Paint.Style.FILL);
        erasePaint.setAntiAlias(true);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Levels 0 to 4 map to 1 to 5 dp of ring width; a negative level gives zero width, and a
        // level above 4 is outside the array.
        int[] widths = {1, 2, 3, 4, 5};


        int totalSize = CommonUtils.dpToPixel(context, 46);
        int radius = CommonUtils.dpToPixel(context, (penThicknessLevel < 0) ? 0 : widths[penThicknessLevel]);
        // Example at 2x density, level 2: total 92 px, ring width 6 px, inner 80 px, so clearing a
        // circle of radius 40 leaves a 6 px ring.
        int innerSize = totalSize - (radius * 2);

        Bitmap icon;
        if (isOpen) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_palette_realtime_press);
        } else {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_palette_realtime_nor);
        }

        // Resource bitmaps decode as immutable, and a Canvas needs a mutable bitmap, hence the
        // ARGB_8888 copy.
        Bitmap newIcon = icon.copy(Bitmap.Config.ARGB_8888, true);

        Bitmap bmTarget = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(bmTarget);

        Canvas iconCanvas = new Canvas(newIcon);

        // colored ring whose width shows the thickness level
        circleCanvas.drawCircle(totalSize / 2, totalSize / 2, totalSize / 2, linePaint);
        // CLEAR mode erases the inner disc from bmTarget, so only the ring is composited onto the
        // icon.
        circleCanvas.drawCircle(totalSize / 2, totalSize / 2, innerSize / 2, erasePaint);
        iconCanvas.drawBitmap(bmTarget, 0, 0, null);

        // Both intermediates are released; only the mutable copy is returned.
        icon.recycle();
        bmTarget.recycle();

        return newIcon;
    }

    /**
     * Sets indicator, progress and thumb to the slot color on both bars so the two copies match.
     */
    private void setThicknessBarsColor(int selectIndex) {
        portThicknessBar.setIndicatorColor(COLOR_SELECTED[selectIndex]);
        portThicknessBar.setProgressColor(COLOR_SELECTED[selectIndex]);
        portThicknessBar.setThumbnailColor(COLOR_SELECTED[selectIndex]);
        landThicknessBar.setIndicatorColor(COLOR_SELECTED[selectIndex]);
        landThicknessBar.setProgressColor(COLOR_SELECTED[selectIndex]);
        landThicknessBar.setThumbnailColor(COLOR_SELECTED[selectIndex]);
    }

    /**
     * Receives slot and level indexes, not color values or widths; onClosed fires when the picker
     * icon hides the panel.
     */
    public interface OnColorPickerChangedListener {
        public void onColorChanged(int penIndex);
        public void onThicknessLevelChanged(int levelIndex);
        public void onClosed();
    }

}
