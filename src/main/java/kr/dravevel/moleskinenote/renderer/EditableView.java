/*
 * EditableView is a DrawableView that builds an EditablePage in init, routes touch and gesture
 * events to it, and forwards editing calls such as undo, copy and pen settings to it. While a pan
 * or pinch is in progress, onDraw shifts and stretches the page's zoom bitmap to preview the
 * gesture. When the gesture ends, the touch handlers write the new scale and offset into the page
 * and ask it to redraw its frame buffer. init must run first, because m_page and mDetector are
 * only assigned there.
 */
package kr.dravevel.moleskinenote.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.renderer.structure.EditablePage;
import kr.dravevel.sdk.util.NLog;

public class EditableView extends DrawableView {

	/**
	 * Kept so that a listener set before init can still be handed to the page that init creates.
	 */
	private EditablePage.EditablePageListener mEditablePageListener = null;

	/**
	 * Typed reference to the page built in init; after init it is the same object as m_page.
	 */
	public EditablePage m_editPage = null;

	/**
	 * Set when a second finger joins the gesture and cleared on every ACTION_DOWN. On ACTION_UP it
	 * decides whether the zoom back buffer is copied back or the event is delivered to the page.
	 */
	public boolean m_bZoomCatchTouchEvent = false;

	public EditableView(Context context) {
		super(context);
	}

	/**
	 * Stores the listener, and also applies it to the page at once if init has already created
	 * one.
	 */
	public void setEditablePageListener(EditablePage.EditablePageListener listener) {
		mEditablePageListener = listener;
		if (m_page != null) {
			((EditablePage) m_page).setEditablePageListener(listener);
		}
	}

