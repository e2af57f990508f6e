/*
 * Keeps the strokes of one notebook page and renders them into bitmaps for a DrawableView. Pen
 * points build up in fixed arrays (mX, mY, mP, mTS, counted by mN) and are drawn live onto the
 * front canvas; finished strokes go to mNewStrokes, while strokes from AsyncPageLoader go to
 * mArchivedStrokes. A redraw paints the white background, the page image and both lists into the
 * second buffer, either inline or through AsyncPageRenderer, then copies that buffer to the front
 * and posts an invalidate on the UI thread. The view must be bound and sized, through
 * onViewSizeChanged and createBitmapsIfNull, before redraws do anything. Three lock objects guard
 * the front buffer and the two stroke lists across threads.
 */
package kr.dravevel.moleskinenote.renderer.structure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.renderer.DrawableView;
import kr.dravevel.moleskinenote.renderer.async.AsyncPageLoader;
import kr.dravevel.moleskinenote.renderer.async.AsyncPageRenderer;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.metadata.MetadataCtrl;
import kr.dravevel.sdk.metadata.structure.Symbol;
import kr.dravevel.sdk.util.NLog;

/**
 * The NewApi suppression covers the executeOnExecutor calls, which run only behind a
 * Build.VERSION.SDK_INT >= 11 check. The class implements both async listener interfaces so the
 * loader and the renderer can call back into this page.
 */
@SuppressLint("NewApi")
public class DrawablePage implements AsyncPageLoader.AsyncPageLoaderListener, AsyncPageRenderer.AsyncPageRendererListener {

	/**
	 * Equals the capacity of the point arrays below.
	 */
	protected static final int NN = 1024;

	/**
	 * Called by onViewSizeChanged without a null check whenever a note type and page number are
	 * set, so it must be assigned before that happens.
	 */
	private onViewSizeChangeListener viewSizeChangeListener;

	public interface onViewSizeChangeListener {

		public void onViewSizeChange();
	}

	/**
	 * initPaints must run after mPenColor is read from GlobalValue, because it copies that color
	 * into the fountain paint.
	 */
	public DrawablePage() {
		GlobalValue gv = GlobalValue.getInstance();
		mPenThickness = gv.gPenThickness;
		mPenColor = gv.gColor;
		initPaints();
		mDrawer = new StrokeDrawer();
	}

	/**
	 * Most redraw and copy paths return early or skip their UI post while no view is bound.
	 */
	public void bindView(DrawableView _view) {
		this.m_pageView = _view;
	}

	/**
	 * Returns null when unbound, and that null is then passed on to drawBackgroundSync and
	 * FileUtils.
	 */
	public Context getCurrentContext() {
		return this.m_pageView == null ? null : this.m_pageView.getContext();
	}

	public void setDrawablePageListener(DrawablePageListener l) {
		this.listener = l;
	}

	public void setViewSizeChangeListener(onViewSizeChangeListener l) {
		this.viewSizeChangeListener = l;
	}

	public void stopBackgroundJobs() {
	}

	/**
	 * Tears the page down. Afterwards the point arrays, stroke drawer, listener and canvases are
	 * null, so no drawing or point method may be called on this instance again.
	 */
	public void clearAllContents() {
		NLog.d("clearAllContents");
		// Must run before initBitmaps, because it paints the front canvas, and that canvas would
		// wrap a recycled bitmap once initBitmaps has run.
		recyclePreview();

		initBitmaps();

		// cancel(true) allows the running task's thread to be interrupted; the stroke loops in
		// RedrawWithArchivedStrokes_SYNC check Thread.interrupted for each stroke.
		if (this.m_asyncDrawer != null) {
			this.m_asyncDrawer.cancel(true);
		}
		this.m_asyncDrawer = null;

		if (this.m_asyncPageLoader != null) {
			this.m_asyncPageLoader.cancel(true);
		}
		this.m_asyncPageLoader = null;

		mX = null;
		mY = null;
		mP = null;
		mTS = null;
		mN = 0;
		mCurrentStrokeType = 0;
		nDrawnPoints = 0;
		this.isCleared = true;
		// The list is cleared and then replaced, so a renderer that still holds the old reference
		// sees it empty, while the page goes on with a fresh list.
		synchronized (mLockNewStrokes) {
			mNewStrokes.clear();
			mNewStrokes = new LinkedList<NNStroke>();
		}

		synchronized (mLockArchivedStrokes) {
			mArchivedStrokes.clear();
			mArchivedStrokes = new LinkedList<NNStroke>();
		}

		mRealPageLoaded = false;
		m_page_id = -1;
		m_page_number = -1;
		listener = null;
		this.m_pageView = null;
		mDrawer = null;
		m_canvas = null;

		m_canvas_zoom = null;
		m_canvas_2nd = null;
	}

	/**
	 * Recycles and nulls all five bitmaps, but leaves the canvases in place, so
	 * createBitmapsIfNull must run before anything draws again.
	 */
	public void initBitmaps() {
		if (this.m_bitmap != null) {
			if (this.m_bitmap.isRecycled() == false) {
				this.m_bitmap.recycle();
			}
			this.m_bitmap = null;
		}

		if (this.m_bitmap_2nd != null) {
			if (this.m_bitmap_2nd.isRecycled() == false) {
				this.m_bitmap_2nd.recycle();
			}
			this.m_bitmap_2nd = null;
		}

		if (this.m_bm_preview != null) {
			if (this.m_bm_preview.isRecycled() == false) {
				this.m_bm_preview.recycle();
			}
			this.m_bm_preview = null;
		}

		if (this.m_bitmap_zoom != null) {
			if (this.m_bitmap_zoom.isRecycled() == false) {
				this.m_bitmap_zoom.recycle();
			}
			this.m_bitmap_zoom = null;
		}

		if (this.m_bitmap_original != null) {
			if (this.m_bitmap_original.isRecycled() == false) {
				this.m_bitmap_original.recycle();
			}
			this.m_bitmap_original = null;
		}
	}

	/**
	 * Returns the live list, not a copy; callers must hold mLockNewStrokes while iterating.
	 * clearAllContents swaps in a new list object, so a reference kept from here can go stale.
	 */
	public LinkedList<NNStroke> getNewStrokes() {
		return mNewStrokes;
	}

	/**
	 * Live list as well; iterate it under mLockArchivedStrokes.
	 */
	public LinkedList<NNStroke> getArchivedStrokes() {
		return mArchivedStrokes;
	}

	/**
	 * Fills the front buffer with opaque white; m_canvas must be non-null.
	 */
	public void Clear1stFrameBuffer() {
		drawDetailViewBackground(m_canvas);
	}

	/**
	 * Marks a page as loaded and empty without starting AsyncPageLoader, so later redraws show the
	 * background and only the strokes added after this call. m_page_id is not changed here.
	 */
	public void initStroke(int noteType, int pageId) {
		m_note_type = noteType;
		m_page_number = pageId;
		synchronized (mLockNewStrokes) {
			mNewStrokes.clear();
		}
		synchronized (mLockArchivedStrokes) {
			mArchivedStrokes.clear();
		}
		mRealPageLoaded = true;
	}

	public enum PenStatus {
		UP, DOWN, MOVE
	}

	/**
	 * onFinish is fired by notifyFinish after a completed redraw.
	 */
	public interface DrawablePageListener {
		public void onFinish();

	}

