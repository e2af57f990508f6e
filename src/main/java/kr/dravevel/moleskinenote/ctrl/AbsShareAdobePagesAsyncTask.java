/*
 * Collects page URIs on a worker thread through the subclass's getStreamUris, then uploads each
 * one as a file into a Creative Cloud folder through the Adobe Creative SDK. onPreExecute can show
 * a cancelable spinner, and cancelling it cancels the task. onPostExecute either shows a failure
 * toast for a null or empty result or starts one asynchronous upload per URI. If an upload fails,
 * its error callback creates the folder under the storage root and retries that one upload inside
 * it. The SDK callbacks dismiss the shared spinner and set it to null, so every callback that
 * comes after finds it null and skips the dismissal.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFolder;
import com.adobe.creativesdk.foundation.storage.IAdobeGenericRequestCallback;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * Subclasses supply only getStreamUris and may override getMimeType. The progress, upload and
 * retry handling all live here.
 */
public abstract class AbsShareAdobePagesAsyncTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

    protected Context mContext = null;                          /** context */
    private long[] mPageIds = null;                             /** 선택된 page id */
    private String mNotebookName = null;                        /** 노트북명 */
    private ProgressDialog mSpinnerDialog;                      /** prograss dialog */

    /**
     * When false, onPreExecute creates no dialog, so mSpinnerDialog stays null and every dismissal
     * block below is skipped.
     */
    private boolean mDialogShow = true;

    /**
     * Used two ways: as a relative href to find the upload folder, and as the name of the folder
     * created at the root when an upload fails.
     */
    private String rootFolderName = "";

    /************************************************************
     * constructor
     *
     * @param context   context
     * @param pageIds   공유할 page id 배열
     ************************************************************/
    public AbsShareAdobePagesAsyncTask(Context context, String notebookName, long[] pageIds, boolean dialogShow) {
        mContext = context;
        mPageIds = pageIds;
        mNotebookName = notebookName;
        mDialogShow = dialogShow;

        // The folder name is the same for every notebook, so all uploads from any notebook go into
        // one folder.
        rootFolderName = "MoleskineNotes";
    }


    /**
     * The dialog is cancelable, so the back key fires onCancel, which calls cancel(true);
     * AsyncTask then calls onCancelled instead of onPostExecute.
     */
    @Override
    protected void onPreExecute() {
        if(mDialogShow) {
            mSpinnerDialog = new ProgressDialog( mContext );
            mSpinnerDialog.setCancelable(true);
            mSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mSpinnerDialog.setMessage(mContext.getString(R.string.plz_wait));
            mSpinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    cancel( true );
                }
            });
            mSpinnerDialog.show();
        }
    }

    /**
     * Runs on the worker thread, so getStreamUris must do no UI work.
     */
    @Override
    protected ArrayList<Uri> doInBackground(Void... param) {
        return getStreamUris(mContext);
    }

    /**
     * Runs on the UI thread. On success the spinner stays open here, and the first upload callback
     * to finish closes it; with three URIs, the first completion closes it while the other two may
     * still be running.
     */
    @Override
    protected void onPostExecute(ArrayList<Uri> result) {
        if( result == null || result.size() == 0 ) {
            Toast.makeText( mContext, R.string.share_file_failure, Toast.LENGTH_SHORT ).show();
            if( mSpinnerDialog != null && mDialogShow ) {
                mSpinnerDialog.dismiss();
                mSpinnerDialog = null;
            }
        }
        else {

            for (Uri uri : result) {
                updateFile(uri);
            }
        }
    }

    public long[] getPageIds() {
        return mPageIds;
    }

    public Context getContext() {
        return mContext;
    }

    public String getNotebookName() {
        return mNotebookName;
    }

    /**
     * Starts one asynchronous upload and returns at once. Results come back only through the
     * callbacks, and the catch block below handles only exceptions thrown while setting up the
     * call.
     */
    private void updateFile(final Uri uri) {
        try {

            // A single segment with no scheme makes a relative URI, which getFolderFromHref
            // resolves to the folder handle that the upload goes into.
            URI directoryHref = new URI(rootFolderName);

            AdobeAssetFolder directory = AdobeAssetFolder.getFolderFromHref(directoryHref);

            //name is the asset name which will show up the Adobe CC interface - make sure it matches the extension (jpeg, jpg, png)
            String name = uri.getLastPathSegment();

            // The URI is rebuilt as a java.net.URL. If java.net.URL has no handler for the URI's
            // scheme, the URL constructor throws and control goes to the outer catch.
            AdobeAssetFile.create(   name,
                    directory,
                    new URL( uri.toString() ),
                    getMimeType(),
                    new IAdobeGenericRequestCallback<AdobeAssetFile, AdobeCSDKException>() {
                        @Override
                        public void onCancellation() {
                            NLog.d("[AbsShareAdobePagesAsyncTask] Cancellation");
                            // This calls the task's own onCancelled directly, only to dismiss the
                            // spinner. It does not set the AsyncTask cancelled state.
                            onCancelled();
                        }

                        @Override
                        public void onError(final AdobeCSDKException e) {
                            // Any upload error leads here, not only a missing folder. The retry
                            // creates the folder each time and uploads into whatever folder the
                            // create call returns.
                            NLog.d("[AbsShareAdobePagesAsyncTask] Error : " + e.getDescription());

                            // Upload failed: create the root folder and retry the upload into it
                            try {

                                final String folderName = rootFolderName;

                                AdobeAssetFolder.create( folderName,
                                        AdobeAssetFolder.getRoot(),
                                        new IAdobeGenericCompletionCallback<AdobeAssetFolder>() {

                                            @Override
                                            public void onCompletion(AdobeAssetFolder adobeAssetFolder) {

                                                try {

                                                    // The name is taken again from the same URI, so the
                                                    // retried file has the same name as the first
                                                    // attempt.
                                                    String name = uri.getLastPathSegment();

                                                    AdobeAssetFile.create(   name,
                                                            adobeAssetFolder,
                                                            new URL( uri.toString() ),
                                                            getMimeType(),
                                                            new IAdobeGenericRequestCallback<AdobeAssetFile, AdobeCSDKException>() {
                                                                @Override
                                                                public void onCancellation() {
                                                                    NLog.d("[AbsShareAdobePagesAsyncTask] Cancellation");
                                                                    onCancelled();
                                                                }

                                                                @Override
                                                                public void onError(AdobeCSDKException e) {
                                                                    NLog.d("[AbsShareAdobePagesAsyncTask] Error : " + e.getDescription());

                                                                    // A second failure only closes the spinner. There is
                                                                    // no toast and no further retry.
                                                                    if( mSpinnerDialog != null && mDialogShow ) {
                                                                        mSpinnerDialog.dismiss();
                                                                        mSpinnerDialog = null;
                                                                    }
                                                                }

                                                                @Override
                                                                public void onProgress(double progress) {
                                                                    NLog.d("[AbsShareAdobePagesAsyncTask] Progress : " + progress);
                                                                }

                                                                @Override
                                                                public void onCompletion(AdobeAssetFile adobeAssetFile) {
                                                                    NLog.d("[AbsShareAdobePagesAsyncTask] Completion : " + adobeAssetFile.getName());

                                                                    if( mSpinnerDialog != null && mDialogShow ) {
                                                                        mSpinnerDialog.dismiss();
                                                                        mSpinnerDialog = null;
                                                                    }
                                                                }
                                                            },
                                                            null);
                                                } catch (Exception e1) {
                                                    // Exceptions thrown while setting up the retry are
                                                    // only printed. The spinner is left as it is.
                                                    e1.printStackTrace();
                                                }
                                            }
                                        },
                                        new IAdobeGenericErrorCallback<AdobeCSDKException>() {

                                            @Override
                                            public void onError(AdobeCSDKException error) {
                                                // If the folder cannot be created, the spinner is
                                                // closed and the page is not uploaded.
                                                NLog.d("startAdobeSync Create Folder AdobeCSDKException="+error.toString());

                                                if( mSpinnerDialog != null && mDialogShow ) {
                                                    mSpinnerDialog.dismiss();
                                                    mSpinnerDialog = null;
                                                }
                                            }
                                        }
                                );
                            }
                            catch(Exception e1 ) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(double progress) {
                            NLog.d("[AbsShareAdobePagesAsyncTask] Progress : " + progress);
                        }

                        @Override
                        public void onCompletion(AdobeAssetFile adobeAssetFile) {
                            // The first upload to finish closes the spinner. Later completions see
                            // null and skip.
                            NLog.d("[AbsShareAdobePagesAsyncTask] Completion : " + adobeAssetFile.getName());

                            if( mSpinnerDialog != null && mDialogShow ) {
                                mSpinnerDialog.dismiss();
                                mSpinnerDialog = null;
                            }
                        }
                    },
                    null);
        } catch (Exception e) {
            // Catches setup failures such as a bad href or URL. The user gets the same failure
            // toast as an empty result.
            e.printStackTrace();
            Toast.makeText( mContext, R.string.share_file_failure, Toast.LENGTH_SHORT ).show();
            if( mSpinnerDialog != null && mDialogShow ) {
                mSpinnerDialog.dismiss();
                mSpinnerDialog = null;
            }
        }
    }

    /**
     * Reached through AsyncTask cancellation or by a direct call from an SDK cancellation
     * callback. The null check makes a repeated call harmless.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if( mSpinnerDialog != null && mDialogShow ) {
            mSpinnerDialog.dismiss();
            mSpinnerDialog = null;
        }
    }

    /**
     * Reads the preference each time an upload or retry starts. The value is passed to the SDK as
     * the file's MIME type, so it should match the extensions of the URIs.
     */
    protected String getMimeType() {
        return  PrefHelper.getInstance(mContext).getShareAdobeOption();
    }

    /**
     * Called on the worker thread. A null or empty list means failure, and each URI's last path
     * segment becomes the uploaded file's name.
     */
    abstract protected ArrayList<Uri> getStreamUris(Context context);

}
