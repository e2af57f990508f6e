/*
 * Shows a floating overlay window with a small live preview of pen strokes and opens the rendering
 * page by broadcast. onDot puts each dot on a concurrent queue, and a daemon thread drains it into
 * procDot. procDot switches the preview page when the dot's note type or page number changes,
 * draws strokes, and on pen-up either centres the preview or keeps the position for show(). A
 * leftward swipe on the overlay fades it and slides it away. init() must run before show(), and
 * close() undoes the window and the receiver set up there.
 */
package kr.dravevel.moleskinenote.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.audio.AudioSetting;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.DrawableView;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.util.NLog;

public class RenderThumbManager {

	private DrawableView mPreview = null;
	private ImageView mRecordingIndicatorView = null;
	private Context mContext;
	private boolean mScreenOn = true;
	private boolean mAppIsForeground = true;
	private boolean mIsShown = false;
	private boolean mIsRenderingPageShown = false;
	private boolean mIsRecordingIndicatorShown = false;

	/**
	 * Ids start at 1 so show() can display before any page is resolved; dismiss() sets every
	 * preview field to -1.
	 */
	private long previewCurrNoteId = 1;
	private long previewCurrPageId = -1;
	private int previewCurrNoteType = 301;
	private int previewCurrPageNumber = 1;

	/**
	 * A width of 1 means not measured yet: the touch listener reads the real container and screen
	 * widths on the first touch, after layout.
	 */
	private int mViewWidth = 1;
	private int mParentWidth = 1;

	/**
	 * -1 means no pending position; procDot stores a pen-up position here while the overlay is
	 * hidden, and show() uses it once.
	 */
	private float mLastDotPosX = -1;
	private float mLastDotPosY = -1;

	private Queue<Dot> mDotQueueForRenderThumb = null;
	private DotConsumerForRenderThumbThread mThread = null;

	private WindowManager.LayoutParams mParams;
	private View mContainer;

	public RenderThumbManager(Context context) {
		mContext = context;
		NLog.d("RenderThumbManager");
		init();
	}

	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;

	private int mMarginRight;
	private int mMarginBottom;

	public boolean isShown() {
		return mIsShown;
	}

	public void setAppVisibleStatus(boolean appIsForeground, boolean screenOn) {
		mAppIsForeground = appIsForeground;
		mScreenOn = screenOn;
	}

	public void setRenderingPageReadyState(boolean renderingPageReady) {
		mIsRenderingPageShown = renderingPageReady;
	}

	/**
	 * Acts only when the value changes. While the overlay is hidden the view stays GONE, but the
	 * flag is still kept, and show() applies it later.
	 */
	public void setRecordingIndicatorShown(boolean show) {
		if (mIsRecordingIndicatorShown != show) {

			if (show && mIsShown)
				mRecordingIndicatorView.setVisibility(View.VISIBLE);
			else
				mRecordingIndicatorView.setVisibility(View.GONE);

			mIsRecordingIndicatorShown = show;
		}
	}

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Any width below 2 is the unmeasured sentinel, so the container width is read only
			// once it has been laid out.
			if (mViewWidth < 2) {
				mViewWidth = mContainer.getWidth();

				DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
				mParentWidth = dm.widthPixels;
			}

			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// TODO: ensure this is a finger, and set a flag

