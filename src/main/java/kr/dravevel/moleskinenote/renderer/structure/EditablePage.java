/*
 * Adds pen and highlighter drawing, rectangle selection, recolouring, thickness changes, deletion
 * and undo/redo on top of DrawablePage's stroke rendering. Three screen-sized layers feed the
 * frame: the inherited 2nd buffer, a selection overlay (4th) drawn on top of it, and a composed
 * 3rd buffer that is copied onto the parent's m_canvas. A separate zoom-select bitmap mirrors the
 * selection for the zoom canvas. Touches reach onDeliverTouchEvent, which either extends the live
 * stroke path or drives the select/deselect cycle. Heavier edits run on daemon threads that report
 * back through the listener and through mHandlerInvalidate. Undo and redo stacks hold one
 * ArrayList<NEditData> per step, keyed by stroke id; colour and thickness changes collect in
 * undoTempList until processSelectUndo commits them as a single step.
 */
package kr.dravevel.moleskinenote.renderer.structure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.evtatec.geometry.Point;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;
import java.util.TimerTask;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.DrawableView;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.sdk.util.NLog;

public class EditablePage extends DrawablePage {

	/**
	 * Chooses how chkSelectStroke hit-tests strokes: LOW only accepts dots inside the rectangle,
	 * while MID and HIGH also accept segments that cross its edges.
	 */
	public enum SelectChkLevel {
		LOW, MID, HIGH
	}

	public enum EditMode {
		SELECTOR, PEN, HIGHLIGHT, ZOOM
	}

	/**
	 * Tells the listener whether every selected stroke shares colour and thickness, only one of
	 * them, or neither, so the UI can preset its pickers.
	 */
	public enum SelectedType {
		NONE, EQUAL_All_ATTR, EQUAL_COLOR_ATTR, EQUAL_THICK_ATTR, DIFF_ATTR
	}

	/**
	 * Composition buffer: reDrawBackBuffer and copy3rdBufferTo1stBuffer stack the 2nd buffer, the
	 * selection overlay, new strokes and the selector frame here before it is copied to m_canvas.
	 */
	public Bitmap m_bitmap_3rd = null; //new NLBackDraw UI
	public Canvas m_canvas_3rd = null;
	
	/**
	 * Selection overlay, rebuilt empty by initSelectCanvas and redrawn with the selected strokes
	 * by drawSelectStroke.
	 */
	public Bitmap m_bitmap_4th = null; //select draw UI
	public Canvas m_canvas_4th = null;
	
	/**
	 * Holds the selected strokes and their frame at scale 1 with the origin offsets, and is drawn
	 * onto m_canvas_zoom over the zoom image.
	 */
	public Bitmap m_bitmap_zoom_select = null;
	public Canvas m_canvas_zoom_select = null;


	private final Paint mSelectorRectPaint = new Paint();
	private final Paint mSelectorFillPaint = new Paint();
	private final Paint mHighlightPaint = new Paint();
	private final Paint mPencilPaint = new Paint();
	

	/**
	 * Guards mSelectStrokes while worker threads, hit-testing and redraws read or rewrite it.
	 */
	public Object mLockSelectStrokes = new Object();

	// 현재 선택된 스트로크 리스트
	public LinkedList<NNStroke> mSelectStrokes = new LinkedList<NNStroke>();

	/**
	 * Strokes removed from the page, keyed by their old id; undo and redo take a stroke back out
	 * of this map when a step names an id that is no longer on the page.
	 */
	private HashMap<Long, NNStroke> mDeleteStrokesMap = new HashMap<Long, NNStroke>();
	
	private Stack<Object> mUndoStack = new Stack<Object>();
	private Stack<Object> mRedoStack = new Stack<Object>();
	/**
	 * Snapshot of the undo stack taken in addDeleteStrokes; getChangeIdList compares the current
	 * undo stack against it.
	 */
	private Stack<Object> mSaveStack = new Stack<Object>();
	