	public EditableView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public EditableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init(DrawablePage.DrawablePageListener pageListener, DrawableViewGestureListener viewListener) {

		// Binds the page and its listeners first, then reports the current size. If init runs
		// before layout, getWidth and getHeight return 0.
		m_editPage = new EditablePage();
		m_editPage.bindView(this);
		m_editPage.setDrawablePageListener(pageListener);
		m_editPage.setViewSizeChangeListener(this);
		m_editPage.setEditablePageListener(mEditablePageListener);
		m_editPage.onViewSizeChanged(this.getWidth(), this.getHeight(), 0, 0);

		this.listener = viewListener;
		// Every touch event is fed to this detector, so MyEditGestureListener receives double taps
		// and confirmed single taps.
		mDetector = new GestureDetectorCompat(this.getContext(), new MyEditGestureListener());
		// Assigned last. Nearly every other method casts m_page to EditablePage, so they rely on
		// init having run.
		m_page = m_editPage;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		NLog.d("DRAW: NeoPageView OnDraw " + "m_Mode=" + m_Mode + ";m_prevMode=" + m_prevMode);

		// These early returns leave the canvas untouched while the view is hidden or the page
		// bitmaps are not ready.
		if (this.getVisibility() != VISIBLE)
			return;

		if (m_page.m_bitmap == null || m_page.m_bitmap.getWidth() == 0)
			return;

		if (m_page.m_bitmap_zoom == null || m_page.m_bitmap_zoom.getWidth() == 0)
			return;

		if (m_Mode == RendererMode.REFRESH && (m_prevMode == RendererMode.MOVE || m_prevMode == RendererMode.ZOOM || m_prevMode == RendererMode.SWIPE)) {
			// don't draw REFRESH when previous mode is zoom or scroll
			// because it will call refresh page below , otherwise, refresh bitmap will be wrong
			m_Mode = m_prevMode;
		}

		// Pinch preview. Example with m_scale 1, mZoomOffsetX0 0, finger midpoint moving from x
		// 100 to x 120 and a scale factor of 2: left_x = 120 - 100*2 = -80. The bitmap is
		// stretched to width 2W starting at -80, so the content that was under the old midpoint
		// now sits under the new one.
		if (m_Mode == RendererMode.ZOOM) {
			canvas.drawARGB(0xFF, 0xE0, 0xE0, 0xE0);// empty area color - lightgray

			float W = canvas.getWidth();
			float H = canvas.getHeight();

			float x0 = (oldX1 + oldX2) / 2;
			float y0 = (oldY1 + oldY2) / 2;

			float x1 = (newX1 + newX2) / 2;
			float y1 = (newY1 + newY2) / 2;

			float scale_delta = pinchZoomScaleFactor();
			float new_scale = m_page.m_scale * scale_delta;

			// Caps the preview at 5x. For example, m_scale 4 with a factor of 1.5 gives 6, which
			// is cut to 5.
			if (new_scale > 5.0f) {
				new_scale = 5.0f;
				scale_delta = 5.0f / m_page.m_scale;
			}

			float left_x = x1 - (x0 + mZoomOffsetX0) * new_scale / m_page.m_scale;
			float top_y = y1 - (y0 + mZoomOffsetY0) * new_scale / m_page.m_scale;

			mRectF.set(left_x, top_y, left_x + W * new_scale, top_y + H * new_scale);
			mRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

			synchronized (m_page.mLockBackBuffer) {
				canvas.drawBitmap(m_page.m_bitmap_zoom, mRect, mRectF, null);
			}
		}

		else if (m_Mode == RendererMode.MOVE) {
			// Pan preview with the scale unchanged. x0 equals oldX1 and x1 equals newX1. Example
			// with zero zoom offset and a drag from x 50 to x 80: left_x = 30, so the bitmap
			// follows the finger.
			canvas.drawARGB(0xFF, 0xE0, 0xE0, 0xE0);// empty area color - lightgray

			float W = canvas.getWidth();
			float H = canvas.getHeight();

			float dx = newX1 - oldX1;
			float dy = newY1 - oldY1;

			PointF pt = getBoundFitOffset(dx, dy);
			if (pt.x == 0) {
				// allow parant to catch touch event
				// if we didn't use the horizontal scroll, then allow parent
				this.disallowParentInterceptTouchEvent(false);
			}

			float x0 = (oldX1 + oldX1) / 2;
			float y0 = (oldY1 + oldY1) / 2;

			float x1 = (newX1 + newX1) / 2;
			float y1 = (newY1 + newY1) / 2;

			float new_scale = m_page.m_scale;

			float left_x = x1 - (x0 + mZoomOffsetX0);
			float top_y = y1 - (y0 + mZoomOffsetY0);

			mRectF.set(left_x, top_y, left_x + W * new_scale, top_y + H * new_scale);

			mRect.set(0, 0, getWidth(), getHeight());

			synchronized (m_page.mLockBackBuffer) {
				canvas.drawBitmap(m_page.m_bitmap_zoom, mRect, mRectF, null);
			}
		}
		else if (m_Mode == RendererMode.REFRESH) {
			synchronized (m_page.mLockBackBuffer) {
				Bitmap tempBmp = m_page.m_bitmap;
				if (mCircularMaskUse) {
					tempBmp = getCircularBitmap(m_page.m_bitmap);
				}
				canvas.drawBitmap(tempBmp, 0, 0, null);
			}
			m_bWaitFor2ndBufferReady = false;
		}

		else {
			// With no finger movement x0 equals x1, so the rectangle's origin reduces to minus the
			// zoom offsets, which places the zoom bitmap at the committed pan position.
			canvas.drawARGB(0xFF, 0xE0, 0xE0, 0xE0);// empty area color -
													// lightgray

			float W = canvas.getWidth();
			float H = canvas.getHeight();

			float x1 = (newX1 + newX1) / 2;
			float y1 = (newY1 + newY1) / 2;

			float x0 = x1;
			float y0 = y1;

			float new_scale = m_page.m_scale;

			float left_x = (x1 - (x0 + mZoomOffsetX0));
			float top_y = (y1 - (y0 + mZoomOffsetY0));

			mRectF.set(left_x, top_y, left_x + W * new_scale, top_y + H * new_scale);

			mRect.set(0, 0, getWidth(), getHeight());

			synchronized (m_page.mLockBackBuffer) {
				canvas.drawBitmap(m_page.m_bitmap_zoom, mRect, mRectF, null);
			}
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Asks the page listener to show progress after a resize. The cast needs m_page, so init
		// must have run.
		if(((EditablePage)m_page).getEditablePageListener() != null){
			((EditablePage)m_page).getEditablePageListener().onRequestProgress(true);
		}
		NLog.d("onSizeChanged");

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is fed before the isUseTouchEvent check, so double and single taps are
		// still detected when touch handling is off.
		mDetector.onTouchEvent(event);
		if (!isUseTouchEvent) {
			return false;
		}

		int action = event.getActionMasked();
		NLog.d("NeoPageView:onTouchEvent: " + action + "getAxisValue=" + event.getAxisValue(MotionEvent.AXIS_PRESSURE) + "event" + event.getSize() + "m_bCatchTouchEvent=" + m_bCatchTouchEvent);

		switch (action) {

			// The view takes over the gesture only when zoomed past 1x in ZOOM edit mode. In that
			// case it pans in MOVE mode and blocks the parent from intercepting. Otherwise it
			// stays in REFRESH mode and lets the parent intercept.
			case MotionEvent.ACTION_DOWN: {
				m_bZoomCatchTouchEvent = false;

				touchDownX = event.getX();
				touchDownY = event.getY();

				newX1 = oldX1 = event.getX();
				newY1 = oldY1 = event.getY();

				fingerId1 = event.getPointerId(0);
				fingerId2 = -1;

				this.m_Mode = RendererMode.MOVE;
				if (m_page.m_scale > 1.0f && ((EditablePage) m_page).getEditMode() == EditablePage.EditMode.ZOOM) {
					m_bCatchTouchEvent = true;
					this.disallowParentInterceptTouchEvent(true);
				}
				else {
					this.m_Mode = RendererMode.REFRESH;
					// if we are not using the scrollview,then dont interrupt nav
					// drawer view pager
					this.disallowParentInterceptTouchEvent(false);

				}

				((EditablePage) m_page).onDeliverTouchEvent(event, true);

				// Returning true keeps the rest of the gesture coming to this view.
				return true;
			}
			case MotionEvent.ACTION_UP: {
				float ndx = Math.abs(event.getX() - touchDownX);
				float ndy = Math.abs(event.getY() - touchDownY);
				NLog.d("onInterceptTouchEvent : MotionEvent.ACTION_UP" + " dx : " + ndx + ", dy : " + ndy + "fingerId2=" + fingerId2 + "m_bCatchTouchEvent=" + m_bCatchTouchEvent);

				if (m_bCatchTouchEvent) {

					// A gesture with no pinch is delivered with false. After a pinch the page is
					// not told of this event.
					if (!m_bZoomCatchTouchEvent) {
						((EditablePage) m_page).onDeliverTouchEvent(event, false);
					}

					m_bCatchTouchEvent = false;

					// At 1x or less the pan is dropped, and the page and the zoom offsets are
					// reset before the redraw.
					if (m_page.m_scale <= 1.0f) {
						(m_page).resetScaleAndOffset();
						mZoomOffsetX0 = 0;
						mZoomOffsetY0 = 0;
						m_Mode = RendererMode.NONE;
						invalidate();
						m_page.RedrawFrameBuffer(true);

						fingerId2 = -1;
						fingerId1 = -1;
						return true;
					}
					else {
						// fingerId1 is -1 when a pointer-up or cancel has already ended this
						// gesture.
						if (fingerId1 == -1) {
							return true;
						}

						if (fingerId2 != -1) {
							fingerId2 = -1;
							fingerId1 = -1;

							invalidate();
							return true;
						}

						newX1 = event.getX();
						newY1 = event.getY();

						// Commits the pan using the bound-fitted delta. mZoomOffset is then
						// derived from it. For example, origin 0 and offsetX -200 give
						// mZoomOffsetX0 = 200, so the NONE-mode draw places the bitmap at -200,
						// matching the page.
						float dx = newX1 - oldX1;
						float dy = newY1 - oldY1;

						PointF pt = getBoundFitOffset(dx, dy);

						m_page.m_offsetX += pt.x;
						m_page.m_offsetY += pt.y;


						// Set before the redraw request and cleared by the next REFRESH draw.
						m_bWaitFor2ndBufferReady = true;

						mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
						mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);

						m_Mode = RendererMode.NONE;
						invalidate();
						//生成新的画布
						m_page.RedrawFrameBuffer(true);

					}

					fingerId2 = -1;
					fingerId1 = -1;
					this.disallowParentInterceptTouchEvent(false);

					return true;

				}
				else
				{
					// Reached after a pinch, because ACTION_POINTER_UP clears m_bCatchTouchEvent.
					// The zoom back buffer is then restored instead of passing the event to the
					// page.
					if(m_bZoomCatchTouchEvent)
					{
						m_Mode = RendererMode.NONE;
						((EditablePage) m_page).copyZoomBackBufferToZoom();
					}else {
						((EditablePage) m_page).onDeliverTouchEvent(event, true);
					}
				}

				this.disallowParentInterceptTouchEvent(false);

				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {
				// Only the first extra finger starts a pinch. The event is ignored when there is
				// no primary finger or when two are already tracked.
				if (fingerId1 == -1) {
					return true;
				}

				if (fingerId2 != -1) {
					return true;
				}
				this.m_bCatchTouchEvent = true;
				m_bZoomCatchTouchEvent = true;

				((EditablePage) m_page).onDeliverTouchEvent(event, true);

				// getActionIndex gives the index of the finger that just went down.
				int idx = event.getActionIndex();

				newX2 = oldX2 = event.getX(idx);
				newY2 = oldY2 = event.getY(idx);
				fingerId2 = event.getPointerId(idx);

				((EditablePage) m_page).copyZoomBackBufferToZoom();
				m_Mode = RendererMode.ZOOM;

				this.disallowParentInterceptTouchEvent(true);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// Cleared first so that the final ACTION_UP takes the branch where
				// m_bZoomCatchTouchEvent is set.
				m_bCatchTouchEvent = false;
				if (fingerId1 == -1) {
					return true;
				}

				int idx = event.getActionIndex();
				int Id = event.getPointerId(idx);

				// A finger that is not one of the two tracked pointers is ignored.
				if (fingerId1 != Id && fingerId2 != Id) {
					return true;
				}

				float scale_delta = pinchZoomScaleFactor();

				float new_scale = m_page.m_scale * scale_delta;

				//超过限制则设置成最大限制
				if (new_scale > 5.0f) {
					new_scale = 5.0f;
					scale_delta = 5.0f / m_page.m_scale;
				}

				PointF pt;
				float x0;
				float y0;

				x0 = (oldX1 + oldX2) / 2;
				y0 = (oldY1 + oldY2) / 2;

				float x1 = (newX1 + newX2) / 2;
				float y1 = (newY1 + newY2) / 2;
				//缩放到最小时刷新bacbuffer
				if (new_scale >= 1.0f) {
					m_page.m_scale = new_scale;

					// Keeps the page point under the old midpoint under the new midpoint. Example
					// with offset 0, scale going from 1 to 2 and x0 = x1 = 100: offset = 0 - 200 +
					// 100 = -100, and page point 100 maps to -100 + 100*2 = 100.
					m_page.m_offsetX = m_page.m_offsetX * scale_delta - x0 * scale_delta + x1;
					m_page.m_offsetY = m_page.m_offsetY * scale_delta - y0 * scale_delta + y1;

					pt = getBoundFitOffset(0, 0);
					m_page.m_offsetX += pt.x;
					m_page.m_offsetY += pt.y;

					mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
					mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);

				}
				else {
					// A result below 1x resets both the page and the preview offsets.
					mZoomOffsetX0 = 0;
					mZoomOffsetY0 = 0;
					m_page.resetScaleAndOffset();
				}

				m_Mode = RendererMode.NONE;

				((EditablePage) m_page).onDeliverTouchEvent(event, true);

				// Both ids are cleared, so later move and up events from the remaining finger
				// return early.
				m_page.RedrawFrameBuffer(true, true);
				fingerId2 = -1;
				fingerId1 = -1;

				this.disallowParentInterceptTouchEvent(false);

				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (fingerId1 == -1) {
					return true;
				}

				// With one finger, a caught gesture updates the pan preview point and redraws;
				// otherwise the event goes straight to the page. With two fingers, both points are
				// updated for the pinch preview.
				if (fingerId2 == -1) {
					if (m_bCatchTouchEvent) {
						((EditablePage) m_page).onDeliverTouchEvent(event, false);

						int idx = event.findPointerIndex(fingerId1);
						// findPointerIndex returns -1 when the tracked pointer is not in this
						// event.
						if (idx == -1) {
							return true;
						}
						newX1 = event.getX(idx);
						newY1 = event.getY(idx);

						invalidate();
					}
					else {
						((EditablePage) m_page).onDeliverTouchEvent(event, true);
					}
				}
				else {
					int idx1 = event.findPointerIndex(fingerId1);
					int idx2 = event.findPointerIndex(fingerId2);
					if (idx1 == -1 || idx2 == -1) {
						return true;
					}

					newX1 = event.getX(idx1);
					newY1 = event.getY(idx1);
					newX2 = event.getX(idx2);
					newY2 = event.getY(idx2);
					invalidate();
				}

				return true;
			}

			// Drops both pointers and falls back to plain page drawing, letting the parent
			// intercept again.
			case MotionEvent.ACTION_CANCEL: {
				fingerId2 = -1;
				fingerId1 = -1;
				m_Mode = RendererMode.REFRESH;
				this.disallowParentInterceptTouchEvent(false);
				return true;
			}
		}

		// Events handled without an early return, such as an uncaught ACTION_UP, report false.
		return false;
	}