	/**
	 * mLockBackBuffer guards the front bitmap and canvas pair and every copy into it; the other
	 * two guard the matching stroke lists.
	 */
	public Object mLockBackBuffer = new Object();
	public Object mLockArchivedStrokes = new Object();
	public Object mLockNewStrokes = new Object();

	/**
	 * Bound to the main looper so that view mode changes and invalidate calls made from worker
	 * threads run on the UI thread.
	 */
	public Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * mN is the number of points in the stroke being drawn. AddPointToCurrStroke flushes a chunk
	 * at 1024 points for stroke types other than 1, and at 512 points for type 1.
	 */
	public int mN = 0;
	public float[] mX = new float[1024];
	public float[] mY = new float[1024];
	public short[] mP = new short[1024];
	public long[] mTS = new long[1024];
	/**
	 * Set true by clearAllContents and false once a point is added; while true,
	 * drawWithStraightLine does not draw a single-point dot.
	 */
	boolean isCleared = false;

	public int mCurrentStrokeType = 0;

	/**
	 * Either a note-offset-shifted copy of the live points or an alias of mX and mY, as chosen in
	 * drawWithStraightLine.
	 */
	public float[] temp_mX = new float[1024];
	public float[] temp_mY = new float[1024];
	public short[] mTempP = new short[1024];
	public long[] mTempTS = new long[1024];

	static final float pressure_for_current_stroke = 100.0f;

	private int mPenThickness = 1;
	private int mPenColor = 0xFF000000;

	private LinkedList<NNStroke> mNewStrokes = new LinkedList<NNStroke>();

	public LinkedList<NNStroke> mTempStrokes = new LinkedList<NNStroke>();

	private LinkedList<NNStroke> mArchivedStrokes = new LinkedList<NNStroke>();

	/**
	 * -1 means no page is set. Both m_note_type and m_page_number must differ from -1 before a
	 * background is loaded or a resize triggers a redraw.
	 */
	public int m_note_type = -1;
	public int m_page_number = -1;
	public long m_page_id = -1;
	public int m_preview_notetype = -1;
	public int m_preview_page_number = -1;

	/**
	 * Paper size in paper-code units, -1 until setPaperSizeAndOffset runs; calcPaperScale does
	 * nothing while the width is not positive. The offsets are subtracted from stroke coordinates
	 * before scaling.
	 */
	public float m_papercode_width = -1;
	public float m_papercode_height = -1;
	public float m_papercode_offset_x = 0;
	public float m_papercode_offset_y = 0;

	/**
	 * Screen offsets that center the page at zoom 1, computed by calcPaperScale.
	 */
	public float m_offsetXorigin = 0;
	public float m_offsetYorigin = 0;

	public int m_screen_width = -1;
	public int m_screen_height = -1;

	/**
	 * A point maps to the screen as (x - m_papercode_offset_x) * m_paperscale * m_scale +
	 * m_offsetX. For example, paperscale 2, scale 1.5, paper offset 10, m_offsetX 40 and x 30 give
	 * 20 * 3 + 40 = 100.
	 */
	public float m_scale = 1.0f;
	public float m_offsetX = 0;
	public float m_offsetY = 0;

	private boolean m_bDebugMode = false;

	/**
	 * The front buffer: copy2ndBufferTo1stBuffer writes into it, and the live stroke is drawn on
	 * it.
	 */
	public Bitmap m_bitmap = null;
	public Canvas m_canvas = null;

	/**
	 * Back buffer that full redraws paint into before it is copied to the front.
	 */
	public Bitmap m_bitmap_2nd = null;
	public Canvas m_canvas_2nd = null;

	// for zoom and pan
	public Bitmap m_bitmap_zoom = null;
	/**
	 * Drawn at zoom 1 with the origin offsets, whatever m_scale and the pan are.
	 */
	public Canvas m_canvas_zoom = null;

	/**
	 * When set, RedrawFrameBuffer first stretches this image into the zoom buffer;
	 * onNotifyRedrawCompleted and recyclePreview drop it.
	 */
	public Bitmap m_bm_preview = null;

	/**
	 * Page background already scaled to paper size times m_paperscale; kept across redraws until
	 * createBitmapsIfNull or initBitmaps drops it.
	 */
	private Bitmap m_bitmap_original = null;

	/**
	 * True after loading completes or after initStroke; the full-page part of RedrawFrameBuffer
	 * runs only while it is true.
	 */
	public boolean mRealPageLoaded = false;
	/**
	 * Cleared when an async render starts, and set on the UI thread when a copy to the front
	 * buffer is posted.
	 */
	public boolean m_b2ndBufferReady = false;

	public DrawableView m_pageView = null;

	private AsyncPageRenderer m_asyncDrawer = null;
	private AsyncPageLoader m_asyncPageLoader = null;

	private StrokeDrawer mDrawer = null;

	private DrawablePageListener listener;

	/**
	 * Number of new strokes drawn into the target canvas by the last
	 * RedrawWithArchivedStrokes_SYNC call; reset to 0 at the start of that loop.
	 */
	public int m_nDrawNewStrokeCountCanvas_2nd = 0;

	/**
	 * When true, loadPageStrokesAsync keeps mNewStrokes instead of clearing it.
	 */
	public boolean m_bTempSave = false;

	/**
	 * Paint for the live stroke; its width and color are set again on every draw.
	 */
	private final Paint mFountainPaint = new Paint();

	private Paint mDebugLinePaint = null;
	private Paint mDebugCirclePaint = null;

	/**
	 * Index of the last live point already drawn, so each incremental draw adds only the new
	 * segments. Set it to 0 whenever the front buffer is repainted, so the whole current stroke is
	 * drawn again.
	 */
	public int nDrawnPoints = 0;

	@Override
	public void onNotifyRedrawCancelled() {
		if (this.m_bm_preview != null && this.mRealPageLoaded) {
		}
	}

	/**
	 * Copies the back buffer to the front only while there is no preview and the real page is not
	 * yet loaded.
	 */
	@Override
	public void onNotifyRedrawPDFCompleted() {
		if (this.m_pageView == null) return;
		if (this.m_bm_preview == null) {
			if (this.mRealPageLoaded == false) {
				this.copy2ndBufferTo1stBuffer();
			}
		}
	}

	/**
	 * The copy overwrites the front buffer, so the live stroke is drawn again from its first point
	 * (nDrawnPoints = 0) before the listener is notified. isViewSizeChanged is only logged.
	 */
	@Override
	public void onNotifyRedrawCompleted(boolean isViewSizeChanged) {
		if (this.m_pageView == null) return;
		this.m_bm_preview = null;
		this.copy2ndBufferTo1stBuffer();
		this.nDrawnPoints = 0;
		this.drawCurrentStroke();
		NLog.d("[Time Check] onNotifyRedrawCompleted load Page page : " + m_page_id + "time : " + System.currentTimeMillis() + ",isViewSizeChanged" + isViewSizeChanged);
		this.notifyFinish();

	}

	/**
	 * Applies the same point-to-screen mapping as full redraws, and draws onto the front canvas
	 * only.
	 */
	public void drawCurrentStroke() {
		if (m_canvas != null) {
			float screen_offset_x = (-m_papercode_offset_x * m_paperscale) * m_scale;
			float screen_offset_y = (-m_papercode_offset_y * m_paperscale) * m_scale;
			drawStroke(m_canvas, m_scale, m_paperscale, screen_offset_x + m_offsetX, screen_offset_y + m_offsetY, m_bDebugMode);
		}
	}

