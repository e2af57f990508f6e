/*
 * A view that shows one page for stroke replay. initBackground reads the paper size and origin,
 * computes a fit scale and centering offsets, and builds the page background bitmap. addStroke
 * then draws each new stroke straight into that bitmap, so onDraw only copies the bitmap to the
 * screen. One lock guards the bitmap and the stroke list between the callers that add strokes and
 * onDraw. initBackground needs a laid-out view (nonzero size) and must come before addStroke, or
 * the bitmap stays null and strokes are not drawn.
 */
package kr.dravevel.moleskinenote.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.audio.AudioSetting;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.util.NLog;

public class ReplayRendererView extends View {

    private final static String  TAG = "NeoNote/ReplayRendererView";


    /**
     * Lock shared by onDraw, addStroke and initBackground.
     */
    private Object msynchronized = new Object();

    /**
     * Strokes accumulate as pixels in this bitmap, so it holds everything drawn since
     * initBackground.
     */
    private Bitmap background= null;

    private ArrayList<NNStroke> strokes = new ArrayList<>();
    private Stroke stroke = null;

    private int noteId = 0;
    private int pageId = 0;
    private float scale = 11f;
    private float offsetX = 0;
    private float offsetY = 0;
    int viewWidth;
    int viewHeight;

    private int offsetViewX = 0;
    private int offsetViewY = 0;

    /**
     * Paper origin offset; initBackground sets it before setPageSize reads it.
     */
    float dx;
    float dy;

    public ReplayRendererView(Context con) {
        super(con);
    }

    private SampleThread mSampleThread;

    /**
     * A 1080x1920 view and 60x90 paper give scale min(18, 21.3) = 18 and a 1080x1620 page, with
     * offsetViewY 150 to center it.
     */
    public void setPageSize(float width, float height) {

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }

        float width_ratio = ((float) getWidth()) / width;
        float height_ratio = ((float) getHeight()) / height;
        NLog.d("initBackground setPageSize getWidth())=" + getWidth());
        this.scale = Math.min(width_ratio, height_ratio);

        this.viewWidth = (int) (this.scale * width);
        this.viewHeight = (int) (this.scale * height);

        int mw = getWidth() - viewWidth;
        int mh = getHeight() - viewHeight;

        // center the page inside the view
        this.offsetViewX = mw / 2;
        this.offsetViewY = mh / 2;

        this.offsetX = -dx * this.scale;
        this.offsetY = -dy * this.scale;

        // Publishes the scale and origin offsets to static fields in AudioSetting.
        AudioSetting.dotscale = scale;
        AudioSetting.dx = offsetX;
        AudioSetting.dy = offsetY;

    }

    public void initBackground(int pageType, int pageNumber) {

        NLog.d("initBackground Start");
        float height = PageSizeProvider.getInstance().getHeight(pageType, pageNumber);
        float width = PageSizeProvider.getInstance().getWidth(pageType, pageNumber);

        dx = PageSizeProvider.getInstance().getDx(pageType, pageNumber);
        dy = PageSizeProvider.getInstance().getDy(pageType, pageNumber);

        setPageSize(width, height);

        if (viewHeight <= 0 || viewWidth <= 0) {
            return;
        }

        // A blank bitmap is used unless drawBackgroundSync returns a template, which then replaces
        // it.
        background= Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
        Bitmap temp= DrawablePage.drawBackgroundSync(getContext(), pageType, pageNumber, scale, width, height);
        if(temp!=null)
            background=temp;

        synchronized (msynchronized) {
            this.strokes.clear();
        }
        NLog.d("initBackground W:"+viewWidth+"H: "+viewHeight);

    }

    int mColor = Color.BLACK;
    public void setStrokeColor(int _mColor)
    {
        mColor = _mColor;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The page is drawn at the centering offsets, and strokes are already baked into it, so
        // ink moves with the page.
        canvas.drawColor(Color.WHITE);
        synchronized (msynchronized) {
            if(background!=null)
                canvas.drawBitmap(background,offsetViewX, offsetViewY,null);
        }
    }

    /**
     * The list is cleared so only the new stroke is drawn; earlier strokes remain as pixels in the
     * bitmap. Triggering a redraw is left to the caller.
     */
    public void addStroke(NNStroke str, int lineSize, int Color) {
        synchronized (msynchronized) {
            strokes.clear();
            strokes.add(str);
            if(background!=null) {

                Renderer.draw(background, strokes.toArray(new NNStroke[strokes.size()]), scale, offsetX, offsetY, lineSize,Color,str.type);
            }
        }
    }

    /**
     * Only appends to the list without drawing; the next addStroke clears these.
     */
    public void addStrokes(NNStroke[] strs) {
        for(NNStroke stroke : strs)
        {
            strokes.add(stroke);
        }
    }

    public void drawStrokes(){

    }

    /**
     * Render loop that, while running, locks the holder's canvas, draws the view into it while
     * holding the holder's monitor, and posts the canvas in finally whenever one was obtained.
     */
    public class SampleThread extends Thread {

        private SurfaceHolder surfaceholder;
        /**
         * Volatile so that setRunning(false) from another thread ends the loop.
         */
        private volatile boolean running = false;
        private ReplayRendererView mSampleiView;

        public SampleThread(SurfaceHolder surfaceholder ,ReplayRendererView mView)
        {
            this.surfaceholder = surfaceholder;
            this.mSampleiView = mView;
        }

        public void setRunning(boolean run)
        {
            running = run;
        }
        public void run()
        {
            setName("SampleThread");
            while (running) {
                Canvas mCanvas = null;
                try {
                    mCanvas = surfaceholder.lockCanvas();
                    synchronized (surfaceholder) {
                        if (mCanvas != null)
                            mSampleiView.draw(mCanvas);
                    }
                } finally {
                    if (mCanvas != null)
                        surfaceholder.unlockCanvasAndPost(mCanvas);
                }
            }
        }
    }
}