	/**
	 * 加载页面笔迹
	 * @param noteId
	 * @param noteType
	 * @param pageId
	 * @param bForceLoad
	 * @param pageDBId
	 * @param isViewSizeChanged
	 * @param isTempSave
	 */
	public void loadPageStrokesAsync(long noteId, int noteType, int pageId, boolean bForceLoad, long pageDBId, boolean isViewSizeChanged, boolean isTempSave) {
		m_page.loadPageStrokesAsync(noteId, noteType, pageId, bForceLoad, pageDBId, isViewSizeChanged, isTempSave);
	}

	public void setMode(EditablePage.EditMode mode) {
		if (m_page != null) {
			((EditablePage) m_page).setEditMode(mode);
		}
	}

	public EditablePage.EditMode getMode() {
		// Returns null before init.
		return m_page != null ? ((EditablePage) m_page).getEditMode() : null;
	}

	/**
	 * 设置画笔颜色以及粗细
	 * @param color
	 * @param thickness
	 */
	public void setPen(int color, int thickness) {
		((EditablePage) m_page).setPen(color, thickness);
	}

	/**
	 * 设置蛍光笔颜色以及粗细
	 * @param color
	 * @param thickness
	 */
	public void setHighlight(int color, int thickness) {
		((EditablePage) m_page).setHighlight(color, thickness);
	}