	/**
	 * Fills the zoom buffer with white and stretches the preview into a rectangle inset by the
	 * origin offsets on every side. For example, a 1080x1920 canvas with origin (0,150) gives the
	 * rectangle (0,150)-(1080,1770).
	 */
	public void RedrawWithPreview() {
		synchronized (mLockBackBuffer) {
			if (this.m_pageView != null && this.m_canvas_zoom != null) {
				if (this.m_bm_preview != null) {
					this.m_canvas_zoom.drawColor(Color.WHITE);
					this.m_canvas_zoom.drawBitmap(this.m_bm_preview, null,

					new Rect(
					(int) m_offsetXorigin, // left
					(int) m_offsetYorigin, // top
					this.m_canvas_zoom.getWidth() - (int) m_offsetXorigin,
					// right
					this.m_canvas_zoom.getHeight() - (int) m_offsetYorigin) // bottom
					, null);
				}
			}
		}
	}

	/**
	 * A maxTimeStamp of 0 means no time cutoff.
	 */
	public void RedrawWithArchivedStrokes_SYNC(Canvas t_canvas_2nd, LinkedList<NNStroke> tArchivedStrokes, LinkedList<NNStroke> tNewStrokes, float t_scale, float t_paperscale, float t_papercode_width, float t_papercode_height, float t_offsetX, float t_offsetY, boolean t_bDebugMode, boolean bDrawArchivedStrokes) throws InterruptedException {
		RedrawWithArchivedStrokes_SYNC(t_canvas_2nd, tArchivedStrokes, tNewStrokes, t_scale, t_paperscale, t_papercode_width, t_papercode_height, t_offsetX, t_offsetY, t_bDebugMode, bDrawArchivedStrokes, 0);
	}

	/**
	 * Draws the archived strokes (when asked) and then the new strokes onto the given canvas with
	 * a fresh StrokeDrawer. Each loop holds this page's lock for that list, so the lists passed in
	 * should be this page's own. The interrupt check on every stroke lets cancel(true) stop the
	 * work with an InterruptedException.
	 */
	public void RedrawWithArchivedStrokes_SYNC(Canvas t_canvas_2nd, LinkedList<NNStroke> tArchivedStrokes, LinkedList<NNStroke> tNewStrokes, float t_scale, float t_paperscale, float t_papercode_width, float t_papercode_height, float t_offsetX, float t_offsetY, boolean t_bDebugMode, boolean bDrawArchivedStrokes, long maxTimeStamp) throws InterruptedException
	{
		NLog.d("[Time Check] RedrawWithArchivedStrokes_SYNC Start: " + m_page_id + "time : " + System.currentTimeMillis());
		StrokeDrawer drawer = new StrokeDrawer();

		if (bDrawArchivedStrokes) {
			synchronized (mLockArchivedStrokes)
			{
				NLog.i("[DrawablePage] RedrawWithArchivedStrokes_SYNC tArchivedStrokes:" + tArchivedStrokes.size());
				for (NNStroke strk : tArchivedStrokes) {
					if (Thread.interrupted()) throw new InterruptedException();
					// This is break, not continue, so every later stroke is skipped too. With a
					// cutoff of 5000, strokes starting at 1000 and 4000 are drawn, and the loop
					// ends at one starting at 6000.
					if (strk.ts_dot_start >= maxTimeStamp && maxTimeStamp != 0) break;

					drawer.setStroke(strk);
					drawer.redrawStroke(t_canvas_2nd, t_scale, t_paperscale, t_offsetX, t_offsetY, Constant.DEBUG_DRAW, maxTimeStamp);
				}

			}
		}

		synchronized (mLockNewStrokes) {
			NLog.i("[DrawablePage] RedrawWithArchivedStrokes_SYNC tNewStrokes:" + tNewStrokes.size());
			this.m_nDrawNewStrokeCountCanvas_2nd = 0;

			for (NNStroke strk : tNewStrokes) {
				if (Thread.interrupted()) throw new InterruptedException();
				if (strk.ts_dot_start >= maxTimeStamp && maxTimeStamp != 0) break;

				// For type 0 strokes on notebooks whose metadata kind is 2, the note's left and
				// top offsets are added to each point of strk.clone() rather than to strk itself,
				// and the clone is drawn.
				int kind = MetadataCtrl.getInstance().getKind(strk.notebook_type);
				if (strk.type == 0 && kind == 2) {
					NNStroke stroke = strk.clone();

					float offsetLeft = MetadataCtrl.getInstance().getNoteOffsetLeft(stroke.notebook_type);
					float offsetTop = MetadataCtrl.getInstance().getNoteOffsetTop(stroke.notebook_type);

					for (int i = 0; i < (stroke.dot_count); i++) {
						stroke.mX[i] += offsetLeft;
						stroke.mY[i] += offsetTop;
					}
					drawer.setStroke(stroke);
				} else {
					drawer.setStroke(strk);
				}
				drawer.redrawStroke(t_canvas_2nd, t_scale, t_paperscale, t_offsetX, t_offsetY, Constant.DEBUG_DRAW, maxTimeStamp);

				this.m_nDrawNewStrokeCountCanvas_2nd++;
			}
		}
		NLog.d("[Time Check] RedrawWithArchivedStrokes_SYNC End: " + m_page_id + "time : " + System.currentTimeMillis());
	}

	/**
	 * Under the back-buffer lock, draws the back bitmap over the front at (0,0) if it is not
	 * recycled. It then posts the mode switch to REFRESH, keeping the old mode in m_prevMode.
	 * m_pageView is checked again inside the Runnable because clearAllContents may null it before
	 * the post runs.
	 */
	public void copy2ndBufferTo1stBuffer() {
		if (this.m_pageView == null) return;

		synchronized (mLockBackBuffer) {

			if (this.m_bitmap_2nd != null) {
				if (this.m_bitmap_2nd.isRecycled() == false) {

					m_canvas.drawBitmap(this.m_bitmap_2nd, 0, 0, null);
				}
			}

			uiHandler.post(new Runnable() {
				public void run()
				{
					if (m_pageView != null)
					{
						m_b2ndBufferReady = true;
						m_pageView.m_prevMode = m_pageView.m_Mode;
						m_pageView.m_Mode = DrawableView.RendererMode.REFRESH;
						m_pageView.invalidate();
					}
				}
			}
			);

		}
	}

	public void copyZoomBackBufferToZoom() {
	}

	/**
	 * Adds one finished stroke to the zoom buffer without a full redraw: zoom 1, origin offsets,
	 * and the same kind-2 note offset shift used in full redraws. m_canvas_zoom must exist.
	 */
	public void drawNewStrokeZoomBuffer(NNStroke stroke) {
		float screen_offset_x = (-m_papercode_offset_x * m_paperscale);
		float screen_offset_y = (-m_papercode_offset_y * m_paperscale);

		StrokeDrawer drawer = new StrokeDrawer();

		int kind = MetadataCtrl.getInstance().getKind(stroke.notebook_type);
		if (stroke.type == 0 && kind == 2) {
			NNStroke strk = stroke.clone();

			float offsetLeft = MetadataCtrl.getInstance().getNoteOffsetLeft(strk.notebook_type);
			float offsetTop = MetadataCtrl.getInstance().getNoteOffsetTop(strk.notebook_type);

			for (int i = 0 ; i < (stroke.dot_count) ; i++) {
				strk.mX[i] += offsetLeft;
				strk.mY[i] += offsetTop;
			}
			drawer.setStroke(strk);
		} else {
			drawer.setStroke(stroke);
		}
		drawer.redrawStroke(m_canvas_zoom,
		1.0f, m_paperscale, (m_offsetXorigin) + screen_offset_x, (m_offsetYorigin) + screen_offset_y, Constant.DEBUG_DRAW);
	}

