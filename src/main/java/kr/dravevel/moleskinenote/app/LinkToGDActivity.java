/*
 * Lets the user move notebooks between this device and Google Drive: upload, download, overwrite
 * one with the other, rename and delete. Two horizontal lists carry the work: a cursor list fed by
 * a loader over the active notebooks or the archives, and an in-memory list of Drive notebooks
 * that arrives from a list request. A selection on one side changes which rows are enabled on the
 * other through matching view-type rules, and one selection on each side swaps the command bars
 * for overwrite buttons. Drive work starts through request methods with an integer type (0 list, 1
 * download, 2 upload, 3 backup, 4 drive image, 5 rename, 6 trash), and results come back by that
 * type through the AsyncDriveListener callbacks. The isLoading flag blocks a second command until
 * a dialog closes or a callback clears it, and a connected pen is disconnected while the screen is
 * in use and reconnected in onDestroy if this screen disconnected it.
 */
package kr.dravevel.moleskinenote.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.SelectableCursorAdapter;
import kr.dravevel.moleskinenote.audio.RecorderCtrlService;
import kr.dravevel.moleskinenote.dialog.GoogleLoadingDialog;
import kr.dravevel.moleskinenote.dialog.GooglePreviewDialog;
import kr.dravevel.moleskinenote.dialog.GoogleRenameDialog;
import kr.dravevel.moleskinenote.dialog.SyncToGoogleDriveDialogFragment;
import kr.dravevel.moleskinenote.drive.AsyncDownloadDrive;
import kr.dravevel.moleskinenote.drive.AsyncDriveListener;
import kr.dravevel.moleskinenote.drive.AsyncUploadDrive;
import kr.dravevel.moleskinenote.drive.DriveNoteBookFileInfo;
import kr.dravevel.moleskinenote.drive.FailReport;
import kr.dravevel.moleskinenote.drive.LocalNoteBookFileInfo;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.widget.HorizontalListView;
import kr.dravevel.sdk.util.NLog;

/**
 * The activity is its own click, loader, Drive-listener and editor-action callback. onClick
 * handles every button, the loader feeds mNotesAdapter, onComplete, onCompleteAll, onError and
 * onProgress receive Drive results keyed by request type, and onEditorAction finishes a rename
 * typed into GoogleRenameDialog.
 */
