/*
 * Collects page URIs on a worker thread through the subclass's getStreamUris, then starts a send
 * intent aimed at one package. onPreExecute always creates and shows the spinner. Both
 * onPostExecute and onCancelled dismiss it without a null check, so they depend on that order. One
 * URI produces ACTION_SEND, more than one produces ACTION_SEND_MULTIPLE, and the MIME type
 * defaults to text/plain unless a subclass overrides getMimeType.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;

/*******************************************************************
 * page 공유 backEnd를 async task로 구현한다.
 *
 * 진행과정을 progress dialog로 표시한다.
 *
 *******************************************************************/

public abstract class AbsSharePagesAsyncTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

    protected Context mContext = null;                          /** context */
    private long[] mPageIds = null;                             /** 선택된 page id */
    private String mPackageName = null;                         /** 실행될 package name */
    private String mNotebookName = null;                        /** 노트북명 */
    private ProgressDialog mSpinnerDialog;                      /** prograss dialog */

    /************************************************************
     * constructor
     *
     * @param context   context
     * @param pageIds   공유할 page id 배열
     * @param appPackageName	 실행할 package name
     ************************************************************/
    public AbsSharePagesAsyncTask(Context context, String notebookName, long[] pageIds, String appPackageName) {
        mContext = context;
        mPackageName = appPackageName;
        mPageIds = pageIds;
        mNotebookName = notebookName;
    }


    /**
     * The spinner is cancelable, so pressing back calls cancel(true), and AsyncTask then delivers
     * onCancelled instead of onPostExecute.
     */
    @Override
    protected void onPreExecute() {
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

    @Override
    protected ArrayList<Uri> doInBackground(Void... param) {
        return getStreamUris(mContext);
    }

    /**
     * The spinner is dismissed before the result is checked, so it closes whether sharing succeeds
     * or fails.
     */
    @Override
    protected void onPostExecute(ArrayList<Uri> result) {

        mSpinnerDialog.dismiss();
        mSpinnerDialog = null;

        if( result == null || result.size() == 0 ) {
            Toast.makeText( mContext, R.string.share_file_failure, Toast.LENGTH_SHORT ).show();
        }
        else {
            Intent intent = new Intent();
            // For example, three URIs become one ACTION_SEND_MULTIPLE intent carrying the whole
            // list, while one URI becomes ACTION_SEND with a single Uri extra.
            if( result.size() > 1 ) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, result);
            }
            else {
                intent.setAction(Intent.ACTION_SEND);
                // The empty case has already returned through the toast branch, so the size here
                // is exactly one and the check always passes.
                if( result.size() == 1 )
                    intent.putExtra(Intent.EXTRA_STREAM, result.get(0));
            }

            intent.setType( getMimeType() );

            // setPackage limits the intent to that app; a null package name leaves any matching
            // app free to handle it.
            intent.setPackage(mPackageName);
            mContext.startActivity(intent);
        }
    }

    public long[] getPageIds() {
        return mPageIds;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Dismisses without a null check, so this depends on onPreExecute having created the dialog.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        mSpinnerDialog.dismiss();
        mSpinnerDialog = null;
    }

    public String getNotebookName() {
        return mNotebookName;
    }

    /**
     * Subclasses that share images or other files override this so the MIME type set on the intent
     * matches the streams.
     */
    protected String getMimeType() {
        return "text/plain";
    }

    abstract protected ArrayList<Uri> getStreamUris(Context context);

}