	public void notifyFinish() {
		if (listener != null) {
			listener.onFinish();
		}
	}

	/**
	 * Synchronous redraw that stops at maxTimeStamp without touching the zoom buffer; the other
	 * overloads default the missing flags to false and the cutoff to 0.
	 */
	public void RedrawFrameBuffer(long maxTimeStamp) {
		RedrawFrameBuffer(false, false, false, maxTimeStamp);
	}

	public void RedrawFrameBuffer(boolean bAsync) {
		RedrawFrameBuffer(bAsync, false, false, 0);
	}

	public void RedrawFrameBuffer(boolean bAsync, boolean bZoomBufferForce) {
		RedrawFrameBuffer(bAsync, bZoomBufferForce, false, 0);
	}


	public void RedrawFrameBuffer(boolean bAsync, boolean bZoomBufferForce, boolean isViewSizeChanged) {
		RedrawFrameBuffer(bAsync, bZoomBufferForce, isViewSizeChanged, 0);
	}

	/**
	 * A missing back canvas means no bitmaps exist yet, so nothing is drawn. A page with no bound
	 * view is not blocked by the visibility check.
	 */
	public void RedrawFrameBuffer(boolean bAsync, boolean bZoomBufferForce, boolean isViewSizeChanged, long maxTimeStamp) {
		NLog.d("[Time Check] RedrawFrameBuffer page : " + m_page_id + "m_note_type=" + m_note_type + " bAsync: " + bAsync + "bZoomBufferForce : " + bZoomBufferForce + "time : " + System.currentTimeMillis());

		NLog.d("[Async Check] RedrawFrameBuffer bAsync: " + bAsync + "bZoomBufferForce : " + bZoomBufferForce + "isViewSizeChanged=" + isViewSizeChanged);

		if (this.m_canvas_2nd == null) return;
		if (this.m_pageView != null) {
			if (this.m_pageView.getVisibility() != View.VISIBLE) {
				return;
			}
		}

		// The preview path paints the preview and the new strokes into the zoom buffer, then the
		// live stroke, and resets the view mode to NONE. It then falls through to the full redraw
		// if the page is loaded.
		if (this.m_bm_preview != null) {
			if (this.m_pageView == null) return;

			RedrawWithPreview();

			synchronized (mLockNewStrokes) {
				for (NNStroke strk : mNewStrokes) {
					this.drawNewStrokeZoomBuffer(strk);
				}
			}
			this.nDrawnPoints = 0;
			this.drawCurrentStroke();
			uiHandler.post(new Runnable() {
				public void run()
				{
					if (m_pageView != null) {
						m_pageView.m_Mode = DrawableView.RendererMode.NONE;
						m_pageView.invalidate();
						NLog.d("[Time Check] RedrawFrameBuffer RedrawWithPreview : ");
					}
				}
			});
		}

		if (this.mRealPageLoaded == false) return;

		NLog.i("[DrawablePage] Redraw Framebuffer realview");
		// The async path does the same work in AsyncPageRenderer and reports back through
		// onNotifyRedrawCompleted.
		if (bAsync)
		{

			NLog.i("[DrawablePage] Redraw Framebuffer realview: async");

			this.RedrawWithArchivedStrokes_ASYNC(bZoomBufferForce, isViewSizeChanged);
		} else {
			drawDetailViewBackground(this.m_canvas_2nd);
			if (bZoomBufferForce) {
				drawDetailViewBackground(this.m_canvas_zoom);
			}
			if (this.m_note_type != -1 && this.m_page_number != -1) {
				// The scaled background is decoded once and reused on later redraws until the
				// bitmaps are rebuilt.
				if (this.m_bitmap_original == null) {
					this.m_bitmap_original = DrawablePage.drawBackgroundSync(this.getCurrentContext(), this.m_note_type, this.m_page_number, this.m_paperscale, this.m_papercode_width, this.m_papercode_height);
				}
				// With no page image, checks for the note type's page-0 image and requests the
				// note download if even that is absent; the stream is closed either way.
				if (this.m_bitmap_original == null) {
					InputStream pageZeroImage = FileUtils.getNoteImageInputStream(getCurrentContext(), this.m_note_type, 0);
					if (pageZeroImage == null) {
						// 배경이미지 없을때
						NoteChecker.getInstance(this.getCurrentContext()).downloadNote(this.m_note_type);
					}
					closeQuietly(pageZeroImage);
				} else {
					// Target size of the background at the current zoom. For example, paper width
					// 100, m_scale 2 and paperscale 3 give 600 pixels, placed at the pan offset.
					int zoom_w = (int) ((m_papercode_width) * m_scale * m_paperscale);
					int zoom_h = (int) ((m_papercode_height) * m_scale * m_paperscale);

					NLog.d("m_bitmap_original=" + m_bitmap_original.getWidth() + "h=" + m_bitmap_original.getHeight());

					Rect source = new Rect(0,0, m_bitmap_original.getWidth(), m_bitmap_original.getHeight());
					RectF target = new RectF(m_offsetX, m_offsetY, m_offsetX+zoom_w, m_offsetY+zoom_h);

					m_canvas_2nd.drawBitmap(m_bitmap_original, source, target , null);
					if (bZoomBufferForce) {
						// The cached background is already sized at m_paperscale, so the zoom
						// buffer draws it unscaled at the origin offsets.
						m_canvas_zoom.drawBitmap(this.m_bitmap_original, (int) this.m_offsetXorigin, (int) this.m_offsetYorigin,null);
					}
				}
			}
			float screen_offset_x = (-m_papercode_offset_x * m_paperscale) * m_scale;
			float screen_offset_y = (-m_papercode_offset_y * m_paperscale) * m_scale;
			try {
				RedrawWithArchivedStrokes_SYNC(m_canvas_2nd, mArchivedStrokes, mNewStrokes, m_scale, m_paperscale, m_papercode_width, m_papercode_height, screen_offset_x + m_offsetX, screen_offset_y + m_offsetY, m_bDebugMode, true, maxTimeStamp);
				if (bZoomBufferForce) {
					// The zoom buffer is drawn at zoom 1, so these offsets drop m_scale.
					screen_offset_x = (-m_papercode_offset_x * m_paperscale);
					screen_offset_y = (-m_papercode_offset_y * m_paperscale);
					RedrawWithArchivedStrokes_SYNC(
						m_canvas_zoom,
						mArchivedStrokes,
						mNewStrokes,
						1.0f,
						m_paperscale,
						m_papercode_width, m_papercode_height,
						screen_offset_x + this.m_offsetXorigin,
						screen_offset_y + this.m_offsetYorigin,
						m_bDebugMode, true,
						maxTimeStamp);
				}

				// Test overlay that draws the symbols of the page of the first archived stroke,
				// using a drawable resource.
				if (Constant.TEST_SYMBOLS) {
					if (mArchivedStrokes != null && mArchivedStrokes.size() > 0) {
						NNStroke s = mArchivedStrokes.get(0);
						Symbol[] array = MetadataCtrl.getInstance().findApplicableSymbols(s.notebook_type, s.page_number);
						if (array != null) {
							Bitmap tempBitmap = BitmapFactory.decodeResource(getCurrentContext().getResources(), R.drawable.symbol_rect);
							drawSymbolOverlayImage_SYNC(m_canvas_2nd, m_scale, m_paperscale,
									screen_offset_x, screen_offset_y, m_offsetX, m_offsetY, array, tempBitmap);
						}
					}
				}

				// After the copy, the live stroke is drawn again from its first point, because the
				// front buffer was overwritten.
				copy2ndBufferTo1stBuffer();
				this.nDrawnPoints = 0;
				this.drawCurrentStroke();

				notifyFinish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDebugMode(boolean mode) {
		m_bDebugMode = mode;
	}

	/**
	 * curW and curH always end up equal to w and h. The bitmaps are dropped only when that size
	 * differs from the stored screen size. When a page is set, the listener is told, the bitmaps
	 * are recreated and an async redraw that includes the zoom buffer is started.
	 */
	public void onViewSizeChanged(int w, int h, int oldw, int oldh) {
		int curW;
		int curH;

		if (m_bitmap == null) {
			curW = 0;
			curH = 0;
		} else {
			curW = m_bitmap.getWidth();
			curH = m_bitmap.getHeight();
		}

		if (curW != w) {
			curW = w;
		}

		if (curH != h) {
			curH = h;
		}
		NLog.d("onViewSizeChanged curW=" + curW + ";curH=" + curH + ";w=" + w + ";h=" + h);


		int prevW = m_screen_width;
		int prevH = m_screen_height;
		m_screen_width = curW;
		m_screen_height = curH;
		if (prevW != curW || prevH != curH) {
			initBitmaps();
		}
		calcPaperScale();

		if (this.m_note_type != -1 && this.m_page_number != -1) {

			this.viewSizeChangeListener.onViewSizeChange();

			createBitmapsIfNull();
			RedrawFrameBuffer(true, true, true);
		}
	}

	/**
	 * Rebuilds all three buffers when any one is missing. The new front pair is swapped in under
	 * the back-buffer lock so a copy never sees a mismatched bitmap and canvas. The cached
	 * background is dropped because the scale may have changed. Any exception is logged, which can
	 * leave some buffers unassigned.
	 */
	public void createBitmapsIfNull() {
		NLog.d("createBitmapsIfNull m_screen_width=" + m_screen_width + ";m_screen_height=" + m_screen_height);
		if (m_screen_width == 0 || m_screen_height == 0){
			return;

		}

		if( this.m_bitmap == null ||
				this.m_bitmap_2nd == null ||
				this.m_bitmap_zoom == null) {
			int curW = m_screen_width;
			int curH = m_screen_height;

			try {

				Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
				Canvas newCanvas = new Canvas();
				newCanvas.setBitmap(newBitmap);

				synchronized (mLockBackBuffer) {
					this.m_bitmap = newBitmap;
					this.m_canvas = newCanvas;
				}

				this.m_bitmap_2nd = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
				this.m_canvas_2nd = new Canvas();
				this.m_canvas_2nd.setBitmap(m_bitmap_2nd);

				if (this.m_bitmap_original != null) {
					if (this.m_bitmap_original.isRecycled() == false) {
						this.m_bitmap_original.recycle();
					}
					this.m_bitmap_original = null;
				}

				this.m_bitmap_zoom = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
				this.m_canvas_zoom = new Canvas();
				this.m_canvas_zoom.setBitmap(this.m_bitmap_zoom);

				if (this.m_bm_preview != null) {
					this.m_canvas_zoom.drawColor(Color.WHITE);
					this.m_canvas_zoom.drawBitmap(this.m_bm_preview, null,

							new Rect(
									(int) this.m_offsetXorigin,		// left
									(int) this.m_offsetYorigin,		// top
									this.m_canvas_zoom.getWidth() - (int) this.m_offsetXorigin,
									// right
									this.m_canvas_zoom.getHeight() - (int) this.m_offsetYorigin) // bottom
							, null);
				}
			} catch(Exception e) {
				NLog.e("[DrawablePage] onViewSizeChanged bitmap assign error", e);
			}
		}
	}

	/**
	 * Screen pixels per paper-code unit at zoom 1.
	 */
	public float m_paperscale = 1.0f;

	/**
	 * Fits the paper inside the screen by the smaller ratio and centers it. For example, a
	 * 1080x1920 screen and 60x90 paper give ratios 18 and 21.33, so the scale is 18 and the origin
	 * is (0,150). Zoom and pan reset to the origin only when the scale actually changes.
	 */
	private void calcPaperScale() {
		if(m_screen_width > 0) {
			if(m_papercode_width > 0) {

				float width_ratio = (float) m_screen_width / m_papercode_width;
				float height_ratio = (float) m_screen_height / m_papercode_height;

				float new_paperscale = (width_ratio < height_ratio) ? width_ratio : height_ratio;

				// 중앙정렬 위치
				m_offsetXorigin = ((float)m_screen_width - m_papercode_width*new_paperscale)/2.0f + 0;
				m_offsetYorigin = ((float)m_screen_height - m_papercode_height*new_paperscale)/2.0f + 0;

				if (m_paperscale != new_paperscale) {
					m_offsetX = m_offsetXorigin;
					m_offsetY = m_offsetYorigin;
					m_scale = 1.0f;
				}

				m_paperscale = new_paperscale;
			}
		}
	}

	public static void drawDetailViewBackground(Canvas c)
	{
		c.drawARGB(255, 255, 255, 255);
	}

	/**
	 * Decodes the page image and scales it to paper size times t_paperscale, so width 60 at scale
	 * 18 becomes 1080 pixels. It returns null when there is no stream or when decoding or scaling
	 * throws. The unscaled decode is recycled only when createScaledBitmap returned a different
	 * bitmap.
	 */
	public static Bitmap drawBackgroundSync(Context context,
											int noteType,
											int pageId_number,
											float t_paperscale,
											float t_papercode_width,
											float t_papercode_height)
	{
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			is = FileUtils.getNoteImageInputStream(
					context,
					noteType,
					pageId_number
			);

			if (is == null) return null;

			Bitmap bm_pdf_temp = BitmapFactory.decodeStream(is);

			bitmap = Bitmap.createScaledBitmap(
					bm_pdf_temp,

					(int) (t_papercode_width * t_paperscale),
					(int) (t_papercode_height * t_paperscale),

					true);
			if (bitmap != bm_pdf_temp) {
				bm_pdf_temp.recycle();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.gc();
			bitmap = null;
		}
		finally {
			closeQuietly(is);
		}

		return bitmap;
	}

	private static void closeQuietly(InputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Top and left come from the current pan, but right and bottom from the origin offsets at the
	 * current zoom, each padded by one pixel.
	 */
	public Rect getOriginalScreenRect() {
		Rect rc = new Rect();
		rc.top = (int) this.m_offsetY - 1;
		rc.left = (int) this.m_offsetX - 1;
		rc.bottom = (int) (this.m_offsetYorigin + m_papercode_height * m_paperscale * m_scale) + 1;
		rc.right = (int) (this.m_offsetXorigin + m_papercode_width * m_paperscale * m_scale) + 1;
		return rc;
	}

	/**
	 * Page bounds at the current zoom and pan, padded by one pixel. For example, offset (0,150),
	 * 60x90 paper, paperscale 18 and zoom 1 give (-1,149)-(1081,1771).
	 */
	public Rect getScreenRect() {
		Rect rc = new Rect();
		rc.top = (int) this.m_offsetY - 1;
		rc.left = (int) this.m_offsetX - 1;
		rc.bottom = (int) (this.m_offsetY + m_papercode_height * m_paperscale * m_scale) + 1;
		rc.right = (int) (this.m_offsetX + m_papercode_width * m_paperscale * m_scale) + 1;
		return rc;
	}

	public void resetScaleAndOffset() {
		this.m_scale = 1.0f;
		this.m_offsetX = this.m_offsetXorigin;
		this.m_offsetY = this.m_offsetYorigin;
	}

	/**
	 * Recomputes the fit, which can reset zoom and pan when the scale changes.
	 */
	public void setPaperSizeAndOffset(float w, float h, float offset_x, float offset_y) {
		m_papercode_width = w;
		m_papercode_height = h;
		m_papercode_offset_x = offset_x;
		m_papercode_offset_y = offset_y;
		calcPaperScale();
	}

	/**
	 * 새로운 stroke 객체를 추가한다.
	 */
	public synchronized void AddStrokeToNewStrokes(NNStroke strk) {
		// Holds both this instance's monitor and mLockNewStrokes; addNewStrokes takes only the
		// list lock.
		synchronized (mLockNewStrokes) {
			mNewStrokes.add(strk);
		}
	}

	/**
	 * 펜 변경으로 현재 객체를 저장해 두고 새로 시작
	 */
	public void CreateStroke(int pen_type, int pen_thickness, int color, int stroke_type){
		CreateStroke(pen_type, pen_thickness, color, stroke_type, false);
	}

	/**
	 * If points are pending, they are stored as a stroke using the new pen_thickness but the
	 * previous mPenColor, and an async redraw including the zoom buffer starts. Only after that
	 * are the new pen settings stored. In editableMode, NNStroke gets the current time as an extra
	 * first argument.
	 */
	public void CreateStroke(int pen_type, int pen_thickness, int color, int stroke_type, boolean editableMode) {
		if (this.mN > 0) {
			for (int p = 0 ; p < this.mN; p++) {
				NLog.d("CreateStroke mN="+p+"mP[p]="+mP[p]);
			}

			NNStroke strk;
			if (editableMode) {
				strk = new NNStroke(System.currentTimeMillis(), pen_thickness, this.mPenColor, this.mX, this.mY, this.mP, this.mTS, 0, this.mN, stroke_type);
			} else {
				strk = new NNStroke(pen_thickness, this.mPenColor, this.mX, this.mY, this.mP, this.mTS, 0, this.mN, stroke_type);
			}
			strk.isSoftwareCalibration = true;
			strk.page_id = this.m_page_id;
			strk.page_number = this.m_page_number;
			strk.notebook_type = this.m_note_type;

			NLog.d("CreateStroke add");

			addNewStrokes(strk);

			mN = 0;

			nDrawnPoints = 0;
			RedrawFrameBuffer(true, true);
		}

		mN = 0;

		nDrawnPoints = 0;
		mPenThickness = pen_thickness;
		mPenColor = color;
		mCurrentStrokeType = stroke_type;

		if (stroke_type == 0)
		{
			drawCurrentStroke();
		}
	}

	/**
	 * 현재 stroke에 점을 추가한다.
	 */
	public void AddPointToCurrStroke(float x, float y, int force, long ts, int stroke_type){
		AddPointToCurrStroke(x, y, force, ts, stroke_type, false);
	}

	/**
	 * When the buffer is full, the incoming point ends the stored chunk and is written again as
	 * index 0 of the next one, so the chunks share a point and the line stays continuous. For type
	 * 0, the 1024th point fills index 1023 and is flushed, and then it becomes the first point
	 * with mN = 1.
	 */
	public void AddPointToCurrStroke(float x, float y, int force, long ts, int stroke_type, boolean editableMode)
	{
		// 최대 dot 도달에 따른 처리.
		if ((stroke_type != 1 && mN >= 1023) || (stroke_type == 1 && mN >= 511))
		{
			mX[mN] = x;
			mY[mN] = y;
			mP[mN] = (short) force;
			mTS[mN] = ts;
			mN++;

			NNStroke strk;

			if (editableMode) {
				strk = new NNStroke(System.currentTimeMillis(), mPenThickness, mPenColor, mX, mY, mP, mTS, 0, mN, stroke_type);
			} else {
				strk = new NNStroke(mPenThickness, mPenColor, mX, mY, mP, mTS, 0, mN, stroke_type);
			}

			strk.isSoftwareCalibration = true;
			strk.page_id = m_page_id;
			strk.page_number = m_page_number;
			strk.notebook_type = m_note_type;

			NLog.d("AddPointToCurrStroke add = " + stroke_type + ",mN=" + mN);

			addNewStrokes(strk);
			mN = 0;

			nDrawnPoints = 0;
			RedrawFrameBuffer(true, true);
		}

		this.isCleared = false;

		mX[mN] = x;
		mY[mN] = y;
		mP[mN] = (short) force;
		mTS[mN] = ts;
		mN++;
		mCurrentStrokeType = stroke_type;
		// Only type 0 strokes are drawn live.
		if (stroke_type == 0) {
			 drawCurrentStroke();
		}
	}

	/**
	 * 현재 stroke를 마무리 한다.
	 */
	public void CloseCurrStroke(float x, float y, int force, long ts, int stroke_type){
		CloseCurrStroke(x, y, force, ts, stroke_type, false);
	}

	/**
	 * Returns null and does nothing when no points are pending. The closing point is appended only
	 * in editableMode; otherwise x, y, force and ts are ignored.
	 */
	public NNStroke CloseCurrStroke(float x, float y, int force, long ts, int stroke_type, boolean editableMode) {
		NNStroke strk = null;
		if (this.mN > 0) {
			if (editableMode) {
				this.isCleared = false;
				mX[this.mN] = x;
				mY[this.mN] = y;
				mP[this.mN] = (short) force;
				mTS[this.mN] = ts;
				this.mN++;
			}

			// Pads the stroke to at least three points: one point is copied three times, and two
			// points get a midpoint. (0,0,p100,ts1000) and (10,4,p200,ts1010) gain
			// (5,2,p150,ts1005).
			if (this.mN == 1) {
				this.mN = 1;
				while (this.mN < 3) {
					mX[this.mN] = mX[this.mN - 1];
					mY[this.mN] = mY[this.mN - 1];
					mP[this.mN] = mP[this.mN - 1];
					mTS[this.mN] = mTS[this.mN - 1];
					this.mN++;
				}
			} else if (this.mN == 2) {
				mX[2] = mX[1];
				mY[2] = mY[1];
				mP[2] = mP[1];
				mTS[2] = mTS[1];
				mX[1] = Math.min(mX[2], mX[0]) + Math.abs(mX[2] - mX[0]) / 2.0f;
				mY[1] = Math.min(mY[2], mY[0]) + Math.abs(mY[2] - mY[0]) / 2.0f;
				mP[1] = (short) (Math.min(mP[2], mP[0]) + Math.abs(mP[2] - mP[0]) / 2);
				mTS[1] = Math.min(mTS[2], mTS[0]) + Math.abs(mTS[2] - mTS[0]) / 2;
				this.mN++;
			}

			if (editableMode) {
				strk = new NNStroke(System.currentTimeMillis(), this.mPenThickness, this.mPenColor, this.mX, this.mY, this.mP, this.mTS, 0, this.mN, stroke_type);
			} else {
				strk = new NNStroke(this.mPenThickness, this.mPenColor, this.mX, this.mY, this.mP, this.mTS, 0, this.mN, stroke_type);
			}
			strk.isSoftwareCalibration = true;
			strk.page_id = this.m_page_id;
			strk.page_number = this.m_page_number;
			strk.notebook_type = this.m_note_type;
			NLog.d("AddPointToCurrStroke add ="+stroke_type+"strk.page_id"+strk.page_id);
			addNewStrokes(strk);
			this.mN = 0;

			nDrawnPoints = 0;

			// For a loaded page the stroke is drawn straight into the zoom buffer, so the async
			// redraw need not force it; otherwise the redraw forces the zoom buffer.
			if (stroke_type == 0) {
				if(mRealPageLoaded) {
					this.drawNewStrokeZoomBuffer(strk);
					this.RedrawFrameBuffer(true);
				}
				else {
					this.RedrawFrameBuffer(true, true);
				}
			}
		}

		return strk;
	}

	public void addNewStrokes(NNStroke strk) {
		synchronized (mLockNewStrokes) {
			mNewStrokes.add(strk);
		}
	}

	private void RedrawWithArchivedStrokes_ASYNC(boolean bZoomBufferForce) {
		RedrawWithArchivedStrokes_ASYNC(bZoomBufferForce, false);
	}

	/**
	 * If a renderer is cancelled while it was going to refresh the zoom buffer, the new one takes
	 * over that duty so the update is not lost. The current scale and offsets are passed as
	 * values, but the stroke lists as references. On API 11+ the thread pool executor is used, so
	 * the task does not wait behind other AsyncTasks on the default serial executor.
	 */
	private void RedrawWithArchivedStrokes_ASYNC(boolean bZoomBufferForce, boolean isViewSizeChanged) {
		if (this.m_asyncDrawer != null) {
			NLog.d("[Async Check] RedrawWithArchivedStrokes_ASYNC cancel !! m_asyncDrawer.bZoomBufferForce=" + m_asyncDrawer.bZoomBufferForce + "isViewSizeChanged=" + isViewSizeChanged);
			if (this.m_asyncDrawer.bZoomBufferForce) bZoomBufferForce = true;
			this.m_asyncDrawer.cancel(true);
		}
		this.m_b2ndBufferReady = false;

		this.m_asyncDrawer = new AsyncPageRenderer(
				this,
				this.m_canvas_2nd,
				this.m_canvas_zoom,
				this.m_bitmap_original,
				this.mArchivedStrokes,
				this.mNewStrokes,
				this.m_note_type,
				this.m_page_number,

				this.m_scale,
				this.m_paperscale,

				this.m_papercode_width,
				this.m_papercode_height,
				this.m_papercode_offset_x,
				this.m_papercode_offset_y,
				this.m_offsetX,
				this.m_offsetY,
				this.m_offsetXorigin,
				this.m_offsetYorigin,

				this.m_screen_width,
				this.m_screen_height,
				this.m_bDebugMode,
				bZoomBufferForce
		);

		this.m_asyncDrawer.setViewSizeChanged(isViewSizeChanged);

		if (Build.VERSION.SDK_INT >= 11) {
			this.m_asyncDrawer.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new Integer[]{1});
		} else {
			this.m_asyncDrawer.execute(new Integer[]{1});
		}
	}

	/**
	 * A null result is ignored. The strokes are appended to a list that loadPageStrokesAsync
	 * cleared, and the redraw starts while the archived lock is still held.
	 */
	@Override
	public void onNotifyPageLoadingComplete(long pageDBId,
											ArrayList<NNStroke> tStrokes,
											boolean isViewSizeChanged) {
		if (!(tStrokes != null)) return;

		this.createBitmapsIfNull();

		synchronized (mLockArchivedStrokes) {
			mArchivedStrokes.addAll(tStrokes);
			mRealPageLoaded = true;
			NLog.d("[Time Check] onNotifyPageLoadingComplete page : " + m_page_id + "mArchivedStrokes:" + mArchivedStrokes.size() + "time : " + System.currentTimeMillis() + "isViewSizeChanged=" + isViewSizeChanged);
			RedrawFrameBuffer(true, true, isViewSizeChanged);
		}
		NLog.i("[DrawablePage] Load Page p:" + pageDBId + " LOADED");

	}

	/**
	 * Clearing the flag stops later redraws before the full-page stage.
	 */
	@Override
	public void onNotifyPageLoadingCancelled(long pageDBId) {
		mRealPageLoaded = false;
		NLog.i("[DrawablePage] Load Page p:" + pageDBId + " CANCELLED");
	}

	public void loadPageStrokesAsync(long noteId, int noteType, int pageId, boolean bForceLoad, long pageDBId) {
		this.loadPageStrokesAsync(noteId, noteType, pageId, bForceLoad, pageDBId, false, false);
	}

	/**
	 * Cancels any running loader. For the same page, already loaded and not forced, it only
	 * redraws from memory. Otherwise it stores the new page identity, clears the archived strokes,
	 * and clears the new strokes unless this is a temp save, then loads by pageDBId. noteId is
	 * only logged.
	 */
	public void loadPageStrokesAsync(long noteId, int noteType, int pageId, boolean bForceLoad, long pageDBId, boolean isViewSizeChanged, boolean isTempSave) {
		if (m_asyncPageLoader != null) {
			m_asyncPageLoader.cancel(true);
		}

		if (m_preview_notetype == noteType && m_preview_page_number != pageId) {
		}

		if ((m_note_type == noteType && m_page_number == pageId) && mRealPageLoaded && bForceLoad == false) {
			NLog.d("[Time Check] RedrawFrameBuffer REUSE Page page : " + m_page_id + "time : " + System.currentTimeMillis());
			RedrawFrameBuffer(true);
			NLog.d("[DrawablePage] load Page page:" + m_page_id + "REUSE this page");

		} else {
			NLog.d("[Time Check] Page Load start page : " + m_page_id + "time : " + System.currentTimeMillis());
			this.mRealPageLoaded = false;

			this.m_note_type = noteType;
			this.m_page_number = pageId;
			this.m_page_id = pageDBId;

			NLog.d("[DrawablePage] load Page m_note_type=" + this.m_note_type + " page:" + this.m_page_number + "begin");

			// temp save일 경우에만 기존 사용자필기가 있어야 함
			this.m_bTempSave = isTempSave;

			synchronized (mLockNewStrokes) {
				if (!this.m_bTempSave) mNewStrokes.clear();
			}
			synchronized (mLockArchivedStrokes) {
				mArchivedStrokes.clear();
			}

			NLog.d("[DrawablePage] m_threadPageLoder.executeOnExecutor :" + noteId + ", " + pageId + ", CPU count:" + Runtime.getRuntime().availableProcessors());
			m_asyncPageLoader = new AsyncPageLoader(
					this,
					this
			);
			m_asyncPageLoader.setViewSizeChanged(isViewSizeChanged);

			if (Build.VERSION.SDK_INT >= 11) {
				m_asyncPageLoader.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Long[]{pageDBId}
				);
			} else {
				m_asyncPageLoader.execute(new Long[]{pageDBId});
			}
		}

	}

	/**
	 * Forgets the preview, whitens the front buffer if it exists, and discards any in-progress
	 * points.
	 */
	public void recyclePreview() {
		m_preview_notetype = -1;
		m_preview_page_number = -1;

		if (m_canvas != null) {
			this.Clear1stFrameBuffer();
		}

		if (m_bm_preview != null) {
			m_bm_preview = null;
		}

		mN = 0;
		mCurrentStrokeType = 0;
		nDrawnPoints = 0;
	}

	/**
	 * The debug paints are shared GlobalValue objects. The fountain paint uses round caps, so a
	 * zero-length line draws as a dot.
	 */
	private void initPaints()
	{
		GlobalValue gv = GlobalValue.getInstance();
		mDebugLinePaint = gv.mDebugLinePaint;
		mDebugCirclePaint = gv.mDebugCirclePaint;

		mFountainPaint.setStrokeWidth(0.01f);
		mFountainPaint.setColor(mPenColor);
		mFountainPaint.setStrokeCap(Paint.Cap.ROUND);
		mFountainPaint.setStyle(Paint.Style.FILL);
		mFountainPaint.setAntiAlias(true);
	}

	/**
	 * The debug path receives the combined screen and paper scale as a single factor.
	 */
	private void drawStroke(Canvas canvas, float scale, float paper_scale, float offset_x, float offset_y, boolean bDebugMode)
	{
		if (bDebugMode)
		{
			drawWithLineAndCircle(canvas, scale * paper_scale, offset_x ,offset_y);
		}
		else
		{
			drawWithStraightLine(canvas, scale, paper_scale, offset_x, offset_y);
		}
	}

	/**
	 * Draws every segment and every point again on each call. For example, at scale 64 the line
	 * width 2 is clamped to 1, the base radius is 8, and pressure 128 gives a radius of 8 * 0.75 =
	 * 6. The base radius is capped at 32.
	 */
	private void drawWithLineAndCircle(Canvas canvas, float scale, float offset_x , float offset_y)
	{
		if (mN < 1)
		{
			return;
		}

		// tmp variables..
		float x0, y0, x1, y1;

		// draw lines
		float line_width = scale / 32.0f;
		if (line_width > 1.0f) line_width = 1.0f;

		mDebugLinePaint.setStrokeWidth(line_width);

		for (int j = 0; j < mN - 1; j++)
		{
			x0 = mX[j] * scale + offset_x;
			x1 = mX[j + 1] * scale + offset_x;
			y0 = mY[j] * scale + offset_y;
			y1 = mY[j + 1] * scale + offset_y;
			canvas.drawLine(x0, y0, x1, y1, mDebugLinePaint);
		}

		// draw circles
		float pen_width;
		float base_width = scale / 8.0f;
		// limit max width
		if (base_width > 32.0f) base_width = 32.0f;

		for (int j = 0; j < mN; j++)
		{
			x0 = mX[j] * scale + offset_x;
			y0 = mY[j] * scale + offset_y;
			pen_width = (base_width) * (0.5f + 0.5f * (mP[j] / 256.0f));
			canvas.drawCircle(x0, y0, pen_width, mDebugCirclePaint);
		}
	}

	/**
	 * Line width is the scaled thickness times the latest point's pressure. Each call draws only
	 * the segments after nDrawnPoints with that width, so the width along the stroke follows the
	 * pressure at the time each segment was drawn.
	 */
	private void drawWithStraightLine(Canvas canvas, float scr_scale, float paper_scale, float offset_x, float offset_y)
	{
		float scale = 	scr_scale *paper_scale;
		float scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(mPenThickness, scale);

		float force_f;
		// TODO. May need different interpolation
		if (mN > 0 && mN <= 1024) {
			force_f = (mP[mN - 1]);
		} else {
			force_f = (mP[0]);
		}
		mFountainPaint.setStrokeWidth(scaled_pen_thickness*force_f);
		mFountainPaint.setColor(mPenColor);

		int kind = MetadataCtrl.getInstance().getKind(m_note_type);
		if (mCurrentStrokeType == 0 && kind == 2) {
			temp_mX = Arrays.copyOfRange(mX, 0, mN);
			temp_mY = Arrays.copyOfRange(mY, 0, mN);

			float offsetLeft = MetadataCtrl.getInstance().getNoteOffsetLeft(m_note_type);
			float offsetTop = MetadataCtrl.getInstance().getNoteOffsetTop(m_note_type);

			for (int i = 0; i < mN; i++) {
				temp_mX[i] += offsetLeft;
				temp_mY[i] += offsetTop;
			}
		} else {
			temp_mX = mX;
			temp_mY = mY;
		}

		if (mN > 1){
			// With nDrawnPoints 3 and mN 6, segments 3–4 and 4–5 are drawn and nDrawnPoints
			// becomes 5; the next point adds only segment 5–6.
			for(int j = nDrawnPoints + 1; j < mN; j++)
			{
				float x0 = temp_mX[j - 1] * scale + offset_x;
				float y0 = temp_mY[j - 1] * scale + offset_y;
				float x1 = temp_mX[j] * scale + offset_x;
				float y1 = temp_mY[j] * scale + offset_y;
				canvas.drawLine(x0, y0, x1, y1, mFountainPaint);
			}
			nDrawnPoints = mN - 1;
		}else{
			// A lone point is drawn as a zero-length line, which the round cap renders as a dot.
			if(!isCleared) {
				if (mN == 0) {
					nDrawnPoints = 0;
				} else {
					float x0 = (temp_mX[0] * scale + offset_x);
					float y0 = (temp_mY[0] * scale + offset_y);
					canvas.drawLine(x0, y0, x0, y0, mFountainPaint);
					nDrawnPoints = 0;
				}
			}
		}
	}

	/**
	 * Gives the async tasks access to this page.
	 */
	@Override
	public DrawablePage onGetDrawablePage() {
		return this;
	}

	/**
	 * Skips crop-area symbols and maps each other symbol's paper rectangle to the screen.
	 * targetWidth and targetHeight hold the right and bottom edges, not sizes. For example, at
	 * scale 1, paperscale 18 and zero offsets, a symbol at (2,3) of size 1x1 covers
	 * (36,54)-(54,72).
	 */
	private void drawSymbolOverlayImage_SYNC(Canvas canvas, float t_scale, float t_paperscale, float screen_offset_x, float screen_offset_y, float offset_x, float offset_y, Symbol[] symbols, Bitmap bitmap)
			throws InterruptedException {
		for (Symbol symbol : symbols) {
			if (Thread.interrupted()) throw new InterruptedException();

			if (symbol.getParam().equals("crop_area_common") || symbol.getParam().equals("crop_area")) continue;

			NLog.d("Test Symbol symbol.getParam()=" + symbol.getParam() + ",symbol.getX()" + symbol.getX() + ",symbol.getY()"+symbol.getY());

			Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			float targetX = screen_offset_x + offset_x + symbol.getX() * t_scale * t_paperscale;
			float targetY = screen_offset_y + offset_y + symbol.getY() * t_scale * t_paperscale;
			float targetWidth = targetX + symbol.getWidth() * t_scale * t_paperscale;
			float targetHeight = targetY + symbol.getHeight() * t_scale * t_paperscale;
			RectF target = new RectF(targetX, targetY, targetWidth, targetHeight);
			canvas.drawBitmap(bitmap, source, target, null);
		}
	}
}