public class LinkToGDActivity extends GoogleDriveBaseActivity implements View.OnClickListener,
        Constants, LoaderManager.LoaderCallbacks<Cursor>, AsyncDriveListener, TextView.OnEditorActionListener {
    /**
     * The overwrite frames are shown only when exactly one Drive notebook and exactly one local
     * notebook are selected. The edit frames are the rename buttons, and they are disabled while
     * several notebooks are selected on their side.
     */
    private FrameLayout edit_gd, edit_note, overwrite_gd, overwrite_note;
    private TextView btn_notes, btn_box;
    private HorizontalListView gdListView, notesListView;
    private TextView select_gd, select_note, gd_selected_num, local_selected_num, tip_gd, tip_note;
    private LinearLayout gd_command, note_command, gd_tip_ll, note_tip_ll;
    private ImageThumbnailAdapter mGDAdapter;
    private ImageThumbnailCursorAdapter mNotesAdapter;
    DisplayImageOptions options;
    /**
     * False lists active notebooks through NoteStore.Notebooks and true lists archives through
     * NoteStore.Archives. onCreateLoader reads it, so every change is followed by
     * restartLoader(0). It also picks the delete call in LocalNotebookDeletTask, and
     * requestDownload receives its inverse.
     */
    private boolean isNoteBox = false;
    private Context mContext;
    /**
     * Local notebook id that a download should overwrite. downloadNotebook resets it to null, so a
     * plain download carries no target, and sets it only after the overwrite dialog is confirmed.
     */
    private Long targetID;
    /**
     * Result marks from the last upload or download, keyed by the local notebook id as a string.
     * True shows the failure icon, false shows the success icon, and a missing key hides the icon.
     * clearResult empties the map on the next selection or preview.
     */
    private HashMap<String, Boolean> localFailMap;
    /**
     * Same as localFailMap but keyed by the Drive folder id; ImageThumbnailAdapter.getView reads
     * it.
     */
    private HashMap<String, Boolean> driveFailMap;
    /**
     * One loading dialog serves every wait. setMode with an empty text and false gives a plain
     * spinner, while a label and true give a progress bar that onProgress feeds.
     */
    GoogleLoadingDialog mGoogleLoadingDialog;
    GoogleRenameDialog mGoogleRenameDialog;
    /**
     * Thumbnail size in pixels. getListSize computes it from the measured notes list, and both
     * adapters receive it before they inflate their first views.
     */
    private int item_width, item_height;
    /**
     * View types shared by both adapters. getViewTypeCount returns 3, so for view recycling these
     * values must stay 0, 1 and 2.
     */
    private static final int VT_ENABLE = 0;
    private static final int VT_SELECTED = 1;
    private static final int VT_DISABLE = 2;
    /**
     * Kept so the gd_cancel case can cancel whichever transfer is still running; the upload is
     * checked first.
     */
    private AsyncDownloadDrive downloadAsync;
    private AsyncUploadDrive uploadAsync;

    /**
     * The receiver is registered first, so an offline-sync result that arrives while the screen
     * builds still sets offLineSync before initView reads it; onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(LinkToGDActivity.class.getSimpleName());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.offline_data");
        registerReceiver(mOffLineBroadcastReceiver, intentFilter);
        mContext = this;
        // Covers fall back to the empty book cover while loading, for an empty URI and after a
        // failure. They are cached in memory but not on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.archives_bookcover_empty)
                .showImageForEmptyUri(R.drawable.archives_bookcover_empty)
                .showImageOnFail(R.drawable.archives_bookcover_empty)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        // The dialog is shown at once and is cancelable while the screen waits. initView makes it
        // non-cancelable before it sends the list request.
        mGoogleLoadingDialog = new GoogleLoadingDialog(mContext, this);
        mGoogleLoadingDialog.setCancelable(true);
        mGoogleLoadingDialog.setMode("", false);
        mGoogleLoadingDialog.show();

        findViewById();
        // The cursor starts as null, so setEmptyView shows the empty view until onLoadFinished
        // swaps in a real cursor.
        mNotesAdapter = new ImageThumbnailCursorAdapter(this, null);
        mNotesAdapter.setEmptyView(findViewById(R.id.gd_list_empty_notes));
        // An empty placeholder adapter, so that the selection counts read by the local adapter and
        // by setCommandMode work before the Drive list arrives. onComplete case 0 replaces it with
        // an adapter over the real list.
        mGDAdapter = new ImageThumbnailAdapter(this, new ArrayList<DriveNoteBookFileInfo>());
        // Loader id 0 is the only loader. The tab buttons, setGDNoteType and
        // checkNoteTypeBeforeDownload restart it after they change isNoteBox.
        getSupportLoaderManager().initLoader(0, null, this);
        // Both maps are created here and then reused. clearResult and getFailResult only clear or
        // fill them.
        localFailMap = new HashMap<>();
        driveFailMap = new HashMap<>();
    }

    /**
     * Inflates the layout, caches the views and wires the buttons to onClick. It must run before
     * the adapters are built, because their setEmptyView reads views such as note_tip_ll and
     * select_note.
     */
    private void findViewById() {
        setContentView(R.layout.activity_link_to_gd);
        findViewById(R.id.btn_close).setOnClickListener(this);
        select_gd = (TextView) findViewById(R.id.btn_gd_select);
        select_note = (TextView) findViewById(R.id.btn_note_select);
        gd_selected_num = (TextView) findViewById(R.id.gd_drive_selected_num);
        local_selected_num = (TextView) findViewById(R.id.gd_local_selected_num);
        select_gd.setOnClickListener(this);
        select_note.setOnClickListener(this);
        btn_notes = (TextView) findViewById(R.id.btn_notes);
        btn_box = (TextView) findViewById(R.id.btn_note_box);
        btn_notes.setOnClickListener(this);
        btn_box.setOnClickListener(this);
        gdListView = (HorizontalListView) findViewById(R.id.gd_notebooks);
        notesListView = (HorizontalListView) findViewById(R.id.notes_notebooks);
        tip_gd = (TextView) findViewById(R.id.gd_tip);
        tip_note = (TextView) findViewById(R.id.note_tip);

        gd_tip_ll = (LinearLayout) findViewById(R.id.gd_ll_tip);
        note_tip_ll = (LinearLayout) findViewById(R.id.note_ll_tip);
        gd_command = (LinearLayout) findViewById(R.id.gd_command_btn);
        note_command = (LinearLayout) findViewById(R.id.note_command_btns);

        edit_gd = (FrameLayout) findViewById(R.id.action_edit_name_gd);
        edit_note = (FrameLayout) findViewById(R.id.action_edit_name_note);
        overwrite_gd = (FrameLayout) findViewById(R.id.gd_overwrite);
        overwrite_note = (FrameLayout) findViewById(R.id.note_overwrite);

        edit_gd.setOnClickListener(this);
        edit_note.setOnClickListener(this);

        findViewById(R.id.action_del_note).setOnClickListener(this);
        findViewById(R.id.action_del_gd).setOnClickListener(this);
        overwrite_gd.setOnClickListener(this);
        overwrite_note.setOnClickListener(this);
        findViewById(R.id.action_upload_note).setOnClickListener(this);
        findViewById(R.id.action_download_gd).setOnClickListener(this);
        // For a Japanese locale the six command labels shrink to 14sp with no icon padding. The
        // two delete labels then get 4dp of padding back, so those two calls must stay after the
        // loop.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        NLog.d("language=" + language + "language639-2=" + locale.getISO3Language() + "getCountry:" + locale.getCountry());
        if (language.equals(Locale.JAPANESE.getLanguage())) {
            int[] ids = new int[]{R.id.gd_upload_text, R.id.gd_gd_rename_text, R.id.gd_gd_del_text,
                    R.id.gd_download_text, R.id.gd_local_rename_text, R.id.gd_local_del_text};
            for (int i = 0; i < ids.length; i++) {
                TextView tv = (TextView) findViewById(ids[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setCompoundDrawablePadding(0);
            }
            TextView tv = (TextView) findViewById(R.id.gd_gd_del_text);
            tv.setCompoundDrawablePadding(CommonUtils.dpToPixel(mContext, 4));
            TextView tv1 = (TextView) findViewById(R.id.gd_local_del_text);
            tv1.setCompoundDrawablePadding(CommonUtils.dpToPixel(mContext, 4));
        }
    }

    /**
     * The action bar is hidden only while this screen is in front; onPause shows it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActionBar() != null)
            getActionBar().hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getActionBar() != null)
            getActionBar().show();
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is removed first. The dialog field is set to null
        // only when the dialog was still showing.
        super.onDestroy();
        unregisterReceiver(mOffLineBroadcastReceiver);
        if (mGoogleLoadingDialog != null) {
            if (mGoogleLoadingDialog.isShowing()) {
                mGoogleLoadingDialog.dismiss();
                mGoogleLoadingDialog = null;
            }
        }
        // The pen is reconnected only if this screen disconnected it, either in initView or in the
        // broadcast receiver. It connects to the stored pen's MAC address, and nothing is
        // reconnected when no pen is stored.
        if (isPenDisconnected) {
            Configuration.CONNECTION_TOAST_SHOW = true;
            PenInfo p = NoteStore.Pens.getPenInfo(getContentResolver());
            if (p != null) {
                ServiceBindingHelper.connectDevice(p.macAddress);
            }
        }
    }

    /**
     * True while an offline sync is reported as running. In that state initView leaves the pen
     * connected. mOffLineBroadcastReceiver sets and clears it.
     */
    boolean offLineSync = false;
    /**
     * Set each time this screen disconnects the pen, so that onDestroy knows to reconnect it.
     */
    private boolean isPenDisconnected = false;
    /**
     * A result of 51 or 52 ends the offline sync. The flag is cleared and, if the pen is still
     * connected, it is disconnected and the recorder service is stopped, which is the step
     * initView skipped. Any other value, including the -1 default for a missing extra, marks the
     * sync as running.
     */
    BroadcastReceiver mOffLineBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_result", -1);
            if (result == 52 || result == 51) {
                offLineSync = false;
                if (ServiceBindingHelper.isDeviceConnected()) {
                    ServiceBindingHelper.disconnectDevice();
                    isPenDisconnected = true;
                    stopService(new Intent(LinkToGDActivity.this, RecorderCtrlService.class));
                }
            } else {
                offLineSync = true;
            }
            NLog.d("mOffLineBroadcastReceiver ServiceBindingHelper.isDeviceConnected() result=" + result);
        }
    };

    /**
     * Guards the command buttons against a second start. Each guarded case in onClick sets it, and
     * a dialog dismiss listener or a Drive callback clears it.
     */
    boolean isLoading = false;

    /**
     * Runs again after a trash, a rename or a clean upload to reload the Drive list. getListSize
     * needs the notes list already measured, so the item sizes are taken here and not in onCreate.
     * The isFinishing check keeps dialogs and requests from starting while the screen closes.
     */
    @Override
    public void initView() {
        super.initView();
        if (!isFinishing()) {
            mGoogleLoadingDialog.setCancelable(false);
            // Without Wi-Fi the spinner is dismissed and only the local list is set up, so the
            // Drive side keeps the empty placeholder adapter.
            if (checkWifi()) {
                mGoogleLoadingDialog.show();
                // Type 0 is the list request. A result replaces mGDAdapter in onComplete case 0,
                // and a failure shows an alert in onError case 0 that closes the screen.
                requestDriveList(0, this, null);
            } else {
                mGoogleLoadingDialog.dismiss();
            }
            getListSize();
            mNotesAdapter.setImageSize(item_width, item_height);
            notesListView.setAdapter(mNotesAdapter);
            notesListView.setOnItemClickListener(mLocalItemClickListener);

            // The pen is disconnected while the screen is in use, unless an offline transfer is
            // running or a broadcast reported one. DISCONNECT_DIALOG_SHOW is cleared before the
            // disconnect.
            if (ServiceBindingHelper.isDeviceConnected()
                    && !ServiceBindingHelper.isOfflineWorking() && !offLineSync) {
                Configuration.DISCONNECT_DIALOG_SHOW = false;
                ServiceBindingHelper.disconnectDevice();
                isPenDisconnected = true;
                stopService(new Intent(LinkToGDActivity.this, RecorderCtrlService.class));
            }
            NLog.d("ServiceBindingHelper.isOfflineWorking()=" + ServiceBindingHelper.isOfflineWorking() + "offLineSync=" + offLineSync);
            showGuide();
        }
    }

    /**
     * Allows one guide per activity instance, on top of the user preference, because initView runs
     * several times.
     */
    private boolean mShowGuide = true;

    /**
     * commitAllowingStateLoss lets the guide be added even after the activity state was saved,
     * where a plain commit would throw.
     */
    private void showGuide() {
        if (mShowGuide && PrefHelper.getInstance(this).getShowGdGuide()) {
            mShowGuide = false;
            SyncToGoogleDriveDialogFragment dlg = new SyncToGoogleDriveDialogFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dlg, "sync_to_google_drive_dialog_fragment");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Width is 40 percent of the list and height is 1.5 times the width. If that height is taller
     * than the list, height becomes 89 percent of the list and width becomes two thirds of the
     * height. Example: a 1000 by 500 list gives 400 by 600, which is too tall, so the height
     * becomes 445 and the width (445 / 3) * 2 = 296, using integer division.
     */
    private void getListSize() {
        int width = notesListView.getWidth();
        int height = notesListView.getHeight();
        item_width = (int) (width * 0.4f);
        item_height = (int) (item_width * 1.5f);
        if (item_height > height) {
            item_height = (int) (height * 0.89f);
            item_width = (item_height / 3) * 2;
        }
    }

    /**
     * Actions that reach Drive, including local upload, check Wi-Fi first and dismiss the loading
     * dialog when the check fails. Local rename and local delete skip that check. Every guarded
     * action starts only while isLoading is false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            // Toggles between selecting all and selecting none: any existing selection is cleared.
            // Old result icons are removed, then setGDNoteType recomputes what the local list may
            // select.
            case R.id.btn_gd_select:
                if (mGDAdapter.getSelectedCount() == 0) {
                    mGDAdapter.selectAll(true);
                } else {
                    mGDAdapter.selectAll(false);
                }
                clearResult();
                setGDNoteType();
                mGDAdapter.notifyDataSetChanged();
                break;
            // Switching tabs restarts the loader on the other content URI and drops the local
            // selection, because its positions belong to the old cursor.
            case R.id.btn_notes:
                isNoteBox = false;
                btn_notes.setTextColor(getResources().getColor(R.color.gd_text_section_enable));
                btn_notes.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_enable));
                btn_box.setTextColor(getResources().getColor(R.color.gd_text_section_disable));
                btn_box.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_disable));
                getSupportLoaderManager().restartLoader(0, null, this);
                mNotesAdapter.selectAll(false);
                setCommandMode(false);
                break;
            case R.id.btn_note_box:
                isNoteBox = true;
                btn_box.setTextColor(getResources().getColor(R.color.gd_text_section_enable));
                btn_box.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_enable));
                btn_notes.setTextColor(getResources().getColor(R.color.gd_text_section_disable));
                btn_notes.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_disable));
                getSupportLoaderManager().restartLoader(0, null, this);
                mNotesAdapter.selectAll(false);
                setCommandMode(false);
                break;
            case R.id.btn_note_select:
                if (mNotesAdapter.getSelectedCount() == 0) {
                    mNotesAdapter.selectAll(true);
                } else {
                    mNotesAdapter.selectAll(false);
                }
                clearResult();
                setLocalNoteType();
                mNotesAdapter.notifyDataSetChanged();
                break;
            // Cancels the upload if it has not finished, otherwise the download if it has not
            // finished.
            case R.id.gd_cancel:
                if (uploadAsync != null && uploadAsync.getStatus() != AsyncTask.Status.FINISHED) {
                    uploadAsync.cancel();
                } else if (downloadAsync != null && downloadAsync.getStatus() != AsyncTask.Status.FINISHED) {
                    downloadAsync.cancel();
                }
                break;
            // The local-side overwrite button and the plain upload button share one path. The
            // choice between overwriting and a new upload is made later, in onComplete case 3, by
            // the Drive selection count.
            case R.id.note_overwrite:
            case R.id.action_upload_note:
                if (!checkWifi()) {
                    if (mGoogleLoadingDialog.isShowing()) {
                        mGoogleLoadingDialog.dismiss();
                    }
                    break;
                }
                if (!isLoading) {
                    isLoading = true;
                    uploadNotebook();
                }
                break;
            case R.id.action_edit_name_note:
                if (!isLoading) {
                    isLoading = true;
                    showLocaleNameEditDialog();
                }
                break;
            case R.id.action_del_note:
                if (!isLoading) {
                    isLoading = true;
                    deleteSelectedNotes();
                }
                break;
            // The Drive-side overwrite button and the plain download button share one path.
            // downloadNotebook treats a single local selection as the notebook to overwrite.
            case R.id.gd_overwrite:
            case R.id.action_download_gd:
                if (!checkWifi()) {
                    if (mGoogleLoadingDialog.isShowing()) {
                        mGoogleLoadingDialog.dismiss();
                    }
                    break;
                }
                if (!isLoading) {
                    isLoading = true;
                    downloadNotebook();
                }
                break;
            case R.id.action_edit_name_gd:
                if (!checkWifi()) {
                    if (mGoogleLoadingDialog.isShowing()) {
                        mGoogleLoadingDialog.dismiss();
                    }
                    break;
                }
                if (!isLoading) {
                    isLoading = true;
                    showDriveNameEditDialog();
                }
                break;
            case R.id.action_del_gd:
                if (!checkWifi()) {
                    if (mGoogleLoadingDialog.isShowing()) {
                        mGoogleLoadingDialog.dismiss();
                    }
                    break;
                }
                if (!isLoading) {
                    isLoading = true;
                    deleteDriveNotebook();
                }
                break;
        }
    }

    /**
     * The rename starts from the first selected local notebook. The dialog sends its result to
     * onEditorAction with isGD false, and isLoading is cleared whenever the dialog closes.
     */
    private void showLocaleNameEditDialog() {
        int position = mNotesAdapter.getSelectedItemPositions()[0];
        Cursor cursor = (Cursor) mNotesAdapter.getItem(position);
        String prevName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        int note_type = cursor.getInt(cursor.getColumnIndex("_type"));
        String rawdata = cursor.getString(cursor.getColumnIndex("cover"));
        String cover = NoteStore.Notebooks.getNoteCoverPath(this, note_type, rawdata);
        mGoogleRenameDialog = new GoogleRenameDialog(this, prevName, cover, this, false);
        mGoogleRenameDialog.show();
        mGoogleRenameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isLoading = false;
            }
        });
    }

    /**
     * Title of the Drive notebook at the moment its rename dialog opened. onEditorAction compares
     * the typed name with it.
     */
    private String gdPrevName = "";

    /**
     * Drive covers of type 0 with rawData "-1" use the bitmap already downloaded for that folder,
     * and other types resolve a cover path. A missing cover, or the default drawable URI, is
     * replaced by the same placeholder that getView uses, so the dialog shows the image the list
     * shows.
     */
    private void showDriveNameEditDialog() {
        DriveNoteBookFileInfo info = mGDAdapter.getSelectedNoteBookInfo().get(0);
        gdPrevName = info.title;
        Object cover = null;
        if (info.noteType == 0 && info.rawData.equals("-1")) {
            Bitmap bm = mGDAdapter.mBitmapMap.get(info.folderDriveId);
            if (bm != null)
                cover = bm;
        } else {
            cover = NoteStore.Notebooks.getNoteCoverPath(this, info.noteType, info.rawData);
        }
        if (cover == null || cover.equals("drawable://2130837740")) {
            cover = "drawable://2130837737";
        }

        mGoogleRenameDialog = new GoogleRenameDialog(this, gdPrevName, cover, this, true);
        mGoogleRenameDialog.show();
        mGoogleRenameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isLoading = false;
            }
        });
    }


    /**
     * Holds the title typed into the rename dialog between onEditorAction and updateNotebookName.
     * It is reset to empty after a successful local rename.
     */
    private String name = "";

    /**
     * Returns true only when the local name was written. The checks run in order: an empty name
     * shows a toast, an unchanged name is ignored, and a name that already exists shows a toast.
     * On success the renamed row is redrawn and its selection is toggled off, then both command
     * bars are recomputed, local side first.
     */
    private boolean updateNotebookName(String prevName, Cursor cursor, int position) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast(this, R.string.gd_edit_emptyname);
        } else if (prevName.equals(name)) {
            result = false;
            NLog.d("[updateNotebookName] notebook name is not changed");
        } else {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            if (NoteStore.Notebooks.isNotebookNameExists(this.getContentResolver(), name)) {
                // 중복된 상태
                CommonUtils.showToast(this, getResources().getString(R.string.gd_edit_samename, name));
            } else {
                NoteStore.Notebooks.updateNotebookName(this.getContentResolver(), id, name);
                name = "";
                invalidateItem(notesListView, position);
                mNotesAdapter.toggleSelection(position);
                mGDAdapter.notifyDataSetChanged();
                setCommandMode(false);
                setCommandMode(true);
                result = true;
            }
        }
        return result;
    }

    /**
     * Nothing is deleted when no notebook is selected or while the pen works offline. Otherwise a
     * confirmation dialog starts LocalNotebookDeletTask. The dismiss listener resets isLoading as
     * soon as either button closes the dialog.
     */
    private void deleteSelectedNotes() {
        // check offline
        final long[] notebookIds = mNotesAdapter.getSelectedItemIds();
        if (notebookIds == null || notebookIds.length == 0) {
            // there is no selected notebook - show message
            CommonUtils.showToast(this, R.string.t_no_selected_notebooks);

        } else if (ServiceBindingHelper.isOfflineWorking()) {
            CommonUtils.showToast(this, R.string.t_cant_delete_note_offline);
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.d_delete_confirm_message);
            b.setTitle(R.string.d_note_delete_confirm_title);
            b.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AsyncTask<String, Integer, Integer> task = new LocalNotebookDeletTask();
                    // From Honeycomb on, execute runs tasks one after another, so the thread pool
                    // is requested to let the delete start at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else {
                        task.execute("");
                    }
                }
            });
            b.setNegativeButton(R.string.cancel, null);
            b.setCancelable(false);
            final AlertDialog dialog = b.create();
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Deletes the selected local notebooks or archives off the UI thread, then reports how many
     * were removed.
     */
    private class LocalNotebookDeletTask extends AsyncTask<String, Integer, Integer> {

        /**
         * The system calls this to perform work (delete selected item) in a worker thread and
         * delivers it the parameters given to AsyncTask.execute()
         */
        protected Integer doInBackground(String... noteType) {

            int deleteNoteCount = 0;

            // The selection is read again here, so the ids are the ones selected when the task
            // runs.
            long[] notebookIds = mNotesAdapter.getSelectedItemIds();

            for (long id : notebookIds) {
                // isNoteBox decides, for the whole run, whether the ids are archive ids or
                // notebook ids. Both delete calls return a count, and the counts are added up.
                if (isNoteBox) {
                    deleteNoteCount += NoteStore.Archives.deleteArchive(getContentResolver(), id);
                } else {
                    deleteNoteCount += NoteStore.Notebooks.deleteNote(LinkToGDActivity.this, id);
                }
            }
            return deleteNoteCount;
        }

        /**
         * Shows the spinner on the UI thread before the background work starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            mGoogleLoadingDialog.setMode("", false);
            mGoogleLoadingDialog.show();
        }

        /**
         * The system calls this to perform UI work after doInBackground() complete
         */
        protected void onPostExecute(Integer deleteNoteCount) {
            super.onPostExecute(deleteNoteCount);
            // Clearing the selection before setCommandMode makes both bars fall back to the
            // no-selection state. The count is shown even when it is zero.
            mNotesAdapter.selectAll(false);
            mNotesAdapter.notifyDataSetChanged();
            mGDAdapter.notifyDataSetChanged();
            setCommandMode(false);
            setCommandMode(true);
            isLoading = false;
            mGoogleLoadingDialog.dismiss();
            String delCntStr = getString(R.string.t_notebook_deleted, deleteNoteCount);
            CommonUtils.showToast(LinkToGDActivity.this ,delCntStr);

        }
    }

    /**
     * Asks for confirmation, then sends the folder ids of all selected Drive notebooks as one
     * trash request of type 6. onComplete case 6 reloads the list, and onError case 6 shows an
     * alert.
     */
    private void deleteDriveNotebook() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.d_delete_confirm_message);
        b.setTitle(R.string.d_note_delete_confirm_title);
        b.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGoogleLoadingDialog.setMode("", false);
                mGoogleLoadingDialog.show();
                ArrayList<String> list = new ArrayList<>();
                for (DriveNoteBookFileInfo info : mGDAdapter.getSelectedNoteBookInfo()) {
                    list.add(info.folderDriveId);
                }
                requestTrash(6, LinkToGDActivity.this, list, null);
            }
        });
        b.setNegativeButton(R.string.cancel, null);
        b.setCancelable(false);
        final AlertDialog dialog = b.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isLoading = false;
            }
        });
    }

    /**
     * One selected local notebook means overwrite: two confirmations, then a download into that
     * notebook's id. Otherwise the notebooks are downloaded as new ones after
     * checkNoteTypeBeforeDownload passes, with a null target. The last argument of requestDownload
     * is true on the Notes tab and false on the Box tab.
     */
    private void downloadNotebook() {
        targetID = null;
        final ArrayList<DriveNoteBookFileInfo> list = mGDAdapter.getSelectedNoteBookInfo();

        if (mNotesAdapter.getSelectedCount() == 1) {
            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialog_gd_overwrite);
            dialog.findViewById(R.id.gd_over_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isLoading = false;
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.gd_over_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLoading is cleared when the first dialog closes, so the guard is not held
                    // while the second confirmation is open.
                    isLoading = false;
                    dialog.dismiss();
                    // The target id is read only after OK is pressed, so it comes from the
                    // selection at that moment.
                    Cursor cursor = (Cursor) mNotesAdapter.getItem(mNotesAdapter.getSelectedItemPositions()[0]);
                    targetID = cursor.getLong(cursor.getColumnIndex("_id"));
                    String msg = getResources().getString(R.string.gd_overwrite_ready_title);
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Download is type 1. Progress arrives in onProgress case 1 and the
                            // fail reports arrive in onComplete case 1.
                            downloadAsync = requestDownload(1, LinkToGDActivity.this, list, targetID, null, !isNoteBox);
                            mGoogleLoadingDialog.setMode(getResources()
                                    .getString(R.string.gd_loading_download), true);
                            mGoogleLoadingDialog.setProgress(0);
                            mGoogleLoadingDialog.show();
                        }
                    });
                    alert.setNegativeButton(R.string.cancel, null);
                    alert.setTitle(msg);
                    // Wi-Fi changes only the size warning text; checkWifi in onClick already
                    // allowed the action.
                    if (isWifiConnected()) {
                        alert.setMessage(R.string.gd_size_overwrite_wifi_msg);
                    } else {
                        alert.setMessage(R.string.gd_size_overwrite_msg);
                    }
                    alert.setCancelable(false);
                    final AlertDialog oAlertDialog = alert.create();
                    // The transparent window background leaves only the alert's own frame visible.
                    oAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    oAlertDialog.show();
                }
            });
            dialog.setTitle(R.string.gd_overwrite_title);// 제목
            ((TextView) dialog.findViewById(R.id.gd_overwrite_msg)).setText(R.string.gd_overwrite_gd_msg);
            ImageView fromImg = (ImageView) dialog.findViewById(R.id.gd_over_from_img);
            ImageView toImg = (ImageView) dialog.findViewById(R.id.gd_over_to_img);
            fromImg.setImageResource(R.drawable.icon_gd_alert_overwrite_gd);
            toImg.setImageResource(R.drawable.icon_gd_alert_overwrite_neo);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isLoading = false;
                }
            });
        } else {
            // When this returns false it has already shown its own alert, and that alert clears
            // isLoading when it closes.
            if (!checkNoteTypeBeforeDownload(list)) {
                return;
            }
            String msg = getResources().getString(R.string.gd_download_ready_title);
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isLoading = false;
                    downloadAsync = requestDownload(1, LinkToGDActivity.this, list, targetID, null, !isNoteBox);
                    mGoogleLoadingDialog.setMode(getResources()
                            .getString(R.string.gd_loading_download), true);
                    mGoogleLoadingDialog.setProgress(0);
                    mGoogleLoadingDialog.show();
                }
            });
            alert.setNegativeButton(R.string.cancel, null);
            alert.setTitle(msg);
            if (isWifiConnected()) {
                alert.setMessage(R.string.gd_size_download_wifi_msg);
            } else {
                alert.setMessage(R.string.gd_size_download_msg);
            }
            alert.setCancelable(false);
            final AlertDialog oAlertDialog = alert.create();
            oAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            oAlertDialog.show();
            oAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Returns false, after showing an alert, when a download on the Notes tab would meet a note
     * type that already has an active notebook. The alert's OK moves the screen to the Box tab
     * with nothing selected. Example: selected types 0 and 3, where type 3 has an active id other
     * than -1, set isActiveNotebook to true. Types of 0 or below are never checked, and on the Box
     * tab the result is always true.
     */
    private boolean checkNoteTypeBeforeDownload(ArrayList<DriveNoteBookFileInfo> list) {
        boolean result = true;
        boolean isActiveNotebook = false;
        for (DriveNoteBookFileInfo info : list) {
            if (info.noteType > 0) {
                Long notebookId = NoteStore.Notebooks.getActiveNotebookId(this, info.noteType, false);
                if (notebookId.longValue() != -1) {
                    isActiveNotebook = true;
                }
            }
        }

        if (!isNoteBox && isActiveNotebook) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isNoteBox = true;
                    btn_box.setTextColor(getResources().getColor(R.color.gd_text_section_enable));
                    btn_box.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_enable));
                    btn_notes.setTextColor(getResources().getColor(R.color.gd_text_section_disable));
                    btn_notes.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_disable));
                    // Restarting the loader after setting isNoteBox reloads the local list from
                    // the archives.
                    getSupportLoaderManager().restartLoader(0, null, LinkToGDActivity.this);
                    mNotesAdapter.selectAll(false);
                    select_note.setEnabled(false);
                    setCommandMode(false);
                    dialog.dismiss();
                }
            });
            alert.setTitle(R.string.gd_download_fail_title);
            alert.setMessage(R.string.gd_download_fail_msg);
            final AlertDialog oAlertDialog = alert.create();
            oAlertDialog.setCancelable(false);
            oAlertDialog.show();
            oAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isLoading = false;
                }
            });
            result = false;
        }
        return result;
    }

    /**
     * Builds one LocalNoteBookFileInfo for each selected row and asks for a backup of type 3,
     * which prepares the upload data. The upload itself starts only after the user confirms in
     * onComplete case 3.
     */
    private void uploadNotebook() {
        final ArrayList<LocalNoteBookFileInfo> notebooks = new ArrayList<>();
        for (int i = 0; i < mNotesAdapter.getSelectedCount(); i++) {
            // Each row is read at its selected position in the current cursor, so the selection
            // must not change while this loop runs.
            Cursor cursor = (Cursor) mNotesAdapter.getItem(mNotesAdapter.getSelectedItemPositions()[i]);
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String notebookName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
            long dateCreated = cursor.getLong(cursor.getColumnIndexOrThrow("date_created"));
            long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
            String rawdata = cursor.getString(cursor.getColumnIndex("cover"));
            int note_type = cursor.getInt(cursor.getColumnIndex("_type"));
            LocalNoteBookFileInfo info = new LocalNoteBookFileInfo(id);
            info.title = notebookName;
            info.createTime = dateCreated;
            info.lastModifiedTime = dateModified;
            // A cover value longer than three characters is sent as "-1", the marker that the
            // Drive list pairs with type 0 to fetch a cover bitmap. Shorter values pass unchanged.
            // Example: "12" stays, while a ten-character value becomes "-1".
            if (!TextUtils.isEmpty(rawdata) && rawdata.length() > 3) {
                rawdata = "-1";
            }
            info.rawData = rawdata;
            info.noteType = note_type;
            notebooks.add(info);
        }
        // Both branches send the same backup request. onComplete case 3 checks the Drive selection
        // count again to choose between overwriting and a new upload.
        if (mGDAdapter.getSelectedCount() == 1) {
            requestBackup(3, this, notebooks, null);
            mGoogleLoadingDialog.setMode("", false);
            mGoogleLoadingDialog.show();
        } else {
            requestBackup(3, this, notebooks, null);
            mGoogleLoadingDialog.setMode("", false);
            mGoogleLoadingDialog.show();
        }
    }

    /**
     * For each report both ids are first marked as successful. They are then marked as failed if
     * the data failed or if any preview or cover entry failed. Example: dataFail false with
     * previewFailArray {false, true} sets both maps to true. A later report for the same id
     * replaces an earlier one.
     */
    private void getFailResult(boolean isFromLocal, ArrayList<FailReport> result) {
        for (FailReport report : result) {
            driveFailMap.put(report.folderDriveId, false);
            localFailMap.put(report.notebookId, false);

            if (report.dataFail) {
                localFailMap.put(report.notebookId, true);
                driveFailMap.put(report.folderDriveId, true);
            } else {
                if (report.previewFailArray != null) {
                    for (boolean previewFail : report.previewFailArray) {
                        if (previewFail) {
                            localFailMap.put(report.notebookId, true);
                            driveFailMap.put(report.folderDriveId, true);
                        }
                    }
                }
                if (report.coverFailArray != null) {
                    for (boolean coverFail : report.coverFailArray) {
                        if (coverFail) {
                            localFailMap.put(report.notebookId, true);
                            driveFailMap.put(report.folderDriveId, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each adapter is redrawn only when its map held marks, so the icons disappear without
     * needless rebinds.
     */
    private void clearResult() {
        if (!localFailMap.isEmpty()) {
            localFailMap.clear();
            mNotesAdapter.notifyDataSetChanged();
        }
        if (!driveFailMap.isEmpty()) {
            driveFailMap.clear();
            mGDAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both queries keep only rows with at least one page, newest change first, and active
     * notebooks also need seal_activated = 1. The id argument is ignored because loader 0 is the
     * only loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // only notebooks that have pages
        String selection;
        String sortOrder = "date_modified" + " DESC";
        String noteBoxSelection = "(select count(pages._id) from pages where pages.notebook_id=notebooks._id)>0";
        selection = "seal_activated"
                + "=1"
                + " AND (select count(pages._id) from pages where pages.notebook_id=notebooks._id)>0";

        if (isNoteBox) {
            return new CursorLoader(this, NoteStore.Archives.getContentUri(), null, noteBoxSelection, null, sortOrder);
        } else {
            return new CursorLoader(LinkToGDActivity.this, NoteStore.Notebooks.getContentUri(), null, selection, null, sortOrder);
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mNotesAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mNotesAdapter.swapCursor(null);
    }

    /**
     * The tag is the cursor position set in bindView. bindView attaches this listener only to
     * enabled rows.
     */
    private View.OnClickListener mLocalePreviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearResult();
            int position = (Integer) v.getTag();
            showLocaleNotebookPages(position);
        }
    };

    /**
     * Drive covers of type 0 with "-1" have no path, so cover stays null and onCompleteAll picks
     * the cover from the downloaded images. A notebook with no pages shows a toast and no request
     * is sent.
     */
    private View.OnClickListener mGDPreviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkWifi()) {
                clearResult();
                int position = (Integer) v.getTag();
                DriveNoteBookFileInfo info = (DriveNoteBookFileInfo) mGDAdapter.getItem(position);
                int note_type = info.noteType;
                String rawdata = info.rawData;
                String imageUri;
                if (note_type == 0 && rawdata.equals("-1")) {
                    imageUri = "drawable://2130837740";
                } else {
                    imageUri = NoteStore.Notebooks.getNoteCoverPath(LinkToGDActivity.this, note_type, rawdata);
                }
                String cover = null;
                // The default drawable URI is treated as having no cover, so coverUri is left out
                // of the bundle.
                if (!imageUri.equals("drawable://2130837740"))
                    cover = imageUri;
                ArrayList<String> tempList = new ArrayList<>();
                tempList.add(info.folderDriveId);
                Bundle para = new Bundle();
                para.putString("downloadType", "preview");
                para.putInt("position", position);
                if (info.pageCount == 0) {
                    CommonUtils.showToast(mContext, R.string.gd_preview_nopage);
                } else {
                    if (cover != null) {
                        para.putString("coverUri", cover);
                    }
                    mGoogleLoadingDialog.setMode("", false);
                    mGoogleLoadingDialog.show();
                    // A type 4 request with downloadType "preview" is answered once, in
                    // onCompleteAll, which uses the position stored here to find the notebook
                    // again.
                    requestDriveImage(4, LinkToGDActivity.this, para, tempList);
                }
            }
        }
    };

    /**
     * Shows the first and the last page of the notebook sorted by modified time, or only the first
     * when there is one page. A notebook with zero pages gets an alert instead. Example:
     * page_count 5 shows pages.get(0) and pages.get(4). The DriveNoteBookFileInfo is built only to
     * give GooglePreviewDialog the title, counts and times.
     */
    private void showLocaleNotebookPages(int position) {
        Cursor cursor = (Cursor) mNotesAdapter.getItem(position);

        int pageCount = cursor.getInt(cursor.getColumnIndexOrThrow("page_count"));
        if (pageCount == 0) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.d_no_pages);
            b.setTitle(R.string.d_no_pages_title);
            b.setPositiveButton(R.string.ok, null);
            b.create().show();
        } else {
            ArrayList<Object> imgList = new ArrayList<>();
            long notebookId = cursor.getLong(cursor.getColumnIndex("_id"));
            int audioCount = NoteStore.VoiceMemos.getVoiceMemoFileCount(getContentResolver(), notebookId);
            int noteType;
            String noteCover;
            String noteName;
            long dateCreatedTime;
            long dateModified;
            if (isNoteBox) {
                noteType = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                noteCover = cursor.getString(cursor.getColumnIndex("cover"));
                noteName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                dateCreatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("date_created"));
                dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
            } else {
                noteType = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                noteCover = cursor.getString(cursor.getColumnIndex("cover"));
                noteName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                dateCreatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("date_created"));
                dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
            }
            String coverImg = NoteStore.Notebooks.getNoteCoverPath(this, noteType, noteCover);
            ArrayList<NNPage> pages = NoteStore.Pages.getPagesSortByModifiedTime(getContentResolver(), notebookId);
            NNPage firstPage = pages.get(0);
            if (pageCount == 1) {
                imgList.add(ImageLoaderUtils.makeNotePageRenderingPath(mContext, firstPage.notebook_type, firstPage.page_number, firstPage._id, firstPage.date_modified));
            } else {
                imgList.add(ImageLoaderUtils.makeNotePageRenderingPath(mContext, firstPage.notebook_type, firstPage.page_number, firstPage._id, firstPage.date_modified));
                NNPage secPage = pages.get(pages.size() - 1);
                imgList.add(ImageLoaderUtils.makeNotePageRenderingPath(mContext, secPage.notebook_type,
                        secPage.page_number, secPage._id, secPage.date_modified));
            }
            DriveNoteBookFileInfo info = new DriveNoteBookFileInfo();
            info.title = noteName;
            info.noteType = noteType;
            info.audioCount = audioCount;
            info.pageCount = pageCount;
            info.createTime = dateCreatedTime;
            info.lastModifiedTime = dateModified;
            GooglePreviewDialog oGooglePreviewDialog = new GooglePreviewDialog(mContext, imgList, info, coverImg);
            oGooglePreviewDialog.show();
        }
    }

    /* Method to create a big bitmap */
    private Bitmap createBitmap(int notebookType, long pageDbId, int pageNumber) {

        String imageUri = ImageLoaderUtils.makeNotePageRenderingPath(mContext, notebookType, pageNumber, pageDbId, 2048, 2048, System.currentTimeMillis() / 1000L);
        return ImageLoader.getInstance().loadImageSync(imageUri);
    }

    /**
     * Adapter for the local list. SelectableCursorAdapter holds the selection, and the view types
     * follow the Drive selection so that only compatible notebooks can be picked.
     */
    public class ImageThumbnailCursorAdapter extends SelectableCursorAdapter {
        private View mEmptyView;

        /**
         * Both stay -1 until initView calls setImageSize.
         */
        private int mImageWidth = -1, mImageHeight = -1;

        /**
         * Note type of the single selected Drive notebook, or -1 when there is none; setGDNoteType
         * sets it.
         */
        private int selectedNoteType = -1;
        /**
         * While true, the next bind of an enabled row scrolls the list to that row once.
         */
        private boolean isFirstEnable = true;

        public ImageThumbnailCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        public void setImageSize(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
        }

        public void setEmptyView(View emptyView) {
            mEmptyView = emptyView;
            updateEmptyStatus();
        }

        /**
         * Besides the empty view, it hides the tip row and the select-all button when there is no
         * cursor or no row.
         */
        private void updateEmptyStatus() {
            if (mEmptyView != null) {
                if (getCursor() == null || getCount() == 0) {
                    note_tip_ll.setVisibility(View.INVISIBLE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    select_note.setVisibility(View.INVISIBLE);
                } else {
                    note_tip_ll.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.INVISIBLE);
                    select_note.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Overridden so that every refresh also updates the empty state.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateEmptyStatus();
        }

        /**
         * Scrolling is re-armed only when this list has no selection yet. Choosing a Drive
         * notebook then jumps to the first matching local notebook, but never away from a notebook
         * the user already picked.
         */
        public void setSelectedNoteType(int type) {
            selectedNoteType = type;
            if (getSelectedCount() == 0) {
                isFirstEnable = true;
            } else {
                isFirstEnable = false;
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            String notebookName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
            holder.titleView.setText(notebookName);

            final long notebookId = cursor.getLong(cursor.getColumnIndex("_id"));
            int pageCount = cursor.getInt(cursor.getColumnIndexOrThrow("page_count"));
            // The voice memo count is read from the provider on every bind.
            int voiceCount = NoteStore.VoiceMemos.getVoiceMemoFileCount(getContentResolver(), notebookId);
            holder.pageView.setText(pageCount + "");
            holder.audioView.setText(voiceCount + "");

            int position = cursor.getPosition();
            switch (getItemViewType(position)) {
                case VT_ENABLE:
                    // The scroll offset is the row index times the item width plus a 10dp gap.
                    // Example: row 3, width 296 and a 20-pixel gap give 3 * 316 = 948. The flag is
                    // cleared here, so only the first enabled row scrolls.
                    if (isFirstEnable && selectedNoteType != -1) {
                        int scrollX = position * (mImageWidth + CommonUtils.dpToPixel(mContext, 10));
                        NLog.d("scrollX final" + scrollX);
                        notesListView.scrollTo(scrollX, 2000);
                        isFirstEnable = false;
                    }
                    holder.cover_unselect.setVisibility(View.INVISIBLE);
                    holder.selected_outline.setBackgroundResource(0);
                    holder.preView.setBackgroundResource(R.drawable.bg_default_selector);
                    holder.preView.setClickable(true);
                    holder.preView.setFocusable(true);
                    holder.checkBox.setChecked(false);
                    holder.preView.setOnClickListener(mLocalePreviewClickListener);
                    break;
                case VT_SELECTED:
                    // A selected row also ends the scroll search.
                    if (isFirstEnable) {
                        isFirstEnable = false;
                    }
                    holder.cover_unselect.setVisibility(View.INVISIBLE);
                    holder.selected_outline.setBackgroundResource(R.drawable.bg_item_notebook_selected);
                    holder.preView.setBackgroundResource(0);
                    holder.preView.setClickable(false);
                    holder.preView.setFocusable(false);
                    holder.checkBox.setChecked(true);
                    break;
                case VT_DISABLE:
                    // Disabled rows scroll without clearing the flag, so a later enabled row can
                    // still take over the scroll position.
                    if (isFirstEnable && selectedNoteType != -1) {
                        int scrollX = position * (mImageWidth + CommonUtils.dpToPixel(mContext, 10));
                        NLog.d("scrollX to find enable" + scrollX);
                        notesListView.scrollTo(scrollX);
                    }
                    // Disabled rows get the grey cover and lose the clickable preview, which
                    // leaves only enabled rows open to preview.
                    holder.cover_unselect.setVisibility(View.VISIBLE);
                    holder.selected_outline.setBackgroundResource(0);
                    holder.preView.setBackgroundResource(0);
                    holder.preView.setClickable(false);
                    holder.preView.setFocusable(false);
                    holder.checkBox.setChecked(false);
                    break;
                default:
                    break;
            }
            // The position tag is what mLocalePreviewClickListener reads.
            holder.preView.setTag(position);
            // No entry hides the result icon, true shows the failure icon and false the success
            // icon. The id is turned into a string because the map keys are strings.
            if (localFailMap.get("" + notebookId) != null) {
                holder.resultView.setVisibility(View.VISIBLE);
                if (localFailMap.get("" + notebookId)) {
                    holder.resultView.setImageResource(R.drawable.icon_gd_task_f);
                } else {
                    holder.resultView.setImageResource(R.drawable.icon_gd_task_s);
                }
            } else {
                holder.resultView.setVisibility(View.GONE);
            }

            String rawdata = cursor.getString(cursor.getColumnIndex("cover"));
            int note_type = cursor.getInt(cursor.getColumnIndex("_type"));
            String imageUri = NoteStore.Notebooks.getNoteCoverPath(context, note_type, rawdata);

            // File covers are cropped to fill the frame; other covers are fitted whole.
            if (imageUri.startsWith("file://")) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            ImageLoader.getInstance().displayImage(imageUri, holder.imageView, options);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            View v = inflater.inflate(R.layout.item_notebook_drive, viewGroup, false);
            // Both sizes are -1 until setImageSize runs, and LayoutParams reads -1 as
            // MATCH_PARENT. initView sets them before it attaches the adapter.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
            v.setLayoutParams(lp);
            ViewHolder holder = new ViewHolder();

            holder.imageView = (ImageView) v.findViewById(R.id.drive_image);
            holder.resultView = (ImageView) v.findViewById(R.id.drive_result);
            holder.titleView = (TextView) v.findViewById(R.id.drive_title);
            holder.pageView = (TextView) v.findViewById(R.id.drive_page);
            holder.audioView = (TextView) v.findViewById(R.id.drive_audio);
            holder.preView = (TextView) v.findViewById(R.id.drive_preview);
            holder.cover_unselect = v.findViewById(R.id.drive_unselect_cover);

            holder.checkBox = (CheckBox) v.findViewById(R.id.drive_chk);
            holder.selected_outline = (LinearLayout) v.findViewById(R.id.drive_note_outline);
            v.setTag(holder);

            return v;
        }

        /**
         * With one Drive notebook selected and its type known: if one local row is also selected,
         * that row is SELECTED and all others DISABLE; otherwise rows of that type are ENABLE and
         * the rest DISABLE. With no type known: several Drive selections disable every row, a
         * selected row is SELECTED, and exactly one Drive selection disables the rest. Example:
         * one type-2 Drive notebook picked and nothing local enables type-2 rows and disables
         * type-0 rows.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = VT_ENABLE;
            boolean isGDReady = false;
            // mGDAdapter is still null when onCreate builds this adapter, because the local
            // adapter is created first.
            if (mGDAdapter != null) {
                isGDReady = true;
            }
            if (selectedNoteType > -1 && isGDReady && mGDAdapter.getSelectedCount() == 1) {
                if (getSelectedCount() == 1) {
                    if (isSelectedItem(position)) {
                        viewType = VT_SELECTED;
                    } else {
                        viewType = VT_DISABLE;
                    }
                } else {
                    Cursor cursor = (Cursor) getItem(position);
                    int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                    if (selectedNoteType == noteType) {
                        viewType = VT_ENABLE;
                    } else {
                        viewType = VT_DISABLE;
                    }
                }
            } else {
                if (isGDReady && mGDAdapter.getSelectedCount() > 1) {
                    viewType = VT_DISABLE;
                } else if (isSelectedItem(position)) {
                    viewType = VT_SELECTED;
                } else {
                    if (isGDReady && mGDAdapter.getSelectedCount() == 1) {
                        viewType = VT_DISABLE;
                    } else {
                        viewType = VT_ENABLE;
                    }
                }
            }

            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Created once per inflated row in newView and stored as its tag.
         */
        private class ViewHolder {
            ImageView imageView, resultView;
            View cover_unselect;
            TextView titleView, pageView, audioView, preView;
            CheckBox checkBox;
            LinearLayout selected_outline;
        }
    }

    /**
     * Adapter for the Drive list over the DriveNoteBookFileInfo results of the list request. The
     * selection is a SparseBooleanArray keyed by position, and the view types follow the local
     * selection, mirroring the local adapter.
     */
    public class ImageThumbnailAdapter extends BaseAdapter {
        private Context mContext;

        private int mImageWidth = -1, mImageHeight = -1;

        private int selectedNoteType = -1;
        private boolean isFirstEnable = true;

        private View mEmptyView;
        private ArrayList<DriveNoteBookFileInfo> mBookInfoList;
        /**
         * Cover bitmaps for Drive notebooks of type 0 with "-1", keyed by folder id. A null value
         * is stored when that image failed.
         */
        private HashMap<String, Bitmap> mBitmapMap;
        private SparseBooleanArray selected;

        /**
         * Every index gets an explicit false, so the selection keys run from 0 to size - 1.
         * getSelectedCount, getSelectedNoteBookInfo and getSelectPosition read keys by index up to
         * selected.size() and depend on that.
         */
        public ImageThumbnailAdapter(Context context, ArrayList<DriveNoteBookFileInfo> bookInfoList) {
            mContext = context;
            mBookInfoList = bookInfoList;
            mBitmapMap = new HashMap<>();
            selected = new SparseBooleanArray();
            for (int i = 0; i < mBookInfoList.size(); i++) {
                selected.put(i, false);
            }
        }

        public void setImageSize(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
        }

        public void setEmptyView(View emptyView) {
            mEmptyView = emptyView;
            updateEmptyStatus();
        }

        /**
         * Same as the local adapter but for the Drive side's tip row, empty view and select-all
         * button.
         */
        private void updateEmptyStatus() {
            if (mEmptyView != null) {
                if (mBookInfoList == null || getCount() == 0) {
                    gd_tip_ll.setVisibility(View.INVISIBLE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    select_gd.setVisibility(View.INVISIBLE);
                } else {
                    gd_tip_ll.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.INVISIBLE);
                    select_gd.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateEmptyStatus();
        }

        @Override
        public int getCount() {
            // mBookInfoList is never null here, because both constructor calls pass a list.
            return mBookInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBookInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Same re-arming rule as the local adapter. It receives the type from setLocalNoteType.
         */
        public void setSelectedNoteType(int type) {
            selectedNoteType = type;
            if (getSelectedCount() == 0) {
                isFirstEnable = true;
            } else {
                isFirstEnable = false;
            }
        }

        /**
         * A null bitmap from onError is stored as well, and getView then falls back to the
         * placeholder.
         */
        public void addCoverBitmap(String id, Bitmap bmp) {
            mBitmapMap.put(id, bmp);
        }

        public int getSelectedCount() {
            int count = 0;
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Returns the selected notebooks in list order, or an empty list when none is selected.
         */
        public ArrayList<DriveNoteBookFileInfo> getSelectedNoteBookInfo() {
            ArrayList<DriveNoteBookFileInfo> list = new ArrayList<>();
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    list.add(mBookInfoList.get(i));
                }
            }
            return list;
        }

        /**
         * First selected position, or -1 when nothing is selected.
         */
        public int getSelectPosition() {
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Changes only the in-memory title; the Drive rename itself goes through requestRename.
         */
        public void setDriveNoteBookName(String title, int position) {
            DriveNoteBookFileInfo info = mBookInfoList.get(position);
            info.title = title;
            mBookInfoList.set(position, info);
        }

        /**
         * Writes every index, so the selection keys stay dense.
         */
        public void selectAll(boolean select) {
            for (int i = 0; i < mBookInfoList.size(); i++) {
                selected.put(i, select);
            }
        }

        /**
         * Views are looked up by id on every call instead of through a holder.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = newView(viewGroup);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.drive_image);
            ImageView resultView = (ImageView) view.findViewById(R.id.drive_result);
            TextView titleView = (TextView) view.findViewById(R.id.drive_title);
            TextView pageView = (TextView) view.findViewById(R.id.drive_page);
            TextView audioView = (TextView) view.findViewById(R.id.drive_audio);
            TextView preView = (TextView) view.findViewById(R.id.drive_preview);
            View coverUnselect = view.findViewById(R.id.drive_unselect_cover);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.drive_chk);
            LinearLayout selectedOutline = (LinearLayout) view.findViewById(R.id.drive_note_outline);
            DriveNoteBookFileInfo info = mBookInfoList.get(i);
            String notebookName = info.title;
            int note_type = info.noteType;
            String rawdata = info.rawData;
            titleView.setText(notebookName);
            pageView.setText(info.pageCount + "");
            audioView.setText(info.audioCount + "");
            switch (getItemViewType(i)) {
                case VT_ENABLE:

                    // Same scroll rule as the local adapter, applied to the Drive list.
                    if (isFirstEnable && selectedNoteType != -1) {
                        int scrollX = i * (mImageWidth + CommonUtils.dpToPixel(mContext, 10));
                        NLog.d("scrollX final" + scrollX);
                        gdListView.scrollTo(scrollX, 2000);
                        isFirstEnable = false;
                    }
                    coverUnselect.setVisibility(View.INVISIBLE);
                    selectedOutline.setBackgroundResource(0);
                    preView.setBackgroundResource(R.drawable.bg_default_selector);
                    preView.setClickable(true);
                    preView.setFocusable(true);
                    checkBox.setChecked(false);
                    preView.setOnClickListener(mGDPreviewClickListener);
                    break;
                case VT_SELECTED:
                    coverUnselect.setVisibility(View.INVISIBLE);
                    selectedOutline.setBackgroundResource(R.drawable.bg_item_notebook_selected);
                    preView.setBackgroundResource(0);
                    preView.setClickable(false);
                    preView.setFocusable(false);
                    checkBox.setChecked(true);

                    break;
                case VT_DISABLE:
                    if (isFirstEnable && selectedNoteType != -1) {
                        int scrollX = i * (mImageWidth + CommonUtils.dpToPixel(mContext, 10));
                        NLog.d("scrollX to find enable" + scrollX);
                        gdListView.scrollTo(scrollX);
                    }
                    coverUnselect.setVisibility(View.VISIBLE);
                    selectedOutline.setBackgroundResource(0);
                    preView.setBackgroundResource(0);
                    preView.setClickable(false);
                    preView.setFocusable(false);
                    checkBox.setChecked(false);
                    break;
                default:
                    break;
            }
            preView.setTag(i);
            // Marks are keyed by the Drive folder id.
            if (driveFailMap.get(info.folderDriveId) != null) {
                resultView.setVisibility(View.VISIBLE);
                if (driveFailMap.get(info.folderDriveId)) {
                    resultView.setImageResource(R.drawable.icon_gd_task_f);
                } else {
                    resultView.setImageResource(R.drawable.icon_gd_task_s);
                }
            } else {
                resultView.setVisibility(View.GONE);
            }
            // Notebooks of type 0 with "-1" show their cached bitmap, cropped, and return early.
            // Until a bitmap exists they fall through with the default URI. Other types resolve a
            // cover path.
            String imageUri = "drawable://2130837740";
            if (note_type == 0 && rawdata.equals("-1")) {
                Bitmap bm = mBitmapMap.get(mBookInfoList.get(i).folderDriveId);
                if (bm != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bm);
                    return view;
                }
            } else {
                imageUri = NoteStore.Notebooks.getNoteCoverPath(mContext, note_type, rawdata);
            }
            NLog.d("getView note_type=" + note_type + "rawdata=" + rawdata + "imageUri=" + imageUri);
            // The default drawable URI is swapped for the other placeholder, the same one
            // showDriveNameEditDialog uses.
            if (imageUri.equals("drawable://2130837740")) {
                imageUri = "drawable://2130837737";
            }
            ImageLoader.getInstance().displayImage(imageUri, imageView, options);
            return view;
        }

        /**
         * A missing key reads as false.
         */
        private boolean isSelectedItem(int position) {
            return selected.get(position);
        }

        /**
         * Flips one position. It does not notify, so callers redraw either the row or the whole
         * list.
         */
        public void toggleSelection(int position) {
            if (selected.get(position)) {
                selected.put(position, false);
            } else {
                selected.put(position, true);
            }
        }

        private View newView(ViewGroup viewGroup) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.item_notebook_drive, viewGroup, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
            v.setLayoutParams(lp);
            return v;
        }

        /**
         * Mirrors the local adapter's rule with the sides swapped. Here selectedNoteType comes
         * from the single selected local notebook through setLocalNoteType.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = VT_ENABLE;
            if (selectedNoteType > -1 && mNotesAdapter.getSelectedCount() == 1) {
                if (getSelectedCount() == 1) {
                    if (isSelectedItem(position)) {
                        viewType = VT_SELECTED;
                    } else {
                        viewType = VT_DISABLE;
                    }

                } else {
                    DriveNoteBookFileInfo info = (DriveNoteBookFileInfo) getItem(position);
                    if (selectedNoteType == info.noteType) {
                        viewType = VT_ENABLE;
                    } else {
                        viewType = VT_DISABLE;
                    }
                }
            } else {
                if (mNotesAdapter.getSelectedCount() > 1) {
                    viewType = VT_DISABLE;
                } else if (isSelectedItem(position)) {
                    viewType = VT_SELECTED;
                } else {
                    if (mNotesAdapter.getSelectedCount() == 1) {
                        viewType = VT_DISABLE;
                    } else {
                        viewType = VT_ENABLE;
                    }

                }
            }

            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }

    /**
     * Taps on disabled rows are ignored. When one local notebook is selected, the other Drive
     * rows' types depend on this selection, so the whole list is refreshed; otherwise only the
     * tapped row changes and is rebound in place.
     */
    private AdapterView.OnItemClickListener mGDItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mGDAdapter.getItemViewType(position) != VT_DISABLE) {
                clearResult();
                mGDAdapter.toggleSelection(position);
                setGDNoteType();
                if (mNotesAdapter.getSelectedCount() == 1) {
                    mGDAdapter.notifyDataSetChanged();
                } else {
                    invalidateItem(gdListView, position);
                }
            }
        }
    };

    /**
     * Mirrors mGDItemClickListener: the whole local list is refreshed only when exactly one Drive
     * notebook is selected.
     */
    private AdapterView.OnItemClickListener mLocalItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mNotesAdapter.getItemViewType(position) != VT_DISABLE) {
                clearResult();
                mNotesAdapter.toggleSelection(position);
                setLocalNoteType();
                if (mGDAdapter.getSelectedCount() == 1) {
                    mNotesAdapter.notifyDataSetChanged();
                } else {
                    invalidateItem(notesListView, position);
                }
            }
        }
    };

    /**
     * One local selection with at most one Drive selection passes its note type to the Drive
     * adapter and disables Drive select-all. Otherwise the type is cleared, and Drive select-all
     * is enabled only while nothing local is selected. Both command bars are recomputed
     * afterwards, local side first.
     */
    private void setLocalNoteType() {
        int selectedCount = mNotesAdapter.getSelectedCount();
        if (selectedCount == 1 && mGDAdapter.getSelectedCount() < 2) {
            Cursor cursor = (Cursor) mNotesAdapter.getItem(mNotesAdapter.getSelectedItemPositions()[0]);
            int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
            mGDAdapter.setSelectedNoteType(noteType);
            select_gd.setEnabled(false);
        } else {
            if (selectedCount == 0) {
                select_gd.setEnabled(true);
            } else {
                select_gd.setEnabled(false);
            }
            mGDAdapter.setSelectedNoteType(-1);
        }
        mGDAdapter.notifyDataSetChanged();
        setCommandMode(false);
        setCommandMode(true);
    }

    /**
     * One Drive selection with at most one local selection narrows the local list to its type.
     * Several Drive notebooks picked on the Notes tab switch the screen to the Box tab and clear
     * the local selection, so a multi-download always starts from the Box tab. The command bars
     * are recomputed Drive side first.
     */
    private void setGDNoteType() {
        int selectedCount = mGDAdapter.getSelectedCount();
        if (selectedCount == 1 && mNotesAdapter.getSelectedCount() < 2) {
            DriveNoteBookFileInfo info = mGDAdapter.getSelectedNoteBookInfo().get(0);
            int noteType = info.noteType;
            mNotesAdapter.setSelectedNoteType(noteType);
            select_note.setEnabled(false);
        } else {
            if (!isNoteBox && selectedCount > 1) {
                isNoteBox = true;
                btn_box.setTextColor(getResources().getColor(R.color.gd_text_section_enable));
                btn_box.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_enable));
                btn_notes.setTextColor(getResources().getColor(R.color.gd_text_section_disable));
                btn_notes.setBackgroundColor(getResources().getColor(R.color.gd_bg_section_disable));
                getSupportLoaderManager().restartLoader(0, null, this);
                mNotesAdapter.selectAll(false);
                select_note.setEnabled(false);
            } else if (selectedCount == 0) {
                select_note.setEnabled(true);
            } else {
                select_note.setEnabled(false);
            }
            mNotesAdapter.setSelectedNoteType(-1);
        }
        mNotesAdapter.notifyDataSetChanged();
        setCommandMode(true);
        setCommandMode(false);
    }

    /**
     * Rebinds the child view in place by handing it to getView as the view to reuse. Rows off
     * screen are skipped and bind later. Example: visible rows 4 to 8 and position 6 rebind child
     * 2.
     */
    private void invalidateItem(HorizontalListView listView, int position) {
        int firstVisPos = listView.getFirstVisiblePosition();
        int lastVisPos = listView.getLastVisiblePosition();
        if (position >= firstVisPos && position <= lastVisPos) {
            View view = listView.getChildAt(position - firstVisPos);
            listView.getAdapter().getView(position, view, listView);
        }
    }

    /**
     * Picks one side's bar state from that side's selection count. Each mode also changes shared
     * views such as the overwrite frames and the other side's tip, so callers run it for both
     * sides and the second call decides those views.
     */
    private void setCommandMode(boolean isGD) {
        if (isGD) {
            if (mGDAdapter.getSelectedCount() == 0) {
                setNoSelectedMode(true);
            } else if (mGDAdapter.getSelectedCount() == 1) {
                setSingleSelectedMode(true);
            } else {
                setMultiSelectedMode(true);
            }
        } else {
            if (mNotesAdapter.getSelectedCount() == 0) {
                setNoSelectedMode(false);
            } else if (mNotesAdapter.getSelectedCount() == 1) {
                setSingleSelectedMode(false);
            } else {
                setMultiSelectedMode(false);
            }
        }
    }

    /**
     * One selection on each side forms an overwrite pair: both command bars are hidden and both
     * overwrite buttons are shown. Otherwise this side's bar is shown with rename enabled, the
     * overwrite buttons are hidden and the other side's tip is set.
     */
    private void setSingleSelectedMode(boolean isGD) {
        if (isGD) {
            select_gd.setText(R.string.gd_select_cancel);
            gd_selected_num.setText(getResources().getString(R.string.gd_select_num, 1));
            gd_selected_num.setVisibility(View.VISIBLE);
            tip_gd.setVisibility(View.INVISIBLE);
            if (mNotesAdapter.getSelectedCount() == 1) {
                gd_command.setVisibility(View.GONE);
                note_command.setVisibility(View.GONE);
                overwrite_gd.setVisibility(View.VISIBLE);
                overwrite_note.setVisibility(View.VISIBLE);
            } else {
                gd_command.setVisibility(View.VISIBLE);
                edit_gd.setEnabled(true);
                edit_gd.getChildAt(0).setEnabled(true);
                overwrite_gd.setVisibility(View.GONE);
                overwrite_note.setVisibility(View.GONE);
                tip_note.setText(R.string.gd_tip_common_01);
            }
        } else {
            select_note.setText(R.string.gd_select_cancel);
            local_selected_num.setText(getResources().getString(R.string.gd_select_num, 1));
            local_selected_num.setVisibility(View.VISIBLE);
            tip_note.setVisibility(View.INVISIBLE);
            if (mGDAdapter.getSelectedCount() == 1) {
                gd_command.setVisibility(View.GONE);
                note_command.setVisibility(View.GONE);
                overwrite_gd.setVisibility(View.VISIBLE);
                overwrite_note.setVisibility(View.VISIBLE);
            } else {
                note_command.setVisibility(View.VISIBLE);
                edit_note.setEnabled(true);
                edit_note.getChildAt(0).setEnabled(true);
                overwrite_gd.setVisibility(View.GONE);
                overwrite_note.setVisibility(View.GONE);
                tip_gd.setText(R.string.gd_tip_common_01);
            }
        }
    }

    /**
     * Rename is disabled because the rename dialogs act only on the first selected notebook.
     */
    private void setMultiSelectedMode(boolean isGD) {
        if (isGD) {
            select_gd.setText(R.string.gd_select_cancel);
            gd_selected_num.setText(getResources().getString(R.string.gd_select_num, mGDAdapter.getSelectedCount()));
            gd_selected_num.setVisibility(View.VISIBLE);
            tip_gd.setVisibility(View.INVISIBLE);
            overwrite_gd.setVisibility(View.GONE);
            gd_command.setVisibility(View.VISIBLE);
            edit_gd.setEnabled(false);
            edit_gd.getChildAt(0).setEnabled(false);
            tip_note.setText(R.string.gd_tip_common_02);
        } else {
            select_note.setText(R.string.gd_select_cancel);
            local_selected_num.setText(getResources().getString(R.string.gd_select_num, mNotesAdapter
                    .getSelectedCount()));
            local_selected_num.setVisibility(View.VISIBLE);
            tip_note.setVisibility(View.INVISIBLE);
            overwrite_note.setVisibility(View.GONE);
            note_command.setVisibility(View.VISIBLE);
            edit_note.setEnabled(false);
            edit_note.getChildAt(0).setEnabled(false);
            tip_gd.setText(R.string.gd_tip_common_02);
        }
    }

    /**
     * Drive select-all stays disabled while any local notebook is selected.
     */
    private void setNoSelectedMode(boolean isGD) {
        if (isGD) {
            select_gd.setText(R.string.gd_select_all);
            gd_selected_num.setVisibility(View.GONE);
            tip_gd.setVisibility(View.VISIBLE);
            gd_command.setVisibility(View.GONE);
            overwrite_gd.setVisibility(View.GONE);
            if (mNotesAdapter.getSelectedCount() > 0) {
                select_gd.setEnabled(false);
            } else {
                select_gd.setEnabled(true);
                tip_gd.setText(R.string.gd_tip_gd_01);
            }
        } else {
            select_note.setText(R.string.gd_select_all);
            local_selected_num.setVisibility(View.GONE);
            tip_note.setVisibility(View.VISIBLE);
            note_command.setVisibility(View.GONE);
            overwrite_note.setVisibility(View.GONE);
            // mGDAdapter holds an empty list until the first list result. Local select-all stays
            // disabled while any Drive notebook is selected.
            if (mGDAdapter != null && mGDAdapter.getSelectedCount() <= 0) {
                select_note.setEnabled(true);
                tip_note.setText(R.string.gd_tip_notes_01);
            } else {
                select_note.setEnabled(false);
            }
        }
    }

    /**
     * Only chooses the size warning text in the confirmation dialogs; checkWifi decides whether an
     * action runs. A device with no Wi-Fi info counts as not connected.
     */
    boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork != null && wifiNetwork.isConnected();
    }

    /**
     * For a live activity, every error ends with the loading dialog dismissed, whatever the type.
     * Types 1 and 2 are only logged, and isLoading is reset for backup, rename and trash.
     */
    @Override
    public void onError(final int type, final Bundle para, final int index, final String errorMsg) {
        if (!isFinishing()) {
            switch (type) {
                case 0: // list
                    NLog.d("List - Error=" + errorMsg);
                    // The screen cannot work without the list, so the alert's only button closes
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder backupAlert = new AlertDialog.Builder(mContext);
                            backupAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });
                            backupAlert.setTitle(R.string.gd_list_fail_title);
                            backupAlert.setMessage(R.string.gd_list_fail_msg);
                            AlertDialog backupAlertDialog = backupAlert.create();
                            backupAlertDialog.setCancelable(false);
                            backupAlertDialog.show();
                        }
                    });


                    break;
                case 1: // download
                    NLog.d("Download - Error=" + errorMsg);
                    break;
                case 2: // upload
                    NLog.d("Upload - Error=" + errorMsg);
                    break;
                case 3: // backup
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            // A message containing "Illegal character" gets its own alert; any
                            // other backup failure shows the general upload failure.
                            if (errorMsg.contains("Illegal character")) {
                                String title = getString(R.string.gd_illegal_character_title);
                                String msg = getString(R.string.gd_illegal_character_msg);
                                CommonUtils.showAlert(LinkToGDActivity.this, msg, title);
                            } else {
                                String title = getString(R.string.gd_upload_fail_title);
                                String msg = getString(R.string.gd_upload_fail_msg);
                                CommonUtils.showAlert(LinkToGDActivity.this, msg, title);
                            }
                        }
                    });
                    NLog.d("BackUp - Error=" + errorMsg);
                    break;
                case 4: // drive image
                    NLog.d("requestDriveImage onError index=" + index + "errorMsg=" + errorMsg);
                    // For a failed cover, null is stored under that folder id so the row keeps its
                    // placeholder. index points into driveIdList.
                    if (para.getString("downloadType").equals("cover")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<String> temp = para.getStringArrayList("driveIdList");
                                if (temp != null)
                                    mGDAdapter.addCoverBitmap(temp.get(index), null);
                            }
                        });
                    }
                    break;
                case 5: // rename
                    NLog.d("Rename - Error=" + errorMsg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            String msg = getString(R.string.gd_fail_msg, getString(R.string.gd_edit_name));
                            String title = getString(R.string.gd_fail_title, getString(R.string.gd_edit_name));
                            CommonUtils.showAlert(LinkToGDActivity.this, msg, title);
                        }
                    });

                    break;
                case 6: // trash
                    NLog.d("Delete - Error=" + errorMsg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCommandMode(true);
                            isLoading = false;
                            String msg = getString(R.string.gd_fail_msg, getString(R.string.gd_delete));
                            String title = getString(R.string.gd_fail_title, getString(R.string.gd_delete));
                            CommonUtils.showAlert(LinkToGDActivity.this, msg, title);
                        }
                    });
                    break;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Called once a whole image request is done; only type 4 is handled.
     */
    @Override
    public void onCompleteAll(final int type, final Bundle para, final Object result) {
        if (!isFinishing()) {
            switch (type) {
                case 4: // drive image
                    String downType = para.getString("downloadType");
                    NLog.d("downType=" + downType + "para.getString( Drive.KEY_COVER_URI )=" + para.getString("coverUri"));
                    // Once all covers have arrived, the Drive list is refreshed a single time.
                    if (downType.equals("cover")) {
                        NLog.d("onCompleteAll");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<String> temp = para.getStringArrayList("driveIdList");
                                if (temp != null) {
                                    mGDAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else if (downType.equals("preview")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGoogleLoadingDialog.dismiss();
                                ArrayList<Object> imgList = (ArrayList<Object>) result;
                                // The cover is the coverUri sent with the request. Without it, the
                                // image at coverIndex is removed from the page list and used as
                                // the cover when that index is not -1 and lies within the list;
                                // otherwise the placeholder is used. Example: coverIndex 0 with
                                // three images gives the first as cover and leaves two pages.
                                Object string = para.getString("coverUri");
                                if (string == null) {
                                    if (para.getInt("coverIndex") != -1 && imgList.size() > para.getInt("coverIndex")) {
                                        string = imgList.get(para.getInt("coverIndex"));
                                        imgList.remove(para.getInt("coverIndex"));
                                    } else {
                                        string = "drawable://2130837737";
                                    }
                                }
                                int position = para.getInt("position");
                                DriveNoteBookFileInfo info = (DriveNoteBookFileInfo) mGDAdapter.getItem(position);
                                GooglePreviewDialog oGooglePreviewDialog = new GooglePreviewDialog(mContext, imgList, info, string);
                                oGooglePreviewDialog.show();
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void onComplete(int type, final Bundle para, final int index, final Object result) {
        if (!isFinishing()) {
            switch (type) {
                case 0: // list
                    ArrayList<DriveNoteBookFileInfo> list = (ArrayList<DriveNoteBookFileInfo>) result;
                    ArrayList<String> temp = new ArrayList<>();

                    // Each list result builds a new adapter, which drops the previous Drive
                    // selection and the cached cover bitmaps.
                    mGDAdapter = new ImageThumbnailAdapter(this, list);
                    mGDAdapter.setEmptyView(findViewById(R.id.gd_list_empty_gd));
                    mGDAdapter.setImageSize(item_width, item_height);
                    gdListView.setAdapter(mGDAdapter);
                    gdListView.setOnItemClickListener(mGDItemClickListener);
                    mGoogleLoadingDialog.dismiss();

                    // Only type 0 notebooks with "-1" need a cover download. Their folder ids go
                    // into one type 4 cover request, which reports each bitmap by its index in
                    // onComplete case 4.
                    for (DriveNoteBookFileInfo info : list) {
                        if (info.noteType == 0 && info.rawData.equals("-1")) {
                            temp.add(info.folderDriveId);
                        }
                    }
                    Bundle re = new Bundle();
                    re.putStringArrayList("driveIdList", temp);
                    re.putString("downloadType", "cover");
                    requestDriveImage(4, this, re, temp);
                    break;
                case 6: // trash
                    NLog.d("Delete - Complete");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a trash, the selection is cleared and initView reloads the
                            // Drive list.
                            mGDAdapter.selectAll(false);
                            initView();
                            isLoading = false;
                            mNotesAdapter.notifyDataSetChanged();
                            mGDAdapter.notifyDataSetChanged();
                            setCommandMode(true);
                            setCommandMode(false);
                        }
                    });
                    break;
                case 5: // rename
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a rename, the selection is cleared and initView reloads the
                            // list, which brings in the new title.
                            mGDAdapter.selectAll(false);
                            initView();
                            setCommandMode(false);
                            setCommandMode(true);
                            isLoading = false;
                        }
                    });

                    break;
                case 3: // backup
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The backup result holds the prepared local data; nothing is uploaded
                            // until the user confirms.
                            mGoogleLoadingDialog.dismiss();
                            isLoading = false;
                            final ArrayList<LocalNoteBookFileInfo> resultList = (ArrayList<LocalNoteBookFileInfo>) result;


                            final Dialog note_dialog = new Dialog(mContext);
                            // One selected Drive notebook means overwrite: a from/to dialog, then
                            // a size confirmation, then updateNoteBook into that folder. Otherwise
                            // a single confirmation starts upLoadNoteBook. Both use type 2, so
                            // their progress and results arrive as uploads.
                            if (mGDAdapter.getSelectedCount() == 1) {
                                note_dialog.setContentView(R.layout.dialog_gd_overwrite);

                                note_dialog.findViewById(R.id.gd_over_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        note_dialog.dismiss();
                                    }
                                });
                                note_dialog.findViewById(R.id.gd_over_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        note_dialog.dismiss();
                                        String title = getResources().getString(R.string.gd_overwrite_ready_title);
                                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The folder id is read when OK is pressed, from the
                                                // Drive selection at that moment.
                                                String driveID = mGDAdapter.getSelectedNoteBookInfo().get(0).folderDriveId;
                                                uploadAsync = updateNoteBook(2, LinkToGDActivity.this, resultList, driveID, null);
                                                mGoogleLoadingDialog.setMode(getResources()
                                                        .getString(R.string.gd_loading_upload), true);
                                                mGoogleLoadingDialog.setProgress(0);
                                                mGoogleLoadingDialog.show();
                                                dialog.dismiss();
                                            }
                                        });
                                        alert.setNegativeButton(R.string.cancel, null);
                                        alert.setTitle(title);
                                        if (isWifiConnected()) {
                                            alert.setMessage(R.string.gd_size_overwrite_wifi_msg);
                                        } else {
                                            alert.setMessage(R.string.gd_size_overwrite_msg);
                                        }
                                        alert.setCancelable(false);
                                        final AlertDialog oAlertDialog = alert.create();
                                        oAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        oAlertDialog.show();
                                    }
                                });
                                note_dialog.setTitle(R.string.gd_overwrite_title);// 제목
                                ((TextView) note_dialog.findViewById(R.id.gd_overwrite_msg)).setText(R.string.gd_overwrite_notes_msg);
                                ImageView fromImg = (ImageView) note_dialog.findViewById(R.id.gd_over_from_img);
                                ImageView toImg = (ImageView) note_dialog.findViewById(R.id.gd_over_to_img);
                                fromImg.setImageResource(R.drawable.icon_gd_alert_overwrite_neo);
                                toImg.setImageResource(R.drawable.icon_gd_alert_overwrite_gd);
                                note_dialog.setCancelable(false);
                                note_dialog.show();
                            } else {
                                String title = getResources().getString(R.string.gd_upload_ready_title);
                                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        uploadAsync = upLoadNoteBook(2, LinkToGDActivity.this, resultList, null);
                                        mGoogleLoadingDialog.setMode(getResources().getString(R.string.gd_loading_upload), true);
                                        mGoogleLoadingDialog.setProgress(0);
                                        mGoogleLoadingDialog.show();
                                        dialog.dismiss();
                                    }
                                });
                                alert.setNegativeButton(R.string.cancel, null);
                                alert.setTitle(title);
                                if (isWifiConnected()) {
                                    alert.setMessage(R.string.gd_size_upload_wifi_msg);
                                } else {
                                    alert.setMessage(R.string.gd_size_upload_msg);
                                }

                                alert.setCancelable(false);
                                final AlertDialog oAlertDialog = alert.create();
                                oAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                oAlertDialog.show();
                            }
                            for (LocalNoteBookFileInfo info : resultList) {
                                if (info.dataBuffer != null)
                                    NLog.d("AsyncProgressDriveListener onComplete =" + info.dataBuffer.getName() + ";" + info.dataBuffer.getPath() + "info.countPreview=" + info.countPreview);
                                if (info.previewBufferList.size() > 0)
                                    NLog.d("AsyncProgressDriveListener onComplete info.previewBufferList=" + info.previewBufferList.get(0).getName() + ";" + info.previewBufferList.get(0).getPath());
                            }

                        }
                    });
                    break;
                case 2: // upload
                    // The fail reports fill the icon maps before the UI runnable redraws the
                    // lists.
                    final ArrayList<FailReport> uploadReports = (ArrayList<FailReport>) result;
                    getFailResult(true, uploadReports);
                    NLog.d("Update - Complete");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGDAdapter.selectAll(false);
                            mNotesAdapter.selectAll(false);
                            setCommandMode(true);
                            setCommandMode(false);
                            boolean fail;
                            ArrayList<String> failList = new ArrayList<>();
                            // A notebook counts as failed if its data failed or if any cover or
                            // preview failed, and its title goes into the list shown by the
                            // loading dialog. When nothing failed, initView reloads the Drive
                            // list.
                            for (FailReport re : uploadReports) {
                                fail = false;
                                if (re.dataFail) {
                                    fail = true;
                                }
                                if (re.coverFailArray != null && !fail) {
                                    for (boolean coverFail : re.coverFailArray) {
                                        if (coverFail) {
                                            fail = true;
                                            break;
                                        }
                                    }
                                }
                                if (re.previewFailArray != null && !fail) {
                                    for (boolean previewFail : re.previewFailArray) {
                                        if (previewFail) {
                                            fail = true;
                                            break;
                                        }
                                    }
                                }
                                if (fail) {
                                    failList.add(re.title);
                                }
                            }
                            if (failList.size() > 0) {
                                mGoogleLoadingDialog.setFailList(failList, true);
                            } else {
                                initView();
                            }
                        }
                    });

                    break;
                case 4: // drive image
                    if (para.getString("downloadType").equals("cover")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<String> tempList = para.getStringArrayList("driveIdList");
                                if (tempList != null) {
                                    // index picks the folder id in driveIdList. The bitmap is
                                    // stored under it, and every row with that id is rebound.
                                    mGDAdapter.addCoverBitmap(tempList.get(index), (Bitmap) result);
                                    for (int i = 0; i < mGDAdapter.getCount(); i++) {
                                        if (tempList.get(index).equals(((DriveNoteBookFileInfo) mGDAdapter.getItem(i)).folderDriveId)) {
                                            invalidateItem(gdListView, i);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 1: { // download
                    // A missing data file is reported apart from other data failures: a report
                    // with both dataFileNotFound and dataFail true goes only into the not-found
                    // list. With no problems the loading dialog closes; otherwise it shows the
                    // lists.
                    final ArrayList<FailReport> downReports = (ArrayList<FailReport>) result;
                    getFailResult(false, downReports);
                    NLog.d("Download - Complete");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNotesAdapter.selectAll(false);
                            mGDAdapter.selectAll(false);
                            mNotesAdapter.notifyDataSetChanged();
                            mGDAdapter.notifyDataSetChanged();

                            setCommandMode(true);
                            setCommandMode(false);
                            ArrayList<String> fileNotFoundList = new ArrayList<>();
                            ArrayList<String> failList = new ArrayList<>();
                            for (FailReport re : downReports) {
                                if (re.dataFileNotFound) {
                                    fileNotFoundList.add(re.title);
                                }
                                if (!re.dataFileNotFound && re.dataFail) {
                                    failList.add(re.title);
                                }
                            }
                            if (fileNotFoundList.size() == 0 && failList.size() == 0) {
                                mGoogleLoadingDialog.dismiss();
                            } else {
                                if (fileNotFoundList.size() > 0) {
                                    mGoogleLoadingDialog.setDataFileNotFoundList(fileNotFoundList);
                                }
                                if (failList.size() > 0) {
                                    mGoogleLoadingDialog.setFailList(failList, false);
                                }
                            }
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Download and upload show determinate progress, each with its own label. Backup switches back
     * to the plain spinner.
     */
    @Override
    public void onProgress(final int type, final int progress) {
        if (!isFinishing()) {

            switch (type) {
                case 1: // download
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGoogleLoadingDialog.setMode(getResources().getString(R.string.gd_loading_download), true);
                            mGoogleLoadingDialog.setProgress(progress);
                        }
                    });
                    break;
                case 2: // upload
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGoogleLoadingDialog.setMode(getResources().getString(R.string.gd_loading_upload), true);
                            mGoogleLoadingDialog.setProgress(progress);
                        }
                    });
                    break;
                case 3: // backup
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGoogleLoadingDialog.setMode("", false);
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles Done or Enter from the rename dialog. The Done test comes first, so for a Done
     * action the key event is never read. Local renames go through updateNotebookName. Drive
     * renames reject an unchanged or empty name, then send a type 5 rename for the first selected
     * Drive notebook. For the rename request and for other actions the method returns true.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if ((i == EditorInfo.IME_ACTION_DONE) || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            isLoading = false;
            name = mGoogleRenameDialog.getChangedTitle();
            if (!mGoogleRenameDialog.getIsGD()) {
                int position = mNotesAdapter.getSelectedItemPositions()[0];
                Cursor cursor = (Cursor) mNotesAdapter.getItem(position);
                String prevName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                // The dialog is dismissed before the update, and its dismiss listener clears
                // isLoading as well.
                mGoogleRenameDialog.dismiss();
                return updateNotebookName(prevName, cursor, position);
            } else {
                mGoogleRenameDialog.dismiss();
                if (gdPrevName.equals(name)) {
                    NLog.d("[updateNotebookName] notebook name is not changed");
                    return false;
                } else if (TextUtils.isEmpty(name)) {
                    CommonUtils.showToast(this, R.string.gd_edit_emptyname);
                    return false;
                } else {
                    mGoogleLoadingDialog.setMode("", false);
                    mGoogleLoadingDialog.show();
                    requestRename(5, this, mGDAdapter.getSelectedNoteBookInfo().get(0), name, null);
                }
            }
        }
        return true;
    }
}
