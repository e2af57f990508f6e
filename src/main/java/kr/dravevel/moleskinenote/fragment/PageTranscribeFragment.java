/*
 * Shows the stored handwriting transcription of one note page in a selectable text view, and runs
 * recognition again on a background thread when the page changed after the last transcription or a
 * run is forced. The page id comes from init and is used for the transcription query, the page
 * load and tagging. onActivityCreated, or the permission callback that follows it, either opens
 * the language settings screen (no language chosen) or calls showResult. showResult shows the
 * stored text, then starts a daemon thread that shows a progress dialog and sends the page strokes
 * to the recognizer; the success callback saves the text and puts it on screen. Cancellation state
 * (cancel and cancelEpoch) is shared between onPause, the dialog and the recognizer's progress
 * callback.
 */
package kr.dravevel.moleskinenote.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.hwr.AnalyzeResponseHandler;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.hwr.HwrCtrl;
import kr.dravevel.moleskinenote.hwr.HwrResult;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class PageTranscribeFragment extends Fragment {

    public final static String TAG = "PageTranscribeFragment";

    /**
     * Static, so shared by every instance; when true, showLangPackDlgIfNotInitialized runs
     * recognition even if the stored text is newer than the page.
     */
    public static boolean FORCE_EXECUTE = false;


    private TextView btnSetting;
    private TextView textResult;

    /**
     * Last plain text from the recognizer; written on the callback thread, then read on the UI
     * thread by the posted runnable.
     */
    public String hwrResult = "";

    /**
     * Set only by init; stays 0 if init is never called.
     */
    private long pageDBId;        // page_id
    /**
     * Language pack of the last shown result. Null or empty means none is chosen, and the settings
     * screen is opened. A difference from the current preference forces a new recognition.
     */
    private String mLangPack = null;

    private ProgressDialog mProgressDialog;
    /**
     * Holds only the most recent worker thread; onPause treats non-null as "a run was started at
     * some point", not as "a run is active".
     */
    private Thread hwrThread;
    /**
     * Item id of the custom tag action, matched in onActionItemClicked.
     */
    public int mTagMenuId = 999;


    private AlertDialog.Builder dialogBuilder;

    /**
     * Call before the fragment reaches onActivityCreated, which may query and recognize this page
     * at once.
     */
    public void init(long pageDBId){ this.pageDBId = pageDBId; }

    /**
     * Set by onPause or the dialog cancel listener and reset to false at the start of every worker
     * thread. It is volatile because the recognizer reads it through onProgress on another thread.
     */
    private volatile boolean cancel = false;

    /**
     * Raised on every cancel, so a run started before it stays cancelled even after a later run
     * resets cancel.
     */
    private volatile int cancelEpoch = 0;

    /**
     * Request codes that tell onRequestPermissionsResult which flow asked for storage access: 35
     * for the settings button, 36 for the transcription started in onActivityCreated.
     */
    public static final int REQ_EXTERNAL_SETTINGTRANSCRIBEFRAGMENT_PERMISSION = 35;
    public static final int REQ_EXTERNAL_TRANSCRIBE_PERMISSION = 36;

    public Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(PageTranscribeFragment.class.getSimpleName());
        // Captured once per instance. The settings screen detaches this fragment instead of
        // removing it, so onActivityCreated runs again on return and compares this value with a
        // preference that may have changed.
        mLangPack = PrefHelper.getInstance(getActivity()).getHwrUsingLang();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // With any back stack entry present, no layout is inflated and null is returned; this is
        // why the code that writes text tests textResult for null.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0)
            return v;


		v = inflater.inflate(R.layout.fragment_transcribe_page, container, false);
		textResult = (TextView) v.findViewById(R.id.result);
		// Adds a tag action to the text-selection toolbar and removes paste from it.
		textResult.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(0, mTagMenuId, 3, getString(R.string.rvm_tag));
                menu.removeItem(android.R.id.paste);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Selection start can lie after the end when text is selected backwards: start 10
                // and end 4 give substring(4, 10).
                int min = Math.min(textResult.getSelectionStart(), textResult.getSelectionEnd());
                int max = Math.max(textResult.getSelectionStart(), textResult.getSelectionEnd());
                String all = textResult.getText().toString();
                String selection = all.substring(min, max);
                selection = selection.trim();

                int itemId = item.getItemId();
                // A selection that is empty after trimming gets the invalid-tag toast.
                // addTagToPage returning false is reported as an existing tag, and only a
                // successful add closes the action mode.
                if(itemId == mTagMenuId) {
                    if(TextUtils.isEmpty(selection)) {
                        CommonUtils.showToast(getActivity(), getString(R.string.t_invalid_tag));
                    } else {
                        boolean isSuccess = NoteStore.Tags.addTagToPage(getActivity().getContentResolver(), pageDBId, selection);
                        if(isSuccess) {
                            CommonUtils.showToast(getActivity(), getString(R.string.t_tag_created, selection));
                            mode.finish();
                        } else {
                            CommonUtils.showToast(getActivity(), getString(R.string.t_tag_already_exists));
                        }
                    }
                }
                // Returning false leaves the built-in items, such as copy, to the default
                // handling.
                return false;
            }
        });
        btnSetting = (TextView) v.findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // On API 23 and up, storage permission must be granted at run time before the
                // settings screen opens. When it is denied, the request continues in
                // onRequestPermissionsResult with code 35.
                if (Build.VERSION.SDK_INT >= 23) {
                    if ( ContextCompat. checkSelfPermission( getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {
                        ArrayList<String> permissions = new ArrayList<String>();
                        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        requestPermissions(permissions.toArray(new String[permissions.size()]),REQ_EXTERNAL_SETTINGTRANSCRIBEFRAGMENT_PERMISSION);
                    }else{
                        showSettingTranscribeFragment();
                        hideKeyboard();
                    }
                }
                else{
                    showSettingTranscribeFragment();
                    hideKeyboard();
                }
            }
        });


		return v;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array, as when the request is interrupted, counts as a denial in
		// both branches.
		if(requestCode == REQ_EXTERNAL_SETTINGTRANSCRIBEFRAGMENT_PERMISSION){
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showSettingTranscribeFragment();
				hideKeyboard();
			}
			else{
				CommonUtils.showLongToast(getActivity(), R.string.permission_transcribe_external);
			}
		}
		else if(requestCode == REQ_EXTERNAL_TRANSCRIBE_PERMISSION) {
			// Same steps as onActivityCreated after a grant. After a denial the current language
			// is still recorded, and nothing is shown or recognized.
			String langPack = PrefHelper.getInstance(getActivity()).getHwrUsingLang();
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (!TextUtils.equals(mLangPack, langPack)) {
					showResult(true);
				}

				mLangPack = langPack;
				showLangPackDlgIfNotInitialized();
			} else {
				CommonUtils.showLongToast(getActivity(), R.string.permission_transcribe_external);
				mLangPack = langPack;
			}
		}
	}

    /**
     * Uses textResult's window token, so it needs a view from onCreateView.
     */
    private void hideKeyboard(){
        InputMethodManager inputManager =
                (InputMethodManager)getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(textResult.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Raising the epoch makes the running analysis stop at its next onProgress call, even if a
        // later thread resets cancel before that.
        if(hwrThread != null) {
            cancel = true;
            cancelEpoch++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The preference read now is compared with mLangPack. When the user picked another
        // language in settings, the stored text belongs to the old language, so showResult(true)
        // forces a new run.
        String langPack = PrefHelper.getInstance(getActivity()).getHwrUsingLang();

        if (Build.VERSION.SDK_INT >= 23) {
            if ( ContextCompat. checkSelfPermission( getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                ArrayList<String> permissions = new ArrayList<String>();
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(permissions.toArray(new String[permissions.size()]),REQ_EXTERNAL_TRANSCRIBE_PERMISSION);
            }else{
				if (!TextUtils.equals(mLangPack, langPack)) {
					showResult(true);
				}

				mLangPack = langPack;
				showLangPackDlgIfNotInitialized();
            }
        }
        else{
            if (!TextUtils.equals(mLangPack, langPack)) {
                showResult(true);
            }

            mLangPack = langPack;
            showLangPackDlgIfNotInitialized();
        }
    }

    /**
     * A missing language sends the user to settings. Otherwise showResult runs recognition only
     * when the stored text is stale, unless FORCE_EXECUTE is set.
     */
    private void showLangPackDlgIfNotInitialized(){
        if(mLangPack ==null || mLangPack.equals("")) {
            showSettingTranscribeFragment();
        }
        else{
            showResult(FORCE_EXECUTE);
        }
    }


    /**
     * detach keeps this instance and its fields, including mLangPack, while the settings fragment
     * replaces the panel content. addToBackStack lets back restore it, and commitAllowingStateLoss
     * allows the commit even after state is saved, for example from the permission callback.
     */
    private void showSettingTranscribeFragment(){

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);

        ft.detach(PageTranscribeFragment.this);
        ft.replace(R.id.sliding_panel_container, new SettingTranscribeFragment(), "SettingTranscribeFragment");
        ft.addToBackStack("PageTranscribeFragment");
        ft.commitAllowingStateLoss();

        //사이드메뉴 배경 변경
        getActivity().findViewById(R.id.sliding_overay_bg).setBackgroundResource(R.drawable.bg_settings);
    }

    /**
     * Returns every column of the page's transcription rows; the caller must close the cursor.
     */
    private Cursor getCursorSearchResult(long pageId){
        ContentResolver resolver = getActivity().getContentResolver();

        Uri uri = NoteStore.Transcribe.getContentUriForPage(pageId);

        Cursor cursor = resolver.query(uri,
                null,
                null,
                null,
                null);

        return cursor;
    }

    /**
     * Reads only the first row. With no row, both timestamps stay -1 and -1 >= -1 starts
     * recognition. With page_modified 1500 and uptime_long 1200 it runs again; with 1200 and 1500
     * only the stored text is shown, unless forceUpdate is true. Equal values also start a run.
     */
    private void showResult(boolean forceUpdate){

        String result = "";
        Cursor cursor = getCursorSearchResult(pageDBId);
        long page_modified__ = -1L;
        long uptime_long__ = -1L;

        // On a new cursor, moveToNext moves to the first row.
        if(cursor.moveToNext()){
            String contents = cursor.getString(cursor.getColumnIndex("contents"));
            long page_modified = cursor.getLong(cursor.getColumnIndex("page_modified"));
            page_modified__ = page_modified;

            long uptime_long = cursor.getLong(cursor.getColumnIndex("uptime_long"));
            uptime_long__ = uptime_long;
            result = contents;

            if(textResult != null)
                textResult.setText(result);
        }
        cursor.close();

        // Re-run recognition when the page changed after the last transcription
        if(page_modified__ >= uptime_long__ || forceUpdate){
            // The epoch is captured when the run is scheduled, so any cancel after this point is
            // still seen after the worker resets cancel.
            final int runEpoch = cancelEpoch;
            hwrThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if(getActivity() != null) {
                            // Cleared here on every new run; because of this, cancelEpoch is
                            // needed to keep an earlier run stopped.
                            cancel = false;

                            // The dialog is posted to the UI thread and created only when none is
                            // showing, so overlapping runs share one dialog. Its message names the
                            // language from the current preference.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String usingLang = PrefHelper.getInstance(getActivity()).getHwrUsingLang();

                                    if(getActivity() != null) {
                                        if( mProgressDialog == null || !mProgressDialog.isShowing() ) {
                                            mProgressDialog = new ProgressDialog(getActivity());
                                            mProgressDialog.setMessage(getResources().getString(R.string.vo_progress_dialog_title, getResourceNameFromType(HwrCore.ResourceType.valueOf(usingLang))));
                                            mProgressDialog.setCancelable(true);
                                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            // A user cancel stops the analysis through onProgress
                                            // instead of interrupting the thread.
                                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    cancel = true;
                                                    cancelEpoch++;
                                                }
                                            });
                                            mProgressDialog.show();
                                        }
                                    }
                                }
                            });

                            // The page is loaded on the worker thread, so the database read does
                            // not block the UI thread.
                            final NNPage p = NoteStore.Pages.getPage(getActivity().getContentResolver(), pageDBId);
                            ArrayList<NNStroke> ss = p.getStrokes();
                            ArrayList<NNStroke> ss_noHightlight = new ArrayList<NNStroke>();

                            // Highlighter strokes are left out of recognition
                            for(NNStroke strokes : ss){
                                if(strokes.type != 2)
                                    ss_noHightlight.add(strokes);
                            }

                            // The application context's resolver is captured so that onSuccess can
                            // still save the result after the fragment has left its activity and
                            // getActivity returns null.
                            final ContentResolver appResolver = getActivity().getApplicationContext().getContentResolver();
                            // Recognition uses mLangPack, not the preference read again for the
                            // dialog text.
                            HwrCtrl.getInstance().analyzeAsync(getActivity().getApplicationContext(), mLangPack, ss_noHightlight, new AnalyzeResponseHandler() {
                                @Override
                                public void onSuccess(HwrResult result) {
                                    try {
                                        // The result is saved before the attachment check, so it
                                        // is kept even when the fragment is gone; then, if
                                        // attached, the run is logged and the text is shown.
                                        // Exceptions are swallowed.
                                        hwrResult = result.getResultPlainText();

                                        NoteStore.Transcribe.updateTranscribeContents(appResolver, pageDBId, hwrResult);

                                        if(getActivity() != null) {

                                            String content = "";

                                            // Builds a value such as
                                            // "PageTranscribeFragment;en_US;isAll:false;",
                                            // followed by the connected device when there is one.
                                            content += PageTranscribeFragment.class.getSimpleName() + ";";

                                            content += PrefHelper.getInstance(getActivity()).getHwrUsingLang() + ";";
                                            content += "isAll" + ":" + "false;";


                                            if(ServiceBindingHelper.isDeviceConnected()){
                                                content += ServiceBindingHelper.getConnectedDevice();
                                            }

                                            Map<String, String> eventparams = new HashMap<String, String>();
                                            eventparams.put("TranscribeRun", content);

                                            FlurryAgent.logEvent("Transcribe", eventparams);


                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
													if(textResult != null)
														textResult.setText(hwrResult);
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onFinish() {
                                    // Dismisses the shared progress dialog if it is still showing.
                                    try{
                                        if(getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();

                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e){
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    try{
                                        if(getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The failure toast appears only when the dialog was
                                                    // still showing, so a run already dismissed by
                                                    // onFinish shows no toast.
                                                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.vo_fail_hwr));
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e2){
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    try{
                                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.vo_cancel_hwr));
                                    } catch (Exception e){
                                    }
                                }

                                @Override
                                public boolean onProgress(int amountDone) {
                                    // True lets the analysis continue. Example: a run starts at
                                    // epoch 0, onPause raises it to 1, and a newer run resets
                                    // cancel to false; the old run still sees 0 != 1 and stops.
                                    return !cancel && runEpoch == cancelEpoch;
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A daemon thread does not keep the process alive.
            hwrThread.setDaemon(true);
            hwrThread.start();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,v,menuInfo);
    }



    /**
     * Maps a language enum to its display string. Any constant not listed keeps the English
     * string.
     */
    private String getResourceNameFromType(HwrCore.ResourceType type){
        String name;
        int strId = R.string.set_transcribe_english;
        switch(type){
            case de_DE:
                strId = R.string.set_transcribe_german;
                break;
            case en_US:
                strId = R.string.set_transcribe_english;
                break;
            case es_ES:
                strId = R.string.set_transcribe_spanish;
                break;
            case fr_FR:
                strId = R.string.set_transcribe_french;
                break;
            case it_IT:
                strId = R.string.set_transcribe_italian;
                break;
            case ja_JP:
                strId = R.string.set_transcribe_japanese;
                break;
            case ko_KR:
                strId = R.string.set_transcribe_korean;
                break;
            case nl_NL:
                strId = R.string.set_transcribe_dutch;
                break;
            case pt_PT:
                strId = R.string.set_transcribe_portuguese;
                break;
            case ru_RU:
                strId = R.string.set_transcribe_russian;
                break;
            case sv_SE:
                strId = R.string.set_transcribe_swedish;
                break;
            case th_TH:
                strId = R.string.set_transcribe_thailand;
                break;
            case tr_TR:
                strId = R.string.set_transcribe_trukish;
                break;
            case zh_CN:
                strId = R.string.set_transcribe_chinese;
                break;
            case zh_TW:
                strId = R.string.set_transcribe_taiwan;
                break;
        }

        name = getResources().getString(strId);
        return name;
    }


}