	/**
	 * 获取选择的笔迹
	 * @return LinkedList<NNStroke> 选中的笔迹组合
	 */
	public LinkedList<NNStroke> getSelecetStrokes() {
		return ((EditablePage) m_page).getSelecetStrokes();
	}

	/**
	 * 获取选择列表undo内容
	 * @return Stack<Object> 原有数据改变的笔迹
	 */
	public Stack<Object> getUndoStack() {
		return ((EditablePage) m_page).getUndoStack();
	}

	/**
	 * 获取选择列表redo内容
	 * @return Stack<Object> 原有数据改变的笔迹
	 */
	public Stack<Object> getRedoStack() {
		return ((EditablePage) m_page).getRedoStack();
	}

	public boolean canUndo() {
		return m_page != null ? ((EditablePage) m_page).canUndo() : false;
	}

	public boolean canRedo() {
		return m_page != null ? ((EditablePage) m_page).canRedo() : false;
	}

	public void unDo() {
		if (m_page != null) {
			((EditablePage) m_page).unDo();
		}
	}

	public void reDo() {
		if (m_page != null) {
			((EditablePage) m_page).reDo();
		}
	}

	public void delete() {
		if (m_page != null) {
			((EditablePage) m_page).delete();
		}
	}

	public void copy() {
		if (m_page != null) {
			((EditablePage) m_page).copy();
		}
	}

