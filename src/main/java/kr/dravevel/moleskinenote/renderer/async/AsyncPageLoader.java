/*
 * Loads the strokes of one page from the note content provider on an AsyncTask worker thread and
 * hands them to a listener on the UI thread. The caller builds it with either a DrawablePage or a
 * ReplayPageActivity, and that choice decides which weak reference is set and so which completion
 * branch runs. The caller then executes it with the page database id. doInBackground gets a
 * Context through the listener's DrawablePage and reads the strokes. onPostExecute or onCancelled
 * reports the outcome, and both finish by dropping the page and listener references.
 */
package kr.dravevel.moleskinenote.renderer.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.app.ReplayPageActivity;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.sdk.util.NLog;

public class AsyncPageLoader extends AsyncTask<Long, Void, ArrayList<NNStroke>>
{
    /**
     * Stays -1 until doInBackground stores the executed page id; both callbacks use it in logs and
     * notifications.
     */
    private long loading_page_DBId = -1L;
    private WeakReference<DrawablePage> pageReference = null;
    private WeakReference<ReplayPageActivity> pageReferenceRe = null;
    private AsyncPageLoaderListener listener = null;
    /**
     * Closed and nulled in onCancelled when set; nothing shown here assigns it.
     */
    Cursor mPageCursor = null;
    private boolean isCancelled = false;
    /**
     * Forwarded unchanged to onNotifyPageLoadingComplete so the listener knows whether this load
     * followed a view resize; it must be set before the task finishes to take effect.
     */
    private boolean isViewSizeChanged = false;
    public AsyncPageLoader(ReplayPageActivity page, AsyncPageLoaderListener lsn) {
        this.pageReferenceRe = new WeakReference<ReplayPageActivity>(page);
        this.listener = lsn;
    }
    public AsyncPageLoader(DrawablePage page, AsyncPageLoaderListener lsn) {
        this.pageReference = new WeakReference<DrawablePage>(page);
        this.listener = lsn;
    }
    public void setViewSizeChanged(boolean isViewSizeChanged)
    {
        this.isViewSizeChanged = isViewSizeChanged;
    }
    @Override
    protected ArrayList<NNStroke> doInBackground(Long... params) {
        // Only the first argument is read, and a negative id fails fast with
        // IllegalArgumentException.
        this.loading_page_DBId = params[0].longValue();
        if (this.loading_page_DBId < 0) {
            throw new IllegalArgumentException("AsyncPageLoader need valid page ID");
        }
        Thread.currentThread().setName(this.getClass().getSimpleName() + "PageID: " + this.loading_page_DBId);
        Context context = null;
        // Without a listener or its DrawablePage there is no Context, so the task returns an empty
        // list instead of querying.
        if (this.listener != null && this.listener.onGetDrawablePage() != null) {
            context = this.listener.onGetDrawablePage().getCurrentContext();
        }

        NLog.d("[AsyncPageLoader] AsyncTask load Page page:" + this.loading_page_DBId + "begin");
        return (context == null) ? new ArrayList<NNStroke>()
                : this.readPageStrokesInPageFromDB_SYNC(context.getContentResolver(), this.loading_page_DBId);
    }

    @Override
    protected void onPostExecute(ArrayList<NNStroke> result) {
        super.onPostExecute(result);

        // A null result comes from an interrupted store read; it is logged here but still
        // forwarded to the listener below.
        if (result == null) {
            NLog.d("[AsyncPageLoader] result= null");
        }
        NLog.i("[AsyncPageLoader]  onPostExecute p:" + this.loading_page_DBId + "isViewSizeChanged="+isViewSizeChanged);
        // Delivery needs the weakly held page to be the very object registered as listener, so a
        // loader whose page was collected or swapped stays silent. A ReplayPageActivity loader has
        // pageReference null and a DrawablePage loader has pageReferenceRe null, which picks the
        // branch.
        if (!this.isCancelled()) {
        	if(this.pageReferenceRe ==null)
        	{
                if (this.pageReference.get() == this.listener) {
                    this.listener.onNotifyPageLoadingComplete(this.loading_page_DBId, result,this.isViewSizeChanged);
                }	
        	}else
        	{
                if (this.pageReference == null) {
                   if (this.pageReferenceRe.get() == this.listener) {
                    this.listener.onNotifyPageLoadingComplete(this.loading_page_DBId, result,this.isViewSizeChanged);
                    }
                }	
        	}


        }

        this.clearReferences();
    }

    @Override
    protected void onCancelled() {
        NLog.d("[AsyncPageLoader]  On cancelled p:" + this.loading_page_DBId + "  Cancelled");
        if (this.mPageCursor != null) {
            this.mPageCursor.close();
            this.mPageCursor = null;
        }

        // Only loaders built with a DrawablePage report cancellation; the open cursor is released
        // first.
        if (this.pageReference != null && this.listener != null) {
            this.listener.onNotifyPageLoadingCancelled(this.loading_page_DBId);
        }
        this.isCancelled = true;
        this.clearReferences();
    }

    /**
     * Returns null for a negative id or when the store call is interrupted; if the task was
     * cancelled meanwhile, the fetched list is emptied before it is returned.
     */
    private ArrayList<NNStroke> readPageStrokesInPageFromDB_SYNC(ContentResolver res, long pageDBId) {
        ArrayList<NNStroke> tStrokes = null;
        if (pageDBId < 0) {
            return tStrokes;
        }

        long elapsedTime = System.currentTimeMillis();
        NLog.i("[AsyncPageLoader] Start   p:" + pageDBId);

        try {
            tStrokes = NoteStore.Strokes.getStrokes(res, pageDBId);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Both timings start from the same moment; the second is logged only when the task was not
        // cancelled.
        long midElapsedTime = System.currentTimeMillis() - elapsedTime;
        NLog.i("[AsyncPageLoader]  p: " + pageDBId + "   DB Elapsed Time: " + midElapsedTime);

        if (this.isCancelled()) {
            NLog.i("[AsyncPageLoader]  Add Strokes p:" + pageDBId + "  Cancelled at phase 2");

            if (tStrokes != null) {
                tStrokes.clear();
            }

        } else {
            elapsedTime = System.currentTimeMillis() - elapsedTime;
            NLog.i("[AsyncPageLoader]  Add Strokes p:" + pageDBId + "   Elapsed Time: " + elapsedTime);
        }
        return tStrokes;
    }

    /**
     * Public so an owner can detach the task before it finishes; with the listener nulled,
     * onCancelled no longer sends a notification.
     */
    public void clearReferences() {
        this.pageReference = null;
        this.pageReferenceRe = null;
        this.listener = null;
    }

    /**
     * Implemented by the page owner, which receives the loaded strokes or the cancellation and
     * supplies the DrawablePage whose Context opens the content resolver.
     */
    public static interface AsyncPageLoaderListener {
        public void onNotifyPageLoadingComplete(long pageDBId, ArrayList<NNStroke> strokes,boolean isViewSizeChanged);

        public void onNotifyPageLoadingCancelled(long pageDBId);

        public DrawablePage onGetDrawablePage();
    }
}
