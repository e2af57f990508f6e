/*
 * Shows one note page, first as a cached preview image and then as page strokes drawn into a
 * DrawableView, with live pen dots added while the fragment is resumed. onCreate reads the
 * arguments set by newInstance. onActivityCreated starts the preview load and calls renderPage,
 * which loads strokes only when the page is visible to the user and the view exists. Pen dots
 * arrive through an IPenDotReceiver stub that is registered in onResume and unregistered in
 * onPause, and each change also sends a local rendering_page_ready broadcast. The preview is
 * hidden either by onFinish or through the Handler when the first matching dot arrives, and a
 * completed-download broadcast re-applies the page size and redraws.
 */
package kr.dravevel.moleskinenote.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.renderer.DrawableView;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.service.IPenDotReceiver;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.util.NLog;

import uk.co.senab.photoview.PhotoView;

/**
 * A Fragment class for drawing moleskin note page.
 */
public class PageRenderFragment extends Fragment
                                implements DrawablePage.DrawablePageListener,
                                           DrawableView.DrawableViewGestureListener,
                                           Handler.Callback {
    /**
     * Tap events go to the hosting activity if it implements this, otherwise to the target
     * fragment; see onCatchSingleTab.
     */
    public interface OnDrawableViewTapListener {
        void onDrawableViewTap();
    }

    public interface OnDrawableViewChangeListener {
        void onDrawableViewChange();
    }

    /**
     * Preview load options, cached both in memory and on disk; built in onCreate before any image
     * load.
     */
    private DisplayImageOptions mImageOptions;

    private PhotoView mPreview;

    /**
     * Null before onCreateView and after clearResources, so every use in this class checks for
     * null first.
     */
    public DrawableView mRenderView;
    /**
     * A value of 0 is treated as invalid in onCreate, but it is only logged.
     */
    public long pageDBId = 0;

    private long notebookId = 0;
    /**
     * Compared with the notebook type extra of download broadcasts and with the noteId argument of
     * incoming pen dots.
     */
    private int notebookType = 0;
    /**
     * Compared with the pageId argument of incoming pen dots and used to look up the page size.
     */
    private int pageNumber = 0;

    private long modifiedDate = 0;

    /**
     * Created in onCreate with this class as its callback, so handleMessage runs on the thread
     * that ran onCreate even when a message is sent from the dot callback.
     */
    private Handler mHandler;
    /**
     * When false, onResume and onPause neither register the dot receiver nor send
     * rendering_page_ready broadcasts.
     */
    private boolean mRegisterDotReceiver = true;

    /**
     * The keys written here must match the ones read in onCreate and onActivityCreated, because
     * onCreate uses the arguments bundle without a null check.
     */
    public static PageRenderFragment newInstance(long noteId, int noteType, int pageNo, long pageId, long modifiedDate, boolean registerReceiver) {
        NLog.d("PageRenderFragment newInstance pageNumber=" + pageNo + "modifiedDate=" + modifiedDate);

        Bundle args = new Bundle();
        args.putLong("notebook_id", noteId);
        args.putInt("notebook_type", noteType);
        args.putInt("page_number", pageNo);
        args.putLong("pageDBId", pageId);
        args.putLong("modified_date", modifiedDate);
        args.putBoolean("register_receiver", registerReceiver);

        PageRenderFragment f = new PageRenderFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Takes the same arguments as the other factory and also sets a target fragment with request
     * code 0, which gets taps when the activity does not implement OnDrawableViewTapListener.
     */
    public static PageRenderFragment newInstance(Fragment targetFragment, long noteId, int noteType,
            int pageNo, long pageId, long modifiedDate, boolean registerReceiver) {
        Bundle args = new Bundle();
        args.putLong("notebook_id", noteId);
        args.putInt("notebook_type", noteType);
        args.putInt("page_number", pageNo);
        args.putLong("pageDBId", pageId);
        args.putLong("modified_date", modifiedDate);
        args.putBoolean("register_receiver", registerReceiver);

        PageRenderFragment f = new PageRenderFragment();
        f.setArguments(args);
        f.setTargetFragment(targetFragment, 0);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        notebookId = args.getLong("notebook_id");
        notebookType = args.getInt("notebook_type");
        pageNumber = args.getInt("page_number");
        pageDBId = args.getLong("pageDBId");
        // A missing modified date defaults to 0, and a missing register flag defaults to true.
        modifiedDate = args.getLong("modified_date", 0);
        mRegisterDotReceiver = args.getBoolean("register_receiver", true);
        // Invalid ids do not stop creation; the fragment goes on to render with the zero values.
        if (notebookId == 0 || notebookType == 0 || pageDBId == 0) {
            NLog.e("PageRenderFragment] onCreate - "
                    + "Invalid arguments for page rendering: notebookId("
                    + notebookId + "), notebookType(" + notebookType
                    + "), pageNumber(" + pageNumber + "), pageId(" + pageDBId + ")");
        }
        NLog.d("PageRenderFragment onCreate pageNumber=" + pageNumber + "modifiedDate=" + modifiedDate);
        mImageOptions = new DisplayImageOptions.Builder()
                                               .cacheInMemory(true)
                                               .cacheOnDisk(true)
                                               .build();

        mHandler = new Handler(this);

        // The receiver only reacts to download-state broadcasts for this notebook type. A missing
        // type extra gives -2, which matches only if notebookType is also -2.
        noteserverReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.note_download_state")) {
                    int downloadNoteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -2);
                    if (downloadNoteType == notebookType) {
                        int downloadState = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", -1);
                        // 3: download completed
                        if (downloadState == 3
                                && mRenderView != null && mRenderView.m_page != null) {
                            // Runs only for state 3 and only once a page is loaded. The page size
                            // and offset are read again so the view gets the values the provider
                            // returns after the download, and then the frame buffer is redrawn.
                            float width = PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
                            float height = PageSizeProvider.getInstance().getHeight(notebookType, pageNumber);
                            float dx = PageSizeProvider.getInstance().getDx(notebookType, pageNumber);
                            float dy = PageSizeProvider.getInstance().getDy(notebookType, pageNumber);
                            mRenderView.setPaperSizeAndOffset(width, height, dx, dy);

                            mRenderView.m_page.RedrawFrameBuffer(true, true);

                        }
                    }
                }
            }
        };
        // Registered on the activity rather than with LocalBroadcastManager, and unregistered in
        // onDestroy, so it stays active from onCreate to onDestroy.
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
        getActivity().registerReceiver(noteserverReceiver, intentFilter3);


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_page_render, container, false);

        mRenderView = (DrawableView) v.findViewById(R.id.render_view);
        // This fragment acts as both the page listener (onFinish) and the gesture listener
        // (onCatchSingleTab).
        mRenderView.init(this, this);

        mPreview = (PhotoView)v.findViewById(R.id.preview);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The modified date is part of the preview URI. A different date gives a different
        // image-loader cache key, so a stale cached preview is not reused.
        modifiedDate = getArguments().getLong("modified_date", 0);
        NLog.d("PageRenderFragment onActivityCreated pageNumber=" + pageNumber + "modifiedDate=" + modifiedDate);
        String previewUri = ImageLoaderUtils.makeNotePageRenderingPath(getActivity(), notebookType, pageNumber, pageDBId, modifiedDate);

        ImageLoader.getInstance().displayImage(previewUri, mPreview, mImageOptions);

        // Does nothing here unless this page is already the visible one; otherwise
        // setUserVisibleHint triggers the render later.
        renderPage();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1, which hides the preview, is handled; any other message returns false.
        boolean isHandled = true;

        switch(msg.what){
        case 1: // PREVIEW_HIDE;
            mPreview.setVisibility(View.GONE);
            break;
        default:
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * A second call returns at once. After it, renderPage, onPause and the dot callback all skip
     * the view because it is null.
     */
    public void clearResources(){
        if( this.mRenderView == null) return;
        mRenderView.stopBackgroundJobs();
        mRenderView.clear();
        mRenderView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May be called before onCreateView, while mRenderView is still null; renderPage then does
        // nothing.
        renderPage();
    }

    public void renderPage() {
        renderPage(false);
    }

    /**
     * Background jobs are stopped first so an earlier load does not run alongside this one. The
     * paper size is set before strokes are loaded, and force is passed through unchanged.
     */
    public void renderPage(boolean force) {
        if (getUserVisibleHint() && mRenderView != null) {
            DrawableView pageView = mRenderView;
            pageView.stopBackgroundJobs();
            float width = PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
            float height = PageSizeProvider.getInstance().getHeight(notebookType, pageNumber);
            float dx = PageSizeProvider.getInstance().getDx(notebookType, pageNumber);
            float dy = PageSizeProvider.getInstance().getDy(notebookType, pageNumber);
            pageView.setPaperSizeAndOffset(width, height, dx, dy);
            NLog.d("PageRenderFragment => renderPage( width : " + width + ", height : " + height + ", dx : " + dx + ",dy=" + dy +")");
            NLog.d("PageRenderFragment => renderPage( noteBookId : " + notebookId + ", notebookType : " + notebookType + ", pageNumber : " + pageNumber + ")");
            // notebookId is narrowed from long to int, so ids outside the int range wrap around.
            pageView.loadPageStrokesAsync((int)notebookId, notebookType, pageNumber, force, pageDBId);
        }
    }

    @Override
    public void onFinish() {
        if (mPreview != null) {
            mPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCatchSingleTab() {
        // Taps on a page that is not visible are ignored, and the activity's listener takes
        // precedence over the target fragment.
        if (getUserVisibleHint()) {
            OnDrawableViewTapListener listener = null;
            if (getActivity() instanceof OnDrawableViewTapListener) {
                listener = (OnDrawableViewTapListener) getActivity();
            } else if (getTargetFragment() instanceof OnDrawableViewTapListener) {
                listener = (OnDrawableViewTapListener) getTargetFragment();
            }
            if (listener != null) {
                listener.onDrawableViewTap();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPenDotReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterPenDotReceiver();
        // Stops any stroke loading that is still running while the fragment is paused.
        if(mRenderView != null) mRenderView.stopBackgroundJobs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed before the view's resources are released.
        getActivity().unregisterReceiver(noteserverReceiver);
        clearResources();
    }

    private void registerPenDotReceiver() {
        if (mRegisterDotReceiver) {
            // A failed registration is only logged; the ready broadcast is still sent with status
            // true.
            boolean ret = ServiceBindingHelper.registerPenDotReceiver(mDotReceiver);
            if(!ret){
                Log.e("test","dot receiver register failed..");
            }

            // Tells local listeners, keyed by notebook type and page number, that this page can
            // now take pen input; unregisterPenDotReceiver sends the same broadcast with status
            // false.
            Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready");
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", true);
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", notebookType);
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.page_number", pageNumber);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        }
    }

    private void unregisterPenDotReceiver() {
        if (mRegisterDotReceiver) {
            boolean ret = ServiceBindingHelper.unregisterPenDotReceiver(mDotReceiver);
            if(!ret){
                Log.e("test","dot receiver unregister failed..");
            }

            Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready");
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", notebookType);
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.page_number", pageNumber);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        }
    }

    private BroadcastReceiver noteserverReceiver;

    /**
     * The callback may run off the main thread. For that reason the preview is hidden through
     * mHandler and the view is refreshed with postInvalidate.
     */
    private IPenDotReceiver mDotReceiver = new IPenDotReceiver.Stub(){
        @Override
        public void onDotReceived(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy, int force, long timestamp, int type) throws RemoteException {
            int curNoteType = PageRenderFragment.this.notebookType;
            int curPageNo = PageRenderFragment.this.pageNumber;
            // The dot's noteId is matched against the notebook type and its pageId against the
            // page number; sectionId and ownerId are not checked.
            if( curNoteType == noteId && curPageNo == pageId ) {
                if( mPreview != null && mPreview.getVisibility() == View.VISIBLE ) {
                    mHandler.sendEmptyMessage(1/*PREVIEW_HIDE*/);
                }

                DrawableView renderView = mRenderView;
                // Dots that arrive before the view has been laid out (zero width or height) are
                // dropped.
                if( renderView != null && renderView.getHeight( ) != 0 && renderView.getWidth( ) != 0) {
                    // x and y are whole units and fx and fy are hundredths, so x=12 with fx=57
                    // gives 12.57.
                    float fPosX = x+fx/100f;
                    float fPosY = y+fy/100f;

                    // A pen-down event starts a new stroke with the current global pen type,
                    // thickness and color, then adds the first point. Pen-up closes the stroke;
                    // any other type appends a point to it.
                    if (DotType.isPenActionDown(type)) {
                        GlobalValue val = GlobalValue.getInstance();
                        renderView.CreateStroke(val.gPenType, val.gPenThickness, val.gColor, 0);
                        renderView.AddPointToCurrStroke(fPosX, fPosY, force, timestamp,0);

                    } else if (DotType.isPenActionUp(type)) {
                        renderView.CloseCurrStroke(fPosX, fPosY, force, timestamp,0);
                        // Uses the integer coordinates without the fractional part to bring the
                        // written area into view.
                        renderView.moveToActiveArea(x,y);


                    } else {
                        renderView.AddPointToCurrStroke(fPosX, fPosY, force, timestamp,0);
                    }
                    // A local copy of the view is used because clearResources on the main thread may
                    // set mRenderView to null while this callback runs.
                    if (renderView != null) {
                        renderView.postInvalidate();
                    }
                }
            }
        }
    };
}