	public void paste() {
		if (m_page != null) {
			((EditablePage) m_page).paste();
		}
	}

	/**
	 * 改变选择笔迹的颜色
	 * @param color
	 */
	public void changeColor(int color) {
		if (m_page != null) {
			((EditablePage) m_page).changeColor(color);
		}
	}

	/**
	 * 改变选择笔迹的线条宽度
	 * @param thickness
	 */
	public void changeThickness(int thickness) {
		if (m_page != null) {
			((EditablePage) m_page).changeThickness(thickness);
		}
	}

	/**
	 * 获取改变数据的笔迹id
	 * @return ArrayList<Long>
	 */
	public ArrayList<Long> getChangeIdList() {
		// Returns an empty list rather than null when there is no page.
		return m_page != null ? ((EditablePage) m_page).getChangeIdList() : new ArrayList<Long>();
	}

	public int getTempUndoSize() {
		return m_page != null ? ((EditablePage) m_page).getTempUndoSize() : 0;
	}

	/**
	 * 触发选择状态的操作；对笔迹添加删除等操作以及按钮的变化
	 * @param changeButton
	 */
	public boolean processSelectUndo(boolean changeButton) {
		return m_page != null ? ((EditablePage) m_page).processSelectUndo(changeButton) : false;
	}

	/*
	 * 笔迹添加，修改或删除时加入undo列表
	 */
	public void addDeleteStrokes(HashMap<Long, NNStroke> map) {
		if (m_page != null) {
			((EditablePage) m_page).addDeleteStrokes(map);
		}
	}

