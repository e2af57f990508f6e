/*
 * Redraws a note page off the UI thread by painting the paper background, the page's strokes and,
 * in a test mode, symbol overlays onto canvases the caller supplies. The constructor captures
 * everything the drawing needs: target canvases, stroke lists, scales and offsets. doInBackground
 * then works through it in a fixed order and checks cancellation between stages. The returned
 * bitmap is always null because the result lives in the supplied canvases. The listener learns of
 * completion, progress or cancellation through callbacks that fire only while it is still the
 * registered listener.
 */
package kr.dravevel.moleskinenote.renderer.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.metadata.MetadataCtrl;
import kr.dravevel.sdk.metadata.structure.Symbol;
import kr.dravevel.sdk.util.NLog;

public class AsyncPageRenderer extends AsyncTask<Integer, Integer, Bitmap>
{
    /**
     * The weak reference and the strong mListener together gate every callback. The strong field
     * keeps the listener reachable until clearReferences nulls it, after which the identity check
     * fails and nothing is delivered.
     */
    private WeakReference<AsyncPageRendererListener> lsnReference = null;
    private AsyncPageRendererListener mListener = null;

    private LinkedList<NNStroke> mArchivedStrokes = null;
    private LinkedList<NNStroke> mNewStrokes = null;

    boolean sleep = true;
    boolean sleep2 = true;

    /**
     * When true, doInBackground also rebuilds the zoom canvas at scale 1.0; clearReferences resets
     * it to false.
     */
    public boolean bZoomBufferForce = false;
    private boolean isViewSizeChanged =false;

    private Canvas m_canvas_2nd;
    /**
     * Prebuilt paper image; if null, doInBackground renders one with
     * DrawablePage.drawBackgroundSync and keeps it here.
     */
    private Bitmap bitmap_original;
    private Canvas m_canvas_zoom_temp;
    private Canvas m_canvas_zoom;
    private Bitmap m_bitmap_zoom_temp;

    int m_noteType;
    int m_pageNumber;
    private float m_scale;

    private float m_paperscale;
    private float m_offsetX;
    private float m_offsetY;

    /**
     * Offsets for the unscaled zoom buffer, unlike m_offsetX and m_offsetY, which place the scaled
     * page on the second canvas.
     */
    private float m_offsetXorigin;
    private float m_offsetYorigin;

    private boolean m_bDebugMode;
    /**
     * Page size and origin in paper-code units; multiplying by m_paperscale and m_scale gives
     * screen pixels.
     */
    private float m_papercode_width;
    private float m_papercode_height;
    private float m_papercode_offset_x;
    private float m_papercode_offset_y;
    int m_screen_width;
    int m_screen_height;

    public AsyncPageRenderer(AsyncPageRendererListener lsn, Canvas canvas_2nd, Canvas canvas_zoom, Bitmap bitmap_original, LinkedList<NNStroke> tArchivedStrokes, LinkedList<NNStroke> tNewStrokes, int noteType, int pageId_number, float scr_scale, float paper_scale, float papercode_width, float papercode_height, float papercode_offset_x, float papercode_offset_y, float offsetX, float offsetY, float offsetXorigin, float offsetYorigin, int screen_width, int screen_height, boolean debugmode, boolean bZoomBufferForce)
    {
        this.lsnReference = new WeakReference<AsyncPageRendererListener>(lsn);
        this.mListener = lsn;

        this.m_canvas_2nd = canvas_2nd;
        this.bitmap_original = bitmap_original;

        this.m_canvas_zoom = canvas_zoom;
        this.mArchivedStrokes = tArchivedStrokes;
        this.mNewStrokes = tNewStrokes;

        this.m_noteType = noteType;
        this.m_pageNumber = pageId_number;

        this.m_scale = scr_scale;
        this.m_paperscale = paper_scale;

        this.m_offsetX = offsetX;
        this.m_offsetY = offsetY;

        this.m_offsetXorigin = offsetXorigin;
        this.m_offsetYorigin = offsetYorigin;

        this.m_bDebugMode = debugmode;

        this.m_papercode_width = papercode_width;
        this.m_papercode_height = papercode_height;

        this.m_papercode_offset_x = papercode_offset_x;
        this.m_papercode_offset_y = papercode_offset_y;

        this.m_screen_width = screen_width;
        this.m_screen_height = screen_height;
        this.bZoomBufferForce = bZoomBufferForce;
    }

