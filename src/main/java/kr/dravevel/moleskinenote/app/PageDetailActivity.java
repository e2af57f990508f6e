/*
 * Shows the pages of one notebook in a swipeable pager and keeps it in step with the pen. Each row
 * of a page cursor, loaded from the note content provider, becomes one render fragment. Around the
 * pager sit a sliding panel for transcription and tag lists, a radial menu for transcribe, tag,
 * voice memo, replay, share and edit, a tag bar, a recording bar and a pen color picker. Pen dots
 * and local broadcasts feed checkPageChange, which posts a message to the main-thread Handler.
 * That message either restarts the page loader for another notebook or moves the pager to the
 * written page. onLoadFinished rebuilds the position maps before it positions the pager, because
 * every page move reads those maps. Recording runs in RecorderCtrlService, whose amplitude and
 * status broadcasts drive the recording bar, the timer and the keep-screen-on flag.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.CursorFragmentPagerAdapter;
import kr.dravevel.moleskinenote.audio.AudioSetting;
import kr.dravevel.moleskinenote.audio.RecorderCtrlService;
import kr.dravevel.moleskinenote.ctrl.ShareAsyncTaskFactory;
import kr.dravevel.moleskinenote.dialog.ColorPickerCustomView;
import kr.dravevel.moleskinenote.dialog.EditPageTutorialDialogFragment;
import kr.dravevel.moleskinenote.dialog.ShareDialogFragment;
import kr.dravevel.moleskinenote.dialog.ShareFormatDialogFragment;
import kr.dravevel.moleskinenote.fragment.PageTagListFragment;
import kr.dravevel.moleskinenote.fragment.PageTranscribeFragment;
import kr.dravevel.moleskinenote.fragment.SettingTranscribeFragment;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.renderer.structure.NColor;
import kr.dravevel.moleskinenote.service.IPenDotReceiver;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.widget.HackyViewPager;
import kr.dravevel.moleskinenote.widget.MagicTextView;
import kr.dravevel.moleskinenote.widget.RayMenu;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.util.NLog;

public class PageDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        Handler.Callback, ShareFormatDialogFragment.OnShareFormatSelectedListener,
        ShareDialogFragment.OnShareAppSelectedListener,
        PageRenderFragment.OnDrawableViewTapListener, ColorPickerCustomView.OnColorPickerChangedListener,
        EditPageTutorialDialogFragment.OnGuideDlgDismissListener
{
    /**
     * Pager adapter over the page cursor. Each pager position is one cursor row, and every
     * fragment it returns is a new PageRenderFragment built from that row's notebook id, type,
     * page number, row id and modification time.
     */
    private class PageRenderFragmentAdapter extends CursorFragmentPagerAdapter
    {

        public PageRenderFragmentAdapter(Context context, FragmentManager fm, Cursor cursor)
        {
            super(context, fm, cursor);
        }

        @Override
        public Fragment getItem(Context context, Cursor cursor)
        {
            // Takes the row index the base adapter gave the cursor and hands it to getFragment,
            // which moves to that index again and reads the row.
            int position = cursor.getPosition();
            return getFragment(position);
        }

        public PageRenderFragment getFragment(int position)
        {
            // This moves the shared adapter cursor, so any code that reads the cursor afterwards
            // sees it at this row. A cursor must already have been swapped in by onLoadFinished,
            // because the adapter is created with null.
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            long pageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            int pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("page_number"));
            long notebookId = cursor.getLong(cursor.getColumnIndexOrThrow("notebook_id"));
            int notebookType = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_type"));
            long pageModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));

            if (notebookType < 0)
            {
                NLog.d("[PageDetailActivity/getFragment] invalid notebook type: " + notebookType);
                // 유효하지 않은 노트 타입이면 현재 노트 타입으로 대체한다.
                notebookType = curNoteType;
            }

            PageRenderFragment f = PageRenderFragment.newInstance(notebookId, notebookType, pageNumber,
                    pageId, pageModified, true);
            // A null fragment is only logged and is still returned to the pager.
            if (f == null)
                Log.e("PageDetailActivity", "adapter getFragment return null");
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object obj = super.instantiateItem(container, position);
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // After the base class detaches the fragment, the page's render resources are released
            // here. The cast is guarded so an item of any other type only logs a stack trace.
            super.destroyItem(container, position, object);
            try
            {
                PageRenderFragment f = (PageRenderFragment) object;
                f.clearResources();
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Returning POSITION_NONE for every item makes notifyDataSetChanged drop and rebuild
            // all pages. MESSAGE_NOTEBOOK_CHANGE relies on this after it swaps in a null cursor,
            // so that no fragment from the old notebook is kept.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Message codes for handleMessage. checkPageChange sends the page and notebook changes, and
     * the pen dot receiver sends writing and screen-off, so all four are handled on the main
     * thread.
     */
    private static final int MESSAGE_PAGE_CHANGE = 0;
    private static final int MESSAGE_NOTEBOOK_CHANGE = 1;
    private static final int MESSAGE_WRITING = 2;
    private static final int MESSAGE_SCREEN_OFF = 3;

    /**
     * Loader ids. The pages loader selects by notebookId, and the tags loader reads the page row
     * id from its args bundle.
     */
    private static final int LOADER_FOR_PAGES = 0;
    private static final int LOADER_FOR_TAGS = 1;
    private static final int LOADER_FOR_NEW_PAGES = 2;

    /**
     * Runtime permission request codes, matched in onRequestPermissionsResult to resume recording
     * or replay once permission is granted.
     */
    public static final int REQ_RECORD_PERMISSION = 4099;
    public static final int REQ_EXTERNAL_REPLAY_DETAIL_PERMISSION = 4100;

    public static final int REQ_PAGE_CHANGE = 0x7f9e;

    /**
     * Request codes passed to the share dialogs and handed back to the two share listener
     * callbacks.
     */
    private static final int REQ_SHARE_FORMAT = 100;
    private static final int REQ_SHARE_APP = 101;

    private View mFakeActionBar;
    private ImageView mPenConnectionMenuView;
    private SlidingUpPanelLayout mSlidingPanel;
    private HackyViewPager mViewPager;
    private PageRenderFragmentAdapter mAdapter;

    private RayMenu mRayMenu;
    private ImageView imgColorPicker;
    private SeekBar mVmSeekbar;

    private View mVmContainer;
    private LinearLayout mVmTab;
    private TextView mVmTimeView;
    private ImageView mVmStopView;
    private View mTagBarContainer;
    private LinearLayout mTagLayout;
    /**
     * Tag rows for the current page, supplied by the tags loader. The field is null before the
     * first tag load and after a loader reset, and setPageTagViewVisible hides the tag bar while
     * it is null, closed or empty.
     */
    private Cursor mTagCursor = null;

    private ColorPickerCustomView colorPickerView;

    private BroadcastReceiver ampBroadcastReceiver;
    private BroadcastReceiver ocrUseReceiver;
    private BroadcastReceiver audioFailReceiver;
    private BroadcastReceiver mVmBroadcastReceiver;


    /**
     * Stays at -1 while nothing is recording. The first amplitude broadcast sets it from that
     * broadcast's AUDIO_STATUS extra, and a -1 status broadcast resets it to -1. Code elsewhere
     * treats a value above 0 as recording in progress.
     */
    private long mRecordStartTime = -1L;

    /**
     * Type of the notebook now shown. Setting it to -1 makes the next checkPageChange take its
     * reload branch, because -1 never equals an incoming type.
     */
    private int curNoteType;
    /**
     * Page number shown, or -1 when it is unknown, for example right after a notebook switch. Only
     * page numbers found in mPageNumberToPosition are stored here by checkPageChange.
     */
    private int curPageNumber = -1;
    /**
     * Page row id from the launching intent. MoveToCurrentItemPosition looks it up to find the
     * first pager index when no valid position was given.
     */
    private long curPageId = -1L;
    private int curPagePosition;

    private long notebookId;
    /**
     * The key is the pager position and the value is the page number, as setPagePositionMap fills
     * it. containsValue therefore tests whether a page number exists in the loaded notebook.
     * mPageIdToPosition maps page row id to pager position.
     */
    private HashMap<Integer,Integer> mPageNumberToPosition;
    private LongSparseArray<Integer> mPageIdToPosition;

    /**
     * Set to the adapter count after each page load and only used in logging.
     */
    private int mPageCount = 0;
    private Handler mHandler;
    private String notebookName = null;
    /**
     * Set when MESSAGE_PAGE_CHANGE cannot find its target page among the loaded pages.
     * MoveToCurrentItemPosition then takes the pending path after the next load, and a new intent
     * clears the flag.
     */
    private boolean isPendingPageMove = false;

    /**
     * Flipped by each tap on the page. It decides whether the action bar, ray menu, tag bar and
     * color picker are shown.
     */
    private boolean mSoftIconShow = true;
    private boolean mColorPaletteShow = false;

    /**
     * Updated when the pages loader is created with args. It is true only for loads started by
     * onNewIntent with a changed notebook, and a true value cancels any pending move in
     * onLoadFinished.
     */
    private boolean bNewIntent = false;
    /**
     * Read from the notebook record. While it is false, every checkPageChange reloads the active
     * notebook for the incoming type and then sets it to true.
     */
    private boolean isSealActivated = false;

    /**
     * Recomputes the elapsed recording time every second and formats it as hours, minutes and
     * seconds. For example, 3725000 ms gives 3725 s, shown as 01:02:05. The runnable reposts
     * itself, so it keeps ticking until doRecordingTimeCalc(false) or onPause removes it.
     */
    private Runnable mVmTimerRunnable = new Runnable() {
        @Override
        public void run() {
            long time =  System.currentTimeMillis() - mRecordStartTime;
            // The absolute value keeps the display non-negative if the start time from the
            // broadcast is ahead of this device's clock.
            int seconds = (int) Math.abs(time / 1000L);
            String recordingTime = String.format(Locale.getDefault(),
                    "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
            mVmTimeView.setText(recordingTime);
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Toggles the transcription view in the sliding panel. If a back stack entry exists, it is
     * popped; otherwise a transcription fragment for the current page replaces the panel content.
     * The panel is expanded in both cases.
     */
    private View.OnClickListener mOnClickTranscribe = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The adapter's item id for the current pager index is the page row id that the
            // transcription fragment is initialised with.
            long pageId = mAdapter.getItemId(mViewPager.getCurrentItem());
            if (getSupportFragmentManager().getBackStackEntryCount() != 0)
            {
                getSupportFragmentManager().popBackStack();
            }
            else
            {
                PageTranscribeFragment ptf = new PageTranscribeFragment();
                ptf.init(pageId);
                // commitAllowingStateLoss lets the replacement go through even after the activity
                // state has been saved. Such a change may be lost if the activity is later
                // restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.sliding_panel_container, ptf, "PageTranscribeFragment").commitAllowingStateLoss();
            }
            expandPanel();
        }
    };
    Fragment lastFragment = null;

    /**
     * Opens the tag list for the current page in the sliding panel. Any back stack content, the
     * transcription fragment included, is removed and popped first, so the tag list replaces
     * whatever the panel showed.
     */
    private View.OnClickListener mOnClickTag = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            PageTagListFragment ptl = PageTagListFragment.newInstance(mAdapter.getItemId(mViewPager.getCurrentItem()));

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("PageTranscribeFragment")).commitAllowingStateLoss();
                getSupportFragmentManager().popBackStack();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.sliding_panel_container, ptl, "PageTagListFragment").commitAllowingStateLoss();
            expandPanel();
        }
    };

    boolean tempVoiceValue = true;
    /**
     * On API 23 and above, both microphone and storage permission are needed to record. Only the
     * permissions now denied are requested, and recording then resumes in
     * onRequestPermissionsResult. Below API 23 the permissions are granted at install time, so
     * recording starts directly.
     */
    private View.OnClickListener mOnClickVoiceMemo = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if (Build.VERSION.SDK_INT >= 23) {

                int recordPermissionCheck = ContextCompat.checkSelfPermission(oActivity,
                        Manifest.permission.RECORD_AUDIO);
                int storagePermissionCheck = ContextCompat.checkSelfPermission(oActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (recordPermissionCheck == PackageManager.PERMISSION_GRANTED &&
                        storagePermissionCheck == PackageManager.PERMISSION_GRANTED)
                {
                    startRecord();
                }
                else
                {
                    // The rationale flags are only written to the log and do not change which
                    // permissions are requested.
                    boolean audio = ActivityCompat.shouldShowRequestPermissionRationale(
                            oActivity, Manifest.permission.RECORD_AUDIO);

                    boolean storage = ActivityCompat.shouldShowRequestPermissionRationale(
                            oActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    ArrayList<String> permissions = new ArrayList<String>();

                    NLog.d("RECORD_AUDIO = " + audio + "STORAGE=" + storage);

                    if (recordPermissionCheck ==  PackageManager.PERMISSION_DENIED)
                    {
                        permissions.add(Manifest.permission.RECORD_AUDIO);
                    }

                    if (storagePermissionCheck == PackageManager.PERMISSION_DENIED)
                    {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }



                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_RECORD_PERMISSION);
                    }
                }
            }

            else
            {
                startRecord();

            }
        }
    };

    /**
     * Replay needs only storage permission on API 23 and above. If it is missing, the request goes
     * out with REQ_EXTERNAL_REPLAY_DETAIL_PERMISSION and replay starts from
     * onRequestPermissionsResult once it is granted.
     */
    private View.OnClickListener mOnClickReplay = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int writeExternalPermissionCheck = ContextCompat.checkSelfPermission(oActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= 23) {
                if (writeExternalPermissionCheck == PackageManager.PERMISSION_GRANTED)
                {
                    startReplay();
                }
                else
                {
                    ArrayList<String> permissions = new ArrayList<String>();
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_EXTERNAL_REPLAY_DETAIL_PERMISSION);
                }
            }
            else {
                startReplay();
            }
        }
    };

    private View.OnClickListener mOnClickShare = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showShareFormatDialog();
        }
    };

    /**
     * Switches to edit mode for the current page, stopping any recording first, then closes this
     * screen. While recording, and while the preference allows, a dialog with a do-not-show-again
     * box asks first. Otherwise a toast tells the user that recording stops.
     */
    private View.OnClickListener mOnClickEdit = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mRecordStartTime > 0 && PrefHelper.getInstance(PageDetailActivity.this).getShowEditStopVoiceDialg()) {
                View cbLayout = getLayoutInflater().inflate(R.layout.item_not_show_again, null);

                final CheckBox checkBox = (CheckBox) cbLayout.findViewById(R.id.chk_not_show_again);
                AlertDialog.Builder builder = new AlertDialog.Builder(PageDetailActivity.this);
                builder.setTitle(R.string.edit_stop_voice_title);
                builder.setMessage(R.string.edit_stop_voice_msg);
                builder.setView(cbLayout);

                builder.setPositiveButton(R.string.edit_to_editmode, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The checkbox choice is saved whichever button is pressed, so the dialog
                        // stops appearing once the box is ticked.
                        if (checkBox.isChecked()) {
                            PrefHelper.getInstance(PageDetailActivity.this).setShowEditStopVoiceDialog(false);
                        }

                        stopRecord();

                        // The activity may have torn down its views before the button is pressed.
                        // Without this guard the cursor lookup below would dereference null.
                        if (mAdapter == null || mViewPager == null)
                        {
                            return;
                        }

                        // The notebook id, page id, type and page number all come from the adapter
                        // cursor row at the pager's current index. Reading them moves the shared
                        // cursor to that row.
                        Cursor cursor = mAdapter.getCursor();
                        cursor.moveToPosition(mViewPager.getCurrentItem());

                        long notebookId = cursor.getLong(cursor.getColumnIndex("notebook_id"));

                        long pageId = cursor.getLong(cursor.getColumnIndex("_id"));

                        int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_type"));

                        int pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"));

                        PageDetailEditModeActivity.startPageDetailEditModeActivityForResult(PageDetailActivity.this,
                                notebookId, noteType, pageNumber, pageId, false);

                        // finish closes this screen after the edit-mode screen is started, so the
                        // edit screen takes its place.
                        finish();

                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (checkBox.isChecked()) {
                            PrefHelper.getInstance(PageDetailActivity.this).setShowEditStopVoiceDialog(false);
                        }

                        dialogInterface.cancel();

                    }
                });

                // The dialog cannot be dismissed without a button, so the checkbox choice is
                // always applied.
                builder.setCancelable(false);

                builder.create().show();
            }
            else {

                if (mRecordStartTime > 0) {
                    CommonUtils.showToast(PageDetailActivity.this, R.string.t_edit_stop_voice);
                }

                stopRecord();

                if (mAdapter == null || mViewPager == null)
                {
                    return;
                }

                Cursor cursor = mAdapter.getCursor();
                cursor.moveToPosition(mViewPager.getCurrentItem());

                long notebookId = cursor.getLong(cursor.getColumnIndex("notebook_id"));

                long pageId = cursor.getLong(cursor.getColumnIndex("_id"));

                int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_type"));

                int pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"));

                PageDetailEditModeActivity.startPageDetailEditModeActivityForResult(PageDetailActivity.this,
                        notebookId, noteType, pageNumber, pageId, false);

                finish();
            }
        }
    };


    /**
     * Receives local broadcasts about the page being written and about the seal state of a
     * notebook. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mNotePageChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("kr.dravevel.moleskinenote.broadcast.action.write_page_changed".equals(action))
            {
                onWritePageChanged(intent);
            }
            else  if ("kr.dravevel.moleskinenote.broadcast.action.seal_activate_status".equals(action))
            {
                onNoteSealActivateStatus(intent);
            }
        }
    };

    /**
     * Statistics for the code-checker overlay. Within one stroke, success counts the pen-down and
     * move dots, and the page figures average the rates of all strokes since the last page change.
     */
    private int success= 0 ; //펜 성공율 체크값
    private int rate = 0; //펜 성공율
    private int pageRate = 0; //페이지 성공율
    private int pageRateSum = 0; //페이지 성공율 계산용
    private int strokeCount = 0; //스트록 카운트
    private long downTs = 0; //한 스트록의 다운 시각
    private boolean isPageChanged = false;
    private TextView mCheckerText_bot, mCheckerText_top;

    /**
     * Binder callback for pen dots. It runs off the main thread, so page checks and overlay text
     * go through runOnUiThread, and screen-on control goes through mHandler messages.
     */
    private IPenDotReceiver mReceiver = new IPenDotReceiver.Stub()
    {
        @Override
        public void onDotReceived(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy, int force, long ts, int type) throws RemoteException
        {
            // The pen's note id is passed as the notebook type and its page id as the page number.
            // A new type reloads the active notebook, and a known page number moves the pager.
            // The check runs on the main thread, where the page maps are built and read.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkPageChange(noteId, pageId);
                }
            });

            // Each pen-up restarts a 30 s screen-off timer, so the screen stays on until 30 s
            // after the last stroke ends.
            if (DotType.isPenActionUp(type)) {
                mHandler.removeMessages(MESSAGE_SCREEN_OFF);
                mHandler.sendEmptyMessageDelayed(MESSAGE_SCREEN_OFF, 30000L);
            }
            else if(DotType.isPenActionDown(type)) {
                // Pen-down keeps the screen on through
                // setKeepScreenOn(true), which also schedules its own 30 s release.
                mHandler.sendEmptyMessage(MESSAGE_WRITING);
            }
            if (Configuration.NCODE_CHECKER_MODE)
            {
                if (DotType.isPenActionUp(type)) {
                    // term is the stroke length in ms from the first pen-down to pen-up, and rate
                    // is the share of dots received against term/8+1 expected dots, using integer
                    // division. For example, 90 dots over 800 ms gives 90*100/101, which is 89.
                    // pageRate is the running mean, pageRateSum divided by strokeCount.
                    int term = (int) (ts - downTs);
                    rate = success * 100 / ((term / 8) + 1);
                    strokeCount++;
                    pageRateSum += rate;
                    pageRate = pageRateSum / strokeCount;
                    NLog.d("NCODE_CHECKER_MODE success : " + success + " / term : " + term + " / upTs : " + ts + " / downTs : " + downTs);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String press = "";

                            // When the connected device protocol version is 1, the raw force is
                            // shown. For every other version, force times 4 is shown with the raw
                            // value in parentheses.
                            if (ServiceBindingHelper.getConnectedDeviceProtocolVer() == 1) {
                                press = "Press : " + force + " \n";
                            } else {
                                press = "Press : " + (force * 4) + "(" + force + ") \n";
                            }
                            mCheckerText_bot.setText(press + String.format("Success : %d %%\nPage Success : %d %%", rate, pageRate));

                            // After a page change the totals are shown once more and then cleared,
                            // so the next stroke starts a new page average.
                            if (isPageChanged) {
                                rate = 0;
                                pageRate = 0;
                                pageRateSum = 0;
                                strokeCount = 0;
                                isPageChanged = false;
                            }
                        }
                    });

                    success = 0;
                    downTs = 0;
                }
                else if (DotType.isPenActionDown(type)) {

                    // The first pen-down after a page change clears every counter, so no stroke
                    // from the old page counts toward the new page.
                    if (isPageChanged) {
                        success = 0;
                        rate = 0;
                        pageRate = 0;
                        pageRateSum = 0;
                        strokeCount = 0;
                        downTs = 0;
                        isPageChanged = false;
                    }
                    success++;
                    // downTs is kept only from the first down dot of a stroke. The pen-up branch
                    // sets it back to 0, so the next stroke records its own start time.
                    if (downTs == 0) {
                        downTs = ts;
                    }
                }
                else if (DotType.isPenActionMove(type)) {
                    success++;
                }

                // Every dot except pen-up refreshes the overlay with the pressure and the owner,
                // section, book, page and x/y coordinates.
                if (!DotType.isPenActionUp(type))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String press = "";

                            if (ServiceBindingHelper.getConnectedDeviceProtocolVer() == 1)
                            {
                                press = "Press : " + force + " \n\n";
                            }
                            else
                            {
                                press = "Press : " +(force * 4) + "(" + force + ") \n\n";
                            }
                             mCheckerText_bot.setText(press);

                             mCheckerText_top.setText(String.format("Owner : %d, Section : %d,\nBook : %d, page : %d, x : %d, y : %d"
                                    , ownerId, sectionId, noteId, pageId, x, y));
                        }
                    });
                }

            }
        }
    };

    private int mShareType = 0;

    /**
     * Starts this screen with notebookId and pageId extras only. onCreate then sees pagePosition
     * as -1, so the first page is found by its row id after the pages load.
     */
    public static void startPageDetailActivity(Context context, long noteId, long pageId)
    {
        startPageDetailActivity(context, noteId, pageId, false);
    }

    public static void startPageDetailActivity(Context context, long noteId, long pageId, boolean newTask)
    {
        Intent intent = new Intent(context, PageDetailActivity.class);
        intent.putExtra("notebookId", noteId);
        intent.putExtra("pageId", pageId);

        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as a service
        // or a receiver.
        if (newTask)
        {
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        }

        context.startActivity(intent);
        NLog.d("PageDetailActivity startPageDetailActivity notebookId="+noteId+"curPageId"+pageId);
    }

    private int orientation;

    private Activity oActivity;

    /**
     * The notebook id and type are read before the loader starts, because onCreateLoader builds
     * its selection from notebookId and chooses its sort order by curNoteType. The init methods
     * run before the loader as well, since onLoadFinished uses the pager, adapter and tag views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent( PageDetailActivity.class.getSimpleName());
        
        setContentView(R.layout.activity_page_detail);
        
        oActivity = this;
        
        if (getActionBar() != null)
            getActionBar().hide();

        mPageNumberToPosition = new HashMap<Integer,Integer>();
        mPageIdToPosition = new LongSparseArray <Integer>();

        mHandler = new Handler(this);
        // A missing notebookId extra falls back to 0, and the getNote result below is
        // dereferenced, so the id has to name an existing notebook.
        notebookId = getIntent().getLongExtra("notebookId", 0);
        curPagePosition = getIntent().getIntExtra("pagePosition", -1);
        curPageId= getIntent().getLongExtra("pageId", -1);
        NLog.d("PageDetailActivity onCreate notebookId="+notebookId+"curPagePosition="+curPagePosition+"curPageId"+curPageId);
        NNNotebook nb = NoteStore.Notebooks.getNote(getContentResolver(), notebookId);
        curNoteType = nb.type;
        isSealActivated = nb.isSealActivated;

        initFakeActionBar();
        initSlidingPanel();
        initViewPager();
        initTagView();
        initVmView();
        initColorPicker();

        mCheckerText_top = (TextView)findViewById(R.id.text_checker_top);
        mCheckerText_bot = (TextView)findViewById(R.id.text_checker_bot);


        // The rendering thumbnail stays hidden while this screen is shown. onBackPressed shows it
        // again when leaving.
        ServiceBindingHelper.hideRenderingThumb();
        // With null args, onCreateLoader leaves bNewIntent unchanged, so the first load is not
        // treated as a new-intent load.
        getSupportLoaderManager().initLoader(LOADER_FOR_PAGES, null, this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioSetting.AUDIO_AMP);

        // Each amplitude broadcast moves the level bar; for example, an amplitude of 2000 sets
        // progress 100. The first broadcast that arrives while nothing is recording starts the
        // recording UI. It takes the start time, starts the timer, shows the recording bar and
        // disables the voice memo item.
        ampBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int amp = intent.getIntExtra("amplitude", 0);

                // The progress update is posted to the seek bar's message queue instead of being
                // applied inside onReceive.
                mVmSeekbar.post(new Runnable() {
                    @Override
                    public void run() {
                      mVmSeekbar.setProgress(amp/20);
                    }
                });

                if (mRecordStartTime <0)
                {
                    mRecordStartTime = intent.getLongExtra("AUDIO_STATUS", -1);
                    doRecordingTimeCalc(true);
                    setVmViewVisible(true);

                    if (voiceMemo.isEnabled())
                    {
                        voiceMemo.setEnabled(false);
                        updateRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_03vm_dis,
                                R.string.rvm_voice, false);
                    }
                }
                NLog.d("[VoiceRecord] ampBroadcastReceiver - "+amp);
            }
        };
        registerReceiver(ampBroadcastReceiver, intentFilter);

        // When the OCR-user preference is turned off while the panel is expanded, the panel
        // closes. An open transcription settings fragment gets its back handling and is popped,
        // and an open transcription fragment only collapses the panel.
        ocrUseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change")) {
                    if (!PrefHelper.getInstance(oActivity).getOCRUser()) {
                        if (mSlidingPanel.isPanelExpanded()) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                if (getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment") != null) {
                                    SettingTranscribeFragment stf = (SettingTranscribeFragment) getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment");
                                    stf.doBackPressed();
                                    // Any exception from popBackStack is swallowed, and the code
                                    // below still restores the dim overlay and collapses the
                                    // panel.
                                    try {
                                        getSupportFragmentManager().popBackStack();
                                    }
                                    catch (Exception e) {

                                    }
                                    findViewById(R.id.sliding_overay_bg).setBackgroundColor(getResources().getColor(R.color.black_opacity_70));
                                    mSlidingPanel.collapsePanel();
                                }
                            }
                            else if (getSupportFragmentManager().findFragmentByTag("PageTranscribeFragment") != null) {
                                    mSlidingPanel.collapsePanel();
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change");
        registerReceiver(ocrUseReceiver, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter();

        // When recording fails and a pen is still connected, the voice memo item is enabled again
        // and a toast reports the failure. With no pen connected, the broadcast is ignored.
        audioFailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ServiceBindingHelper.isDeviceConnected()) {
                    voiceMemo.setEnabled(true);
                    updateRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_vm,
                            R.string.rvm_voice, true);

                    Toast.makeText(context, R.string.audio_fail_msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        intentFilter3.addAction(AudioSetting.AUDIO_ACTION_RECORD_FAIL);
        registerReceiver(audioFailReceiver, intentFilter3);

        registerNotePageChangedReceiver();

        updateActionBarPenStatusIcon();
        showPageGuide();
    }

    /**
     * Reuses this screen for a new target. The note type and seal state are read again each time.
     * The page loader restarts with a newIntent flag only when the notebook id differs. For the
     * same notebook no load starts here, so the new position and page id take effect only at the
     * next page load.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        FlurryAgent.logEvent( PageDetailActivity.class.getSimpleName());
        
        NLog.d("PageDetailActivity onNewIntent");
        // Clearing the pending flag keeps an older pen-driven move from overriding the page the
        // new intent asks for.
        isPendingPageMove = false;
        long tempNotebookId = intent.getLongExtra("notebookId", 0);
        curPagePosition = intent.getIntExtra("pagePosition", -1);
        curPageId= intent.getLongExtra("pageId", -1);
        NLog.d("PageDetailActivity onNewIntent notebookId="+notebookId+"curPagePosition="+curPagePosition+"curPageId"+curPageId);
        NNNotebook nb = NoteStore.Notebooks.getNote(getContentResolver(), tempNotebookId);
        curNoteType = nb.type;
        isSealActivated = nb.isSealActivated;
        ServiceBindingHelper.hideRenderingThumb();
        boolean bookChange = false;
        if ( notebookId != tempNotebookId)
        {
            notebookId = tempNotebookId;
            bookChange = true;
        }

        if (bookChange)
        {
            Bundle b = new Bundle();
            b.putBoolean("newIntent", true);

            if (getSupportLoaderManager().<Cursor>getLoader(LOADER_FOR_PAGES) == null)
            {
                getSupportLoaderManager().initLoader(LOADER_FOR_PAGES, b, this);
            }
            else
            {
                // The running query for the old notebook is cancelled before the restart, so its
                // result is not delivered after the new notebook is chosen.
                getSupportLoaderManager().getLoader(LOADER_FOR_PAGES).cancelLoad();
                getSupportLoaderManager().restartLoader(LOADER_FOR_PAGES, b, this);
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        NLog.d("onRestart");
    }

    /**
     * With no registered pen, the action bar shows the not-registered icon. Otherwise connection
     * status 5, status 4 or 3, and status 1 each select a different icon. Any other status leaves
     * the current icon as it is.
     */
    @Override
    public void updateActionBarPenStatusIcon()
    {
        PenInfo pen = NoteStore.Pens.getPenInfo(getContentResolver());
        
        if (pen == null)
        {
            mPenConnectionMenuView.setImageResource(R.drawable.btn_pen_nonregistered_selector);
        }
        else
        {
            int status = ServiceBindingHelper.getConnectionStatus();

            if (status == 5)
            {
                mPenConnectionMenuView.setImageResource(R.drawable.btn_pen_connect_selector);
            }
            else if (status == 4 || status == 3)
            {
                mPenConnectionMenuView.setImageResource(R.drawable.btn_pen_disconnected_selector);
            }
            else if (status == 1)
            {
                mPenConnectionMenuView.setImageResource(R.drawable.progress_pen_connecting);

                // The connecting icon is expected to be an AnimationDrawable. If the cast or the
                // start fails, only a stack trace is printed.
                try
                {
                    ((AnimationDrawable) mPenConnectionMenuView.getDrawable()).start();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * While the tutorial preference is set, the screen is locked to portrait and the tutorial
     * dialog is added after 200 ms. onGuideDlgDismiss unlocks the orientation again.
     */
    private void showPageGuide()
    {
        if (PrefHelper.getInstance(this).getShowEditPageGuide())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Handler h = new Handler();
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    EditPageTutorialDialogFragment dlg = new EditPageTutorialDialogFragment();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dlg, "edit_page_tutorial_dialog_fragment");
                    ft.commitAllowingStateLoss();
                }
            }, 200);
        }
    }

    /**
     * On connect, the color picker button appears only if the overlay icons are shown. The tag bar
     * is re-evaluated and voice memo is enabled.
     */
    @Override
    public void onPenConnected()
    {
        super.onPenConnected();
        
        if (mSoftIconShow)
        {
            showColorPickerButton();
        }

        setPageTagViewVisible();
        voiceMemo.setEnabled(true);
        updateRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_vm,
                R.string.rvm_voice, true);
    }

    /**
     * On disconnect, the color picker and palette are hidden, the tag bar is re-evaluated and
     * voice memo is disabled. A recording already running is not stopped here.
     */
    @Override
    public void onPenDisconnected()
    {
        super.onPenDisconnected();
        
        NLog.d("[PageDetailActivity] onPenDisconnected mRecordStartTime : " + mRecordStartTime);

        hideColorPickerButton();
        setPageTagViewVisible();
        voiceMemo.setEnabled(false);
        updateRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_03vm_dis,
                R.string.rvm_voice, false);
    }

    /**
     * Any pending screen-off message is cancelled first, so only one timer exists. Turning the
     * flag on also schedules its release 30 s later. For example, a pen-down at 0 s followed by a
     * pen-up at 2 s moves the release to 32 s.
     */
    private void setKeepScreenOn(boolean keepOn)
    {
        mHandler.removeMessages(MESSAGE_SCREEN_OFF);
        mSlidingPanel.setKeepScreenOn(keepOn);

        if (keepOn)
        {
            mHandler.sendEmptyMessageDelayed(MESSAGE_SCREEN_OFF, 30000);
        }
    }

    private void initFakeActionBar()
    {
        mFakeActionBar = findViewById(R.id.fake_actionbar);

        findViewById(R.id.actionbar_home).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        mPenConnectionMenuView = (ImageView)findViewById(R.id.actionbar_pen_connection);
        mPenConnectionMenuView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onConnectionOptionSelected();
            }
        });

        mPenConnectionMenuView.setLongClickable(true);
        mPenConnectionMenuView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                onLongClickConnectionOptionSelected();
                return true;
            }
        });
    }

    /**
     * Sliding hides the tag bar. Expanding shows the action bar. Collapsing restores the tag bar
     * and color button, removes the blurred background, hides the keyboard and drops the tag
     * input's focus. It also removes the transcription settings fragment when the back stack is
     * non-empty.
     */
    private void initSlidingPanel()
    {
        mSlidingPanel = (SlidingUpPanelLayout)findViewById(R.id.sliding_panel);
        mSlidingPanel.setEnableDragViewTouchEvents(true);

        View dragView = findViewById(R.id.drag_view);
        mSlidingPanel.setDragView(dragView);
        mSlidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                if (mTagBarContainer.getVisibility() != View.GONE) mTagBarContainer.setVisibility(View.GONE);
            }

            @Override
            public void onPanelHidden(View panel)
            {
                setPageTagViewVisible();
            }

            @Override
            public void onPanelExpanded(View panel)
            {
                setFakeActionBarShown(true);
            }

            @SuppressLint("NewApi")
            @Override
            public void onPanelCollapsed(View panel)
            {
                setPageTagViewVisible();
                showColorPickerButton();

                if (Build.VERSION.SDK_INT >= 16) {
                    mSlidingPanel.setBackground(null);
                }
                else if (Build.VERSION.SDK_INT < 16) {
                    mSlidingPanel.setBackgroundDrawable(null);
                }

                hideKeyboard();

                EditText tagtext = (EditText) panel.findViewById(R.id.tag_input_form);
                if (tagtext != null) tagtext.setFocusable(false);

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment")).commitAllowingStateLoss();
                }
            }

            @Override
            public void onPanelAnchored(View panel)
            {
            }
        });
    }

    /**
     * The keyboard is hidden only when some view has focus, because its window token is needed for
     * the call.
     */
    private void hideKeyboard() {

        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * The adapter starts with no cursor and stays empty until onLoadFinished swaps in the page
     * cursor. Each selected page goes through onPageChanged, which tracks the page number and
     * loads its tags.
     */
    private void initViewPager()
    {
        mAdapter = new PageRenderFragmentAdapter(this, getSupportFragmentManager(), null);

        mViewPager = (HackyViewPager)findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    private void initTagView()
    {
        mTagBarContainer = findViewById(R.id.tag_bar_container);
        mTagLayout = (LinearLayout)findViewById(R.id.tags_layout);
        findViewById(R.id.taglist_open).setOnClickListener(mOnClickTag);
    }

    private void initVmView()
    {
        mVmContainer = findViewById(R.id.layout_view_vm_tab);
        mVmTab = (LinearLayout) findViewById(R.id.vm_tab);
        mVmTimeView = (TextView)mVmContainer.findViewById(R.id.tv_vm_time);
        mVmSeekbar = (SeekBar)mVmContainer.findViewById(R.id.voicetool_seekbar);
        mVmStopView = (ImageView)mVmContainer.findViewById(R.id.iv_vm_stop);
        mVmStopView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopRecord();
            }
        });
    }

    /**
     * Called from each onResume, so existing items are removed and all items are rebuilt. The
     * transcribe item is present only while the OCR-user preference is set, and voice memo starts
     * disabled unless a pen is connected. voiceMemo is reassigned to the new view every time.
     */
    private void initRayMenu()
    {
        mRayMenu = (RayMenu)findViewById(R.id.ray_menu);

        if(mRayMenu != null)
        {
            mRayMenu.removeAllItemView();
        }

        View transcribe = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
        setRayMenuIcon(transcribe, R.drawable.btn_page_submenu_transcribe, R.string.rvm_transcribe);

        View tag = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
        setRayMenuIcon(tag, R.drawable.btn_page_submenu_tag, R.string.rvm_tag);

        voiceMemo = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
        setRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_vm, R.string.rvm_voice);

        View replay = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
        setRayMenuIcon(replay, R.drawable.btn_page_submenu_replay, R.string.rvm_replay);

        View share = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
        setRayMenuIcon(share, R.drawable.btn_page_submenu_share, R.string.rvm_share);

        View edit = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
        setRayMenuIcon(edit, R.drawable.btn_page_submenu_edit, R.string.edit_title);

        if (!ServiceBindingHelper.isDeviceConnected()) {
            voiceMemo.setEnabled(false);
            updateRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_03vm_dis,
                    R.string.rvm_voice, false);
        }

        if(PrefHelper.getInstance(this).getOCRUser() == true) mRayMenu.addItem(transcribe, mOnClickTranscribe);

        mRayMenu.addItem(tag, mOnClickTag);
        mRayMenu.addItem(voiceMemo, mOnClickVoiceMemo);
        mRayMenu.addItem(replay, mOnClickReplay);
        mRayMenu.addItem(share, mOnClickShare);
        mRayMenu.addItem(edit, mOnClickEdit);

        mRayMenu.setOnRayMenuStateListener(new RayMenu.OnRayMenuStateListener()
        {
            @Override
            public void onRayMenuState(boolean expand)
            {
                NLog.d("getRequestedOrientation()=" + getRequestedOrientation());
                // In landscape, expanding the menu hides the tag bar and collapsing it can show
                // the bar again, because setPageTagViewVisible checks landscape together with the
                // expanded state.
                if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) setPageTagViewVisible();
            }
        });

        // Setting an empty click listener makes the menu view clickable, so taps on it are handled
        // there and not passed to the views beneath.
        mRayMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    /**
     * Menu view for voice memo. It is null until the first onResume builds the ray menu, and the
     * receivers and pen callbacks toggle its enabled state.
     */
    private View voiceMemo;

    private void setRayMenuIcon(View v, int iconResId, int titleResId)
    {
        ImageView iconView = (ImageView)v.findViewById(R.id.menu_icon);
        MagicTextView titleView = (MagicTextView)v.findViewById(R.id.menu_title);
        iconView.setImageResource(iconResId);
        titleView.setText(titleResId);
    }

    /**
     * Sets the icon and title and picks the title color for the enabled or disabled look. Callers
     * set the view's enabled flag themselves, so the two calls must be kept together.
     */
    private void updateRayMenuIcon(View v, int iconResId, int titleResId, boolean enable)
    {
        ImageView iconView = (ImageView)v.findViewById(R.id.menu_icon);
        MagicTextView titleView = (MagicTextView)v.findViewById(R.id.menu_title);
        iconView.setImageResource(iconResId);
        titleView.setText(titleResId);

        if (enable) {
            titleView.setTextColor(0xff007f73);
        }
        else {
            titleView.setTextColor(0xffc8c8c8);
        }
    }

    /**
     * The fade runs only when visibility actually changes, so repeated calls with the same value
     * do nothing.
     */
    private void setRayMenuShown(boolean show)
    {
        if (show != (mRayMenu.getVisibility() == View.VISIBLE))
        {
            if (show)
            {
                mRayMenu.startAnimation(AnimationUtils.loadAnimation(PageDetailActivity.this, android.R.anim.fade_in));
                mRayMenu.setVisibility(View.VISIBLE);
            }
            else
            {
                mRayMenu.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                mRayMenu.setVisibility(View.GONE);
            }
        }
    }


    private void setFakeActionBarShown(boolean show)
    {
        if (show != (mFakeActionBar.getVisibility() == View.VISIBLE))
        {
            if (show)
            {
                mFakeActionBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
                mFakeActionBar.setVisibility(View.VISIBLE);
            }
            else
            {
                mFakeActionBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
                mFakeActionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The palette starts hidden, and the button starts visible only when a pen is connected. The
     * palette's first values are a fixed color at level 0, which openColorPalette replaces with
     * the current pen settings.
     */
    private void initColorPicker()
    {
        imgColorPicker = (ImageView)findViewById(R.id.imgColorPicker);
        imgColorPicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openColorPalette();
                mColorPaletteShow = true;
            }
        });

        if (ServiceBindingHelper.isDeviceConnected()) showColorPickerButton();

        colorPickerView = (ColorPickerCustomView) findViewById(R.id.colorPickerView);
        colorPickerView.set(0xff191919, 0, ColorPickerCustomView.PickerType.PEN);
        colorPickerView.setOnColorPickerChangedListener(this);
        colorPickerView.setActivity(this);
        
        colorPickerView.setVisibility(View.GONE);
    }

    /**
     * Nothing is shown without an authorized pen connection. The fade-in runs only when the button
     * is hidden and the overlay icons are on. The icon is refreshed in every case, so a visible
     * button picks up a new color or thickness.
     */
    private void showColorPickerButton()
    {
        if (ServiceBindingHelper.isDeviceConnectionAuthorized())
        {
            if (imgColorPicker != null && imgColorPicker.getVisibility() != View.VISIBLE && mSoftIconShow)
            {
                imgColorPicker.clearAnimation();
                imgColorPicker.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                imgColorPicker.setVisibility(View.VISIBLE);
            }

            refreshColorPickerIcon();
        }
    }

    /**
     * Hiding the button always closes the palette first, so the palette is never left open without
     * its button.
     */
    private void hideColorPickerButton()
    {
        closeColorPalette();

        if (imgColorPicker != null && imgColorPicker.getVisibility() == View.VISIBLE)
        {
            imgColorPicker.clearAnimation();
            imgColorPicker.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            imgColorPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the ray menu so it does not overlap the palette. The palette is then loaded with
     * the current global pen color and thickness level before it fades in.
     */
    private void openColorPalette()
    {
        if (mRayMenu.isExpanded()) mRayMenu.toggle();

        GlobalValue gv = GlobalValue.getInstance();
        colorPickerView.set(gv.gColor, CommonUtils.thicknessToLevel(gv.gPenThickness), ColorPickerCustomView.PickerType.PEN);
        
        NLog.d( "openColorPicker gv.gPenThickness="+gv.gPenThickness);
        
        if (colorPickerView.getVisibility() != View.VISIBLE)
        {
            colorPickerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
            colorPickerView.setVisibility(View.VISIBLE);
        }
    }

    private void closeColorPalette()
    {
        if (colorPickerView.getVisibility() == View.VISIBLE)
        {
            colorPickerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout));
            colorPickerView.setVisibility(View.GONE);
        }
    }


    private void setSColorPallete()
    {
        if (mTagCursor == null || mTagCursor.getCount() == 0 || mRecordStartTime > 0 || !mSoftIconShow || ServiceBindingHelper.isDeviceConnected() || orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && mRayMenu.isExpanded())
        {
            if (mTagBarContainer.getVisibility() == View.VISIBLE)
            {
                mTagBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
                mTagBarContainer.setVisibility(View.GONE);
            }
        }
        else
        {
            if (mTagBarContainer.getVisibility() != View.VISIBLE)
            {
                mTagBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
                mTagBarContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Redraws the button icon from the global pen color and from the thickness converted to a
     * level.
     */
    private void refreshColorPickerIcon()
    {
        GlobalValue gv = GlobalValue.getInstance();
        Bitmap bmp = ColorPickerCustomView.createPickerIcon(this, gv.gColor, CommonUtils.thicknessToLevel(gv.gPenThickness), false);
        imgColorPicker.setImageBitmap(bmp);
    }

    /**
     * The first tick comes 1 s after starting, and mVmTimerRunnable reposts itself after that.
     * Stopping removes the pending callback, which ends the chain.
     */
    private void doRecordingTimeCalc(boolean calc)
    {
        if (calc)
        {
            mHandler.postDelayed(mVmTimerRunnable, 1000);
        }
        else
        {
            mHandler.removeCallbacks(mVmTimerRunnable);
        }
    }

    /**
     * A new receiver is built on each onResume and unregistered in onPause. It stops the recording
     * UI when the service reports its stop status, but only while this screen thinks a recording
     * is running.
     */
    private void registVmBroadcastReceiver() {

        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(AudioSetting.AUDIO_ACTION);

        mVmBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                long vm_status = intent.getLongExtra("AUDIO_STATUS", -1);
                NLog.d("[VoiceRecord]registVmBroadcastReceiver : "+vm_status);

                // -1: 녹음 중지, -2: 저장 공간 부족
                if (mRecordStartTime > 0 && vm_status == -1L)
                {
                    mRecordStartTime = -1L;
                    doRecordingTimeCalc(false);
                    setVmViewVisible(false);
                    setPageTagViewVisible();

                    // Removes the keep-screen-on flag that setVmViewVisible(true) added when
                    // recording began.
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // Voice memo is enabled again only when a pen is still connected. After a
                    // disconnect it stays disabled.
                    if (ServiceBindingHelper.isDeviceConnected() && !voiceMemo.isEnabled()) {
                        voiceMemo.setEnabled(true);
                        updateRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_vm,
                                R.string.rvm_voice, true);
                    }
                }
                else if (vm_status == -2L) {
                    CommonUtils.showToast(context, "STORAGE IS FULL!!!!!");
                }

            }
        };
        registerReceiver(mVmBroadcastReceiver, pkgFilter);
    }

    private void unregistVmBroadcastReceiver() {
        unregisterReceiver(mVmBroadcastReceiver);
    }

    /**
     * Records the new pager index and looks up its page number, which is present for indexes 0 to
     * count-1. For example, with 5 pages index 4 is used and index 5 is skipped. A found page
     * number becomes current and its tags are loaded. In checker mode, the statistics are also
     * flagged for reset.
     */
    private void onPageChanged(int position)
    {
        curPagePosition = position;

        if (position >= 0)
        {
            NLog.d("onPageChanged mPageNumberToPosition="+mPageNumberToPosition.size()+"position="+position);
            if (mPageNumberToPosition.size() > position)
            {
                int pageNumber = mPageNumberToPosition.get(position);
                if (pageNumber >= 0)
                {
                    curPageNumber = pageNumber;
                    loadTags(position);
                    if (Configuration.NCODE_CHECKER_MODE) {

                        isPageChanged = true;

                        mCheckerText_top.setText("-");
                        mCheckerText_bot.setText("-");
                    }
                }
            }
        }
    }

    /**
     * restartLoader replaces any earlier tag query, so only the tags of the page most recently
     * selected reach onLoadFinished.
     */
    private void loadTags(int position)
    {
        long pageId = mAdapter.getItemId(position);

        Bundle args = new Bundle();
        args.putLong("page_id", pageId);
        getSupportLoaderManager().restartLoader(LOADER_FOR_TAGS, args, this);
    }

    /**
     * Rebuilds the tag row from the tag cursor, reading forward from the cursor's current
     * position. Every tag except the last gets a separator; for example, tags A, B and C appear as
     * "A, ", "B, " and "C".
     */
    private void initPageTagView()
    {
        clearTags();

        if (mTagCursor != null)
        {
            while(mTagCursor.moveToNext())
            {
                String tagName = mTagCursor.getString(mTagCursor.getColumnIndexOrThrow("_title"));
                addTagWithSeperator(tagName, !mTagCursor.isLast());
            }
        }
        setPageTagViewVisible();   
    }

    /**
     * The tag bar hides when there are no tags, while recording, while the overlay is hidden, or
     * in landscape with the menu expanded. The color picker is raised whenever a bottom bar is
     * showing, which here means the recording bar or the tag bar.
     */
    private void setPageTagViewVisible()
    {
        if (mTagCursor == null || mTagCursor.isClosed() || mTagCursor.getCount() == 0 || mRecordStartTime > 0 || !mSoftIconShow || orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && mRayMenu.isExpanded())
        {
            if (mTagBarContainer.getVisibility() == View.VISIBLE)
            {
                mTagBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
                mTagBarContainer.setVisibility(View.GONE);
            }

            if (mRecordStartTime > 0)
            {
                setColorPickerMargin(true);
            }
            else
            {
                setColorPickerMargin(false);
            }
        }
        else
        {
             if (mTagBarContainer.getVisibility() != View.VISIBLE)
            {
                mTagBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
                mTagBarContainer.setVisibility(View.VISIBLE);
            }
             setColorPickerMargin(true);
        }
    }

    /**
     * Showing the recording bar also raises the color picker and keeps the screen on for the whole
     * recording. Hiding it lowers the picker, and the tag bar is re-evaluated in both cases.
     */
    private void setVmViewVisible(boolean visible)
    {
        if (visible)
        {
            mVmContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            mVmContainer.setVisibility(View.VISIBLE);
            setColorPickerMargin(true);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            if (mVmContainer.getVisibility() == View.VISIBLE)
                mVmContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            mVmContainer.setVisibility(View.GONE);
            setColorPickerMargin(false);
        }

        setPageTagViewVisible();
    }

    /**
     * The color button is 46 dp at the bottom right, with a 58 dp bottom margin when a bar is
     * showing and 9 dp otherwise. The palette gets a matching 50 dp bottom padding, so neither is
     * covered by the bar.
     */
    private void setColorPickerMargin(boolean isMargin)
    {
        if (isMargin)
        {
            if(imgColorPicker != null){
                FrameLayout.LayoutParams params=
                        new FrameLayout.LayoutParams(CommonUtils.dpToPixel(this, 46), CommonUtils.dpToPixel(this, 46));
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.setMargins( CommonUtils.dpToPixel(this, 9), CommonUtils.dpToPixel(this, 9),  CommonUtils.dpToPixel(this, 9), CommonUtils.dpToPixel(this, 58));
                imgColorPicker.setLayoutParams(params);
            }
            if(colorPickerView != null){
                colorPickerView.setPadding(0, 0, 0, CommonUtils.dpToPixel(this, 50));
            }
        }
        else
        {
            if(imgColorPicker != null){
                FrameLayout.LayoutParams params=
                        new FrameLayout.LayoutParams(CommonUtils.dpToPixel(this, 46), CommonUtils.dpToPixel(this, 46));
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.setMargins( CommonUtils.dpToPixel(this, 9), CommonUtils.dpToPixel(this, 9),  CommonUtils.dpToPixel(this, 9), CommonUtils.dpToPixel(this, 9));
                imgColorPicker.setLayoutParams(params);
            }
            if(colorPickerView != null){
                colorPickerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    private void expandPanel()
    {
        mSlidingPanel.expandPanel();
        setblurBackground();
    }

    /**
     * The dim overlay is applied at once. A bitmap of the current page's view is then blurred with
     * radius 5 off the main thread and set as the panel background. If the blur fails, only the
     * dim stays. Collapsing the panel clears the background again.
     */
    private void setblurBackground()
    {
        findViewById(R.id.sliding_overay_bg).setBackgroundColor(getResources().getColor(R.color.black_opacity_70));
        Fragment prf = mAdapter.getCurrentFragment();
        if (prf != null)
        {
            AsyncTask<Fragment, Void, BitmapDrawable> task = new AsyncTask<Fragment, Void, BitmapDrawable>() {
                @Override
                protected BitmapDrawable doInBackground(Fragment... params) {
                    Fragment f = params[0];
                    BitmapDrawable dr = null;
                    try {
                        Bitmap bmp = ImageLoaderUtils.getBitmapFromView(f.getView());
                        Bitmap blurBmp = ImageLoaderUtils.createBlurBitmap(PageDetailActivity.this, bmp, 5f);
                        dr = new BitmapDrawable(getResources(), blurBmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return dr;
                }

                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                @Override
                protected void onPostExecute(BitmapDrawable result) {
                    if (result != null) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            mSlidingPanel.setBackground(result);
                        } else {
                            mSlidingPanel.setBackgroundDrawable(result);
                        }
                    }
                }
            };

            // On API 11 and above the task runs on the thread pool, so it does not queue behind
            // other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prf);
            } else {
                task.execute(prf);
            }
        }
    }

    /**
     * For the record request, it collects which of the two permissions were granted. A request for
     * one permission that was granted starts recording, and so do two granted permissions.
     * Otherwise a toast names what is missing. For example, if both were requested and only audio
     * was granted, the storage message is shown.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_RECORD_PERMISSION) {

            boolean bGrantedExternal = false;
            boolean bGrantedRecord = false;

            for (int i=0; i< grantResults.length; i++)
            {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO))
                    {
                        bGrantedRecord = true;
                    }
                    else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        bGrantedExternal = true;
                    }
                }
            }

            if (grantResults.length == 1 &&
                    (bGrantedExternal || bGrantedRecord) ) {
                startRecord();
            }
            else if (bGrantedExternal && bGrantedRecord) {
                startRecord();
            }
            else {

                String msg = "";

                if (!bGrantedExternal && !bGrantedRecord) {
                    msg = getString(R.string.permission_voice_record_external);
                }
                else if (!bGrantedExternal) {
                    msg = getString(R.string.permission_voice_external);
                }
                else if (!bGrantedRecord) {
                    msg = getString(R.string.permission_voice_record);
                }

                CommonUtils.showLongToast(oActivity, msg);
            }

        }
        else if (requestCode == REQ_EXTERNAL_REPLAY_DETAIL_PERMISSION) {

            // An interrupted request returns empty arrays, which is handled like a denial.
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startReplay();
            }
            else {
                CommonUtils.showLongToast(oActivity, R.string.permission_replay_external);
            }

        }
    }

    //Record Start
    private void startRecord()
    {
        if (mRecordStartTime < 0L)
        {
            Cursor cursor = mAdapter.getCursor();
            cursor.moveToPosition(mViewPager.getCurrentItem());
            long VpageId = cursor.getLong(cursor.getColumnIndex("_id"));

            long VnoteId = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_id"));

            Intent mIntent = new Intent(this, RecorderCtrlService.class);
            mIntent.putExtra("pageDBId", VpageId);
            mIntent.putExtra("notebookId", VnoteId);

            startService(mIntent);

            voiceMemo.setEnabled(false);
            updateRayMenuIcon(voiceMemo, R.drawable.btn_page_submenu_03vm_dis,
                    R.string.rvm_voice, false);
        }

        mVmTimeView.setText("00:00:00");

        String label = "";

        if (ServiceBindingHelper.isDeviceConnected()) {
            label += ServiceBindingHelper.getConnectedDevice();
        }

        Map<String, String> eventparams = new HashMap<>();
        eventparams.put( "VoiceMemo", label);
        FlurryAgent.logEvent("VoiceMemo", eventparams);
    }

    //Record Stop
    private void stopRecord()
    {
        Intent stopIntent = new Intent(this, RecorderCtrlService.class);
        stopService(stopIntent);
    }

    //Record Replay
    private void startReplay()  //Replay 클릭시 현재 페이지의 Voice Memo Play
    {
        //서비스가 녹음중이면 - RecordTime이 존재하면
        if (mRecordStartTime > 0) {
            // While a recording runs, replay is refused with an info dialog and nothing else
            // happens.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setTitle(R.string.voice_memo_dialog_title);
            alert.setMessage(R.string.voice_memo_dialog_msg);


            AlertDialog oAlertDialog = alert.create();

            // A transparent window background lets the dialog draw without the default window
            // frame behind it.
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            oAlertDialog.getWindow().setBackgroundDrawable(d);

            oAlertDialog.show();

            return;
        }


        // Page row id, type and number are read from the adapter cursor at the current pager index
        // before the replay screen starts.
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(mViewPager.getCurrentItem());

        long pageDBId = cursor.getLong(cursor.getColumnIndex("_id"));
        int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_type"));
        int pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"));

        ReplayPageActivity.startReplayPageActivity(this, pageDBId, pageNumber, noteType, 0L);
    }

    private void showShareFormatDialog()
    {
        ShareFormatDialogFragment.showShareFormatDlg(getSupportFragmentManager(), REQ_SHARE_FORMAT);
    }



    /**
     * Pages are selected by notebook id. Notebook type 0 sorts by date_copy and every other type
     * sorts by ascending page number. The tags loader needs a page_id in its args; the pages
     * loader accepts null args.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args)
    {
        CursorLoader loader = null;

        if (loaderId == LOADER_FOR_PAGES)
        {
            if (args != null)
            {
                // Only a load started with args updates the flag. Null-arg loads from onCreate and
                // MESSAGE_NOTEBOOK_CHANGE keep the previous value.
                bNewIntent = args.getBoolean("newIntent", false);
            }


            Uri uri = NoteStore.Pages.getContentUri();
            String selection = "notebook_id = " + notebookId;
            final String sortOrder;
            
            if (curNoteType == 0)
            {
                sortOrder = "date_copy";
            }
            else
            {
                sortOrder = "page_number ASC";
            }

            NLog.d("PageDetailActivity onCreateLoader selection="+selection);
            loader = new CursorLoader(this, uri, null, selection, null, sortOrder);
        }
        else if (loaderId == LOADER_FOR_TAGS)
        {
            long pageId = args.getLong("page_id");

            Uri uri = NoteStore.Tags.getContentUriForPage(pageId);
            String sortOrder = "_id DESC"; //최신 입력을 앞으로 붙이기
            loader = new CursorLoader(this, uri, null, null, null, sortOrder);
        }

        return loader;
    }

    /**
     * Both maps are built fresh and then assigned as a whole, so readers never see a half-filled
     * map. A null or empty cursor leaves both maps empty. For example, rows with page numbers 3, 5
     * and 8 give {0:3, 1:5, 2:8}.
     */
    private void setPagePositionMap(Cursor cursor)
    {
        HashMap<Integer,Integer> pageNumberMap = new HashMap<Integer, Integer>();

        LongSparseArray<Integer> pageIdMap = new LongSparseArray <Integer>();

        if (cursor != null)
        {
            int cnt = cursor.getCount();
            NLog.d("setPagePositionMap cnt="+cnt);
            if (cnt > 0 && cursor.moveToFirst())
            {
                for (int i = 0; i<cnt; i++) {
                    cursor.moveToPosition(i);
                    int pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("page_number"));
                    pageNumberMap.put(i, pageNumber);

                    long pageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    pageIdMap.put( pageId, i);

                }
            }
        }

        mPageNumberToPosition = pageNumberMap;
        mPageIdToPosition = pageIdMap;
    }

    /**
     * On the pending path, the stored position is used only if the current page number exists in
     * the new map, and the flag clears once that position is within the adapter count. Otherwise a
     * valid stored position wins, and the page row id is the fallback. For example, pagePosition
     * -1 with pageId 42 moves to 42's index and stores that index as curPagePosition.
     */
    private void MoveToCurrentItemPosition() {
        int index = -1;
        NLog.d("index=" +index+"isPendingPageMove=" +isPendingPageMove
                +"curPageNumber="+curPageNumber+"curPagePosition="+curPagePosition+"curPageId="+curPageId);
        if (isPendingPageMove)
        {
            if (curPageNumber > -1)
            {
                if (mPageNumberToPosition.containsValue(curPageNumber))
                {
                    index = curPagePosition;
                }
                else
                {
                    index = -1;
                }
            }
            if (index > -1 && mAdapter.getCount() > index)
            {
                isPendingPageMove = false;
            }
        }
        else
        {
            if (curPagePosition > -1 && curPagePosition < mAdapter.getCount())
            {
                index = curPagePosition;
            }
            else if (curPageId > -1)
            {
                index = mPageIdToPosition.get(curPageId, -1);

                if (index >=0)
                {
                    if ( curPagePosition < 0) curPagePosition = index;
                }
            }
        }
        NLog.d("index=" +index+"isPendingPageMove=" +isPendingPageMove
                +"curPageNumber="+curPageNumber+"curPagePosition="+curPagePosition+"curPageId="+curPageId);

        if (index > -1)
        {
            // Jumps straight to the index without a scroll animation.
            mViewPager.setCurrentItem(index, false);
        }
    }

    /**
     * A successful return from edit mode redraws the current page fragment. A color picker result
     * updates the palette only when both the color and the index extras are present, because -1
     * marks a missing extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        NLog.d("onActivityResult requestCode=" + requestCode+"resultCode="+resultCode);
        if (requestCode == PageDetailEditModeActivity.REQ_EDITMODE_CHANGE)
        {
            if (resultCode == RESULT_OK)
            {
                NLog.d("onActivityResult renderPage=" + requestCode+"resultCode="+resultCode);
                ((PageRenderFragment) mAdapter.getCurrentFragment()).renderPage(true);
            }
        }
        else if (requestCode == ColorPickerDialogActivity.REQ_COLOR_PICKER)
        {
            if (resultCode == RESULT_OK)
            {
                int color = data.getIntExtra("color", -1);
                int colorIndex = data.getIntExtra("colorIndex", -1);

                if (color != -1 && colorIndex != -1)
                {
                    if (colorPickerView != null)
                    {
                        colorPickerView.changeColor(color, colorIndex);
                    }
                }
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After each page load, this broadcasts rendering_page_ready locally with the force_ready
     * extra set, so every receiver of that action gets a forced ready state.
     */
    private void forceDotReceiveReadyStatusIfNewPageLoaded()
    {
        NLog.d("mIsRenderPageDotReceiverReady forceDotReceiveReadyStatusIfNewPageLoaded  mAdapter.getCount()="+mAdapter.getCount()+"mPageCount="+mPageCount);
        mPageCount = mAdapter.getCount();
        Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready");
        intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.force_ready", true);
        LocalBroadcastManager.getInstance(PageDetailActivity.this).sendBroadcast(intent);
    }




    /**
     * Order matters for a page load. The cursor is swapped in first, then the maps are rebuilt,
     * and only then is the pager positioned, because positioning reads the maps. onPageChanged
     * runs next and the ready broadcast last. A tag load stores its cursor and rebuilds the tag
     * row.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        NLog.d("PageDetailActivity onLoadFinished loader.getId()="+loader.getId());
        if (loader.getId() == LOADER_FOR_PAGES) {
            mAdapter.swapCursor(cursor);
            setPagePositionMap(cursor);

            // For a load started by a new intent, the pending pen move is dropped so the intent's
            // position or page id is used.
            if (bNewIntent) {
                isPendingPageMove = false;
            }
            MoveToCurrentItemPosition();
            // Called directly so the page number and tags follow the final position even when the
            // pager index does not change and no selection callback fires.
            onPageChanged( curPagePosition );

            forceDotReceiveReadyStatusIfNewPageLoaded();
        } else if (loader.getId() == LOADER_FOR_TAGS) {
            mTagCursor = cursor;
            initPageTagView();
        }
    }
    
    /**
     * On reset the adapter drops the page cursor and the maps are emptied, or the tag cursor is
     * dropped and the tag row is cleared, so no closed cursor stays in use.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        NLog.d("PageDetailActivity onLoaderReset loader.getId()="+loader.getId());

        if (loader.getId() == LOADER_FOR_PAGES)
        {
            mAdapter.swapCursor(null);
            setPagePositionMap(null);
        }
        else
        {
            mTagCursor = null;
            initPageTagView();
        }
    }

    /**
     * MESSAGE_PAGE_CHANGE scans the map for the position of curPageNumber. A position within the
     * adapter count scrolls the pager there; otherwise the move is marked pending for the next
     * load. MESSAGE_NOTEBOOK_CHANGE empties the adapter, drops every page and reloads with null
     * args. The other two messages switch the keep-screen-on state. Every message returns true.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == MESSAGE_PAGE_CHANGE)
        {
            int pos = -1;

            if (mPageNumberToPosition.containsValue(curPageNumber))
            {
                for (int i = 0; i < mPageNumberToPosition.size(); i++)
                {
                    NLog.d("PageDetailActivity MESSAGE_PAGE_CHANGE: curPageNumber"+curPageNumber+"mPageNumberToPosition.get( i )="+String.valueOf(mPageNumberToPosition.get(i)));
                    // The map value is unboxed for the comparison. Without a break, the last
                    // matching position wins.
                    if (mPageNumberToPosition.get(i) == curPageNumber)
                    {
                        pos = i;
                    }
                }
            }

            if (pos > -1 && mAdapter.getCount() > pos)
            {
                mViewPager.setCurrentItem(pos);
            }
            else
            {
                isPendingPageMove = true;
            }
        }
        else if (msg.what == MESSAGE_NOTEBOOK_CHANGE)
        {
            mAdapter.swapCursor(null);
            mAdapter.notifyDataSetChanged();
            getSupportLoaderManager().restartLoader(LOADER_FOR_PAGES, null, this);
        }
        else if (msg.what == MESSAGE_WRITING)
        {
            setKeepScreenOn(true);
        }
        else if (msg.what == MESSAGE_SCREEN_OFF)
        {
            setKeepScreenOn(false);
        }

        return true;
    }

    /**
     * The color history is indexed by the palette index, and the first value of each row is the
     * paint color. That color is mapped to a pen color, falling back to black, and it also becomes
     * the global drawing color. The index is stored on the registered pen's record, and the pen's
     * LED color is set to match.
     */
    @Override
    public void onColorChanged(int newColorIndex)
    {
        int [][] tempHistory = CommonUtils.getColorHistory(this, true);
        GlobalValue gv = GlobalValue.getInstance();
        gv.gColor = tempHistory[newColorIndex][0];

        NColor nColor = NColor.getNColorFromPaintColor(tempHistory[newColorIndex][0]);

        if (nColor == null)
        {
            nColor = NColor.BLACK;
        }

        PenInfo info = NoteStore.Pens.getPenInfo(getContentResolver());

        NoteStore.Pens.updatePenColorIndex(getContentResolver(), this, info.macAddress, newColorIndex);

        ServiceBindingHelper.reqSetupPenTipColor(nColor.getLedColor());
    }

    /**
     * The level indexes the thickness value table. The result becomes the global thickness and is
     * stored on the registered pen's record.
     */
    @Override
    public void onThicknessLevelChanged(int newThicknessLevel)
    {
        GlobalValue gv = GlobalValue.getInstance();
        gv.gPenThickness = Constants.PEN_THICKNESS_LEVEL_VALUE[newThicknessLevel];

        PenInfo info = NoteStore.Pens.getPenInfo(getContentResolver());
        NoteStore.Pens.updatePenSize(getContentResolver(), this, info.macAddress, gv.gPenThickness);
    }

    /**
     * Closing the palette brings its button back and records the palette as closed, so a later tap
     * on the page shows the button and not the palette.
     */
    @Override
    public void onClosed()
    {
        closeColorPalette();
        showColorPickerButton();
        mColorPaletteShow = false;
    }

    @Override
    public void onGuideDlgDismiss()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Back is handled in layers. With the panel expanded, the transcription settings fragment may
     * consume it; otherwise a back stack entry is popped and the dim overlay restored. With no
     * back stack, the tag list fragment may consume it before the panel collapses. Next, an
     * expanded menu is collapsed. Only then is the screen left, with the rendering thumbnail shown
     * again.
     */
    @Override
    public void onBackPressed()
    {
        if (mSlidingPanel.isPanelExpanded())
        {
            if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                if(getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment") != null){
                    SettingTranscribeFragment stf = (SettingTranscribeFragment) getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment");
                    if(stf.doBackPressed())
                        return;
                }

                getSupportFragmentManager().popBackStack();

                findViewById(R.id.sliding_overay_bg).setBackgroundColor(getResources().getColor(R.color.black_opacity_70));
            }
            else {
                if(getSupportFragmentManager().findFragmentByTag("PageTagListFragment") != null){
                    PageTagListFragment ptf = (PageTagListFragment) getSupportFragmentManager().findFragmentByTag("PageTagListFragment");
                    if(ptf.doBackPressed())
                        return;
                }

                mSlidingPanel.collapsePanel();

            }
        }
        else if (mRayMenu.isExpanded())
        {
            mRayMenu.toggle();
        }
        else
        {
            NLog.d("PageDetailActivity super.onBackPressed();");
            ServiceBindingHelper.showRenderingThumb();
            super.onBackPressed();
        }
    }


    public void addTag(String tag)
    {
        addTagWithSeperator(tag, true);
    }

    /**
     * Each tag is its own single-line TextView, at most 400 px wide and ellipsized at the end,
     * added to the tag row in call order.
     */
    public void addTagWithSeperator(String tag, boolean seperator)
    {
        TextView textView = new TextView(this);
        if (seperator)
        {
            textView.setText(tag + ", ");
        }
        else
        {
            textView.setText(tag);
        }
        textView.setTextColor(Color.parseColor("#505050"));
        textView.setTextSize(20.0f);
        textView.setMaxWidth(400);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);

        mTagLayout.addView(textView);
    }

    private void clearTags()
    {
        mTagLayout.removeAllViews();
    }




    /**
     * orientation is set only here, so it stays 0 until the first configuration change. No
     * landscape check matches 0, so the tag bar follows the other conditions until then.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        Log.i("PageDetailActivity",
                "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        if (mTagBarContainer != null) setPageTagViewVisible();
    }

    /**
     * Undoes the onResume registrations: the pen dot receiver and the recording status receiver
     * are unregistered, and the timer stops. An expanded menu is collapsed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if (mRayMenu.isExpanded()) mRayMenu.toggle();
        unregisterPenDotReceiver();

        unregistVmBroadcastReceiver();
        mHandler.removeCallbacks(mVmTimerRunnable);
    }

    /**
     * The menu is rebuilt and the receivers are registered again on every resume. If a recording
     * is running, the timer restarts; any earlier callback is removed first so only one ticking
     * chain exists.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        initRayMenu();
        registerPenDotReceiver();
        registVmBroadcastReceiver();

        if (mRecordStartTime > 0)
        {
            mHandler.removeCallbacks(mVmTimerRunnable);
            doRecordingTimeCalc(true);
        }

        if (!ServiceBindingHelper.isDeviceConnectionAuthorized()) hideColorPickerButton();

        ServiceBindingHelper.hideRenderingThumb();

        if (Configuration.NCODE_CHECKER_MODE) {
            mCheckerText_top.setVisibility(View.VISIBLE);
            mCheckerText_bot.setVisibility(View.VISIBLE);
        }
        else {
            mCheckerText_top.setVisibility(View.GONE);
            mCheckerText_bot.setVisibility(View.GONE);
        }
    }

    /**
     * Releases what onCreate registered, the three system receivers and the local page receiver.
     * It also detaches the listeners set on the views and clears the menu.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        NLog.d("PageDetailActivity onDestroy");

        setKeepScreenOn(false);
        unregisterReceiver(ampBroadcastReceiver);
        unregisterReceiver(ocrUseReceiver);
        unregisterReceiver(audioFailReceiver);
        unregisterNotePageChangedReceiver();

        ampBroadcastReceiver = null;

        mSlidingPanel.setPanelSlideListener(null);
        mSlidingPanel.setDragView(null);
        findViewById(R.id.taglist_open).setOnClickListener(null);
        mVmStopView.setOnClickListener(null);
        imgColorPicker.setOnClickListener(null);
        mViewPager.setOnPageChangeListener(null);
        mRayMenu.clear();
        mRayMenu = null;

        System.gc();
    }

    /**
     * A broadcast missing either the type or the page number is ignored. When it reports a seal
     * status change for the type shown, curNoteType is set to -1 so checkPageChange reloads the
     * active notebook.
     */
    private void onWritePageChanged(Intent intent)
    {
        int noteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
        int pageNumber = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.page_number", -1);

        boolean isSealChangedStatus = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);

        if (noteType != -1 && pageNumber != -1)
        {
            if (isSealChangedStatus && noteType == curNoteType)
            {
                curNoteType = -1;
            }

            checkPageChange(noteType, pageNumber);
        }
    }

    private void onNoteSealActivateStatus(Intent intent)
    {
        boolean isActivated = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
        int noteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);

        // A deactivation for the type shown forces the reload branch of checkPageChange. That
        // branch resets curPageNumber to -1, so no page move is posted in the same call.
        if (noteType == curNoteType && !isActivated)
        {
            curNoteType = -1;
            checkPageChange(noteType, curPageNumber);   //세척지 비활성화시 펜이 사용중인 노트 페이지로 이동.
        }
    }

    /**
     * Registered with the local broadcast manager, so it receives only broadcasts sent inside this
     * app process.
     */
    private void registerNotePageChangedReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.write_page_changed");
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.seal_activate_status");

        LocalBroadcastManager.getInstance(this).registerReceiver(mNotePageChangedReceiver, filter);
    }

    private void unregisterNotePageChangedReceiver()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotePageChangedReceiver);
    }

    /**
     * A failed registration is only logged, and the screen then gets no pen dots.
     */
    private void registerPenDotReceiver()
    {
        if( !ServiceBindingHelper.registerPenDotReceiver(mReceiver) )
        {
            Log.e("test", "dot receiver register failed..");
        }
    }

    private void unregisterPenDotReceiver()
    {
        if( !ServiceBindingHelper.unregisterPenDotReceiver(mReceiver) )
        {
            Log.e("test", "dot receiver unregister failed..");
        }
    }

    /**
     * A different type, or an inactive seal, reloads the active notebook for the incoming type.
     * That branch clears the map, so page moves wait until the new pages load. Otherwise a new
     * page number found in the map posts a page move. For example, with type 3 at page 5, a dot
     * for type 3 page 7 moves to 7, while a dot for type 4 reloads.
     */
    private void checkPageChange(int noteType, int pageNumber)
    {
        boolean noteChange = false;

        if (curNoteType != noteType || !isSealActivated)
        {
            NLog.d("PageDetailActivity checkPageChange: curNoteType"+curNoteType+"noteType="+noteType);
            curNoteType = noteType;
            curPageNumber = -1;
            mPageNumberToPosition.clear();
            notebookId = NoteStore.Notebooks.getActiveNotebookId(this, noteType, true);
            isSealActivated = true;

            Log.i("checkPageChange", "get Active notebook Id: " + notebookId);
            mHandler.sendEmptyMessage(MESSAGE_NOTEBOOK_CHANGE);
            noteChange = true;
        }

        NLog.d("PageDetailActivity checkPageChange: curPageNumber"+curPageNumber+"pageNumber="+pageNumber+"noteChange="+noteChange);
        if (pageNumber != curPageNumber && !noteChange && mPageNumberToPosition.containsValue(pageNumber))
        {
            curPageNumber = pageNumber;
            mHandler.sendEmptyMessage(MESSAGE_PAGE_CHANGE);
        }
    }

    /**
     * Formats 1, 2, 4, 8 and 17 are accepted and any other value throws. Format 4 first shows a
     * notice while its preference allows. Format 17 records a history entry and runs its share
     * task directly, without the app chooser. Every other accepted format is remembered and opens
     * the app chooser.
     */
    @Override
    public void onShareFormatSelected(int reqCode, int shareFormat) {
        switch(shareFormat) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 17:
                if ( (shareFormat == 4) &&
                        PrefHelper.getInstance(PageDetailActivity.this).getShowNoHighLightDialg()) {
                    View cbLayout = getLayoutInflater().inflate(R.layout.item_not_show_again, null);
                    final CheckBox checkBox = (CheckBox) cbLayout.findViewById(R.id.chk_not_show_again);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PageDetailActivity.this);
                    builder.setTitle(R.string.vo_no_highlight_title);
                    builder.setMessage(R.string.vo_no_highlight_share);
                    builder.setView(cbLayout);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (checkBox.isChecked()) {
                                PrefHelper.getInstance(PageDetailActivity.this).setShowNoHighLightDialog(false);
                            }

                            // The format is stored so that onSharedAppSelected shares with the
                            // format chosen here.
                            mShareType = shareFormat;
                            ShareDialogFragment.showShareAppsDlg(getSupportFragmentManager(), shareFormat,
                                    false, REQ_SHARE_APP);

                        }
                    });

                    builder.setCancelable(false);

                    builder.create().show();
                }
                else if (shareFormat == 17)
                {
                    int position = mViewPager.getCurrentItem();
                    long pageId = mAdapter.getItemId(position);

                    // The notebook name is looked up once and cached in the field for later
                    // shares.
                    if (TextUtils.isEmpty(notebookName)) notebookName = NoteStore.Notebooks.getNotebookName(getContentResolver(), notebookId);

                    String appName = getResources().getString(R.string.set_adobe_cc);
                    int activityType = 0;

                    Uri uri = NoteStore.History.addPageHistory(this, activityType, notebookName,
                            new int[]{curPageNumber}, notebookId, pageId, appName);

                    // The share task and the analytics event run only when the history insert
                    // returned a uri.
                    if (uri != null) {
                        ShareAsyncTaskFactory.executeAdobePageShareTask(this, notebookName, new long[]{ pageId});


                        String label = "";

                        label += PageDetailActivity.class.getSimpleName()+";";

                        if (ServiceBindingHelper.isDeviceConnected()) {
                            label += ServiceBindingHelper.getConnectedDevice();
                        }

                        Map<String, String> eventparams = new HashMap<>();
                        eventparams.put( "Share_Adobe", label);
                        FlurryAgent.logEvent("Share", eventparams);
                    }
                }
                else {
                    mShareType = shareFormat;
                    ShareDialogFragment.showShareAppsDlg(getSupportFragmentManager(), shareFormat,
                            false, REQ_SHARE_APP);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown shareFormat: "+shareFormat);
        }
    }

    /**
     * The selected app's label is stored in the history entry as activity type 1 for mail apps and
     * 0 for others. The page is shared with that app's package using the stored format, but only
     * when the history insert succeeded.
     */
    @Override
    public void onSharedAppSelected(int reqCode, ResolveInfo info) {
        int position = mViewPager.getCurrentItem();

        long pageId = mAdapter.getItemId(position);

        if (TextUtils.isEmpty(notebookName)) notebookName = NoteStore.Notebooks.getNotebookName(getContentResolver(), notebookId);

        String appName = info.loadLabel(getPackageManager()).toString();
        int activityType = CommonUtils.isMailApp(appName) ? 1 : 0;

        Uri uri = NoteStore.History.addPageHistory(this, activityType, notebookName,
            new int[] {curPageNumber}, notebookId, pageId, appName);

        if (uri != null) {
            ShareAsyncTaskFactory.executePageShareTask(this, mShareType, notebookName, new long[]{pageId}, info.activityInfo.packageName);
        }
    }

    /**
     * Each tap flips the overlay and collapses the menu first. When the overlay is shown and a pen
     * is connected, the palette reopens if it was open, or else its button appears. Otherwise both
     * are hidden. The action bar, menu and tag bar then follow the new state.
     */
    @Override
    public void onDrawableViewTap()
    {
        if (mRayMenu.isExpanded()) mRayMenu.toggle();

        mSoftIconShow = !mSoftIconShow;

        if (mSoftIconShow && ServiceBindingHelper.isDeviceConnected())
        {
            if (mColorPaletteShow)
            {
                openColorPalette();
            }
            else
            {
                showColorPickerButton();
            }
        }
        else
        {
            hideColorPickerButton();
        }

        setFakeActionBarShown(mSoftIconShow);
        setRayMenuShown(mSoftIconShow);
        setPageTagViewVisible();
    }
}