	/**
	 * Colour and thickness edits made during the current selection; it holds the values from
	 * before the first change so the whole series undoes as one step.
	 */
	ArrayList<NEditData> undoTempList = new ArrayList<NEditData>();
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the page. Worker threads post here: 0 and 1 finish a selection (notify, disable undo/redo,
	 * hide progress), and only 0 also invalidates; 2 invalidates and hides progress; 3 only
	 * invalidates.
	 */
	private Handler mHandlerInvalidate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 || msg.what == 1 ) {
				
				SelectedType type = (SelectedType) msg.obj;
				mEditablePageListener.onSelected(type);
				mEditablePageListener.onActivateRedo(false);
				mEditablePageListener.onActivateUndo(false);
				if (msg.what == 0) {
					if (m_pageView != null) {
						m_pageView.invalidate();
					}
				}
				mEditablePageListener.onRequestProgress(false);
			} else if (msg.what == 2) {
				if (m_pageView != null) {
					m_pageView.invalidate();
				}
				mEditablePageListener.onRequestProgress(false);
			}else if (msg.what == 3) {
				if (m_pageView != null) {
					m_pageView.invalidate();
				}
			}

		}
		
	};
	private EditablePageListener mEditablePageListener;

	/**
	 * Starts in ZOOM, where touches neither draw nor select.
	 */
	private EditMode m_editMode = EditMode.ZOOM;
	public SelectChkLevel m_chkLevel = SelectChkLevel.MID;

	/**
	 * View coordinates of the last ACTION_DOWN, used as one corner of the selector rectangle.
	 */
	private float startX = 0;
	private float startY = 0;

	/**
	 * Previous view point of the live path; each move uses it as the quadratic control point.
	 */
	private float oldX;
	private float oldY;

	/**
	 * View coordinates of the last ACTION_UP, the opposite corner for chkSelectStroke.
	 */
	private float endX;
	private float endY;

	private int m_nPenThickness = 1;
	private int m_nHighlightThickness = 1;

	// Color
	private int m_nPenColor = 0xFF191919;
	private int m_nHighlightColor = 0x10191919;

	/**
	 * mSelectOn means a selection is shown. mSelectIng and mSelectClearIng are set while the
	 * select or deselect worker runs, and ACTION_UP is ignored until both are clear.
	 */
	private boolean mSelectOn = false; // 선택후 상태
	private boolean mSelectIng = false; // 선택중 확인
	private boolean mSelectClearIng = false; // 선택해체중 확인

	/**
	 * Live path of the stroke being drawn, in view coordinates; only drawNewStroke renders it and
	 * the next ACTION_DOWN resets it.
	 */
	private Path mWritePath;

	/**
	 * Bound to the constructing thread's looper, like mHandlerInvalidate; used to defer the redraw
	 * that includes the selection.
	 */
	public Handler editHandler = new Handler(); 

	public EditablePage() {

		initPaints2();

		NLog.d("EditablePage EditablePage()");

		mWritePath = new Path();


	}

	@Override
	public void initBitmaps() {
		super.initBitmaps();
		if (m_bitmap_3rd != null) {
			if (!m_bitmap_3rd.isRecycled())
				m_bitmap_3rd.recycle();
			m_bitmap_3rd = null;
		}
		if (m_bitmap_4th != null) {
			if (!m_bitmap_4th.isRecycled())
				m_bitmap_4th.recycle();
			m_bitmap_4th = null;
		}
		if (m_bitmap_zoom_select != null) {
			if (!m_bitmap_zoom_select.isRecycled())
				m_bitmap_zoom_select.recycle();
			m_bitmap_zoom_select = null;
		}
	}

	public void initPaints2() {

		NLog.d("EditablePage initPaints ");

		// Cyan outline for the selector frame; the fill paint uses alpha 100 of 255 so strokes
		// under the rubber band stay visible.
		mSelectorRectPaint.setStrokeWidth(4);
		mSelectorRectPaint.setColor(0xFF1EFFF0);
		mSelectorRectPaint.setStrokeCap(Paint.Cap.SQUARE);
		mSelectorRectPaint.setStyle(Paint.Style.STROKE);

		mSelectorFillPaint.setColor(0xFF1EFFF0);
		mSelectorFillPaint.setStyle(Paint.Style.FILL);
		mSelectorFillPaint.setAlpha(100);

		
		
		mPencilPaint.setColor(m_nPenColor);
		mPencilPaint.setStyle(Paint.Style.STROKE);
		mPencilPaint.setStrokeWidth(m_nPenThickness);
		mPencilPaint.setStrokeCap(Paint.Cap.ROUND);
		
		mHighlightPaint.setColor(m_nHighlightColor);
		mHighlightPaint.setStyle(Paint.Style.STROKE);
		mHighlightPaint.setStrokeWidth(m_nHighlightThickness);
		mHighlightPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void createBitmapsIfNull() {
		super.createBitmapsIfNull();
		
		NLog.d("EditablePage createBitmapsIfNull ");

		if (m_bitmap_3rd == null) {	
			int curW = m_screen_width;
			int curH = m_screen_height;

			if (curW <= 0 || curH <= 0)
				return;

			m_bitmap_3rd = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.ARGB_8888);
			m_canvas_3rd = new Canvas();
			m_canvas_3rd.setBitmap(m_bitmap_3rd);
		}
		
		if (m_bitmap_4th == null) 
		{	
			int curW = m_screen_width;
			int curH = m_screen_height;

			if (curW <= 0 || curH <= 0)
				return;

			m_bitmap_4th = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.ARGB_8888);
			m_canvas_4th = new Canvas();
			m_canvas_4th.setBitmap(m_bitmap_4th);
		}

		if (m_bitmap_zoom_select == null) 
		{	
			int curW = m_screen_width;
			int curH = m_screen_height;

			if (curW > 0 && curH > 0) {
				m_bitmap_zoom_select = Bitmap.createBitmap(curW, curH,
						Bitmap.Config.ARGB_8888);
				m_canvas_zoom_select = new Canvas();
				m_canvas_zoom_select.setBitmap(m_bitmap_zoom_select);
			}
		}
		
	}

	private void initSelectCanvas() {
		initSelectCanvas(true);
	}

	/**
	 * Replaces the overlay with a fresh transparent bitmap, which drops any selection drawn on it,
	 * and keeps the existing Canvas by pointing it at the new bitmap. bInitZoom=false keeps the
	 * zoom-select layer, as onNotifyRedrawCompletedWithSelect needs.
	 */
	private void initSelectCanvas(boolean bInitZoom) {
		if (m_bitmap_4th != null && !m_bitmap_4th.isRecycled()) {
			m_bitmap_4th.recycle();
		}
		m_bitmap_4th = null;
		
		int curW = m_screen_width;
		int curH = m_screen_height;

		if (curW > 0 && curH > 0) {
			m_bitmap_4th = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.ARGB_8888);
			if (m_canvas_4th == null) {
				m_canvas_4th = new Canvas();
			}
			m_canvas_4th.setBitmap(m_bitmap_4th);

			if (bInitZoom) {
				if (m_bitmap_zoom_select != null && !m_bitmap_zoom_select.isRecycled()) {
					m_bitmap_zoom_select.recycle();
				}
				m_bitmap_zoom_select = null;
				m_bitmap_zoom_select = Bitmap.createBitmap(curW, curH,
						Bitmap.Config.ARGB_8888);
				if (m_canvas_zoom_select == null) {
					m_canvas_zoom_select = new Canvas();
				}
				m_canvas_zoom_select.setBitmap(m_bitmap_zoom_select);
				NLog.d("initSelectCanvas");

			}
		}
	}

	@Override
	public void copy2ndBufferTo1stBuffer() {
		
		synchronized (mLockBackBuffer) {
			if (m_bitmap_2nd != null) {
				if (!m_bitmap_2nd.isRecycled()) {
					m_canvas_3rd.drawBitmap(m_bitmap_2nd, 0, 0, null);
				}							
			}
		}
		
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				copy3rdBufferTo1stBuffer();
				m_b2ndBufferReady = true;
				m_pageView.m_prevMode = m_pageView.m_Mode;
				m_pageView.m_Mode = DrawableView.RendererMode.REFRESH;
				m_pageView.invalidate();
			}
		});
	}

	@Override
	public void copyZoomBackBufferToZoom() {
		NLog.d("copyZoomBackBufferToZoom");
		super.copyZoomBackBufferToZoom();
		// Puts the selection layer over the zoom image that the parent just refreshed; without it
		// the zoomed view would lose the selection frame.
		if (m_bitmap_zoom_select != null){
			if (!m_bitmap_zoom_select.isRecycled()){
				m_canvas_zoom.drawBitmap(m_bitmap_zoom_select, 0, 0, null);
			}						
		}
	}

	/**
	 * Switching mode always ends any selection: pending colour or thickness edits become one undo
	 * step, the undo/redo buttons are re-enabled if their stacks are non-empty, and the overlay is
	 * emptied before the frame is rebuilt.
	 */
	public void setEditMode(EditMode editMode) {

		m_editMode = editMode;
		mSelectOn = false;
		synchronized (mLockSelectStrokes) {
			if (mSelectStrokes.size() > 0) {
				initSelectCanvas();
				processSelectUndo();
				if (mRedoStack.size() > 0) {
					mEditablePageListener.onActivateRedo(true);
				}
				if (mUndoStack.size() > 0) {
					mEditablePageListener.onActivateUndo(true);
				}
			}
			mSelectStrokes.clear();
		}

		mEditablePageListener.onSelected(SelectedType.NONE);
		copyZoomBackBufferToZoom();
		reDrawBackBuffer();
		copy3rdBufferTo1stBuffer();
		m_b2ndBufferReady = true;

		m_pageView.invalidate();
	}

	public EditMode getEditMode() {
		return m_editMode;
	}

	public void setEditablePageListener(EditablePageListener editablePageListener) {
		mEditablePageListener = editablePageListener;
	}

	public EditablePageListener getEditablePageListener() {
		return mEditablePageListener;
	}

	public void setPen(int nColor, int nThickness) {
		m_nPenColor = nColor;
		m_nPenThickness = nThickness;
	}

	public void setHighlight(int nColor, int nThickness) {
		m_nHighlightColor = nColor;
		m_nHighlightThickness = nThickness;
	}

	/**
	 * Returns the live list, not a copy; callers that iterate it should hold mLockSelectStrokes.
	 */
	public LinkedList<NNStroke> getSelecetStrokes() {
		return mSelectStrokes;
	}

	/**
	 * In PEN and HIGHLIGHT a touch builds both a stored stroke in paper coordinates and a smoothed
	 * preview path in view coordinates. In SELECTOR, a drag draws a rubber band and ACTION_UP
	 * either selects, on a background thread, or clears an existing selection. bInvalidate decides
	 * whether the view is asked to redraw.
	 */
	public void onDeliverTouchEvent(MotionEvent event, boolean bInvalidate) {

		int action = event.getActionMasked();

		float nX = event.getX();
		float nY = event.getY();

		NLog.d("onDeliverTouchEvent action=" + action + bInvalidate +  "m_page_id=" + m_page_id);

		switch (action) {

		case MotionEvent.ACTION_DOWN: {
			startX = nX;
			startY = nY;

			if (m_editMode == EditMode.HIGHLIGHT
					|| m_editMode == EditMode.PEN) {

				GlobalValue gv = GlobalValue.getInstance();
				if (m_editMode == EditMode.PEN) {
					// The fourth argument is the stroke type: 1 for pen and 2 for highlighter;
					// RedrawWithNewStrokes_SYNC picks the paint from it.
					CreateStroke(gv.gPenType, m_nPenThickness, m_nPenColor,
							1, true);
				} else {
					CreateStroke(gv.gPenType, m_nHighlightThickness, m_nHighlightColor,
							2, true);
				}

				Point viewPt = new Point();
				viewPt.x = nX;
				viewPt.y = nY;
				// The point is converted to paper coordinates, truncated to two decimals, then
				// converted back, so the preview starts where the stored dot will be drawn rather
				// than at the raw touch.
				Point temp = translateFromViewPointToNeoPoint(viewPt);
				Point temp2 = translateFromNeoPointToViewPoint(temp);

				NLog.d("onDeliverTouchEvent viewPt.x=" + viewPt.x + ";viewPt.y=" + viewPt.y
						+ ";temp.x" + temp.x + "temp.y=" + temp.y
						+ "translate x" + temp2.x + "translate y" + temp2.y );

				// Pressure is fixed at 255; drawNewStroke sizes the preview with the same pressure
				// factor.
				AddPointToCurrStroke(temp.x, temp.y,
						255, System.currentTimeMillis(), 2,
						true);

				mWritePath.reset();
				mWritePath.moveTo(temp2.x, temp2.y);
				oldX = temp2.x;
				oldY = temp2.y;
				reDrawBackBuffer();

				drawNewStroke(bInvalidate);
			}
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			if (m_editMode == EditMode.SELECTOR) {
				// With a selection already shown the drag is ignored, because the next ACTION_UP
				// only clears that selection.
				if (!mSelectOn) {
					reDrawBackBuffer();
					drawSelector(nX, nY, false);
					copy3rdBufferTo1stBuffer();
					m_b2ndBufferReady = true;
					if (bInvalidate && m_pageView != null) {
						m_pageView.invalidate();
					}
				}
			} else if (m_editMode == EditMode.HIGHLIGHT
					|| m_editMode == EditMode.PEN) {

				Point viewPt = new Point();
				viewPt.x = nX;
				viewPt.y = nY;
				
				Point temp = translateFromViewPointToNeoPoint(viewPt);
				Point temp2 = translateFromNeoPointToViewPoint(temp);
				
				NLog.d("onDeliverTouchEvent viewPt.x=" + viewPt.x + ";viewPt.y=" + viewPt.y
						+ ";temp.x" + temp.x + "temp.y=" + temp.y
						+ "translate x" + temp2.x + "translate y" + temp2.y );

				// Midpoint smoothing: the previous point is the control point and the curve ends
				// halfway to the new point. For example, old (10,10) and new (20,30) curve to
				// (15,20), which gives a smooth line through the touch samples.
				mWritePath.quadTo(oldX, oldY, (oldX + temp2.x) / 2,
							(oldY + temp2.y) / 2);
				oldX = temp2.x;
				oldY = temp2.y;

				if (m_editMode == EditMode.PEN) {
					AddPointToCurrStroke(temp.x, temp.y,
							255,
							System.currentTimeMillis(), 1,
							true);
				} else {
					AddPointToCurrStroke(temp.x, temp.y,
							255,
							System.currentTimeMillis(), 2,
							true);
				}
				
				reDrawBackBuffer();
				
				drawNewStroke(bInvalidate);

			}
		}
			break;

		case MotionEvent.ACTION_UP: {
			endX = nX;
			endY = nY;

			if (m_editMode == EditMode.SELECTOR) {
				NLog.d("ACTION_UP mSelectOn=" + mSelectOn
						+ ";mSelectIng=" + mSelectIng + ";mSelectClearIng=" + mSelectClearIng);
				// Taps that arrive while a select or deselect worker is still running are dropped.
				if (!mSelectClearIng && !mSelectIng) {

					if (mSelectOn) {

						// A tap while a selection is shown clears it. Pending attribute edits are
						// committed as one undo step before the list is emptied, and the frame is
						// rebuilt off the UI thread.
						mSelectClearIng = true;
						mEditablePageListener.onRequestProgress(true);
						Thread reSelectThread = new Thread(new Runnable() { 	 

							 
							@Override 	 
							public void run() { 	 
								mSelectOn = false;

								synchronized (mLockSelectStrokes) {
									if (mSelectStrokes.size() > 0) {
										initSelectCanvas();
										boolean undo = processSelectUndo();
										NLog.d("ACTION_UP undo=" + undo);
										if (mRedoStack.size() > 0) {
											mEditablePageListener
											.onActivateRedo(true);
										}
										if (mUndoStack.size() > 0) {
											mEditablePageListener
											.onActivateUndo(true);
										}
									}
									mSelectStrokes.clear();
								}

								mEditablePageListener
								.onSelected(SelectedType.NONE);

								RedrawFrameBuffer(false, true);
								copyZoomBackBufferToZoom();
								m_b2ndBufferReady = true;

								if (bInvalidate && m_pageView != null) {
									Message msg = Message.obtain();
									msg.what = 2;
									mHandlerInvalidate.sendMessage(msg);
								}
								mSelectClearIng = false;
							} 
						}); 
						reSelectThread.setDaemon(true);	
						reSelectThread.start();
					} else {

						// Assignment, not comparison: mSelectOn takes the hit-test result, so a
						// rectangle that catches nothing leaves no selection.
						if (mSelectOn = chkSelectStroke()) {
							mSelectIng = true;

							Thread selectThread = new Thread(new Runnable() { 	 

								 
								@Override 	 
								public void run() { 	 
									mEditablePageListener
									.onRequestProgress(true);

									boolean equalColor = false;
									boolean equalThick = false;
									SelectedType type = SelectedType.EQUAL_All_ATTR;

									int color = 0;
									int thickness = 0;
									int compareColor = 0;

									// get(0) is safe because chkSelectStroke returned true only
									// after adding at least one stroke.
									thickness = mSelectStrokes.get(0).mThickness;
									// Highlighter colours are compared with their alpha forced to
									// 0xFF, because changeColor stores them with alpha 0x33. For
									// example, 0x33FF0000 becomes 0xFFFF0000 and matches a pen
									// stroke in 0xFFFF0000.
									if (mSelectStrokes.get(0).type == 2) {
										color = (mSelectStrokes.get(0).mColor
												& 0x00FFFFFF) + 0xFF000000;
									} else {
										color = mSelectStrokes.get(0).mColor;
									}

									equalColor = true;
									equalThick = true;

									for (int i = 0; i < mSelectStrokes.size(); i++) {

										if (mSelectStrokes.get(i).type == 2) {
											compareColor = (mSelectStrokes
													.get(i).mColor & 0x00FFFFFF)
													+ 0xFF000000;
										} else {
											compareColor = mSelectStrokes
													.get(i).mColor;
										}

										if (equalColor
												&& compareColor != color) {
											equalColor = false;
										}
										if (equalThick
												&& mSelectStrokes.get(i).mThickness != thickness) {
											equalThick = false;
										}

										// Once both colour and thickness differ, nothing can
										// change the result, so the loop stops with DIFF_ATTR. For
										// example, (red,2) then (blue,2) gives EQUAL_THICK_ATTR,
										// while a further (green,3) stops the loop.
										if (!equalColor && !equalThick) {
											type = SelectedType.DIFF_ATTR;
											break;
										}
									}

									if (equalColor && equalThick) {
										type = SelectedType.EQUAL_All_ATTR;
									} else if (equalColor) {
										type = SelectedType.EQUAL_COLOR_ATTR;
									} else if (equalThick) {
										type = SelectedType.EQUAL_THICK_ATTR;
									}

									// Holds the view in NONE while the overlay and frame are
									// rebuilt, then switches to REFRESH before the final message
									// triggers the redraw.
									m_pageView.m_Mode = DrawableView.RendererMode.NONE;
									if (bInvalidate && m_pageView != null) {
										Message msg = Message.obtain();
										msg.what = 3;
										mHandlerInvalidate.sendMessage(msg);
									}
									
									mEditablePageListener.onSelected(type);
									mEditablePageListener
									.onActivateRedo(false);
									mEditablePageListener
									.onActivateUndo(false);
									reDrawBackBuffer();

									// Draws the selected strokes onto the overlay and the
									// zoom-select layer; the frame around them is then drawn onto
									// the composed buffer.
									drawSelectStroke(true);
									drawSelector(nX, nY, true);
									copy3rdBufferTo1stBuffer();
									m_b2ndBufferReady = true;
									copyZoomBackBufferToZoom();

									m_pageView.m_Mode = DrawableView.RendererMode.REFRESH;
									if (bInvalidate && m_pageView != null) {
										Message msg = Message.obtain();
										msg.what = 0;
										// The chosen type travels in msg.obj because onSelected
										// and the button updates have to run on the handler's
										// thread.
										msg.obj = type;
										mHandlerInvalidate.sendMessage(msg);
									}else{
										Message msg = Message.obtain();
										msg.what = 1;
										msg.obj = type;
										mHandlerInvalidate.sendMessage(msg);
									}
									mSelectIng = false;
									
								} 
							}); 

							selectThread.setDaemon(true);	
							selectThread.start();
						} else {
							mEditablePageListener
							.onSelected(SelectedType.NONE);
							reDrawBackBuffer();

							copy3rdBufferTo1stBuffer();
							m_b2ndBufferReady = true;

							copyZoomBackBufferToZoom();
							
							if (bInvalidate && m_pageView != null) {
								m_pageView.invalidate();
							}
							mSelectIng = false;
						}
					}
				}
			} else if (m_editMode == EditMode.HIGHLIGHT
					|| m_editMode == EditMode.PEN) {

				Point viewPt = new Point();
				viewPt.x = nX;
				viewPt.y = nY;
				Point temp = translateFromViewPointToNeoPoint(viewPt);
				Point temp2 = translateFromNeoPointToViewPoint(temp);

				// The last quad ends at a midpoint, so lineTo closes the gap to the final touch
				// point.
				mWritePath.quadTo(oldX, oldY, (oldX + temp2.x) / 2,
							(oldY + temp2.y) / 2);
				mWritePath.lineTo(temp2.x, temp2.y);
				oldX = temp2.x;
				oldY = temp2.y;

				reDrawBackBuffer();
				
				drawNewStroke(bInvalidate);

				NNStroke strk = null;
				if (m_editMode == EditMode.PEN) {
					strk = CloseCurrStroke(temp.x, temp.y,
							255,
							System.currentTimeMillis(), 1,
							true);
				} else {
					strk = CloseCurrStroke(temp.x, temp.y,
							255,
							System.currentTimeMillis(),
							2, true);
				}

				// CloseCurrStroke may return null, and then there is no stroke to add to the zoom
				// buffer.
				if (strk != null) {
					drawNewStrokeZoomBuffer(strk);
				}
			}
			

		}
			break;

		case MotionEvent.ACTION_POINTER_DOWN: {
			// A second finger in a drawing mode zeroes mN and nDrawnPoints and rebuilds the
			// composed frame without the live path.
			if (m_editMode != EditMode.SELECTOR) {
				mN = 0;
				nDrawnPoints = 0;

				reDrawBackBuffer();

				copy3rdBufferTo1stBuffer();
				m_b2ndBufferReady = true;
				
				if (bInvalidate){
					m_pageView.invalidate();
				}
			}

		}
			break;
		default:
			break;

		}

	}

	@Override
	public void drawNewStrokeZoomBuffer(NNStroke stroke) {

		// The zoom buffer is drawn at scale 1 with the origin offsets. force=true draws the stroke
		// even though its index is below the 2nd-canvas count.
		float screen_offset_x = -m_papercode_offset_x * m_paperscale;
		float screen_offset_y = -m_papercode_offset_y * m_paperscale;
		
		LinkedList<NNStroke> tempNewStrokes = new LinkedList<NNStroke>();
		tempNewStrokes.add(stroke);
		try {
			RedrawWithNewStrokes_SYNC(m_canvas_zoom, tempNewStrokes, 1,
					m_paperscale, screen_offset_x
							+ m_offsetXorigin, screen_offset_y
							+ m_offsetYorigin, true);

		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
	}
	
	private void reDrawBackBuffer() {
		reDrawBackBuffer(true);
	}
	
	/**
	 * Order matters: the 2nd buffer goes down first, then the selection overlay, then new strokes,
	 * so selection highlights sit under freshly drawn ink.
	 */
	private void reDrawBackBuffer(boolean bIsDrawNewStroke) {
		synchronized (mLockBackBuffer) {
			if (m_bitmap_2nd != null) {
				if (!m_bitmap_2nd.isRecycled()) {
					Clear1stFrameBuffer();
					m_canvas_3rd.drawBitmap(m_bitmap_2nd, 0, 0, null);
				}							
			}
			
			if (m_bitmap_4th != null) {
				if (!m_bitmap_4th.isRecycled()) {
					m_canvas_3rd.drawBitmap(m_bitmap_4th, 0, 0, null);
				}							
			}
		}

		if (bIsDrawNewStroke){
			reDrawNewStroke();
		}
	}

	private void reDrawNewStroke() {

		// Paper offsets are in paper units, so they are scaled by both paperscale and view scale
		// before the pan offset is added.
		float screen_offset_x = -m_papercode_offset_x * m_paperscale * m_scale;
		float screen_offset_y = -m_papercode_offset_y * m_paperscale * m_scale;

		try {
			RedrawWithNewStrokes_SYNC(m_canvas_3rd, getNewStrokes(), m_scale,
					m_paperscale, screen_offset_x + m_offsetX, screen_offset_y
							+ m_offsetY, false);

		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Draws new strokes whose index is at least m_nDrawNewStrokeCountCanvas_2nd, since earlier
	 * ones are already on the 2nd canvas; force draws all. For example, a count of 3 and 5 new
	 * strokes draws only indices 3 and 4. Interrupting the thread aborts between strokes.
	 */
	private void RedrawWithNewStrokes_SYNC(Canvas t_canvas_2nd,
			LinkedList<NNStroke> tNewStrokes, float t_scale,
			float t_paperscale, float t_offsetX, float t_offsetY, boolean force)
					throws InterruptedException {

		StrokeDrawer drawer = new StrokeDrawer();
		synchronized (mLockNewStrokes) {
			NLog.i("[EditablePage] Draw tNewStrokes:" + tNewStrokes.size());

			int count = 0;
			for (NNStroke strk : tNewStrokes) {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				// only strokes beyond those already drawn on the 2nd canvas, unless forced
				if (m_nDrawNewStrokeCountCanvas_2nd <= count || force) {

					drawer.setStroke(strk);

					float scale = t_scale * t_paperscale;

					Paint tempPaint = null;

					// Type 0 strokes with fewer than 3 dots are drawn as straight lines, otherwise
					// with the fountain-pen renderer. Types 1 and 2 use the pencil and write
					// paints. Other types reach redrawWriteStroke with a null paint.
					if (strk.type == 0) {

						tempPaint = drawer.mFountainPaint;
						if (strk.dot_count < 3) {
							drawer.redrawWithStraightLine(t_canvas_2nd, scale,
									t_offsetX, t_offsetY);
						} else {
							drawer.redrawFountainPen(t_canvas_2nd, scale,
									t_offsetX, t_offsetY, strk, tempPaint);
						}
					} else {

						if (strk.type == 1) {
							tempPaint = drawer.mPencilPaint;
						} else if (strk.type == 2) {
							tempPaint = drawer.mWritePaint;
						}

						drawer.redrawWriteStroke(t_canvas_2nd, t_scale,
								t_paperscale, t_offsetX, t_offsetY, tempPaint);
					}
				}

				count++;
			}
		}
	}

	public void drawSelector(float x, float y, boolean bIsChoice) {
		drawSelector(x, y, bIsChoice, false);
	}

	/**
	 * bIsChoice=true draws a frame around the selected strokes on either the composed buffer or
	 * the zoom-select layer. false draws the rubber band from (startX,startY) to (x,y). The frame
	 * bounds each dot widened by half its pressure-scaled thickness, then padded by 2 px.
	 */
	public void drawSelector(float x, float y, boolean bIsChoice, boolean bIsZoomView) {

		NLog.d("EditablePage drawSelector isWrapStroke=" + bIsChoice + this.mSelectStrokes.size());

		if (bIsChoice) {
			if (this.mSelectStrokes.size() > 0) {

				// Starting from the extreme float values lets the first dot set all four bounds.
				// Strokes with no dots leave them untouched, and then the rectangle spans infinite
				// coordinates.
				float minX = Float.MAX_VALUE;
				float maxX = -Float.MAX_VALUE;

				float minY = Float.MAX_VALUE;
				float maxY = -Float.MAX_VALUE;
				
				if (bIsZoomView){
					
					float screen_offset_x = -m_papercode_offset_x * m_paperscale;
					float screen_offset_y = -m_papercode_offset_y * m_paperscale;
					
					for (NNStroke s : this.mSelectStrokes) {
						if (s.dot_count > 0) {
							float[] strokeFP = StrokeDrawer
									.RecalcPressureFactor(s);

							for (int i = 0; i < s.dot_count; i++) {

								float scale_pen_thickness = StrokeDrawer
										.getScaledPenThickness(s.mThickness,
												m_paperscale);
								float cal_x = s.mX[i]
										* m_paperscale
										+ screen_offset_x + m_offsetXorigin;
								float cal_y = s.mY[i]
										* m_paperscale
										+ screen_offset_y + m_offsetYorigin;

								if (cal_x - strokeFP[i] * scale_pen_thickness
										/ 2 < minX) {
									minX = cal_x - strokeFP[i]
											* scale_pen_thickness / 2;
								}
								if (cal_x + strokeFP[i] * scale_pen_thickness
										/ 2 > maxX) {
									maxX = cal_x + strokeFP[i]
											* scale_pen_thickness / 2;
								}

								if (cal_y - strokeFP[i] * scale_pen_thickness
										/ 2 < minY) {
									minY = cal_y - strokeFP[i]
											* scale_pen_thickness / 2;
								}
								if (cal_y + strokeFP[i] * scale_pen_thickness
										/ 2 > maxY) {
									maxY = cal_y + strokeFP[i]
											* scale_pen_thickness / 2;
								}
							}

						}
					}
					
					m_canvas_zoom_select.drawRect(minX - 2, minY - 2, maxX + 2, maxY
							+ 2, mSelectorRectPaint);
					
				}else{
					
					float screen_offset_x = -m_papercode_offset_x * m_paperscale
							* m_scale;
					float screen_offset_y = -m_papercode_offset_y * m_paperscale
							* m_scale;
					
					for (NNStroke s : this.mSelectStrokes) {
						if (s.dot_count > 0) {
							float[] strokeFP = StrokeDrawer
									.RecalcPressureFactor(s);

							for (int i = 0; i < s.dot_count; i++) {

								float scale_pen_thickness = StrokeDrawer
										.getScaledPenThickness(s.mThickness,
												m_paperscale * m_scale);
								float cal_x = s.mX[i]
										* m_scale
										* m_paperscale
										+ screen_offset_x + m_offsetX;
								float cal_y = s.mY[i]
										* m_scale
										* m_paperscale
										+ screen_offset_y + m_offsetY;

								if (cal_x - strokeFP[i] * scale_pen_thickness
										/ 2 < minX) {
									minX = cal_x - strokeFP[i]
											* scale_pen_thickness / 2;
								}
								if (cal_x + strokeFP[i] * scale_pen_thickness
										/ 2 > maxX) {
									maxX = cal_x + strokeFP[i]
											* scale_pen_thickness / 2;
								}

								if (cal_y - strokeFP[i] * scale_pen_thickness
										/ 2 < minY) {
									minY = cal_y - strokeFP[i]
											* scale_pen_thickness / 2;
								}
								if (cal_y + strokeFP[i] * scale_pen_thickness
										/ 2 > maxY) {
									maxY = cal_y + strokeFP[i]
											* scale_pen_thickness / 2;
								}
							}

						}
					}
					m_canvas_3rd.drawRect(minX - 2, minY - 2, maxX + 2, maxY + 2,
							mSelectorRectPaint);

				}
			}
		} else {
			// The translucent fill is inset by 2 px and drawn only when the drag exceeds 4 px on
			// both axes, so a plain tap shows just the outline.
			if (Math.abs(startX - x) > 4 && Math.abs(startY - y) > 4) {
				m_canvas_3rd.drawRect(startX + 2, startY + 2, x - 2, y - 2, mSelectorFillPaint);
			}
			m_canvas_3rd.drawRect(startX, startY, x, y, mSelectorRectPaint);
		}


	}

	/**
	 * Renders the live path onto the composed buffer. Pen thickness goes through
	 * convertMoleskinDrawThickness, but highlighter thickness is used as stored. Both are scaled
	 * to the view and multiplied by the pressure factor of 255 that the touch handler records.
	 */
	private void drawNewStroke(boolean bInvalidate){

		float force_f = StrokeDrawer
				.getPressureFactor(255);
		float scale_pen_thickness = 0;
		if (m_editMode == EditMode.PEN) {
			mPencilPaint.setColor(m_nPenColor);
			scale_pen_thickness = StrokeDrawer.getScaledPenThickness(
					CommonUtils.convertMoleskinDrawThickness(m_nPenThickness), m_paperscale
					* m_scale);
			mPencilPaint.setStrokeWidth(scale_pen_thickness * force_f);
			m_canvas_3rd.drawPath(mWritePath, mPencilPaint);
		} else {
			mHighlightPaint.setColor(m_nHighlightColor);
			scale_pen_thickness = StrokeDrawer.getScaledPenThickness(
					m_nHighlightThickness, m_paperscale * m_scale);
			mHighlightPaint.setStrokeWidth(scale_pen_thickness * force_f );

			m_canvas_3rd.drawPath(mWritePath, mHighlightPaint);
		}

		copy3rdBufferTo1stBuffer();
		m_b2ndBufferReady = true;
		if (bInvalidate){
			m_pageView.invalidate();
		}
	}

	/**
	 * Rebuilds mSelectStrokes from the last drag rectangle and returns whether anything was
	 * caught. It scans archived then new strokes, skips deleted ones, and adds each stroke at most
	 * once because the dot loop breaks on the first hit.
	 */
	private boolean chkSelectStroke() {

		float chkStartX = startX;
		float chkEndX = endX;

		float chkStartY = startY;
		float chkEndY = endY;

		this.mSelectStrokes.clear();

		// Normalises the corners so the range checks work for drags in any direction. For example,
		// start (100,50) and end (20,80) become x 20..100 and y 50..80.
		if (chkStartX < chkEndX) {
			chkStartX = startX;
			chkEndX = endX;
		} else {
			chkStartX = endX;
			chkEndX = startX;
		}

		if (chkStartY < chkEndY) {
			chkStartY = startY;
			chkEndY = endY;
		} else {
			chkStartY = endY;
			chkEndY = startY;
		}

		boolean bFind = false;
		float x1 = 0;
		float y1 = 0;
		float x2 = 0;
		float y2 = 0;

		float screen_offset_x = -m_papercode_offset_x
				* m_paperscale * m_scale;
		float screen_offset_y = -m_papercode_offset_y
				* m_paperscale * m_scale;

		synchronized (mLockSelectStrokes) {

			LinkedList<NNStroke> tempList = new LinkedList<NNStroke>();
			tempList.addAll(getArchivedStrokes());
			tempList.addAll(getNewStrokes());

			for (NNStroke stroke : tempList) {
				if (!stroke.isDelete) {
					for (int k = 0; k < stroke.dot_count; k++) {

						x1 = stroke.mX[k]
								* m_scale
								* m_paperscale
								+ screen_offset_x + m_offsetX;
						y1 = stroke.mY[k]
								* m_scale
								* m_paperscale
								+ screen_offset_y + m_offsetY;

						if (x1 >= chkStartX && x1 <= chkEndX && y1 >= chkStartY
								&& y1 <= chkEndY) {
							this.mSelectStrokes.add(stroke);
							bFind = true;
							break;
						}

						// also select strokes whose segments cross the selection rectangle
						if (m_chkLevel == SelectChkLevel.MID || m_chkLevel == SelectChkLevel.HIGH) {
							if (k < stroke.dot_count - 1) {

								x2 = stroke.mX[k + 1]
										* m_scale
										* m_paperscale
										+ screen_offset_x + m_offsetX;
								y2 = stroke.mY[k + 1]
										* m_scale
										* m_paperscale
										+ screen_offset_y + m_offsetY;
								Point pt1 = new Point();
								pt1.x = x1;
								pt1.y = y1;

								Point pt2 = new Point();
								pt2.x = x2;
								pt2.y = y2;

								Point selectPt1 = new Point();
								selectPt1.x = chkStartX;
								selectPt1.y = chkStartY;

								Point selectPt2 = new Point();
								selectPt2.x = chkStartX;
								selectPt2.y = chkEndY;

								Point selectPt3 = new Point();
								selectPt3.x = chkEndX;
								selectPt3.y = chkStartY;

								Point selectPt4 = new Point();
								selectPt4.x = chkEndX;
								selectPt4.y = chkEndY;

								if (isLineCross(pt1, pt2, selectPt1, selectPt2)
										|| isLineCross(pt1, pt2, selectPt1,
												selectPt3)
										|| isLineCross(pt1, pt2, selectPt3,
												selectPt4)
										|| isLineCross(pt1, pt2, selectPt4,
												selectPt2)) {
									this.mSelectStrokes.add(stroke);
									bFind = true;
									break;
								}
							}
						}
					}
				}

			}
		}

		NLog.d("EditablePage drawSelectStroke bFind=" + bFind);

		return bFind;

	}

	/**
	 * Segment intersection by cross products. under is the cross of the two direction vectors;
	 * zero means parallel or collinear and counts as no crossing. t and s are the positions along
	 * each segment and must both lie in [0,1]. For example, (0,0)-(2,2) and (0,2)-(2,0) give
	 * under=-8, t=s=0.5, which is a crossing at (1,1).
	 */
	public boolean isLineCross(Point l1p1, Point l1p2, Point l2p1, Point l2p2) {

		float ax = l1p1.x;
		float ay = l1p1.y;
		float bx = l1p2.x;
		float by = l1p2.y;
		float cx = l2p1.x;
		float cy = l2p1.y;
		float dx = l2p2.x;
		float dy = l2p2.y;
		float a_dx = bx - ax;
		float a_dy = by - ay;
		float b_dx = dx - cx;
		float b_dy = dy - cy;

		float under = b_dy * a_dx - b_dx * a_dy;

		if (under == 0) {
			return false;
		} else {
			float _t = b_dx * (ay - cy) - b_dy * (ax - cx);
			float _s = a_dx * (ay - cy) - a_dy * (ax - cx);

			float t = _t / under;
			float s = _s / under;

			// With under non-zero, _t and _s both zero means the segments meet exactly at their
			// two start points; that contact is not counted.
			return !(t < 0 || t > 1 || s < 0 || s > 1)
					&& !(_t == 0 && _s == 0);
		}

	}

	/**
	 * Inverts the view transform into paper coordinates. The cast truncates toward zero to two
	 * decimals: 12.3456 becomes 12.34 and -0.019 becomes -0.01.
	 */
	private Point translateFromViewPointToNeoPoint(Point viewPoint) {

		float screen_offset_x = -m_papercode_offset_x * m_paperscale	* m_scale;
		float screen_offset_y = -m_papercode_offset_y * m_paperscale	* m_scale;

		Point ret = new Point();
			ret.x = (viewPoint.x - (m_offsetX + screen_offset_x))
					/ (m_scale * m_paperscale);
			ret.y = (viewPoint.y - (m_offsetY + screen_offset_y))
					/ (m_scale * m_paperscale);

			// truncate to two decimal places
			ret.x = ((int) (ret.x * 100)) / 100f;
			ret.y = ((int) (ret.y * 100)) / 100f;
		return ret;
	}

	private Point translateFromNeoPointToViewPoint(Point neoPoint) {

		float screen_offset_x = -m_papercode_offset_x * m_paperscale	* m_scale;
		float screen_offset_y = -m_papercode_offset_y * m_paperscale
				* m_scale;

		Point ret = new Point();
		// The scaled coordinate is cast to int before the offset is added, so the preview path
		// lands on whole-pixel steps plus the fractional offset.
		ret.x = (int) (neoPoint.x * m_scale * m_paperscale)
				+ (m_offsetX + screen_offset_x);
		ret.y = (int) (neoPoint.y * m_scale * m_paperscale)
				+ (m_offsetY + screen_offset_y);

		return ret;
	}

	private void drawSelectStroke() {
		if (mSelectStrokes.size() > 0) {
			drawSelectStroke(false);
		}
	}

	/**
	 * Always redraws the selection onto the overlay at view scale. With isZoomCanvas it also draws
	 * it at scale 1 onto the zoom-select layer, adds the frame, and copies that layer onto the
	 * zoom canvas.
	 */
	private void drawSelectStroke(boolean isZoomCanvas) {

		float screen_offset_x = -m_papercode_offset_x * m_paperscale
				* m_scale;
		float screen_offset_y = -m_papercode_offset_y * m_paperscale
				* m_scale;

		try {
			RedrawWithSelectStrokes_SYNC(m_canvas_4th, mSelectStrokes, m_scale,
					m_paperscale, screen_offset_x
							+ m_offsetX, screen_offset_y + m_offsetY);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (isZoomCanvas){
			screen_offset_x = -m_papercode_offset_x * m_paperscale;
			screen_offset_y = -m_papercode_offset_y * m_paperscale;

			try {
				RedrawWithSelectStrokes_SYNC(m_canvas_zoom_select, mSelectStrokes, 1,
						m_paperscale, screen_offset_x
								+ m_offsetXorigin, screen_offset_y + m_offsetYorigin);
				drawSelector(0,0,true, true);
				if (m_bitmap_zoom_select != null){
					if (!m_bitmap_zoom_select.isRecycled()){
						m_canvas_zoom.drawBitmap(m_bitmap_zoom_select, 0, 0, null);
					}						
				}
				NLog.d("SelectCanvas");
				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onNotifyPageLoadingComplete(long page_id, ArrayList<NNStroke> tStrokes, boolean isViewSizeChanged) {

		if (mSelectStrokes.size() > 0) {
			ArrayList<Long> tempIdList = new ArrayList<Long>();
			for (NNStroke s : this.mSelectStrokes) {
				tempIdList.add(s._id);
			}

			mSelectStrokes.clear();

			for (Long id : tempIdList) {
				for (NNStroke s : tStrokes) {
					if (id == s._id) {
						this.mSelectStrokes.add(s);
						break;
					}
				}
			}
		}
		
		// After a temporary save, new strokes that no redo step refers to are removed from the
		// new-stroke list, under mLockNewStrokes, before the parent processes the reload.
		if(m_bTempSave){
			boolean bFind;
			synchronized (mLockNewStrokes) {
				LinkedList<NNStroke> temp = getNewStrokes();
				LinkedList<NNStroke> tempDel = new LinkedList<NNStroke>();
				for(NNStroke s : temp){
					bFind = false;
					for(Object obj : getRedoStack()){
						ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
						for (NEditData data : list) {
							if (data.storkeId == s._id) {
								bFind = true;
								break;
							}
						}
						if (bFind) {
							break;
						}
					}
					if (!bFind) {
						tempDel.add(s);
					}
				}
				
				for(NNStroke s : tempDel){
					temp.remove(s);
				}			
			}
			
			m_bTempSave = false;
		}

		super.onNotifyPageLoadingComplete(page_id, tStrokes, isViewSizeChanged);
	}

	@Override
	public void onNotifyRedrawCompleted(final boolean isViewSizeChanged) {
		if(m_pageView != null){
			m_bm_preview = null;
			if (mSelectStrokes.size() > 0) {

				editHandler.post(new Runnable() {

					@Override
					public void run() {

						onNotifyRedrawCompletedWithSelect(isViewSizeChanged);
					}
				});

			} else {

				copy2ndBufferTo1stBuffer();
				nDrawnPoints = 0;
				super.drawCurrentStroke();

				NLog.d(("[Time Check] onNotifyRedrawCompleted load Page page : ")
						+ m_page_id + "time : "
						+ System.currentTimeMillis()+ ";isViewSizeChanged=" + isViewSizeChanged);

				if (mEditablePageListener != null && isViewSizeChanged) {
					mEditablePageListener.onRequestProgress(false);
				}

				super.notifyFinish();
			}
		}

	}

	private void onNotifyRedrawCompletedWithSelect(final boolean isViewSizeChanged) {
		// Keeps the zoom-select layer (false) and rebuilds only the view overlay, because the
		// selection itself has not changed.
		initSelectCanvas(false);
		drawSelectStroke();

		copy2ndBufferTo1stBuffer();
		nDrawnPoints = 0;
		super.drawCurrentStroke();

		NLog.d(("[Time Check] onNotifyRedrawCompleted load Page page : ")
				+ m_page_id + "time : "
				+ System.currentTimeMillis() + ";isViewSizeChanged=" + isViewSizeChanged);

		if (mEditablePageListener != null && isViewSizeChanged) {
			mEditablePageListener.onRequestProgress(false);
		}

		super.notifyFinish();
	}

	/**
	 * Draws each selected stroke with the selection style under mLockSelectStrokes. An interrupt
	 * between strokes aborts with InterruptedException, which drawSelectStroke catches and logs.
	 */
	private void RedrawWithSelectStrokes_SYNC(Canvas t_canvas_2nd,
			LinkedList<NNStroke> tSelectStrokes, float t_scale,
			float t_paperscale, float t_offsetX, float t_offsetY)
					throws InterruptedException, ConcurrentModificationException {

		StrokeDrawer drawer = new StrokeDrawer();
		synchronized (mLockSelectStrokes) {
			NLog.i("[EditablePage] Draw tSelectStrokes:" + tSelectStrokes.size());
			for (NNStroke strk : tSelectStrokes) {

				if (Thread.interrupted()) {
					NLog.w("[RedrawWithArchivedStrokes_SYNC] - THREAD INTERRUPTED");
					throw new InterruptedException();
				}
				drawer.setStroke(strk);
				drawer.drawSelectStroke3(t_canvas_2nd, t_scale, t_paperscale,
						t_offsetX, t_offsetY);
			}
		}

	}



	/**
	 * Reverts the newest undo step on a daemon thread and moves it to the redo stack. The
	 * emptiness check is repeated after popping because another thread may have emptied the stack
	 * in between.
	 */
	public void unDo() {

		if (mUndoStack.size() > 0) {
			NLog.d("unDo :" + mUndoStack.size());

			mEditablePageListener.onRequestProgress(true);
			Thread unDoThread = new Thread(new Runnable() { 	 

				 
				@SuppressWarnings("unchecked")
				@Override 	 
				public void run() { 	 

						ArrayList<NEditData> editDataList;
						synchronized (mUndoStack) {
							if (mUndoStack.isEmpty()) {
								mEditablePageListener.onRequestProgress(false);
								return;
							}
							editDataList = (ArrayList<NEditData>) mUndoStack
									.pop();
						}

						LinkedList<NNStroke> tempChkDelList = new LinkedList<NNStroke>();
						tempChkDelList.addAll(getArchivedStrokes());
						tempChkDelList.addAll(getNewStrokes());
						boolean bFind = false;
						LinkedList<NNStroke> addDeleteNewStroke = new LinkedList<NNStroke>();
						HashMap<Long, Long> tempRedoDeleteIdHashMap = new HashMap<Long, Long>();
						for (NEditData editData : editDataList) {
							bFind = false;
							for (NNStroke stroke : tempChkDelList) {
								if (stroke._id == editData.storkeId) {
									bFind = true;
								}
							}

							// restore a stroke that was removed from the page under a new id
							if (!bFind && mDeleteStrokesMap.containsKey(editData.storkeId)) {

								NNStroke newNNStroke = mDeleteStrokesMap.get(editData.storkeId);

								long old_id = newNNStroke._id;
								newNNStroke._id = System.currentTimeMillis();

								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
								}

								addDeleteNewStroke.add(newNNStroke);

								for(Object obj : mSaveStack){
									ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
									for (NEditData data : list) {
										if (data.storkeId == old_id) {
											data.storkeId = newNNStroke._id;
										}
									}
								}

								for(Object obj : mUndoStack){
									ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
									for (NEditData data : list) {
										if (data.storkeId == old_id) {
											data.storkeId = newNNStroke._id;
										}
									}
								}

								for(Object obj : mRedoStack){
									ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
									for (NEditData data : list) {
										if (data.storkeId == old_id) {
											data.storkeId = newNNStroke._id;
										}
									}
								}
								mDeleteStrokesMap.remove(editData.storkeId);
								editData.storkeId = newNNStroke._id;
							}
						}
						
						NLog.d("unDo addDeleteNewStroke:" + addDeleteNewStroke.size());
						for (NNStroke s : addDeleteNewStroke) {
							NLog.d("unDo addDeleteNewStroke id:" + s._id);
						}
						
						synchronized (mLockNewStrokes) {
							getNewStrokes().addAll(addDeleteNewStroke);
						}

						LinkedList<NNStroke> tempList = new LinkedList<NNStroke>();
						tempList.addAll(getArchivedStrokes());
						tempList.addAll(getNewStrokes());

						for (NEditData editData : editDataList) {
							
							NLog.d("unDo Compare NEditData:" + editData.storkeId);
							for (NNStroke stroke : tempList) {
								NLog.d("unDo Compare tempList:" + stroke._id);

								// Each action is inverted: DEL shows the stroke, PAINT hides it,
								// and colour or thickness changes save the current value for redo
								// before restoring the undo value.
								if (stroke._id == editData.storkeId) {
									if (editData.action == NEditData.EditAction.DEL) {
										stroke.isDelete = false;
										break;
									} else if (editData.action == NEditData.EditAction.PAINT) {
										stroke.isDelete = true;
										break;
									} else if (editData.action == NEditData.EditAction.CHANGE_COLOR) {
										editData.redoColor = stroke.mColor;
										stroke.mColor = editData.undoColor;
										break;
									} else if (editData.action == NEditData.EditAction.CHANGE_THICKNESS) {								
										editData.redoThickness = stroke.mThickness;
										stroke.mThickness = editData.undoThickness;
										break;
									} else if (editData.action == NEditData.EditAction.CHANGE_COLOR_THICKNESS) {
										editData.redoColor = stroke.mColor;
										stroke.mColor = editData.undoColor;
										editData.redoThickness = stroke.mThickness;
										stroke.mThickness = editData.undoThickness;
									}
									break;
								}
							}
						}

						mRedoStack.push(editDataList);

						if (mUndoStack.size() == 0) {
							mEditablePageListener.onActivateUndo(false);
						}
						mEditablePageListener.onActivateRedo(true);
						initSelectCanvas();
						RedrawFrameBuffer(false, true);

						mEditablePageListener.onRequestProgress(false);
				} 
			}); 

			unDoThread.setDaemon(true);		 	 
			unDoThread.start();
		}
	}

	/**
	 * Mirror of unDo: pops a redo step, restores any stroke no longer on the page under a new id,
	 * re-applies the step by saving current values as undo values, and pushes it back onto the
	 * undo stack.
	 */
	public void reDo() {
		if (mRedoStack.size() > 0) {

			NLog.d("reDo :" + mRedoStack.size());

			mEditablePageListener.onRequestProgress(true);
			Thread reDoThread = new Thread(new Runnable() { 	 

				 
				@SuppressWarnings("unchecked")
				@Override 	 
				public void run(){ 	
					
						ArrayList<NEditData> editDataList;
						synchronized (mRedoStack) {
							if (mRedoStack.isEmpty()) {
								mEditablePageListener.onRequestProgress(false);
								return;
							}
							editDataList = (ArrayList<NEditData>) mRedoStack
									.pop();
						}

						LinkedList<NNStroke> tempChkDelList = new LinkedList<NNStroke>();
						tempChkDelList.addAll(getArchivedStrokes());
						tempChkDelList.addAll(getNewStrokes());
						boolean bFind = false;
						LinkedList<NNStroke> addDeleteNewStroke = new LinkedList<NNStroke>();
						HashMap<Long, Long> tempRedoDeleteIdHashMap = new HashMap<Long, Long>();
						for (NEditData editData : editDataList) {
							bFind = false;
							for (NNStroke stroke : tempChkDelList) {
								if (stroke._id == editData.storkeId) {
									bFind = true;
								}
							}

							// restore a stroke that was removed from the page under a new id
							if (!bFind && mDeleteStrokesMap.containsKey(editData.storkeId)) {

								NNStroke newNNStroke = mDeleteStrokesMap.get(editData.storkeId);

								long old_id = newNNStroke._id;
								newNNStroke._id = System.currentTimeMillis();
								

								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
								}

								addDeleteNewStroke.add(newNNStroke);

								for(Object obj : mSaveStack){
									ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
									for (NEditData data : list) {
										if (data.storkeId == old_id) {
											data.storkeId = newNNStroke._id;
										}
									}
								}

								for(Object obj : mUndoStack){
									ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
									for (NEditData data : list) {
										if (data.storkeId == old_id) {
											data.storkeId = newNNStroke._id;
										}
									}
								}

								for(Object obj : mRedoStack){
									ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
									for (NEditData data : list) {
										if (data.storkeId == old_id) {
											data.storkeId = newNNStroke._id;
										}
									}
								}
								mDeleteStrokesMap.remove(editData.storkeId);
								editData.storkeId = newNNStroke._id;
							}
						}
						
						NLog.d("reDo addDeleteNewStroke:" + addDeleteNewStroke.size());
						for (NNStroke s : addDeleteNewStroke) {
							NLog.d("reDo addDeleteNewStroke id:" + s._id);
						}
						
						synchronized (mLockNewStrokes) {
							getNewStrokes().addAll(addDeleteNewStroke);
						}

						LinkedList<NNStroke> tempList = new LinkedList<NNStroke>();
						tempList.addAll(getArchivedStrokes());
						tempList.addAll(getNewStrokes());

						for (NEditData editData : editDataList) {
							for (NNStroke stroke : tempList) {

								if (stroke._id == editData.storkeId) {
									NLog.d("reDo stroke._id=" + stroke._id + " editData.storkeId="	+ editData.storkeId);

									// DEL hides the stroke again and PAINT shows it; for attribute
									// changes the current value becomes the undo value and the
									// stored redo value is applied.
									if (editData.action == NEditData.EditAction.DEL) {
										stroke.isDelete = true;
										break;
									} else if (editData.action == NEditData.EditAction.PAINT) {
										stroke.isDelete = false;
										break;
									} else if (editData.action == NEditData.EditAction.CHANGE_COLOR) {
										editData.undoColor = stroke.mColor;
										stroke.mColor = editData.redoColor;
										break;
									} else if (editData.action == NEditData.EditAction.CHANGE_THICKNESS) {								
										editData.undoThickness = stroke.mThickness;
										stroke.mThickness = editData.redoThickness;
										break;
									} else if (editData.action == NEditData.EditAction.CHANGE_COLOR_THICKNESS) {
										editData.undoColor = stroke.mColor;
										stroke.mColor = editData.redoColor;
										editData.undoThickness = stroke.mThickness;
										stroke.mThickness = editData.redoThickness;
									}
									break;
								}
							}
						}

						mUndoStack.push(editDataList);
						if (mRedoStack.size() == 0) {
							mEditablePageListener.onActivateRedo(false);
						}
						mEditablePageListener.onActivateUndo(true);
						initSelectCanvas();
						
						RedrawFrameBuffer(false, true);

						mEditablePageListener.onRequestProgress(false);
				} 
			}); 

			reDoThread.setDaemon(true);		 	 
			reDoThread.start();
		}
	}

	public void copy() {

	}

	public void paste() {

	}

	/**
	 * Any pending colour or thickness edits are committed first, so they undo as their own step.
	 * All selected strokes are then marked deleted and recorded together as one DEL step, and any
	 * redo history is discarded.
	 */
	public void delete() {
		mEditablePageListener.onRequestProgress(true);

		Thread deleteThread = new Thread(new Runnable() { 	 

			 
			@Override 	 
			public void run() { 	 

				synchronized (mLockSelectStrokes) {
					processSelectUndo();

					ArrayList<NEditData> tempList = new ArrayList<NEditData>();
					NEditData temp = null;
					for (NNStroke s : mSelectStrokes) {
						s.isDelete = true;
						temp = new NEditData();
						temp.storkeId = s._id;
						temp.action = NEditData.EditAction.DEL;
						tempList.add(temp);
					}

					mUndoStack.push(tempList);

					mSelectStrokes.clear();
				}

				mEditablePageListener.onSelected(SelectedType.NONE);
				if (mRedoStack.size() > 0) {
					mRedoStack.clear();
					mEditablePageListener.onActivateRedo(false);
				}

				mEditablePageListener.onActivateUndo(true);
				mSelectOn = false;
				initSelectCanvas();
				RedrawFrameBuffer(false,true);
				
				mEditablePageListener.onRequestProgress(false);
			} 
		}); 

		deleteThread.setDaemon(true);	 	 
		deleteThread.start();

	}

	/**
	 * The first change in a selection records each stroke's colour and thickness in undoTempList.
	 * Later changes in the same selection leave that record alone, so undo returns to the state
	 * before the first change. Highlighter strokes get alpha 0x33: 0xFF00FF00 becomes 0x3300FF00.
	 */
	public void changeColor(final int color) {

		mEditablePageListener.onRequestProgress(true);
		Thread changeColorThread = new Thread(new Runnable() { 	 

			 
			@Override 	 
			public void run() { 	 

				synchronized (mLockSelectStrokes) {
					NEditData temp = null;
					boolean bSelectChangeOn = false;
					if (undoTempList.size() > 0) {
						bSelectChangeOn = true;
					}
					for (NNStroke s : mSelectStrokes) {

						if (!bSelectChangeOn) {
							temp = new NEditData();
							temp.storkeId = s._id;
							temp.action = NEditData.EditAction.CHANGE_COLOR_THICKNESS;
							temp.undoColor = s.mColor;
							temp.undoThickness = s.mThickness;
							undoTempList.add(temp);
						}
						if (s.type == 2) { 
							s.mColor = (color & 0xffffff) + 0x33000000;
						} 

						else {
							s.mColor = color;									
						}	

					}
				}
				initSelectCanvas();
				RedrawFrameBuffer(false,true);
				
				mEditablePageListener.onRequestProgress(false);
			} 
		}); 

		changeColorThread.setDaemon(true);	 	 
		changeColorThread.start();
	}

	/**
	 * Records undo values the same way as changeColor, so one step covers colour and thickness
	 * changes made in the same selection.
	 */
	public void changeThickness(final int thickness) { 

		mEditablePageListener.onRequestProgress(true);
		Thread changeThicknessThread = new Thread(new Runnable() { 	 

			 
			@Override 	 
			public void run() { 	 

				synchronized (mLockSelectStrokes) {
					NEditData temp = null;
					boolean bSelectChangeOn = false;
					if (undoTempList.size() > 0) {
						bSelectChangeOn = true;
					}
					for (NNStroke s : mSelectStrokes) {

						if (!bSelectChangeOn) {
							temp = new NEditData();
							temp.storkeId = s._id;
							temp.action = NEditData.EditAction.CHANGE_COLOR_THICKNESS;
							temp.undoColor = s.mColor;
							temp.undoThickness = s.mThickness;
							undoTempList.add(temp);
						}

						s.mThickness = thickness;
					}
				}
				RedrawFrameBuffer(false, true);

				mEditablePageListener.onRequestProgress(false);

			} 
		}); 

		changeThicknessThread.setDaemon(true);	 	 
		changeThicknessThread.start();

	}

	/**
	 * Collects, without duplicates, the ids of strokes whose undo history differs from the
	 * mSaveStack snapshot. Positions beyond the shorter stack count in full, and shared positions
	 * count when equals reports a difference. For example, with 2 saved steps and 4 undo steps,
	 * indices 3 and 2 add all their ids, while 1 and 0 are compared.
	 */
	public ArrayList<Long> getChangeIdList() {
		ArrayList<Long> retChangeIdList = new ArrayList<Long>();
		Stack<Object> bigStack = null;
		Stack<Object> smallStack = null;
		
		if (mSaveStack.size() > mUndoStack.size()) {
			bigStack = mSaveStack;
			smallStack = mUndoStack;
		} else {
			bigStack = mUndoStack;
			smallStack = mSaveStack;
		}
		
		ArrayList<NEditData> tempEditStrokeList;
		ArrayList<NEditData> tempEditStrokeList2;
		
		for (int i = bigStack.size() - 1; i >= 0; i--) {
			if (i > smallStack.size() - 1) {
				
				tempEditStrokeList = (ArrayList<NEditData>) bigStack.get(i);
				for (NEditData data : tempEditStrokeList) {

					if (!retChangeIdList.contains(data.storkeId)) {
						retChangeIdList.add(data.storkeId);
					}
				}
			} else {
				if (!bigStack.get(i).equals(smallStack.get(i))) {
					
					tempEditStrokeList = (ArrayList<NEditData>) bigStack.get(i);
					tempEditStrokeList2 = (ArrayList<NEditData>) smallStack.get(i);
					for (NEditData data : tempEditStrokeList) {

						if (!retChangeIdList.contains(data.storkeId)) {
							retChangeIdList.add(data.storkeId);
						}
					}
					
					for (NEditData data : tempEditStrokeList2) {

						if (!retChangeIdList.contains(data.storkeId)) {
							retChangeIdList.add(data.storkeId);
						}
					}
				}
			}
		}
		
		return retChangeIdList;
	}
	
	public int getTempUndoSize() {
		return undoTempList.size();
	}

	/**
	 * Keeps removed strokes so undo/redo can restore them. The undo stack is copied into
	 * mSaveStack, which holds the same step lists, as the baseline for getChangeIdList.
	 */
	public void addDeleteStrokes(HashMap<Long, NNStroke> tempStrokes) {
		this.mDeleteStrokesMap.putAll(tempStrokes);
		mSaveStack.clear();
		for(Object obj : mUndoStack){
			mSaveStack.push(obj);
		}
	}

	/**
	 * Applies old-to-new id mappings to the undo and redo stacks and to the selected strokes.
	 * mSaveStack shares its step lists with the undo stack, so it only sees changes to steps both
	 * stacks hold.
	 */
	public void setInsertStrokes(HashMap<Long, Long> map) {

		for(Object obj : mUndoStack){
			ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
			for (NEditData data : list) {
				if (map.containsKey(data.storkeId)) {
					data.storkeId = map.get(data.storkeId);
				}
			}
		}

		for(Object obj : mRedoStack){
			ArrayList<NEditData> list = (ArrayList<NEditData>) obj;
			for (NEditData data : list) {
				if (map.containsKey(data.storkeId)) {
					data.storkeId = map.get(data.storkeId);
				}
			}
		}

		for (NNStroke s : mSelectStrokes) {
			if (map.containsKey(s._id)) {
				s._id = map.get(s._id);
			}
		}
	}

	public boolean processSelectUndo() {
		return processSelectUndo(false);
	}

	/**
	 * Pushes a copy of undoTempList as one undo step and clears both the list and the redo stack.
	 * bButton decides whether the listener hears about the button changes. Returns false when
	 * there was nothing to commit.
	 */
	public boolean processSelectUndo(boolean bButton) {
		boolean ret = false;
		if (undoTempList.size() != 0) {

			ArrayList<NEditData> temp = (ArrayList<NEditData>) undoTempList.clone();
			mUndoStack.push(temp);
			undoTempList.clear();
			if (mRedoStack.size() > 0) {
				mRedoStack.clear();
				if (bButton) {
					mEditablePageListener.onActivateRedo(false);
				}
			}

			if (bButton) {
				mEditablePageListener.onActivateUndo(true);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Every new stroke becomes its own PAINT undo step; adding one discards the redo history, as
	 * any new edit does.
	 */
	public void changeAddStroke(NNStroke stroke) {

		ArrayList<NEditData> tempList = new ArrayList<NEditData>();
		NEditData temp = new NEditData();
		temp.storkeId = stroke._id;
		temp.action = NEditData.EditAction.PAINT;
		tempList.add(temp);
		mUndoStack.push(tempList);
		if (mRedoStack.size() > 0) {
			mRedoStack.clear();
			mEditablePageListener.onActivateRedo(false);
		}
		mEditablePageListener.onActivateUndo(true);
	}

	public boolean canUndo() {
		return (this.mUndoStack.size() > 0);
	}

	public boolean canRedo() {
		return (this.mRedoStack.size() > 0);
	}
	
	public Stack<Object> getUndoStack() {
		return mUndoStack;
	}

	public Stack<Object> getRedoStack() {
		return mRedoStack;
	}
	
	/**
	 * Runs under mLockBackBuffer: overlay onto the composed buffer, the selection frame in
	 * SELECTOR mode, then the composed buffer onto the parent's m_canvas.
	 */
	private void copy3rdBufferTo1stBuffer() {
		synchronized (mLockBackBuffer) {
			if (m_bitmap_4th != null) {
				if (!m_bitmap_4th.isRecycled()) {
					m_canvas_3rd.drawBitmap(m_bitmap_4th, 0, 0, null);
				}							
			}
			
			if (m_editMode == EditMode.SELECTOR) {
				drawSelector(0,0,true);
			}
			
			if (m_bitmap_3rd != null) {
				if (!m_bitmap_3rd.isRecycled()) {
					m_canvas.drawBitmap(m_bitmap_3rd, 0, 0, null);
				}							
			}
		}
		
	}
	
	@Override
	public void addNewStrokes(NNStroke strk) {
		super.addNewStrokes(strk);
		
		changeAddStroke(strk);
	}
	
	private class Scheduler extends TimerTask
	{
		private int count = 0;

		@Override
		public void run() {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
				}
			}, 0);
		}
	}
	
	@Override
	public void stopBackgroundJobs() {
		super.stopBackgroundJobs();
	}
	
	@Override
	public void clearAllContents(){		
		super.clearAllContents();
		
		initBitmaps();

		m_canvas_3rd = null;
		
		m_canvas_4th = null;
		
		m_canvas_zoom_select = null;
	}
	
	
	/**
	 * Callbacks may arrive on worker threads as well as on the handler's thread, depending on the
	 * calling path.
	 */
	public static interface EditablePageListener {

		void onActivateRedo(final boolean bEnable);

		void onActivateUndo(final boolean bEnable);

		void onRequestProgress(final boolean bEnable);

		void onSelected(SelectedType type);

	}

}