    public void setViewSizeChanged(boolean isViewSizeChanged)
    {
        this.isViewSizeChanged = isViewSizeChanged;
    }
    /**
     * lsnReference is left in place but mListener is nulled, so any later identity check fails;
     * the stroke lists are released for garbage collection.
     */
    private void clearReferences()
    {
        this.mListener = null;
        this.mArchivedStrokes = null;
        this.mNewStrokes = null;
        this.bZoomBufferForce = false;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        NLog.i("[NeoPage] DrawAsync completed isCancelled()=" + isCancelled());
        NLog.d("[Async Check] DrawAsync completed isCancelled()=" + isCancelled()+ "isViewSizeChanged="+this.isViewSizeChanged);

        // AsyncTask calls onCancelled instead of this method for a cancelled task, so only a
        // finished render reports completion here, carrying the resize flag.
        if (!this.isCancelled()) {
            final AsyncPageRendererListener lsn = this.lsnReference.get();
            if (lsn != null && lsn == this.mListener) {
                lsn.onNotifyRedrawCompleted(this.isViewSizeChanged);
            }
        }
        clearReferences();
    }

    @Override
    protected void onCancelled() {
        NLog.i("[NeoPage] DrawAsync cancelled");

        super.onCancelled();
        final AsyncPageRendererListener lsn = this.lsnReference.get();
        if (lsn != null && lsn == this.mListener) {
            lsn.onNotifyRedrawCancelled();
        }

        clearReferences();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!this.isCancelled()) {
            final AsyncPageRendererListener lsn = this.lsnReference.get();
            if (lsn != null && lsn == this.mListener) {
                lsn.onNotifyRedrawPDFCompleted();
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        Thread.currentThread().setName(getClass().getSimpleName());

        final AsyncPageRendererListener lsn = this.lsnReference.get();
        // A note type or page number of -1 means no page is set, so nothing is drawn and null is
        // returned.
        if (lsn != null && this.m_noteType != -1 && this.m_pageNumber != -1) {
            try {
                final Context context = (lsn.onGetDrawablePage() != null) ? lsn.onGetDrawablePage().getCurrentContext() : null;
                //draw background
                if (!this.isCancelled()) {
                    DrawablePage.drawDetailViewBackground(this.m_canvas_2nd);

                    if (!this.isCancelled()) {
                        // The temporary bitmap matches the zoom canvas size so zoom strokes can be
                        // drawn off to the side and copied over in one drawBitmap at the end.
                        this.m_canvas_zoom_temp = new Canvas();
                        this.m_bitmap_zoom_temp = null;

                        this.m_bitmap_zoom_temp = Bitmap.createBitmap(this.m_canvas_zoom.getWidth(), this.m_canvas_zoom.getHeight(), Bitmap.Config.ARGB_8888);
                        this.m_canvas_zoom_temp.setBitmap(this.m_bitmap_zoom_temp);

                        // bmp == null
                        if (this.bitmap_original == null) {
                            this.bitmap_original = DrawablePage.drawBackgroundSync(context, this.m_noteType, this.m_pageNumber, this.m_paperscale, this.m_papercode_width, this.m_papercode_height);
                        }

                        if (this.bitmap_original != null && !this.bitmap_original.isRecycled()) {
                            // Scaled page size in pixels: a 100-unit wide paper code at m_scale
                            // 1.5 and m_paperscale 2 gives zoom_w 300. The background is stretched
                            // into that rectangle starting at (m_offsetX, m_offsetY).
                            int zoom_w = (int) (m_papercode_width * this.m_scale * this.m_paperscale);
                            int zoom_h = (int) (m_papercode_height * this.m_scale * this.m_paperscale);

                            NLog.d("m_bitmap_original="+ this.bitmap_original.getWidth()+ "h="+this.bitmap_original.getHeight());

                            // bmp != null
                            Rect source = new Rect(0, 0, this.bitmap_original.getWidth(), this.bitmap_original.getHeight());
                            RectF target = new RectF(this.m_offsetX, this.m_offsetY, this.m_offsetX + zoom_w, this.m_offsetY + zoom_h);
                            this.m_canvas_2nd.drawBitmap(this.bitmap_original, source, target, null);

                            if (AsyncPageRenderer.this.bZoomBufferForce) {
                                // The zoom buffer gets the background unscaled, placed at the
                                // origin offsets.
                                this.m_canvas_zoom_temp.drawBitmap(this.bitmap_original, (int) this.m_offsetXorigin, (int) this.m_offsetYorigin, null);
                            }

                        } else {

                            // With no usable background, the note image for this type is probed.
                            // If it cannot be opened, a download is requested so a later redraw
                            // can find it; a stream that opens is only closed.
                            final InputStream is = FileUtils.getNoteImageInputStream(context, this.m_noteType, 0);
                            if (is == null) {
                                NoteChecker.getInstance(context).downloadNote(this.m_noteType);
                            } else {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    NLog.w("[AsyncPageRenderer] - note image stream close failed");
                                }
                            }
                        }

                        //draw local-saved strokes
                        if (!this.isCancelled()) {
                            // Shifts strokes so the paper-code origin lands at the page's top-left
                            // corner: papercode_offset_x 10 with paperscale 2 and scale 1.5 gives
                            // -30, and m_offsetX is then added.
                            float screen_offset_x = -this.m_papercode_offset_x * this.m_paperscale * this.m_scale;
                            float screen_offset_y = -this.m_papercode_offset_y * this.m_paperscale * this.m_scale;

                            //draw strokes
                            lsn.onGetDrawablePage().RedrawWithArchivedStrokes_SYNC(this.m_canvas_2nd, this.mArchivedStrokes, this.mNewStrokes, this.m_scale, this.m_paperscale, this.m_papercode_width, this.m_papercode_height,
                                    screen_offset_x + this.m_offsetX, screen_offset_y + this.m_offsetY,
                                    this.m_bDebugMode, true);

                            if (!this.isCancelled()) {
                                if (AsyncPageRenderer.this.bZoomBufferForce) {
                                    // The zoom canvas is reset to the background, strokes are
                                    // drawn at scale 1.0 with the origin offsets onto the
                                    // temporary bitmap, and that bitmap is then copied over the
                                    // zoom canvas.
                                    DrawablePage.drawDetailViewBackground(this.m_canvas_zoom);
                                    //draw local-saved strokes-- for zoomed canvas
                                    final float zoom_offset_x = -this.m_papercode_offset_x * this.m_paperscale;
                                    final float zoom_offset_y = -this.m_papercode_offset_y * this.m_paperscale;
                                    lsn.onGetDrawablePage().RedrawWithArchivedStrokes_SYNC(this.m_canvas_zoom_temp, this.mArchivedStrokes, this.mNewStrokes, 1.0f, this.m_paperscale, this.m_papercode_width, this.m_papercode_height,
                                            zoom_offset_x + this.m_offsetXorigin, zoom_offset_y + this.m_offsetYorigin,
                                            this.m_bDebugMode, true);
                                    this.m_canvas_zoom.drawBitmap(this.m_bitmap_zoom_temp, 0, 0, null);
                                }

                                // [Symbol Test]
                                if (Constant.TEST_SYMBOLS && this.mArchivedStrokes != null && this.mArchivedStrokes.size() > 0) {
                                    final NNStroke s = this.mArchivedStrokes.get(0);
                                    final Symbol[] array = MetadataCtrl.getInstance().findApplicableSymbols(s.notebook_type, s.page_number);
                                    if (array != null) {
                                        final Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.symbol_rect);
                                        drawSymbolOverlayImage_SYNC(this.m_canvas_2nd, this.m_scale, this.m_paperscale, screen_offset_x, screen_offset_y,
                                                this.m_offsetX, this.m_offsetY, array, tempBitmap);
                                    }
                                }
                            }
                        }
                    }


                }
            } catch (InterruptedException e) {
                // An interrupt raised while drawing strokes or symbols ends the render quietly;
                // whatever was already painted stays on the canvases.
                NLog.w("[AsyncPageRenderer] - THREAD INTERRUPTED");
            }
        }
        return null;
    }

    /**
     * Maps each symbol from paper units to screen pixels with the same scale and offsets used for
     * the strokes. Thread.interrupted tests and clears the interrupt flag, and the thrown
     * exception is caught by doInBackground.
     */
    private void drawSymbolOverlayImage_SYNC(Canvas canvas, float t_scale, float t_paperscale, float screen_offset_x, float screen_offset_y, float offset_x, float offset_y, Symbol[] symbols, Bitmap bitmap) throws InterruptedException {

        for (final Symbol symbol : symbols) {
            // Thread ended check
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // Crop-area symbols are skipped; every other symbol gets the stretched bitmap.
            if ((symbol.getParam().equals("crop_area_common") == false) && (symbol.getParam().equals("crop_area") == false)) {
                NLog.d("Test Symbol symbol.getParam()=" + symbol.getParam() + ",symbol.getX()" + symbol.getX() + ",symbol.getY()" + symbol.getY());
                final Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                final float targetX = screen_offset_x + offset_x + (symbol.getX() * t_scale * t_paperscale);
                final float targetY = screen_offset_y + offset_y + (symbol.getY() * t_scale * t_paperscale);
                // targetWidth and targetHeight hold the right and bottom edges, origin plus scaled
                // size, which is the form RectF expects.
                final float targetWidth = targetX + symbol.getWidth() * t_scale * t_paperscale;
                final float targetHeight = targetY + symbol.getHeight() * t_scale * t_paperscale;

                final RectF target = new RectF(targetX, targetY, targetWidth, targetHeight);

                canvas.drawBitmap(bitmap, source, target, null);
            }
        }


    }

    /**
     * Implemented by the view that owns the canvases; it also supplies the DrawablePage that
     * provides the Context and does the stroke drawing.
     */
    public static interface AsyncPageRendererListener {
        public void onNotifyRedrawCompleted(boolean isViewSizeChanged);

        public void onNotifyRedrawPDFCompleted();

        public void onNotifyRedrawCancelled();

        public DrawablePage onGetDrawablePage();
    }
}
