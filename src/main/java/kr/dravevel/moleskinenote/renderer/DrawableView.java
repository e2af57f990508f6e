/*
 * Shows a page rendered by DrawablePage and lets the user pan it, pinch-zoom it, double-tap to
 * step the zoom, and single-tap to notify a listener. Touch handling records where the fingers
 * started and where they are now. While a gesture runs, onDraw shifts or stretches the page's zoom
 * bitmap as a live preview. When the fingers lift, the new scale and offset are written back to
 * the page and RedrawFrameBuffer rebuilds its bitmaps. init must run before layout, drawing or
 * touch, because nearly every method goes through m_page and the gesture detector that init
 * creates.
 */
package kr.dravevel.moleskinenote.renderer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.LinkedList;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.sdk.util.NLog;

@TargetApi(11) @SuppressLint("WrongCall")
public class DrawableView extends View implements DrawablePage.onViewSizeChangeListener{

    /**
     * Pointer ids of the first and second tracked fingers; -1 means no finger is tracked in that
     * slot, and later touch steps ignore events until ACTION_DOWN fills fingerId1 again.
     */
    public int fingerId1 = -1;
    public int fingerId2 = -1;

    /**
     * The old* coordinates are where each finger was when it went down, and the new* coordinates
     * are its latest position; every preview and commit works from the difference between the two.
     */
    public float oldX1, oldY1;
    public float newX1, newY1;
    public float oldX2, oldY2;
    public float newX2, newY2;

    public float startNewX1, startNewX2;
    public float startOldX1, startOldX2;
    public float startOldY1, startOldY2;

    public final RectF mRectF = new RectF();
    public final Rect mRect = new Rect();

    private Path mClipPath = new Path();

    public final float MIN_SCALE = 1.0f;

    public RendererMode m_Mode = RendererMode.NONE;
    public RendererMode m_prevMode = RendererMode.NONE;

    public DrawablePage m_page = null;

    public boolean isUseTouchEvent = true;

    /**
     * Pan of the view from the page origin at the current scale, always set to -(offset -
     * offsetOrigin * scale); it is recomputed after every change to scale or offset, so onDraw can
     * place the zoom bitmap.
     */
    public float mZoomOffsetX0 = 0;
    public float mZoomOffsetY0 = 0;

    private Bitmap mBaseBitmap = null;
    Paint page_text_paint = new Paint();

    boolean m_bWaitFor2ndBufferReady = false;