				// Remember where we started
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				// A new tracker per gesture; later cases treat a null tracker as no gesture in
				// progress and ignore the event.
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
				// Returning false leaves the press to the view's own handling; the swipe takes
				// over only once a move passes the swipe test.
				return false;
			}

			case MotionEvent.ACTION_CANCEL: {
				if (mVelocityTracker == null) {
					break;
				}

				restorePosition();

				clearTouchVars();
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (mVelocityTracker == null) {
					break;
				}

				float deltaX = event.getRawX() - mDownX;
				mVelocityTracker.addMovement(event);
				// Units of 1000 give velocities in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
				boolean dismiss = false;

				// Distance test with integer division: on a 1080 px screen with a 240 px overlay
				// the limit is (1080-240)/3 = 280, so a 300 px drag dismisses.
				if (Math.abs(deltaX) > (mParentWidth - mViewWidth) / 3 && mSwiping) {
					dismiss = true;
				} else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity && absVelocityY < absVelocityX && mSwiping) {
					dismiss = (velocityX < 0) == (deltaX < 0);
				}

				if (dismiss) {
					dismissView();
				} else if (mSwiping) {
					restorePosition();
				}

				clearTouchVars();
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (mVelocityTracker == null) {
					break;
				}

				float deltaX = event.getRawX() - mDownX;
				float deltaY = event.getRawY() - mDownY;
				// A rightward drag is never handled, so only leftward swipes move the overlay.
				if (deltaX > 0) {
					return false;
				}

				mVelocityTracker.addMovement(event);
				// A swipe starts when the horizontal move passes the slop and the vertical move is
				// under half of it, e.g. deltaX -60, deltaY 20 qualifies because 20 < 30.
				if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					mSwiping = true;
					// A copied cancel event is sent to the view so its own press handling stops
					// once the swipe owns the gesture.
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					view.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (mSwiping) {
					// With right gravity, x is the distance from the right edge, so a leftward
					// drag of 60 px becomes x = 60 and moves the window left.
					updateViewLayout((int) -deltaX);

					return true;
				}
				break;
			}
			}
			return false;
		}
	};

	/**
	 * Must run only while a tracker exists, since recycle() is called on it directly; every caller
	 * checks for null first.
	 */
	private void clearTouchVars() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownX = 0;
		mDownY = 0;
		mSwiping = false;
	}

	private void restorePosition() {
		// Animates from the current offset back to the resting right margin over 400 ms, reusing
		// updateViewLayout for each frame.
		ValueAnimator translateAnim = ValueAnimator.ofInt(mParams.x, mMarginRight);
		translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int val = (Integer) animation.getAnimatedValue();
				updateViewLayout(val);
			}

		});
		translateAnim.setDuration(400);
		translateAnim.start();
	}

	private void dismissView() {
		// Slides the window to an offset equal to the screen width, then dismiss() hides it and
		// clears the page ids so show() will not reopen it for the old page.
		ValueAnimator translateAnim = ValueAnimator.ofInt(mParams.x, mParentWidth);
		translateAnim.setDuration(400);
		translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int val = (Integer) animation.getAnimatedValue();
				updateViewLayout(val);
			}
		});
		translateAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dismiss();
			}
		});
		translateAnim.start();
	}

	private void updateViewLayout(int x) {
		mParams.x = x;
		// Alpha falls as the window moves left: with screen 1080, overlay 240 and margin 40, the
		// divisor is 800, so x = 40 gives 0.95 and x = 440 gives 0.45.
		float alpha = 1 - (float) x / (mParentWidth - (mViewWidth + mMarginRight));
		mParams.alpha = alpha;

		try {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.updateViewLayout(mContainer, mParams);
		} catch (Exception e) {
			// A failed window update clears the preview, so show() skips it and procDot takes its
			// no-preview path from then on.
			mPreview = null;
			e.printStackTrace();
		}
	}

	public void init() {
		// The container doubles as the already-initialised flag; detachFromWindowManager clears
		// it, so init() after close() builds everything again.
		if (mContainer == null) {

			// make empty queue for dot
			mDotQueueForRenderThumb = new ConcurrentLinkedQueue<Dot>();
			mThread = new DotConsumerForRenderThumbThread();
			// As a daemon thread, the endless consumer loop does not keep the process alive.
			mThread.setDaemon(true);
			mThread.start();

			mContainer = LayoutInflater.from(mContext).inflate(R.layout.view_rendering_thumbnail, null, false);

			// Hidden until show() is called
			mContainer.setVisibility(View.GONE);

			mContainer.setOnTouchListener(mTouchListener);
			View dragView = mContainer.findViewById(R.id.drag_view);
			dragView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goRenderingPage();
				}
			});

			mPreview = (DrawableView) mContainer.findViewById(R.id.viewPreview);
			// The mask and INVISIBLE state keep the preview hidden inside the GONE container until
			// show() makes both visible.
			mPreview.init(null, null);
			mPreview.setCircularMask();
			mPreview.setVisibility(View.INVISIBLE);

			mRecordingIndicatorView = (ImageView) mContainer.findViewById(R.id.recording_indicator);

			// Finally attach the container to the Window
			attachToWindowManager();

			IntentFilter intentFilter3 = new IntentFilter();
			intentFilter3.addAction("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
			// This receiver stays registered from init() until close(), unlike the audio
			// receivers, which follow show() and hide().
			mContext.registerReceiver(noteserverReceiver, intentFilter3);

		}
	}

	private void attachToWindowManager() {

		mMarginRight = mContext.getResources().getDimensionPixelSize(R.dimen.rendering_thumb_margin_right);
		mMarginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.rendering_thumb_margin_bottom);

		// TYPE_PHONE draws the overlay above other apps; both focus flags keep keyboard and
		// input-method focus with the window underneath.
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				// never takes key focus or input-method focus
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);

		// Bottom-right gravity makes x and y distances from the right and bottom edges, which is
		// what the swipe and alpha maths assume.
		mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mParams.x = mMarginRight;
		mParams.y = mMarginBottom;
		try {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.addView(mContainer, mParams);
		} catch (Exception e) {
			// If the window cannot be added, the preview is cleared, so show() does nothing and
			// dots are not drawn.
			mPreview = null;
			e.printStackTrace();
		}
	}

	private void detachFromWindowManager() {
		if (mContainer != null) {
			try {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(mContainer);
				// The container is cleared only after a successful removal, so a failed removal
				// leaves init() treating the manager as initialised.
				mContainer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clear() {
		close();
	}

	/* goRenderingPage
	 > goRenderingPage 할때 검증해야 할 사항
		1. App이 visible status여야 한다. (background 작동상태가 아니라야 한다)
	 */
	private void goRenderingPage() {

		// Both ids must be positive, a stricter test than show(), which accepts zero.
		if (previewCurrNoteId <= 0 || previewCurrPageId <= 0) {
			Log.d("RenderThumb", "[goRenderingPage] invalid ids.. notebookId(" + previewCurrNoteId + "), pageId(" + previewCurrPageId + ")");
			return;
		}

		// setAppVisibleStatus supplies these flags; no broadcast is sent while the app is in the
		// background or the screen is off.
		if (!mAppIsForeground || !mScreenOn) {
			Log.d("RenderThumb", "[goRenderingPage] App is not visible, Forground(" + (mAppIsForeground ? "true" : "false") + "), ScreenOn("
					+ (mScreenOn ? "true" : "false") + ")");
			return;
		}

		// 1. go to Rendering page
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_start");

		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_id", previewCurrNoteId);
		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.page_id", previewCurrPageId);

		mContext.sendBroadcast(intent);

		// The flag blocks repeated broadcasts from showRenderingPageIfNeeded on every pen-up until
		// setRenderingPageReadyState(false), dismiss() or close() clears it.
		mIsRenderingPageShown = true;

		Log.d("RenderThumb", "[goRenderingPage] success");
	}

	public void show() {
		if (!mIsShown) {
			// We can't show if preview is not ready yet
			if (previewCurrNoteId < 0 || previewCurrPageId < 0) {
				return;
			}
			// After close() the container is gone, so show() rebuilds the window first.
			if (mContainer == null) {
				init();
			}

			if (mPreview != null) {
				mIsShown = true;

				// Puts the window back at its resting margin and resets the alpha that a swipe or
				// dismiss animation may have changed.
				updateViewLayout(mMarginRight);

				// @TODO: 1. Rendering Thumbnail 노트북, 페이지 초기화가 제대로 되고 있는지 확인.
				mContainer.setVisibility(View.VISIBLE);

				// @TODO: 2. Rendering Thumbtail 크기 조절이 제대로 되고 있는지 확인.
				mPreview.setVisibility(View.VISIBLE);

				if (mIsRecordingIndicatorShown)
					mRecordingIndicatorView.setVisibility(View.VISIBLE);
				else
					mRecordingIndicatorView.setVisibility(View.GONE);

				// 처음 Show가 되는 순간에 Preview에 Pen Stroke가 가장 위치에 이동되어야 한다.
				if (mLastDotPosX >= 0 && mLastDotPosY >= 0) {
					mPreview.moveToActiveArea(mLastDotPosX, mLastDotPosY);
					mLastDotPosX = -1;
					mLastDotPosY = -1;
				}

				// @TODO: 3. Rendering Thumbnail Page에 Stroke 원본이 모두 이동되었음에도 Unknown Stroke가 보여지지 않는 현상 제거중
				mPreview.m_page.RedrawFrameBuffer(true);
				// Paired with unregisterVmReceiver in hide(); both are guarded by mIsShown, so
				// each registration is undone exactly once.
				registerVmReceiver();

			}
		}
	}

	public void hide() {
		if (mIsShown) {

			if (mContainer != null) {
				mContainer.setVisibility(View.GONE);
			}

			if (mPreview != null) {
				mPreview.setVisibility(View.GONE);
			}
			mIsShown = false;
			// Runs only when the overlay was shown, because only show() registers these receivers.
			unregisterVmReceiver();
		}
	}

	public void dismiss() {
		hide();
		mIsRenderingPageShown = false;
		// Negative ids make show() refuse and make procDot reload the page on the next dot.
		previewCurrNoteId = -1;
		previewCurrNoteType = -1;
		previewCurrPageId = -1;
		previewCurrPageNumber = -1;
		mLastDotPosX = -1;
		mLastDotPosY = -1;
	}

	public void close() {
		// Assumes init() registered this receiver.
		mContext.unregisterReceiver(noteserverReceiver);

		dismiss();
		detachFromWindowManager();
		mIsShown = false;
		mIsRenderingPageShown = false;
	}

	// Opens the rendering page unless the preview or the rendering page is already shown
	private void showRenderingPageIfNeeded() {
		// A pen-up opens the rendering page only when neither the overlay nor the rendering page
		// is already shown.
		if (!mIsShown && !mIsRenderingPageShown) {
			goRenderingPage();
		}
	}

	/*
	 DotConsumer
	 */

	/**
	 * Enqueues dot into the render thumb queue
	 */
	public void onDot(Dot dot) {
		enqueueDot(dot);
	}

	/**
	 * Allows to display pen stroke in preview
	 */
	private void procDot(Dot d) {
		// procDot runs on the consumer thread, not the UI thread.
		GlobalValue gv = GlobalValue.getInstance();

		// dots from section 4 are not rendered
		if (d.sectionId != 4) {

			// The dot's noteId field is compared with the stored note type and its pageId with the
			// page number; a change, or ids cleared to -1, triggers a forced reload.
			if (this.previewCurrNoteType != d.noteId || this.previewCurrPageNumber != d.pageId || this.previewCurrNoteId == -1 || this.previewCurrPageId == -1) {
				changePreviewPage(d.noteId, d.pageId, true);
			}

			// Without a preview nothing is drawn, but a pen-up can still open the rendering page.
			if (mPreview == null) {
				// TODO: 이 부분은 수정이 좀 필요할거 같다... PenDown-Move들이 모두 skip되고 up에 대해서만 렌더링되는 상황인 것 같은데 이럼 렌더링을 안하려면 모드에 대해서 좀 신경써야 할거 같다.
				if (DotType.isPenActionUp(d.dotType)) {
					showRenderingPageIfNeeded();
				}
				return;
			}

			float rx = d.x;
			float ry = d.y;

			if (DotType.isPenActionDown(d.dotType)) // pen down
			{
				// Writes the shared global pen type before creating the stroke, so every preview
				// stroke uses type 0 with the global thickness and colour.
				gv.gPenType = 0; // pen normal
				mPreview.CreateStroke(gv.gPenType, gv.gPenThickness, gv.gColor, 0);
				mPreview.AddPointToCurrStroke(rx, ry, d.pressure, d.timestamp, 0);
				if (mIsShown) {
					// postInvalidate is the redraw request that may be made from this background
					// thread.
					mPreview.postInvalidate();
				}

			} else if (DotType.isPenActionUp(d.dotType)) // pen up
			{
				mPreview.CloseCurrStroke(rx, ry, d.pressure, d.timestamp, 0);
				if (mIsShown) {
					mPreview.moveToActiveArea(d.x, d.y);
				} else {
					mLastDotPosX = d.x;
					mLastDotPosY = d.y;
				}

				// Any pen-up, whether shown or hidden, may open the rendering page when neither
				// view is up.
				showRenderingPageIfNeeded();

			} else // pen move
			{
				mPreview.AddPointToCurrStroke(rx, ry, d.pressure, d.timestamp, 0);
				if (mIsShown) {
					mPreview.postInvalidate();
				}

			}
		}
	}

	private BroadcastReceiver noteserverReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.note_download_state")) {

				// A missing type reads as -2 and a missing state as -1, so broadcasts without
				// these extras are ignored.
				int downloadNoteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -2);
				if (downloadNoteType != previewCurrNoteType) {
					return;
				}

				int downloadState = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", -1);
				// Only state 3 applies the paper size, offset and 3x scale again and redraws the
				// stored page.
				if (downloadState == 3) {
					if (mPreview != null && mPreview.m_page != null) {

						float width = PageSizeProvider.getInstance().getWidth(previewCurrNoteType, previewCurrPageNumber);
						float height = PageSizeProvider.getInstance().getHeight(previewCurrNoteType, previewCurrPageNumber);
						float dx = PageSizeProvider.getInstance().getDx(previewCurrNoteType, previewCurrPageNumber);
						float dy = PageSizeProvider.getInstance().getDy(previewCurrNoteType, previewCurrPageNumber);

						NLog.d("[BaseActivity] loadCurrentPreview => width : " + width + ", height : " + height + ", dx : " + dx + ", dy : " + dy);
						mPreview.setPaperSizeAndOffset(width, height, dx, dy);

						mPreview.resetScaleAndOffset();

						mPreview.setScale(3.0f);
						if (previewCurrNoteId != -1 && previewCurrPageId != -1) {
							mPreview.m_page.RedrawFrameBuffer(true, true);
						}
					}
				}
			}
		}

	};

	/**
	 * Synchronized so page switches are not interleaved; procDot calls it from the consumer
	 * thread.
	 */
	public synchronized void changePreviewPage(int noteType, int pageNumber, boolean bForce) {
		if (setPreviewPageInfo(noteType, pageNumber)) {

			loadCurrentPreview(true, bForce);
		}
	}

	public boolean setPreviewPageInfo(int noteType, int pageNumber) {
		// A non-positive type or page number is stored, but both ids are cleared and false is
		// returned, so the preview is not reloaded.
		if (noteType <= 0 || pageNumber <= 0) {
			previewCurrNoteType = noteType;
			previewCurrPageNumber = pageNumber;
			previewCurrNoteId = -1;
			previewCurrPageId = -1;

			return false;
		}

		previewCurrNoteType = noteType;
		previewCurrPageNumber = pageNumber;

		// The active notebook for this note type is looked up, and a missing page row is inserted,
		// so writing on a new page gives it an id.
		previewCurrNoteId = NoteStore.Notebooks.getActiveNotebookId(mContext, noteType, true);
		if (previewCurrNoteId < 0) {
			return false;
		}

		/* pageID가 없으면 추가한다. */
		try {
			previewCurrPageId = NoteStore.Pages.getPageIdOrInsertPageIfNotExists(mContext.getContentResolver(), previewCurrNoteId, noteType, pageNumber, true);
		} catch (Exception e) {
			e.printStackTrace();
			previewCurrPageId = -1;
		}
		if (previewCurrNoteId == -1 || previewCurrPageId == -1) {
			Log.e("RenderThumb", "preview Noteid: " + previewCurrNoteId + ", preview PageId: " + previewCurrPageId);
		}

		// True only when both ids are positive; only then does changePreviewPage reload the
		// preview.
		return previewCurrNoteId > 0 && previewCurrPageId > 0;

	}

	private void loadCurrentPreview(boolean bLoadPreview, boolean bForceLoadPage) {
		if (mPreview != null) {
			// Background jobs are stopped before the page size and strokes change.
			mPreview.stopBackgroundJobs();

			if (previewCurrNoteType < 0) {
				// A negative note type falls back to 301 so the page-size lookups still get a
				// type.
				previewCurrNoteType = 301;
			}

			float width = PageSizeProvider.getInstance().getWidth(previewCurrNoteType, previewCurrPageNumber);
			float height = PageSizeProvider.getInstance().getHeight(previewCurrNoteType, previewCurrPageNumber);
			float dx = PageSizeProvider.getInstance().getDx(previewCurrNoteType, previewCurrPageNumber);
			float dy = PageSizeProvider.getInstance().getDy(previewCurrNoteType, previewCurrPageNumber);

			NLog.d("[RenderThumbManager] loadCurrentPreview previewCurrNoteType ->" + previewCurrNoteType + " width : " + width + ", height : " + height
					+ ", dx : " + dx + ", dy : " + dy);
			mPreview.setPaperSizeAndOffset(width, height, dx, dy);

			mPreview.resetScaleAndOffset();

			mPreview.setScale(3.0f);

			if (previewCurrNoteId != -1 && previewCurrPageId != -1) {
				// Strokes load only when both ids were resolved; otherwise the preview keeps the
				// new size with no strokes.
				mPreview.loadPageStrokesAsync(previewCurrNoteId, previewCurrNoteType, previewCurrPageNumber, bForceLoadPage, previewCurrPageId);
			}
		}

	}

	/**
	 * RenderThumbnail의 화면에 Recording Indicator를 보여줄 것인지 판단하기 위해서
	 */
	private void registerVmReceiver() {

		IntentFilter intentFilter1 = new IntentFilter(AudioSetting.AUDIO_ACTION);
		mContext.registerReceiver(mVmBroadcastReceiver, intentFilter1);

		IntentFilter intentFilter2 = new IntentFilter(AudioSetting.AUDIO_AMP);
		mContext.registerReceiver(mAMPBroadcastReceiver, intentFilter2);
	}

	/**
	 * RenderThumbnail의 화면에 Recording Indicator를 보여줄 것인지 판단하기 위해서
	 */
	private void unregisterVmReceiver() {
		mContext.unregisterReceiver(mVmBroadcastReceiver);
		mContext.unregisterReceiver(mAMPBroadcastReceiver);
	}

	/**
	 * RenderThumbnail의 화면에 Recording Indicator를 보여줄 것인지 판단하기 위해서
	 */
	private BroadcastReceiver mVmBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status reads as -1 and hides the indicator; -2 shows a toast instead.
			long vm_status = intent.getLongExtra("AUDIO_STATUS", -1);
			if (vm_status == -1) {
				setRecordingIndicatorShown(false);
			} else if (vm_status == -2) {
				CommonUtils.showToast(context, "STORAGE IS FULL!!!!!");
			}
		}
	};

	/**
	 * RenderThumbnail의 화면에 Recording Indicator를 보여줄 것인지 판단하기 위해서
	 */
	private BroadcastReceiver mAMPBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long seconds = intent.getLongExtra("AUDIO_STATUS", -1);

			// Any positive count turns the indicator on; it stays on until the status receiver
			// gets -1.
			if (seconds > 0) { // 녹음 중
				setRecordingIndicatorShown(true);
			}
		}
	};

	/*
	 * ----- Common 관련 Thread ------
	 */

	private void enqueueDot(Dot dot) {

		// The dot is added outside the lock, and notifyAll needs the lock, so it cannot run in the
		// gap between the consumer's empty check and its wait.
		mDotQueueForRenderThumb.offer(dot);
		synchronized (mDotQueueForRenderThumb) {
			mDotQueueForRenderThumb.notifyAll();
		}
	}

	private final class DotConsumerForRenderThumbThread extends Thread {
		@Override
		public void run() {
			setName(this.getClass().getSimpleName());

			Dot d;
			while (true) {
				if (mDotQueueForRenderThumb.isEmpty()) {
					try {
						synchronized (mDotQueueForRenderThumb) {
							// The emptiness check is repeated under the lock, so a dot offered
							// after the outer check is seen here instead of being missed during
							// the wait.
							if (mDotQueueForRenderThumb.isEmpty())
								mDotQueueForRenderThumb.wait();
						}
					} catch (InterruptedException e) {

						// An interrupt is logged and the loop continues, so the thread never
						// stops.
						e.printStackTrace();
					}
				} else {
					d = mDotQueueForRenderThumb.poll();
					if (d != null) {
						procDot(d);
					}
				}
			}
		}
	}

	public void notebookDeleted(long notebookId) {
		// Only the notebook shown in the preview matters; deleting any other leaves the overlay as
		// it is.
		if (previewCurrNoteId == notebookId) {
			dismiss();
		}
	}

}