	/**
	 * 插入笔迹到undo以及面板中
	 */
	public void setInsertStrokes(HashMap<Long, Long> map) {
		if (m_page != null) {
			((EditablePage) m_page).setInsertStrokes(map);
		}
	}

	public class MyEditGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// Double tap zooms only in ZOOM edit mode. It steps from below 2.5x to 2.5x, from 2.5x
			// up to 5x, and from 5x back to reset.
			if (((EditablePage) m_page).getEditMode() != EditablePage.EditMode.ZOOM) {
				return super.onDoubleTap(e);
			}

			if (m_page.m_scale >= 5.0f) {

				mZoomOffsetX0 = 0;
				mZoomOffsetY0 = 0;
				(m_page).resetScaleAndOffset();

			}
			else {
				// zoom
				float x = e.getX();
				float y = e.getY();

				float new_scale = (m_page.m_scale < 2.5f) ? 2.5f : 5.0f;
				float prev_scale = m_page.m_scale;

				// realX is the page coordinate under the tap. The new offset centres it in the
				// view. Example with scale 1, offset 0, tap at x 100 and width 400: new scale 2.5,
				// offsetX = 200 - 250 = -50, and -50 + 100*2.5 = 200, the centre.
				float realX = -(m_page.m_offsetX - x) / prev_scale;
				float realY = -(m_page.m_offsetY - y) / prev_scale;

				m_page.m_scale = new_scale;

				m_page.m_offsetX = getWidth() / 2 - realX * new_scale;
				m_page.m_offsetY = getHeight() / 2 - realY * new_scale;

				mZoomOffsetX0 = -(m_page.m_offsetX - m_page.m_offsetXorigin * m_page.m_scale);
				mZoomOffsetY0 = -(m_page.m_offsetY - m_page.m_offsetYorigin * m_page.m_scale);
			}

			// Redraws after either a reset or a zoom step.
			m_page.RedrawFrameBuffer(true);
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e){
			// When a view listener is set, it receives the tap and the event is consumed.
			if(listener != null){
				listener.onCatchSingleTab();
				return true;
			}else{
				return super.onSingleTapConfirmed(e);
			}
		}

	}

}
