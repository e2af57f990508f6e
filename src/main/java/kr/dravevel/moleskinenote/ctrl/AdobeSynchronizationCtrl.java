/*
 * Uploads note pages as SVG files to Adobe Creative Cloud storage, either in bulk for pages the
 * note database marks as needing auto-save or one at a time on a paper command. startAdobeSync
 * checks the Wi-Fi preference and login, obtains the root folder, then runs a background task that
 * fills the static updatingContents queue from the database and uploads the queued pages. Each
 * automatic upload blocks the task thread on updatingContents until an Adobe callback sets
 * pageUploadDone and notifies, so pages go up strictly one after another. Progress goes out as
 * broadcasts carrying a percentage, ending at 100.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFolder;
import com.adobe.creativesdk.foundation.storage.IAdobeGenericRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.SVGUtils;
import kr.dravevel.sdk.util.NLog;

public class AdobeSynchronizationCtrl {

    /**
     * 스케치파일을 업데이트하기 위한 데이터 묶음
     */
    public class AdobePageInfo {
        /**
         * Database _id of the page row; used to load the page's strokes and to stamp its auto-save
         * date after a successful upload.
         */
        long pageDbId;
        int  pageNumber;
        /**
         * For paper commands this holds the noteId passed in.
         */
        int  notebookType;
        /**
         * Resolved from the notebook table and passed to getAdobeCCFilename to build the uploaded
         * file name.
         */
        String notebookName;
    }
    /**
     * Static queue of pending pages, filled by checkUpdateListFormDB and drained by
     * CheckAdobeSyncFromDBTask; the queue object is also the monitor for the pageUploadDone
     * wait/notify handshake.
     */
    public static ConcurrentLinkedQueue<AdobePageInfo> updatingContents = new ConcurrentLinkedQueue<AdobePageInfo>();

    private static AdobeSynchronizationCtrl mAdobeSynchronizationCtrl = null;
    private Context context = null;
    private CheckAdobeSyncFromDBTask mCheckAdobeSyncFromDBTask;
    /**
     * Creative Cloud destination folder for automatic sync; once set, startAdobeSync skips folder
     * creation on later calls.
     */
    private AdobeAssetFolder mAdobeAssetFolder = null;
    private String rootFolderName = "";
    /** Set when the current automatic-sync page has finished; guarded by updatingContents. */
    private boolean pageUploadDone = false;

    /**
     * Lazily creates the instance with the first context given; later calls ignore their argument
     * and return that same instance.
     */
    public static AdobeSynchronizationCtrl getInstance(Context context){
        if (mAdobeSynchronizationCtrl == null) mAdobeSynchronizationCtrl = new AdobeSynchronizationCtrl(context);
        return mAdobeSynchronizationCtrl;
    }

    public AdobeSynchronizationCtrl(Context context){
        this.context = context;
        rootFolderName = "MoleskineNotes";
    }

    /**
     * 업데이트 상태인 페이지를 조회하여 업데이트한다.
     * 1. 로그인 체크
     * 2. 루트폴더 생성
     * 3. 로그인일때, WifiOnly 여부 체크
     */
    public void startAdobeSync(){
        // With the Wi-Fi-only preference on and a network that is not Wi-Fi, nothing is synced.
        if (PrefHelper.getInstance(context).getAutoSaveWifiOnly() && !CommonUtils.checkNetworkStatus(context).equals(CommonUtils.NETWORK_STATE_WIFI)){
            return;
        }
        AdobeUXAuthManager mUXAuthManager = AdobeUXAuthManager.getSharedAuthManager();
        // Upload needs a signed-in Adobe account; without one the call returns without queuing
        // anything.
        if(!mUXAuthManager.isAuthenticated()) return;
        if (PrefHelper.getInstance(context).getAutoSaveWifiOnly() && !CommonUtils.checkNetworkStatus(context).equals(CommonUtils.NETWORK_STATE_WIFI)){
            return;
        }
        // First run: creates the root folder under the account root, and the background task is
        // started from the completion or error callback so it sees mAdobeAssetFolder already set.
        if (this.mAdobeAssetFolder == null){
            try {
                AdobeAssetFolder.create(rootFolderName, AdobeAssetFolder.getRoot(), new IAdobeGenericCompletionCallback<AdobeAssetFolder>() {
                    @Override
                    public void onCompletion(AdobeAssetFolder newFolder) {
                        mAdobeAssetFolder = newFolder;
                        // A new task starts only if none exists or the previous one has finished;
                        // alive is cleared in onPostExecute, so calls made during a running sync
                        // do nothing.
                        if ((mCheckAdobeSyncFromDBTask == null) || (!mCheckAdobeSyncFromDBTask.isAlive())) {
                            mCheckAdobeSyncFromDBTask = null;
                            mCheckAdobeSyncFromDBTask = new CheckAdobeSyncFromDBTask();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                // On API 11 and later the task is run explicitly on the shared
                                // thread pool; older versions only offer execute().
                                mCheckAdobeSyncFromDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }else{
                                mCheckAdobeSyncFromDBTask.execute();
                            }
                        }
                    }
                }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                    @Override
                    public void onError(AdobeCSDKException error) {
                        try {
                            // When creating the folder fails, the folder is looked up by an href
                            // built from rootFolderName and the sync goes on with that reference;
                            // any exception here abandons the sync for this call.
                            URI newURI = new URI(rootFolderName);

                            mAdobeAssetFolder = AdobeAssetFolder.getFolderFromHref(newURI);
                            NLog.d("startAdobeSync AdobeCSDKException=" + error.toString());
                            if ((mCheckAdobeSyncFromDBTask == null) || (!mCheckAdobeSyncFromDBTask.isAlive())) {
                                mCheckAdobeSyncFromDBTask = null;
                                mCheckAdobeSyncFromDBTask = new CheckAdobeSyncFromDBTask();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                    mCheckAdobeSyncFromDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }else{
                                    mCheckAdobeSyncFromDBTask.execute();
                                }
                            }
                        } catch (Exception e1) {

                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Folder already known: the queue task is started directly, with the same single-task
            // guard as the callbacks.
            if ((mCheckAdobeSyncFromDBTask == null) || (!mCheckAdobeSyncFromDBTask.isAlive())) {
                mCheckAdobeSyncFromDBTask = null;
                mCheckAdobeSyncFromDBTask = new CheckAdobeSyncFromDBTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    mCheckAdobeSyncFromDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    mCheckAdobeSyncFromDBTask.execute();
                }
            }
        }
    }
    /**
     * Only requests cancellation; the running task sees the flag at the start of its next loop
     * iteration, so the page currently uploading finishes or fails first.
     */
    public void cancel(){
        if (mCheckAdobeSyncFromDBTask!=null && mCheckAdobeSyncFromDBTask.isAlive()){
            mCheckAdobeSyncFromDBTask.cancel();
        }
    }
    /**
     * 종이 명령으로 지정된 페이지를 Adobe CC 루트폴더에 업로드한다.
     * @param noteId
     * @param pageNumber
     */
    public void uploadPageFromPaperCommand(int noteId, int pageNumber){
        // Paper-command uploads also need login but skip the Wi-Fi-only check and the root-folder
        // setup, since they go to the account root.
        AdobeUXAuthManager mUXAuthManager = AdobeUXAuthManager.getSharedAuthManager();
        if(!mUXAuthManager.isAuthenticated()){
            NLog.d("uploadPageFromPaperCommand mUXAuthManager.isAuthenticated() false!!!!!!");
            return;
        }
        // Each command gets its own task instance.
        AdobeUploadFromPaperCommand task = new AdobeUploadFromPaperCommand(noteId,pageNumber);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            task.execute();
        }
    }

    /**
     * 업데이트 상태인 페이지를 조회하여 하나씩 업로드한다.
     * 1. 업데이트 상태인 페이지 확인
     * 2. 스케치 파일 업데이트
     */
    private class CheckAdobeSyncFromDBTask extends  AsyncTask<Void, Integer, Void> {

        /**
         * alive spans onPreExecute to onPostExecute and is what startAdobeSync checks before
         * starting another task.
         */
        public boolean alive = false;
        /**
         * Checked at the top of each loop iteration in doInBackground.
         */
        public boolean isCancel = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isCancel = false;
            alive = true;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A non-empty queue means pages are already loaded, so this run exits without
            // reloading; onPostExecute still broadcasts 100.
            if (!updatingContents.isEmpty()) return null;

            /**
             * checkUpdateListFormDB()함수는 db의 상태를 조회하여 updateContents에 업데이트 정보를 적재한다.
             */
            checkUpdateListFormDB();

            // Fixed at the start so progress is measured against the initial count; if the query
            // found nothing the loop never runs, so the division below never sees zero.
            final int total_count = updatingContents.size();
            /**
             * updateContents에 적재된 정보를 바탕으로 자동저장을 수행한다. updateContents의 모든 정보를 수행할때까지 while문이 루프한다.
             * adobe cc에 기등록된 notebook으로 판단하고 sketch 파일 신규 등록을 수행한다.(uploadPage)
             * 파일 등록 결과를 on....함수를 이용하여 notify를 통해 수신할때까지 thread waiting을 걸어놓는다.
             */
            while (!updatingContents.isEmpty()){
                // On cancel the remaining entries are discarded, so a later run reloads the list
                // from the database.
                if(isCancel)
                {
                    NLog.d("CheckAdobeSyncFromDBTask cancel break!!");
                    updatingContents.clear();
                    return null;
                }
                // peek rather than poll keeps the entry in the queue during the upload call, so
                // the progress below still counts it as not done.
                final AdobePageInfo info = updatingContents.peek();
                synchronized (updatingContents) {
                    // Reset before uploadPage so that a callback firing before the wait below
                    // leaves the flag true and the loop does not block.
                    pageUploadDone = false;
                }
                uploadPage(info);
                Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.adobecc_sync");
                // Example: with 4 pages, the iterations broadcast 0, 25, 50 and 75 percent, and
                // onPostExecute then sends 100.
                int progress = (total_count-updatingContents.size())*100/total_count;
                i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.adobecc_progress", progress);
                context.sendBroadcast(i);

                // Removes the page just handed to uploadPage.
                updatingContents.poll();
                try{
                    synchronized (updatingContents) {
                        // Waits in a loop on the flag rather than once, guarding against spurious
                        // wakeups; in automatic mode the null-Uri path, the cancellation,
                        // completion and error callbacks, and the exception path of uploadPage all
                        // set the flag and call notifyAll.
                        while (!pageUploadDone) {
                            updatingContents.wait();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            NLog.d("CheckAdobeSyncFromDBTask end");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Final 100 percent broadcast, sent whether the run finished, was cancelled or exited
            // early.
            Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.adobecc_sync");
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.adobecc_progress", 100);
            context.sendBroadcast(i);

            alive = false;
        }

        public boolean isAlive() {
            return alive;
        }
        public void cancel()
        {
            isCancel = true;
            NLog.d("CheckAdobeSyncFromDBTask onCancelled");
        }
    }

    /**
     * 업데이트상태인 페이지 정보를 AdobeUpdateContents에 적재한다.
     */
    private void checkUpdateListFormDB(){
        // Clearing first means the queue holds only this query's rows.
        updatingContents.clear();
        // A null cursor leaves the queue empty, so the task ends with nothing to upload.
        Cursor c   =  NoteStore.Pages.getAutoSaveUpdatablePageAll(context.getContentResolver());

        if (c != null){
            try {
                int columnId            = c.getColumnIndexOrThrow("_id");
                int columnnotebookType  = c.getColumnIndexOrThrow("notebook_type");
                int columnnotebookId    = c.getColumnIndexOrThrow("notebook_id");
                int columnPageNumber    = c.getColumnIndexOrThrow("page_number");

                while (c.moveToNext()){
                    AdobePageInfo info = new AdobePageInfo();
                    info.pageDbId       = c.getLong(columnId);
                    info.pageNumber     = c.getInt(columnPageNumber);
                    info.notebookType   = c.getInt(columnnotebookType);
                    // One extra notebook lookup per row turns the notebook id into the name used
                    // in the file name.
                    info.notebookName   = (NoteStore.Notebooks.getNotebookName(context.getContentResolver(), c.getInt(columnnotebookId)));

                    updatingContents.add(info);
                }
            } finally {
                // The cursor is closed even if a column is missing and getColumnIndexOrThrow
                // throws.
                c.close();
            }
        }
    }

    /**
     * Automatic-sync variant: uploads into the cached root folder and takes part in the
     * pageUploadDone handshake.
     */
    private void uploadPage(AdobePageInfo info){
        uploadPage(info,false);
    }

    /**
     * 페이지를 SVG 파일로 내보내 Adobe CC에 업로드한다.
     * @param info
     * @param isPaperCommand
     */
    private void uploadPage(final AdobePageInfo info,final boolean isPaperCommand){
        // Writes the page's strokes to an SVG file in the share cache directory; a null result
        // means the export failed.
        Uri streamUri = getStreamUri_SVG(info);

        if(streamUri == null) {
            NLog.d("AdobeSynchronizeationCtrl - getStreamUri Failed. notebook Name : " + info.notebookName +" / pabe : "+info.pageNumber);
            // In automatic sync the waiting task must still be released, or it would block on this
            // page.
            if(!isPaperCommand) {
                synchronized (updatingContents) {
                    pageUploadDone = true;
                    updatingContents.notifyAll();
                }
            }
            return;
        }
        try{
            // The cached file's name, built by getAdobeCCFilename plus .svg, becomes the asset
            // name.
            final String filename = streamUri.getLastPathSegment();
            NLog.d("[AdobeSynchronizeationCtrl] uploadPage AdobeAssetFile.create");
            AdobeAssetFolder temp;
            // Paper commands upload to the account root; automatic sync uses the folder resolved
            // in startAdobeSync.
            if(isPaperCommand){
                temp = AdobeAssetFolder.getRoot();
            } else {
                temp = this.mAdobeAssetFolder;
            }
            // The local file Uri is turned into a URL from which the SDK reads the content,
            // labelled as SVG.
            AdobeAssetFile.create(filename, temp, new URL(streamUri.toString()), "image/svg+xml", new IAdobeGenericRequestCallback<AdobeAssetFile, AdobeCSDKException>() {
                @Override
                public void onCancellation() {
                    NLog.d("[AdobeSynchronizeationCtrl] AdobeAssetFile.create Cancellation");
                    if(!isPaperCommand){
                        synchronized (updatingContents) {
                            pageUploadDone = true;
                            updatingContents.notifyAll();
                        }
                    }
                }

                @Override
                public void onCompletion(AdobeAssetFile asset) {
                    NLog.d("[AdobeSynchronizeationCtrl] AdobeAssetFile.create  Completion : "+asset.getName());
                    if(!isPaperCommand) {
                        // Only a successful automatic upload stamps the page's auto-save date in
                        // the database and the global last-autosave time; failed or cancelled
                        // pages are left unstamped.
                        NoteStore.Pages.updateAutoSaveUpdateDate(context.getContentResolver(), info.pageDbId);
                        PrefHelper.getInstance(context).setAutosaveTime(System.currentTimeMillis());
                        synchronized (updatingContents) {
                            pageUploadDone = true;
                            updatingContents.notifyAll();
                        }
                    }
                }

                @Override
                public void onError(AdobeCSDKException exception) {
                    NLog.d("[AdobeSynchronizeationCtrl] AdobeAssetFile.create  Error : "+exception.getDescription());
                    if(!isPaperCommand) {
                        synchronized (updatingContents) {
                            pageUploadDone = true;
                            updatingContents.notifyAll();
                        }
                    }
                }

                @Override
                public void onProgress(double value) {
                    NLog.d("[AdobeSynchronizeationCtrl] AdobeAssetFile.create  Progress : "+value);
                }
            }, null);
        } catch (Exception e){
            e.printStackTrace();
            if(!isPaperCommand) {
                synchronized (updatingContents) {
                    pageUploadDone = true;
                    updatingContents.notifyAll();
                }
            }
        }
    }

    /** 스케치 전용 filename 생성 및 PNG 파일 생성 */
    private Uri getStreamUri_PNG(AdobePageInfo info){
        Uri streamUri = null;
        long pageid = info.pageDbId;
        int pageNumber = info.pageNumber;
        int notebookType = info.notebookType;
        String fileName = ShareAsyncTaskFactory.getAdobeCCFilename(info.notebookName, pageNumber, 0)  + ".png";
        int shareBGoption = PrefHelper.getInstance(context).getShareBGOption();
        // find contentUri
        String contentUri;
        // A shareBGoption above 0 renders the page at 2048 by 2048 with the background flag set,
        // passing 0 when the option is 2 and -1 otherwise; 0 renders without it.
        if(shareBGoption > 0) {
            contentUri = ImageLoaderUtils.makeNotePageRenderingPath(context, notebookType, pageNumber, pageid, 2048, 2048, true, shareBGoption == 2 ? 0 : -1);
        } else {
            contentUri = ImageLoaderUtils.makeNotePageRenderingPath(context, notebookType, pageNumber, pageid, 2048, 2048, false);
        }

        // Loads the rendered page synchronously on the calling thread through the image loader.
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(contentUri);

        boolean bSuccess = false;
        File f = null;
        f = new File(ShareAsyncTaskFactory.getCacheDirectory(this.context), fileName);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // A null bitmap or a compression error is caught below and leaves streamUri null;
                // the Uri is set only when compress reports success.
                bSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, out);
                if (bSuccess) {
                    streamUri = Uri.fromFile(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the write succeeded.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    out = null;
                }
            }

        return streamUri;
    }

    /** 스케치 전용 filename 생성 및 SVG 파일 생성 */
    private Uri getStreamUri_SVG(AdobePageInfo info){
        Uri streamUri = null;
        long pageid = info.pageDbId;
        int pageNumber = info.pageNumber;

        String filePath = ShareAsyncTaskFactory.getCacheDirectory(this.context);

        String fileName = ShareAsyncTaskFactory.getAdobeCCFilename(info.notebookName, pageNumber, 0)  + ".svg";

        // Strokes are read from the database by page id; an interrupted read gives an empty array
        // rather than stopping the export.
        NNStroke [] strokes = getStrokesForPage(pageid);


        File svgFile=null;
        try {
            // Only an IOException from the export is caught here; the Uri then stays null, which
            // uploadPage handles as a failed page.
            svgFile = SVGUtils.exportSVG(strokes, filePath, fileName);
            streamUri = Uri.fromFile(svgFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //TODO if exportSVG returns null file? what happens then to uploading process
        return streamUri;
    }

    private NNStroke[] getStrokesForPage(long pageId){
        ContentResolver resolver = context.getContentResolver();
        NNStroke strokes[];
        try{
            // The presized array receives a copy of the list's strokes in list order.
            ArrayList<NNStroke> sArray = NoteStore.Strokes.getStrokes(resolver, pageId);
            strokes = sArray.toArray(new NNStroke[sArray.size()]);
        } catch (InterruptedException e){
            e.printStackTrace();
            strokes = new NNStroke[0];
        }
        return strokes;
    }

    private class AdobeUploadFromPaperCommand extends  AsyncTask<Void, Integer, Void> {

        /**
         * noteId is matched against the notebook _type column and also becomes the page's
         * notebookType.
         */
        private int noteId = -1;
        private int pageNumber = -1;

        public AdobeUploadFromPaperCommand(int noteId, int pageNumber){
            this.noteId = noteId;
            this.pageNumber = pageNumber;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Selects activated notebooks of this type; only an exact single match supplies the id
            // and name, otherwise notebookId stays -1 and the page lookup uses that value.
            String selection = "_type" + "=" + noteId + " AND " + "seal_activated" + "=1";
            Cursor cursor = null;
            ContentResolver mResolver = context.getContentResolver();
            String notebookName = "";
            long notebookId = -1;
            try {
                cursor = mResolver.query(NoteStore.Notebooks.getContentUri(),
                        null, selection, null, null);
                if (cursor.moveToFirst() && cursor.getCount() == 1) {
                    notebookId = cursor.getLong(cursor.getColumnIndex("_id"));
                    notebookName = cursor.getString(cursor.getColumnIndex("_name"));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // Resolves the page row from notebook id, notebook type and page number.
            long pageDbId = NoteStore.Pages.getPageId(context.getContentResolver(), notebookId, noteId, pageNumber);
            AdobePageInfo info = new AdobePageInfo();
            info.pageDbId = pageDbId;
            info.pageNumber = pageNumber;
            info.notebookType = noteId;
            info.notebookName = notebookName;
            // With isPaperCommand true the upload goes to the account root, with no database stamp
            // and no handshake with the auto-sync task.
            uploadPage(info,true);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Broadcasts 100 once doInBackground returns; for paper commands the upload callbacks
            // only log, so this broadcast does not carry the upload's result.
            Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.adobecc_sync");
            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.adobecc_progress", 100);
            context.sendBroadcast(i);
        }
    }
}
