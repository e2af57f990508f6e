/*
 * Starts OneNote sync work as background SyncOneNoteAsyncTask runs from one shared controller. It
 * keeps two task slots, one used by start and one by updateByPaperCommand, and creates a task in a
 * slot only when the slot is empty or its previous task is no longer alive, so through these
 * methods each slot has at most one live task. Both entry points return without work when the
 * Wi-Fi-only preference is on and the device is not on Wi-Fi, or when there is no network at all.
 */
package kr.dravevel.moleskinenote.one;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

public class OneNoteCtrl {
    private static OneNoteCtrl mOneNoteCtrl = null;
    private SyncOneNoteAsyncTask mOneNoteCreateNoteBookAsync;
    private SyncOneNoteAsyncTask mOneNoteCommandAsync;

    public static OneNoteCtrl getInstance() {
        if (mOneNoteCtrl == null) {
            mOneNoteCtrl = new OneNoteCtrl();
        }
        return mOneNoteCtrl;
    }

    public String mRootFolderId = "";


    public void start(Activity ctx) {
        boolean bSyncWifiOnly = PrefHelper.getInstance(ctx).getAutoSaveWifiOnly();
        // Continues when Wi-Fi-only is off, or when it is on and the status is Wi-Fi; with
        // Wi-Fi-only on and mobile data, nothing runs.
        if( bSyncWifiOnly == false ||
                CommonUtils.checkNetworkStatus(ctx).equals(CommonUtils.NETWORK_STATE_WIFI)  ){

            // Status is read again so that, with Wi-Fi-only off, a NETWORK_STATE_NONE result still
            // stops the run.
            String state = CommonUtils.checkNetworkStatus(ctx);
            if ( state.equals(CommonUtils.NETWORK_STATE_NONE) ) {
                NLog.d("[SyncOneNoteAsyncTask] STOP / Network Status : " + state);
                return;
            }
            // A finished task is dropped and a fresh one created, because an AsyncTask can be
            // executed only once.
            if ( mOneNoteCreateNoteBookAsync == null || mOneNoteCreateNoteBookAsync.isAlive() == false) {
                mOneNoteCreateNoteBookAsync = null;
                mOneNoteCreateNoteBookAsync = new SyncOneNoteAsyncTask( ctx );

                // From Honeycomb on, execute() runs tasks one after another on a shared serial
                // executor, so the thread pool is used to let this task run alongside other tasks.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    mOneNoteCreateNoteBookAsync.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mOneNoteCreateNoteBookAsync.execute();
                }
            }
            else{
                NLog.d("[SyncOneNoteAsyncTask] STOP mOneNoteCreateNoteBookAsync == null or mOneNoteCreateNoteBookAsync.isAlive() = false ");
            }
        }
    }

    /**
     * Only the task started by start is cancelled; a running updateByPaperCommand task is left
     * alone.
     */
    public void cancel(Context ctx) {
        if ( mOneNoteCreateNoteBookAsync != null && mOneNoteCreateNoteBookAsync.isAlive() ) {
            mOneNoteCreateNoteBookAsync.cancel();
        }
    }

    /**
     * Same network gating as start, but the task carries the document id and page and uses its own
     * slot, so it can run while a start task is still alive.
     */
    public void updateByPaperCommand(Activity ctx, int docId, int page)
    {
        boolean bSyncWifiOnly = PrefHelper.getInstance(ctx).getAutoSaveWifiOnly();
        if (  bSyncWifiOnly == false ||
                CommonUtils.checkNetworkStatus(ctx).equals(CommonUtils.NETWORK_STATE_WIFI) ) {

            String state = CommonUtils.checkNetworkStatus(ctx);
            if ( state.equals(CommonUtils.NETWORK_STATE_NONE) ) {
                NLog.d("[SyncOneNoteAsyncTask] STOP / Network Status : " + state);
                return;
            }
            if ( mOneNoteCommandAsync == null || mOneNoteCommandAsync.isAlive() == false) {
                mOneNoteCommandAsync = null;
                mOneNoteCommandAsync = new SyncOneNoteAsyncTask( ctx, docId, page );

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    mOneNoteCommandAsync.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mOneNoteCommandAsync.execute();
                }
            }
            else{
                NLog.d("[SyncOneNoteAsyncTask] STOP mOneNoteCommandAsync == null or mOneNoteCommandAsync.isAlive() = false ");
            }
        }
    }

}