    public DrawableView(Context context) { super(context); m_Mode = RendererMode.NONE;
    }
    public DrawableView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); m_Mode = RendererMode.NONE;
    }
    public DrawableView(Context context, AttributeSet attrs) { this(context, attrs, 0); m_Mode = RendererMode.NONE; }
    /**
     * Creates the page, binds it back to this view and registers this view for size callbacks. It
     * pushes the current size at once, which is 0x0 if init runs before layout; onSizeChanged
     * sends the real size later.
     */
    public void init(DrawablePage.DrawablePageListener pageListener, DrawableViewGestureListener viewListener){
        m_page = new DrawablePage();
        m_page.bindView(this);
        m_page.setDrawablePageListener(pageListener);
        m_page.setViewSizeChangeListener(this);
        m_page.onViewSizeChanged(getWidth(), getHeight(), 0, 0);
        listener = viewListener;

        mDetector = new GestureDetectorCompat(getContext(), new MyGestureListener());
    }
    /**
     * Drops the page and listener; afterwards onDraw, onSizeChanged and touch handling would
     * dereference a null m_page, so init has to run again before the view is used.
     */
    public void clear(){
        if(m_page != null){
            listener = null;
            m_page.clearAllContents();
            m_page = null;
            mBaseBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        m_page.onViewSizeChanged(w,h,oldw,oldh);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {}

    public LinkedList<NNStroke> getArchivedStrokes()
    {
        return m_page.getArchivedStrokes();
    }

    public LinkedList<NNStroke> getNewStrokes()
    {
        return m_page.getNewStrokes();
    }






    /**
     * Ratio of the current finger spread to the spread at gesture start. For example, fingers 100
     * px apart at start and 150 px apart now give 1.5. A ratio outside 0.1 to 10 is treated as
     * noise and becomes 1.0.
     */
    public float pinchZoomScaleFactor(){
        float old_distance, new_distance;
        float scale = 1.0f;

        float dx,dy;
        dx = oldX1 - oldX2;
        dy = oldY1 - oldY2;
        old_distance =(float) Math.sqrt(dx*dx + dy*dy);

        // 손가락이 너무 가까우면 scale 값이 NaN/Infinity가 될 수 있으므로 1.0으로 처리
        if(old_distance < 10.0f) {
            scale = 1.0f;
        }else{
            dx = newX1 - newX2;
            dy = newY1 - newY2;
            new_distance =(float) Math.sqrt(dx*dx + dy*dy);
            scale = new_distance / old_distance;
            if(scale < 0.1f || scale > 10.0f) scale = 1.0f;
        }

        return scale;
    }


    /**
     * When set, REFRESH drawing clears a ring around the centre of the page bitmap with
     * mMaskingPaint.
     */
    public boolean mCircularMaskUse = false;
    /**
     * CLEAR xfermode erases whatever the stroke covers. A 100 px stroke centred on radius min/2 +
     * 50 clears the ring from min/2 to min/2 + 100 out from the centre.
     */
    private Paint mMaskingPaint = new Paint() {
        {
            setAntiAlias(true);
            setFilterBitmap(true);
            setStyle(Paint.Style.STROKE);
            setStrokeWidth(100);
            setAntiAlias(true);
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    };
    /**
     * Draws straight onto bmp and returns the same object, so bmp must be mutable. A 400x300
     * bitmap gets radius 150 + 50 = 200 (integer halving), which erases everything from 150 to 250
     * px out from (200, 150).
     */
    public Bitmap getCircularBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Canvas tempCanvas = new Canvas(bmp);
        float radius = ( Math.min(width, height) / 2 ) + 50;
        tempCanvas.drawCircle( width/2, height/2, radius, mMaskingPaint);
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(getVisibility() != VISIBLE) return;
        // Nothing is drawn until the page has made both its frame bitmap and its zoom bitmap with
        // a nonzero width.
        if(m_page.m_bitmap == null || m_page.m_bitmap.getWidth() == 0) return;
        if(m_page.m_bitmap_zoom == null || m_page.m_bitmap_zoom.getWidth() == 0) return;

        // A refresh that arrives while m_prevMode is a MOVE, ZOOM or SWIPE gesture keeps drawing
        // that gesture's preview instead of the flat frame.
        if(m_Mode == RendererMode.REFRESH){
            if(m_prevMode == RendererMode.MOVE || m_prevMode == RendererMode.ZOOM || m_prevMode == RendererMode.SWIPE ){
                m_Mode = m_prevMode;
            }
        }

        // Pinch preview: the zoom bitmap covers the full view at unit scale and is stretched to W
        // * new_scale, so the page point under the starting finger midpoint lands under the
        // current midpoint.
        if(m_Mode == RendererMode.ZOOM){
            canvas.drawARGB(0xff, 224, 224, 224);

            float W = canvas.getWidth();
            float H = canvas.getHeight();
            float x0,y0,x1,y1;
            x0 = (oldX1 + oldX2) / 2.0f;
            y0 = (oldY1 + oldY2) / 2.0f;
            x1 = (newX1 + newX2) / 2.0f;
            y1 = (newY1 + newY2) / 2.0f;

            float scale_delta = pinchZoomScaleFactor();

            float new_scale = m_page.m_scale * scale_delta;

            // The preview caps the zoom at 5x, the same cap used at ACTION_POINTER_UP. For
            // example, scale 4 with a 1.5 pinch would give 6, so the delta becomes 1.25 and the
            // new scale 5.
            if(new_scale > 5.0f){
                scale_delta = 5.0f / m_page.m_scale;
                new_scale = 5.0f;
            }

            // With scale 1, no pan, both midpoints at 100 and new scale 2, left_x = -200 + 100 =
            // -100; bitmap x 100 then draws at -100 + 200 = 100, right under the fingers.
            float left_x = -(mZoomOffsetX0 + x0) * new_scale / m_page.m_scale + x1;
            float top_y  = -(mZoomOffsetY0 + y0) * new_scale / m_page.m_scale + y1;
            mRectF.set(left_x, top_y, left_x + W * new_scale, top_y + H * new_scale);
            mRect.set(0,0,canvas.getWidth(),canvas.getHeight());
            synchronized (m_page.mLockBackBuffer)
            {
                canvas.drawBitmap(m_page.m_bitmap_zoom, mRect, mRectF, null);
            }

        }
        else if(m_Mode == RendererMode.MOVE){
            canvas.drawARGB(0xff, 224, 224, 224);

            float W = canvas.getWidth();
            float H = canvas.getHeight();
            float x0,y0,x1,y1;
            // Pan preview: only pt.x is used, and when the horizontal drag is fully blocked by the
            // page edge the parent may intercept, so an enclosing container can take the swipe.
            float dx = newX1 - oldX1;
            float dy = newY1 - oldY1;
            PointF pt =  getBoundFitOffset(dx,dy);
            if(pt.x == 0) disallowParentInterceptTouchEvent(false);



            // Each of these values equals the single finger's own start or current coordinate, so
            // the bitmap is shifted by exactly the finger delta, on top of the stored pan.
            x0 = (oldX1 + oldX1) / 2.0f;
            y0 = (oldY1 + oldY1) / 2.0f;
            x1 = (newX1 + newX1) / 2.0f;
            y1 = (newY1 + newY1) / 2.0f;

            float left_x = -(mZoomOffsetX0 + x0) + x1;
            float top_y  = -(mZoomOffsetY0 + y0) + y1;
            mRectF.set(left_x, top_y, left_x + W * m_page.m_scale, top_y + H * m_page.m_scale);
            mRect.set(0,0,this.getWidth(),this.getHeight());
            synchronized (m_page.mLockBackBuffer)
            {
                canvas.drawBitmap(m_page.m_bitmap_zoom, mRect, mRectF, null);
            }
        }
        else if((m_Mode == RendererMode.REFRESH))
        {
            synchronized (m_page.mLockBackBuffer)
            {
                // Frame bitmap drawn 1:1; the ring erase happens after the bitmap inside the same
                // lock, so it cuts into what was just drawn.
                if(mCircularMaskUse){
                    int width = m_page.m_bitmap.getWidth();
                    int height = m_page.m_bitmap.getHeight();
                    float radius = ( Math.min(width, height) / 2 ) + 50;
                    canvas.drawBitmap(m_page.m_bitmap, 0, 0, null);
                    canvas.drawCircle( width/2, height/2, radius, mMaskingPaint);
                }
                else{
                    canvas.drawBitmap(m_page.m_bitmap, 0, 0, null);
                }
            }
            m_bWaitFor2ndBufferReady = false;
        }
        else {
            // Idle state, NONE included: x0 equals x1, so left_x is just -mZoomOffsetX0 and the
            // zoom bitmap is drawn at the stored pan and scale.
            canvas.drawARGB(0xff, 224, 224, 224);

            float W = canvas.getWidth();
            float H = canvas.getHeight();
            float x0,y0,x1,y1;

            x0 = x1 = (newX1 + newX1) / 2.0f;
            y0 = y1 = (newY1 + newY1) / 2.0f;

            float left_x  = -(mZoomOffsetX0 + x0) + x1;
            float top_y   = -(mZoomOffsetY0 + y0) + y1;
            mRectF.set(left_x, top_y, left_x + W * m_page.m_scale, top_y + H * m_page.m_scale);
            mRect.set(0,0,this.getWidth(),this.getHeight());
            synchronized (m_page.mLockBackBuffer)
            {
                canvas.drawBitmap(m_page.m_bitmap_zoom, mRect, mRectF, null);
            }
        }
    }
    /**
     * Trims a proposed offset change so the scaled page stays within the view. On an axis where
     * the page is smaller than the view, the offset is forced to the centring value. For example,
     * an 800 px page in a 1000 px view pins offsetX to 100, whatever dx is. A 2000 px page allows
     * offsets from 0 down to -1000. From -900, a dx of -200 is cut to -100.
     */
    public PointF getBoundFitOffset(float dx, float dy){

        float cur_offsetX = m_page.m_offsetX;
        float cur_offsetY = m_page.m_offsetY;

        int screen_width = getWidth();
        int screen_height = getHeight();
        float scaled_page_w = m_page.m_papercode_width * m_page.m_scale * m_page.m_paperscale;
        float accept_left_bound, accept_right_bound;
        if(scaled_page_w < screen_width){
            accept_left_bound = (screen_width-scaled_page_w)/2.0f;
            accept_right_bound = accept_left_bound;
        }else{
            accept_left_bound = 0;
            accept_right_bound = -1.0f * scaled_page_w + screen_width;
        }
        if(cur_offsetX + dx > accept_left_bound)       dx = accept_left_bound - cur_offsetX;
        else if(cur_offsetX + dx < accept_right_bound) dx = accept_right_bound - cur_offsetX;

        float scaled_page_h = m_page.m_papercode_height * m_page.m_scale * m_page.m_paperscale;
        float  accept_top_bound, accept_bottom_bound;
        if(scaled_page_h < screen_height){
            accept_top_bound = (screen_height-scaled_page_h)/2.0f;
            accept_bottom_bound = accept_top_bound;
        }else{
            accept_top_bound = 0;
            accept_bottom_bound = -1.0f * scaled_page_h + screen_height;
        }
        if(cur_offsetY + dy > accept_top_bound) dy = accept_top_bound - cur_offsetY;
        else if(cur_offsetY + dy < accept_bottom_bound) dy = accept_bottom_bound - cur_offsetY;


        return new PointF(dx, dy);
    }
    /**
     * Renders the frame bitmap into the page's own canvas with the same transform as the live
     * preview. A pinch scales about the start midpoint and moves it to the current midpoint. A pan
     * translates by the finger delta. Any other mode copies 1:1 and clears the wait flag.
     */
    protected void copy1stFrameTo2ndFrame(){

        if(m_page.m_bitmap.getWidth() == 0) return;

        Canvas canvas = m_page.m_canvas;
        if(m_Mode == RendererMode.ZOOM){
            canvas.drawARGB(0xff, 224, 224, 224);

            float W = canvas.getWidth();
            float H = canvas.getHeight();
            float scale = pinchZoomScaleFactor();

            float x0,y0,x1,y1;
            x0 = (oldX1 + oldX2) / 2.0f;
            y0 = (oldY1 + oldY2) / 2.0f;
            x1 = (newX1 + newX2) / 2.0f;
            y1 = (newY1 + newY2) / 2.0f;
            // Edges are (-x0 + edge) * scale + x1, so the start midpoint x0 maps to x1 and
            // everything else scales around it.
            mRectF.set(-x0*scale+x1, -y0*scale+y1,  (-x0+W)*scale+x1, (-y0+H)*scale+y1);
            mRect.set(0,0,canvas.getWidth(),canvas.getHeight()) ;
            synchronized (m_page.mLockBackBuffer)
            {
                canvas.drawBitmap(m_page.m_bitmap, mRect, mRectF, null);
            }
        }
        else if(m_Mode == RendererMode.MOVE){
            canvas.drawARGB(0xff, 224, 224, 224);

            float x = newX1 - oldX1;
            float y = newY1 - oldY1;

            synchronized (m_page.mLockBackBuffer)
            {
                canvas.drawBitmap(m_page.m_bitmap, x,y, null);
            }
        }
        else {
            synchronized (m_page.mLockBackBuffer)
            {
                canvas.drawBitmap(m_page.m_bitmap, 0,0, null);
            }
            m_bWaitFor2ndBufferReady = false;
        }
    }


    public GestureDetectorCompat mDetector;
    /**
     * Double tap steps the zoom: below 2.5 it goes to 2.5, from 2.5 up to 5 it goes to 5, and at 5
     * or more it resets to the page's base scale and offset.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (m_page.m_scale >= 5.0f) {
                mZoomOffsetX0 = mZoomOffsetY0 = 0;
                m_page.resetScaleAndOffset();
                m_Mode = RendererMode.NONE;
            } else {
                float x = e.getX();
                float y = e.getY();

                float new_scale = (m_page.m_scale < 2.5f) ? 2.5f : 5.0f;

                float prev_scale = m_page.m_scale;
                // Page coordinate under the tap at the old scale. New offsets then put that point
                // at the view centre. For example, offset 0, scale 1, a tap at x 200 and width
                // 1000 give realX 200; at 2.5 the offset is 500 - 500 = 0.
                float realX = -(m_page.m_offsetX - x) / prev_scale;
                float realY = -(m_page.m_offsetY - y) / prev_scale;

                m_page.m_scale = new_scale;
                m_page.m_offsetX = (getWidth() / 2) - (realX * new_scale);
                m_page.m_offsetY = (getHeight() / 2) - (realY * new_scale);
                mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
                mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);
            }
            // The Handler is created on the thread delivering the gesture, and the page redraw is
            // posted there 100 ms later instead of running inside the callback.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    m_page.RedrawFrameBuffer(true);
                }
            }, (long) 100);

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Reports the tap as handled only when a listener is registered; otherwise the default
            // result is returned.
            boolean result = false;
            if(listener != null){
                listener.onCatchSingleTab();
                result = true;
            }
            else {
                result = super.onSingleTapConfirmed(e);
            }
            return result;
        }
    }

    public void disallowParentInterceptTouchEvent(boolean disabllow){
        ViewParent parent = getParent();
        if(parent != null) parent.requestDisallowInterceptTouchEvent(disabllow);
    }

    public boolean m_bCatchTouchEvent = false;
    float touchDownX = -1, touchDownY = -1;

    /**
     * Runs the normal touch handling and then reports whether this view captured the gesture, so
     * an outer sliding container can decide whether to act on the same event.
     */
    public boolean onTouchSlidingView (MotionEvent ev){
        onTouchEvent(ev);
        return m_bCatchTouchEvent;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector is fed before the isUseTouchEvent check, so taps and double taps are still
        // recognised when panning and pinching are turned off; it is null until init runs.
        this.mDetector.onTouchEvent(event);
        if(!isUseTouchEvent) return false;

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();

                newX1 = oldX1 = event.getX();
                newY1 = oldY1 = event.getY();
                fingerId1 = event.getPointerId(0);
                fingerId2 = -1;

                // Only a zoomed page captures a one-finger drag and blocks parent interception; at
                // base scale the parent may take the gesture.
                if(m_page.m_scale > DrawableView.this.MIN_SCALE){
                    m_bCatchTouchEvent = true;
                    disallowParentInterceptTouchEvent(true);
                }
                else{
                    disallowParentInterceptTouchEvent(false);
                }
            }
            return true;
            case MotionEvent.ACTION_MOVE:{
                if (fingerId1 == -1) return true;


                // One finger moves the view only after ACTION_DOWN captured the gesture; with two
                // fingers, both positions are refreshed and the ZOOM mode set at pointer down
                // draws the pinch.
                if(fingerId2 == -1){
                    if(m_bCatchTouchEvent){
                        int idx = event.findPointerIndex(fingerId1);
                        if (idx == -1) return true;
                        newX1 = event.getX(idx);
                        newY1 = event.getY(idx);
                        m_Mode  = RendererMode.MOVE;
                        invalidate();
                    }
                }else{
                    int idx1 = event.findPointerIndex(fingerId1);
                    int idx2 = event.findPointerIndex(fingerId2);
                    if (idx1 == -1 || idx2 == -1) return true;
                    newX1 = event.getX(idx1);
                    newY1 = event.getY(idx1);
                    newX2 = event.getX(idx2);
                    newY2 = event.getY(idx2);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float dx = Math.abs(event.getX() - touchDownX);
                float dy = Math.abs(event.getY() - touchDownY);

                // Commit step for a captured drag: a scale at or below the minimum resets
                // everything, a pinch still marked by fingerId2 just clears the fingers, and
                // otherwise the bound-fitted pan is added to the page offset.
                if(m_bCatchTouchEvent){
                    m_bCatchTouchEvent = false;

                    if(m_page.m_scale <= MIN_SCALE){
                        m_page.resetScaleAndOffset();
                        mZoomOffsetX0 = mZoomOffsetY0 = 0;
                        m_Mode = RendererMode.NONE;
                        invalidate();
                        m_page.RedrawFrameBuffer(true);
                        fingerId1 = fingerId2 = -1;
                        return true;
                    }

                    if (fingerId1 == -1) return true;
                    if (fingerId2 != -1) {
                        fingerId1 = fingerId2 = -1;
                        invalidate();
                        return true;
                    }

                    newX1 = event.getX();
                    newY1 = event.getY();
                    dx = newX1 - oldX1;
                    dy = newY1 - oldY1;
                    PointF pt =  getBoundFitOffset(dx,dy);
                    m_page.m_offsetX += pt.x;
                    m_page.m_offsetY += pt.y;
                    m_bWaitFor2ndBufferReady = true;
                    // The derived zoom offsets must follow the new page offset before the redraw,
                    // or the next NONE-mode frame would draw at the old pan.
                    mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
                    mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);

                    m_Mode = RendererMode.NONE;
                    invalidate();
                    m_page.RedrawFrameBuffer(true);
                    fingerId1 = fingerId2 = -1;
                    disallowParentInterceptTouchEvent(false);
                    return true;
                }
                disallowParentInterceptTouchEvent(false);
            }
            break;
            // Commits a pinch when either tracked finger lifts. Capture ends and both finger ids
            // are cleared, so the remaining finger is ignored until a fresh ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: {
                m_bCatchTouchEvent = false;

                if (fingerId1 == -1) return true;
                int idx = event.getActionIndex();
                int Id = event.getPointerId(idx);
                // Down Event한번도 받지 않은상태에서 UP 받은 경우에 대한 방어 코드
                if (fingerId1 != Id && fingerId2 != Id) return true;

                float scale_delta = pinchZoomScaleFactor();
                float new_scale = m_page.m_scale * scale_delta;
                float x0,y0,x1,y1;



                if (new_scale > 5.0f) {
                    scale_delta = 5.0f / m_page.m_scale;
                    new_scale = 5.0f;
                }
                x0= (oldX1 + oldX2) / 2.0f;
                y0= (oldY1 + oldY2) / 2.0f;
                x1 = (newX1 + newX2) / 2.0f;
                y1 = (newY1 + newY2) / 2.0f;

                if(new_scale >= MIN_SCALE){
                    m_page.m_scale = new_scale;
                    // offset' = (offset - x0) * delta + x1 keeps the page point under the start
                    // midpoint under the end midpoint. For example, offset 0, delta 2 and both
                    // midpoints at 100 give offset -100.
                    m_page.m_offsetX = m_page.m_offsetX *scale_delta - x0 * scale_delta + x1;
                    m_page.m_offsetY = m_page.m_offsetY * scale_delta -y0 * scale_delta + y1;

                    // A zero delta only trims the new offset back into the allowed range.
                    PointF pt =  getBoundFitOffset(0,0);
                    m_page.m_offsetX += pt.x;
                    m_page.m_offsetY += pt.y;
                    mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
                    mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);
                } else {
                    mZoomOffsetX0 = mZoomOffsetY0 = 0;
                    m_page.resetScaleAndOffset();
                }

                m_Mode = RendererMode.NONE;
                m_page.RedrawFrameBuffer(true);
                fingerId1 = fingerId2 = -1;
                disallowParentInterceptTouchEvent(false);
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the first extra finger starts a pinch, and only when a first finger is
                // already tracked; third and later fingers are ignored.
                if (fingerId1 == -1) return true;
                if (fingerId2 != -1) return true;
                m_bCatchTouchEvent = true;

                int idx = event.getActionIndex();
                newX2 = oldX2 = event.getX(idx);
                newY2 = oldY2 = event.getY(idx);
                fingerId2 = event.getPointerId(idx);
                m_Mode = RendererMode.ZOOM;
                // Asks the page to prepare the zoom bitmap that the ZOOM preview in onDraw
                // stretches.
                this.m_page.copyZoomBackBufferToZoom();
                disallowParentInterceptTouchEvent(true);
            }
            break;
            // Drops both fingers and sets REFRESH mode, which draws the flat frame bitmap on the
            // next draw.
            case MotionEvent.ACTION_CANCEL:
                fingerId1 = fingerId2 = -1;
                m_Mode = RendererMode.REFRESH;
                disallowParentInterceptTouchEvent(false);
            return true;
        } // end switch
        // ACTION_UP without capture and the pointer up and down cases reach here and return false
        // to the caller.
        return false;
    }//end onTouchEvent()

    public Rect getClientRect(){
       return m_page.getScreenRect();
    }

    public float getClientScale(){
        return m_page.m_scale;
    }
    public boolean isChangeScale(){
        // Exact comparison, so any scale other than precisely 1 counts as changed.
        return m_page.m_scale != 1;
    }

    /**
     * When zoomed, scrolls so that a point given in paper coordinates stays inside the middle half
     * of the view, keeping a quarter-size margin on each side. A point outside that area is
     * centred, with the top-left offset clamped at 0. In a 1000x800 view with no pan, the accepted
     * area is x 250 to 750 and y 200 to 600.
     */
    public void moveToActiveArea(float x, float y){

        if(isChangeScale()) {


            float viewStartX = -m_page.m_offsetX;
            float viewStartY = -m_page.m_offsetY;
            float viewEndX = viewStartX + getWidth();
            float viewEndY = viewStartY + getHeight();

            int qWidth = getWidth()/4;
            int qHeight = getHeight()/4;
            RectF area = new RectF(qWidth + viewStartX,qHeight + viewStartY,viewEndX - qWidth,viewEndY - qHeight);

            float screen_offset_x = -m_page.m_papercode_offset_x * m_page.m_paperscale * m_page.m_scale ;
            float screen_offset_y = -m_page.m_papercode_offset_y * m_page.m_paperscale * m_page.m_scale ;

            // Paper coordinate to scaled page pixels: (coordinate * paperscale - paper offset *
            // paperscale) times the scale.
            float realX =  m_page.m_scale * x * m_page.m_paperscale + screen_offset_x;
            float realY =  m_page.m_scale * y * m_page.m_paperscale + screen_offset_y;


            if(!area.contains(realX, realY)) {
                float startX =  realX - getWidth()/2 ;
                float startY =  realY - getHeight()/2;


                if(startX < 0) startX = 0;
                if(startY < 0) startY = 0;

                m_page.m_offsetX = -startX;
                m_page.m_offsetY = -startY;

                mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
                mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);

                m_page.RedrawFrameBuffer(true);
            }
        }
    }



    /**
     * Receives single-tap callbacks from this view.
     */

    public DrawableViewGestureListener listener;
    public interface DrawableViewGestureListener {
        public void onCatchSingleTab();
    }


    /**
     * Pen input is passed unchanged to the page; this view holds no stroke state of its own.
     */
    public void CreateStroke(int pen_type, int pen_thickness, int color, int stroke_type)
    {
        m_page.CreateStroke(pen_type,pen_thickness,color,stroke_type);
    }

    public void AddPointToCurrStroke(float x, float y, int force, long ts, int stroke_type)
    {
        m_page.AddPointToCurrStroke(x,y,force,ts,stroke_type);
    }

    public void CloseCurrStroke(float x, float y, int force, long ts, int stroke_type)
    {
        m_page.CloseCurrStroke(x,y,force,ts,stroke_type);
    }

    public void setPaperSizeAndOffset(float w, float h, float offset_x, float offset_y){
        NLog.d("setPaperSizeAndOffset w="+w+",h="+h+",offset_x="+offset_x+"offset_y="+offset_y);
        m_page.setPaperSizeAndOffset(w,h,offset_x,offset_y);

        // The page may change its offsets when the paper size changes, so the derived zoom offsets
        // are refreshed afterwards.
        mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
        mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);
    }

    public void stopBackgroundJobs(){
        m_page.stopBackgroundJobs();
    }

    public void loadPageStrokesAsync(long noteId, int noteType, int pageId, boolean bForceLoad, long pageDBId) {
        m_page.loadPageStrokesAsync(noteId,noteType,pageId, bForceLoad, pageDBId);
    }

    public void loadPageStrokesAsync(long noteId, int noteType, int pageId, boolean bForceLoad, long pageDBId, boolean isViewSizeChanged) {
        // Same load as the shorter overload, but passes a view-size flag and a fixed false final
        // argument.
        m_page.loadPageStrokesAsync(noteId,noteType,pageId, bForceLoad, pageDBId, isViewSizeChanged, false);
    }

    public void resetScaleAndOffset(){
        mZoomOffsetX0 = mZoomOffsetY0 = 0;
        m_page.resetScaleAndOffset();
    }

    public void setScale(float scale){
        m_page.m_scale = scale;
        m_page.RedrawFrameBuffer(true);
    }
    public Bitmap getSnapShotBitmap(){
        return ((m_page.m_bitmap)==null)?null:Bitmap.createBitmap(m_page.m_bitmap);
    }
    public void setPreview(Bitmap bmp){
        m_page.m_bm_preview = bmp;
    }
    /**
     * Fits bmp into the view with 10 px of slack and centres it over a white shadowed card. For
     * example, a 500x500 bitmap in a 1000x800 view gets scale min(2.02, 1.62) = 1.62, so it is
     * 810x810 at (95, -5) and overflows the top and bottom by 5 px.
     */
    public static void drawBitmapToPageViewFormat(Canvas c, int viewWidth, int viewHeight, Bitmap bmp){
        c.drawARGB(0xff, 224,224,224);
        float originBmpWidth = bmp.getWidth();
        float originBmpHeight = bmp.getHeight();

        float width_ratio = (viewWidth+10)/originBmpWidth;
        float height_ratio = (viewHeight+10)/originBmpHeight;
        float scale = Math.min(width_ratio,height_ratio);
        float bmpWidth = originBmpWidth * scale;
        float bmpHeight = originBmpHeight * scale;
        float bmpOffsetX = (viewWidth-bmpWidth)/2.0f;
        float bmpOffsetY = (viewHeight-bmpHeight)/2.0f;

        RectF dstRect = new RectF(bmpOffsetX,bmpOffsetY,bmpOffsetX+bmpWidth, bmpOffsetY+bmpHeight);
        Rect srcRect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());

        Paint mCurlEdgePaint = new Paint();
        mCurlEdgePaint.setColor(0xffffffff);
        mCurlEdgePaint.setAntiAlias(true);
        mCurlEdgePaint.setStyle(Paint.Style.FILL);
        mCurlEdgePaint.setShadowLayer(10, 5, 5, 0x99000000);
        c.drawRect(dstRect, mCurlEdgePaint);
        c.drawBitmap(bmp,srcRect,dstRect, null);
    }
    /**
     * Paints the preview into the page's own back canvas at the frame bitmap's size, not onto the
     * screen.
     */
    public void drawPreview(Bitmap bmp) {
        int width = m_page.m_bitmap.getWidth();
        int height = m_page.m_bitmap.getHeight();
        drawBitmapToPageViewFormat(m_page.m_canvas,width,height,bmp);
    }


    /**
     * NONE draws the zoom bitmap at the stored pan, MOVE and ZOOM draw live gesture previews, and
     * REFRESH draws the frame bitmap 1:1.
     */
    public enum RendererMode{
        NONE, MOVE, ZOOM, SWIPE, REFRESH
    }

    /**
     * Turns off panning and pinching, though taps still reach the detector, and enables the ring
     * erase in REFRESH drawing.
     */
    public void setCircularMask(){
        isUseTouchEvent = false;
        mCircularMaskUse = true;
    }

    /**
     * Called back by the page after a size change, so the derived zoom offsets follow the page's
     * new offset and scale.
     */
    @Override
    public void onViewSizeChange() {
        mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
        mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);
        NLog.d("onViewSizeChange");
    }
}
