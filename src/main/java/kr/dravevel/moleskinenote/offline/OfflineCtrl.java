/*
 * Requests offline pen data one note at a time, turns the delivered data into strokes and stores
 * them as pages and strokes through the content provider. Two daemon threads started by launch do
 * the work: the request thread asks PenCtrl for the note at the head of mRequestQueue, and the
 * process thread parses files queued through onCreateFile. Pen callbacks (onDownloadStart,
 * onChangeDownloadStatus, onFinishDownload) drive the flow, and onFinishDownload removes the
 * finished note and wakes the request thread for the next one. start only queues notes, so nothing
 * is requested until launch has run. Per-note analytics are gathered along the way and logged to
 * Flurry when a download ends, and planner-type strokes are kept for a calendar task.
 */
package kr.dravevel.moleskinenote.offline;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.offline.OfflineNote.OfflineDataFile;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.SymbolChecker;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.pen.PenCtrl;
import kr.dravevel.sdk.pen.bluetooth.lib.ProtocolNotSupportedException;
import kr.dravevel.sdk.pen.offline.OfflineFile;
import kr.dravevel.sdk.pen.offline.OfflineFileParser;
import kr.dravevel.sdk.util.NLog;

public class OfflineCtrl
{
    /**
     * notifyProgress broadcasts only percentages divisible by this value, so with 1 every change
     * of whole percent is sent.
     */
    public static final int NOTICE_MIN_GAP = 1;
    static final int DOT_CAPACITY = 500;
    /**
     * Files named with EXT_PEN or EXT_ZIP are picked up by addIncompleteFile; a file that fails to
     * parse gets EXT_ERR appended, so it no longer matches and is not retried.
     */
    public static final String EXT_PEN = ".pen";
    public static final String EXT_ZIP = ".zip";
    public static final String EXT_ERR = ".err";
    private OfflineProcessThread mOfflineProcessThread;
    private OfflineRequestThread mOfflineRequestThread;

    private Tracker mTracker;
    public OfflineListener listener;
    public SparseArray<TreeMap<Long, Long>> targets;
    /**
     * Its head is the note being downloaded: the request thread only peeks it, and
     * onFinishDownload polls it. The queue object is also the monitor the request thread waits on.
     */
    private Queue<OfflineNote> mRequestQueue = null;
    /**
     * Files waiting to be parsed; the queue object doubles as the monitor the process thread waits
     * on.
     */
    private Queue<OfflineDataFile> mProcessQueue = null;

    /**
     * Created lazily in start with one entry per requested note. notifyProgress fills fileSize,
     * processData fills strokeCount and pages, and onFinishDownload logs and empties it.
     */
    private ArrayList<OfflineNoteForAnalytics> mOfflineNoteForAnalyticsList = null;

    /**
     * Set by the request thread and cleared by onFinishDownload or reset; while non-null a
     * download is in progress.
     */
    private OfflineNote currentNote = null;
    private Object noteLock = new Object();
    /**
     * True while the process thread is draining mProcessQueue; onFinishDownload checks it to
     * decide who sends the change notifications.
     */
    private boolean isWorking = false;
    private boolean isDownloadFinish = true;
    /**
     * Strokes of planner-type notes gathered across a download and handed to OfflineCalendarAsync
     * in onFinishDownload.
     */
    private ArrayList<Stroke> mOfflineMoleskinePlannerStroke = new ArrayList<>();

    public OfflineCtrl(Context context, OfflineListener listener) {
        this.context = context;
        this.listener = listener;
        this.targets = new SparseArray<>();
        this.mRequestQueue = new ConcurrentLinkedQueue<OfflineNote>();
        this.mProcessQueue = new ConcurrentLinkedQueue<OfflineDataFile>();
        NLog.d("[OfflineTask] OfflineCtrl startup.");
    }

    /**
     * The process thread runs at priority 4, just below Thread.NORM_PRIORITY. Both threads are
     * daemons, so they do not keep the process alive.
     */
    public void launch() {
        mOfflineProcessThread = new OfflineProcessThread();
        mOfflineProcessThread.setDaemon(true);
        mOfflineProcessThread.setPriority(4);
        mOfflineProcessThread.start();

        mOfflineRequestThread = new OfflineRequestThread();
        mOfflineRequestThread.setDaemon(true);
        mOfflineRequestThread.start();

        //pen library 로 fetch 된 file을 application 이 확인할 수 있는 루틴
        addIncompleteFile();
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void destroy() {
        mOfflineRequestThread.interrupt();
        mOfflineProcessThread.interrupt();
    }

    public void start() {
        this.start(null);
    }

    /**
     * isEmpty is read before adding, and the request thread is woken only for an empty queue.
     * Otherwise it is already waiting on a head that is still present, and onFinishDownload will
     * wake it. Example: A is downloading, start([B]) adds B silently, and B is requested once A is
     * polled.
     */
    public void start(ArrayList<OfflineNote> notes)
    {
        boolean isEmpty = false;
        if(mRequestQueue.size() <= 0)
            isEmpty = true;

        // With null nothing is added, so start() only wakes the request thread when the queue is
        // empty.
        notes = (notes == null) ? new ArrayList<OfflineNote>() : notes;

        for (OfflineNote n : notes) {
            NLog.i("[OfflineTask] add mRequestQueue sectionId : "+n.section_id+", ownerId : "+n.owner_id+", noteId : "+n.note_id);

            if(mOfflineNoteForAnalyticsList == null){
                mOfflineNoteForAnalyticsList = new ArrayList<OfflineNoteForAnalytics>();
            }
            mOfflineNoteForAnalyticsList.add(new OfflineNoteForAnalytics(n.section_id,n.owner_id,n.note_id));

            mRequestQueue.add(n);
        }

        if(isEmpty)
        {
            synchronized (mRequestQueue) {
                mRequestQueue.notifyAll();
            }
        }
    }

    /**
     * Drops pending requests and the current note; the request thread is not notified here.
     */
    public void reset() {
        mRequestQueue.clear();

        synchronized (noteLock) {
            currentNote = null;
        }
        prevNoteId = -1;
    }

    public void onDownloadStart() {
        isDownloadFinish = false;
    }

    /**
     * Runs once the pen reports a download done. It first forwards planner strokes, then sends
     * change notifications if parsing is idle, logs analytics, and finally removes the finished
     * note and wakes the request thread. The last step must come last so the next request starts
     * only after this note is settled.
     */
    public void onFinishDownload() {
        NLog.i("[OfflineTask] download finished");
        isDownloadFinish = true;

        // Planner strokes go to the calendar task only when Google or Outlook calendar use is
        // enabled, but the list is cleared in every case.
        if (mOfflineMoleskinePlannerStroke.size() > 0) {
            if (PrefHelper.getInstance(context).getUseGoogleCalendar() ||
                    PrefHelper.getInstance(context).getUseOutlookCalendar()
                    ) {
                OfflineCalendarAsync calendarAsync = new OfflineCalendarAsync(mOfflineMoleskinePlannerStroke, context);
                // From Honeycomb on, execute() runs tasks one by one, so executeOnExecutor is used
                // to get the thread pool.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    calendarAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    calendarAsync.execute();
            }
            mOfflineMoleskinePlannerStroke.clear();
        }



        // If the process thread is still working it sends these notifications itself after
        // draining, because isDownloadFinish is now true.
        if (!isWorking) {
            NLog.d("OffLine processData End");
            context.getContentResolver().notifyChange(NoteStore.Notebooks.getContentUri(), null);
            context.getContentResolver().notifyChange(NoteStore.Pages.getContentUri(), null);
        }

        if (currentNote != null) {
            String eventString = "";
            if(mOfflineNoteForAnalyticsList != null && mOfflineNoteForAnalyticsList.size() > 0)
            {
                long totalFileSize = 0;
                long totalStrokeCount = 0;
                Iterator iteratorOfflineNote = mOfflineNoteForAnalyticsList.iterator();
                while(iteratorOfflineNote.hasNext()) {
                    OfflineNoteForAnalytics data = (OfflineNoteForAnalytics)iteratorOfflineNote.next();
                    // Each note adds an entry like
                    // "section_id:3,owner_id:27,note_id:603,fileSize=1200,strokeCount:45,
                    // pages:1-2-;", and the totals are summed for the final part.
                    eventString += "section_id:"+data.section_id+",owner_id:"+data.owner_id+",note_id:"+data.note_id+",fileSize="+data.fileSize+",strokeCount:"+data.strokeCount+", pages:"+ data.notePagesNum+";";
                    totalFileSize += data.fileSize;
                    totalStrokeCount += data.strokeCount;
                }
                eventString += "totalFileSize:"+totalFileSize+",totalStrokeCount="+totalStrokeCount+";";

                NLog.d("ACTION_OFFLINE_TRANSFER_SUCCESS eventString="+eventString);
                Map<String, String> eventparams =
                        new HashMap<String, String>();
                eventparams.put("OfflineTransfer_Success",eventString);
                FlurryAgent.logEvent("PenAction", eventparams);

                mOfflineNoteForAnalyticsList.clear();
            }

            // Only for notes outside section 4 and only under protocol version 1, the pen is asked
            // to remove the note's stored offline data; a ProtocolNotSupportedException is just
            // printed.
            if (currentNote.section_id != 4) {
                try
                {
                    if (PenCtrl.getInstance().getProtocolVersion() == 1) {
                        PenCtrl.getInstance().removeOfflineData(4, currentNote.note_id);
                    }
                }
                catch (ProtocolNotSupportedException e)
                {
                    e.printStackTrace();
                }
            }

            synchronized (noteLock) {
                currentNote = null;
            }

            // Removes the head the request thread peeked; notifyAll then makes it peek the next
            // note.
            mRequestQueue.poll();
            synchronized (mRequestQueue) {
                mRequestQueue.notifyAll();
            }
        }
    }


    /**
     * Called with the path of a file the pen library has written; parsing happens later on the
     * process thread.
     */
    public void onCreateFile(int section_id, int owner_id, int note_id, String path) {
        enqueueProcessQueue(new OfflineDataFile(section_id, owner_id, note_id, path));
    }

    /**
     * total > 0 keeps notifyProgress from dividing by zero; the note id is passed as the broadcast
     * type.
     */
    public void onChangeDownloadStatus(int total, int progress) {
        if (currentNote != null && currentNote.owner_id != 4 && total > 0) {
            notifyProgress(currentNote.note_id, false, progress, total);
        }

    }


    /**
     * The offer happens outside the lock, but the process thread re-checks isEmpty inside the same
     * monitor before waiting, so a file offered just before it waits is not missed.
     */
    private void enqueueProcessQueue(OfflineDataFile oFile) {
        mProcessQueue.offer(oFile);
        synchronized (mProcessQueue) {
            mProcessQueue.notifyAll();
        }
    }

    /**
     * Returns an empty list when the file is missing or fails to parse. Calibration is applied
     * only when a stored pen with a MAC address exists. A failed file is renamed, so the later
     * oFile.delete() finds nothing and the .err file stays.
     */
    private ArrayList<Stroke> fileToStroke(OfflineDataFile sfile) {
        ArrayList<Stroke> strokes = new ArrayList<Stroke>();

        File sfileObj = new File(sfile.file_path);

        if (!sfileObj.exists()) {
            NLog.e("[OfflineTask] file not found : " + sfile.file_path);
        } else {
            OfflineFileParser parser = new OfflineFileParser(sfileObj);

            PenInfo info = NoteStore.Pens.getPenInfo(context.getContentResolver());
            if (info != null && info.macAddress != null) {
                float[] factor = PrefHelper.getInstance(context).getCalibrateFactor(info.macAddress);

                parser.setCalibrate(factor);
            }

            try {
                Stroke[] ss = parser.parse();

                if (ss != null && ss.length > 0) {
                    for (Stroke s : ss) {
                        strokes.add(s);
                    }
                }

            } catch (Exception e) {
                NLog.e("[OfflineTask] parse file exeption occured.", e);
                // .pen 파일을 .err 파일로 변경
                sfileObj.renameTo(new File(sfile.file_path + EXT_ERR));
            }
        }

        return strokes;
    }

    //stroke 를 직접 주는 protocol
    public synchronized void processDataProtocol2(Stroke[] strokearr, int section_id, int owner_id, int note_id) {
        // Strokes come straight from the pen here. Nothing is stored when there is no active
        // notebook id above 0. The array is copied into a list because processData clears the list
        // it gets.
        long targetId = NoteStore.Notebooks.getActiveNotebookId(context, note_id, true, false);
        if(targetId > 0)
        {
            ArrayList<Stroke> strokes = new ArrayList<Stroke>();

            for (Stroke s : strokearr) {
                strokes.add(s);
            }

            if(CommonUtils.isMoleskinePlannerType(note_id)) {
                mOfflineMoleskinePlannerStroke.addAll(strokes);
            }

            processData(strokes, note_id, targetId);
            strokes.clear();
        }
    }

    //stroke 를 주는것이 아니라 offline 정보가 포함된 파일을 주는 protocol
    private void processData(OfflineDataFile oFile) {
        // After its strokes are stored the file is deleted. With no active notebook the file is
        // left in place, and addIncompleteFile re-queues it at the next launch.
        long targetId = NoteStore.Notebooks.getActiveNotebookId(context, oFile.note_id, true, false);
        if(targetId > 0) {
            ArrayList<Stroke> strokes = fileToStroke(oFile);

            if(CommonUtils.isMoleskinePlannerType(oFile.note_id)) {
                mOfflineMoleskinePlannerStroke.addAll(strokes);
            }

            processData(strokes, oFile.note_id, targetId);
            oFile.delete();

        }
    }

    /**
     * Groups strokes by pageId so each page's strokes are inserted together and flushed in one
     * bulk insert. pages lists each page once, e.g. strokes on pages 1, 2, 1 give "1-2-".
     */
    private void processData(ArrayList<Stroke> strokes, int note_id, long targetId)
    {
        String pages = "";

        HashMap<Integer, ArrayList<Stroke>> hash = new HashMap<Integer, ArrayList<Stroke>>();

        ArrayList<Stroke> arr;

        for (Stroke s : strokes) {
            if (hash.containsKey(s.pageId)) {
                arr = hash.get(s.pageId);
                arr.add(s);
            } else {
                arr = new ArrayList<Stroke>();
                arr.add(s);
                hash.put(s.pageId, arr);
            }

            if(!pages.contains(s.pageId+"-"))
            {
                pages += s.pageId+ "-";
            }
        }
        NLog.d("ACTION_OFFLINE_TRANSFER_SUCCESS pages="+pages);

        // Only the first entry with a matching note_id is updated; strokeCount is overwritten by
        // this batch's size while pages are appended.
        if(mOfflineNoteForAnalyticsList != null){
            for(OfflineNoteForAnalytics data: mOfflineNoteForAnalyticsList){
                if(data.note_id == note_id){
                    data.strokeCount = strokes.size();
                    data.notePagesNum += pages;
                    NLog.d("ACTION_OFFLINE_TRANSFER_SUCCESS data.notePagesNum="+data.notePagesNum);
                    break;
                }
            }
        }

        Iterator<ArrayList<Stroke>> iter = hash.values().iterator();
        while (iter.hasNext()) {
            ArrayList<Stroke> nextArr = iter.next();

            for (int i = 0; i < nextArr.size(); i++) {
                insertStroke(targetId, nextArr.get(i));
            }

            // Every stroke in the group shares a page, so cPageDbId, set by insertStroke, is that
            // page's row.
            flushDot(cPageDbId);
        }

        hash.clear();
        strokes.clear();
    }

    /**
     * Percent is truncated, e.g. progress 37 of 200 gives 18.5 and then 18. It is broadcast only
     * when it differs from the last value in stProgress, and total is recorded as the note's
     * fileSize.
     */
    private void notifyProgress(int type, boolean isOnline, int progress, int total) {

        int perc = (int) ((((double)progress / (double)total) * 100));

        if (perc != stProgress && (perc % OfflineCtrl.NOTICE_MIN_GAP) == 0) {
            sendStatusByBroadcast(type, isOnline, perc);
        }

        if(mOfflineNoteForAnalyticsList != null){
            for(OfflineNoteForAnalytics data: mOfflineNoteForAnalyticsList){
                if(data.note_id == type){
                    data.fileSize = total;
                    break;
                }
            }
        }

        stProgress = perc;
    }

    /**
     * Sends the note id and percent in an application broadcast for whichever receiver tracks
     * offline progress.
     */
    private void sendStatusByBroadcast(int type, boolean isOnline, int progress) {
        Intent ig = new Intent("kr.dravevel.moleskinenote.broadcast.action.offline_data");
        ig.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", type);
        ig.putExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_progress", progress);
        context.sendBroadcast(ig);
    }

    private int prevNoteId = -1;

    /**
     * The note is peeked rather than polled, so currentNote stays at the head of the queue until
     * onFinishDownload removes it. An interrupt is logged and the thread ends.
     */
    private final class OfflineRequestThread extends Thread {
        @Override
        public void run() {
            // When the queue is empty, requested is null and peek() also returns null, so the
            // thread waits until start notifies it.
            this.setName(this.getClass().getSimpleName());
            while (true) {

                final OfflineNote requested = mRequestQueue.peek();
                if (requested != null) {

                    synchronized (noteLock) {
                        currentNote = requested;
                        NLog.i("[OfflineTask] download start => sectionId : " + currentNote.section_id + ", ownerId : " + currentNote.owner_id + ", noteId : " + currentNote.note_id);
                        PenCtrl.getInstance().reqOfflineData(currentNote.section_id, currentNote.owner_id, currentNote.note_id);
                    }
                }
                try {
                    synchronized (mRequestQueue) {
                        // Waits only while the same note is still at the head. If onFinishDownload
                        // polled it in between, the loop requests the next one at once instead of
                        // missing the wakeup.
                        if (mRequestQueue.peek() == requested)
                            mRequestQueue.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

            }
        }
    }

    private final class OfflineProcessThread extends Thread {
        @Override
        public void run() {
            // Drains every queued file, then sends Notebooks and Pages change notifications if the
            // download has finished, so observers refresh after data is written. Files of section
            // 4 are polled but not processed.
            this.setName(this.getClass().getSimpleName());
            while (true) {

                while (!mProcessQueue.isEmpty()) {
                    isWorking = true;

                    final OfflineDataFile oFile = mProcessQueue.poll();

                    NLog.d("[OfflineTask] process offline file => " + oFile.file_path);

                    if (oFile.section_id != 4) {
                        processData(oFile);
                    }
                }

                if (isDownloadFinish) { // 완료되었을 경우. processQueue 에 있는 데이터를 처리한 후 호출해 주기 위함.
                    NLog.d("OffLine processData notifyChange");
                    context.getContentResolver().notifyChange(NoteStore.Notebooks.getContentUri(), null);
                    context.getContentResolver().notifyChange(NoteStore.Pages.getContentUri(), null);
                }

                try {
                    synchronized (mProcessQueue) {
                        // Cleared inside the monitor before waiting, so onFinishDownload sends the
                        // notifications itself while this thread is idle.
                        isWorking = false;
                        if (mProcessQueue.isEmpty())
                            mProcessQueue.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /*
     *			DB Methods
     */

    private Context context;
    /**
     * Last broadcast percent; -1 lets the first 0% go out.
     */
    int stProgress = -1;
    /**
     * cNotebookId, cPageNumber and cPageDbId cache the last page lookup, so insertStroke queries
     * the provider only when the notebook or page number changes.
     */
    long cPageNumber = -1;
    long cNotebookId = -1;
    long cPageDbId = -1;

    /**
     * One dot list per stroke, buffered until flushDot writes them for the current page.
     */
    private ArrayList<ArrayList<Dot>> dumpDot = new ArrayList<ArrayList<Dot>>();

    /**
     * Example: a stroke start time of 1,234,567 ms is stored as 1234.
     */
    private void updateOfflineHistory(long pageDbId, long notebookId, long time) {
        ContentValues value = new ContentValues();

        value.put("timestamp", time / 1000); // timestamp 는 시간/1000 한 값으로 call

        NoteStore.History.updateHistory(context.getContentResolver(), 3, notebookId, pageDbId, value);
    }

    /**
     * Resolves the page row, inserting it when missing and recording history with the stroke's
     * start time. It then converts each dot: x keeps its integer part and fx its next two decimal
     * digits, e.g. 12.345 gives x 12 and fx 34.
     */
    private void insertStroke(long notebookDbId, Stroke st) {

        if (cNotebookId != notebookDbId || cPageNumber != st.pageId) {
            cPageDbId = NoteStore.Pages.getPageId(context.getContentResolver(), notebookDbId, st.noteId, st.pageId); // 현재 페이지의 id

            if (cPageDbId <= 0) {
                cPageDbId = NoteStore.Pages.getPageIdByInsert(context.getContentResolver(), notebookDbId, st.noteId, st.pageId, false);

                if (cPageDbId > 0) {
                    // 새로 insert 된 page의 경우 history 업데이트
                    updateOfflineHistory(cPageDbId, notebookDbId, st.timeStampStart);
                }
            }
        }

        cNotebookId = notebookDbId;
        cPageNumber = st.pageId;

        Dot rdot;
        ArrayList<Dot> dotArray = new ArrayList<Dot>();
        for (int i = 0, size = st.size(); i < size; i++) {

            Dot dot = st.get(i);

            int x = (int) dot.x;
            int y = (int) dot.y;

            int fx = (int) (dot.x * 100.f - x * 100);
            int fy = (int) (dot.y * 100.f - y * 100);

            rdot = new Dot(x
                    , y
                    , fx
                    , fy
                    , dot.pressure

                    , dot.dotType
                    , dot.timestamp
                    , st.sectionId
                    , st.ownerId
                    , st.noteId
                    , st.pageId
                    , st.color
                    , dot.penTipType
                    , dot.tiltX
                    , dot.tiltY
                    , dot.twist
            );

            dotArray.add(rdot);
        }

        // Strokes of two or more dots are forced to start with a down and end with an up; a
        // single-dot stroke is left as is.
        if (dotArray.size() >= 2 && !DotType.isPenActionDown(dotArray.get(0).dotType)) {
            dotArray.get(0).dotType = DotType.PEN_ACTION_DOWN.getValue();
        }

        if (dotArray.size() >= 2 && !DotType.isPenActionUp(dotArray.get(dotArray.size() - 1).dotType)) {
            dotArray.get(dotArray.size() - 1).dotType = DotType.PEN_ACTION_UP.getValue();
        }

        // Empty strokes are never buffered, so createStrokeContentValue never returns null for
        // flushDot.
        if (dotArray.size() > 0) {
            dumpDot.add(dotArray);
        }

        SymbolChecker.getInstance().checkStroke(st.noteId, st.pageId, cNotebookId, cPageDbId, st, false, "email");
    }

    /**
     * Builds one row per buffered stroke and writes them all with one bulkInsert. Color comes from
     * the color history at the pen's color index, and width from the pen size. The first stroke is
     * flagged so the notebook's creation date may move earlier.
     */
    private void flushDot(long pageId) {
        if (dumpDot.size() > 0) {

            int vSize = dumpDot.size();
            ContentValues[] vSetTemp = new ContentValues[vSize];
            ContentValues a = null;
            ArrayList<Dot> vDot = null;

            PenInfo info = NoteStore.Pens.getPenInfo(context.getContentResolver());
            int colorIndex = CommonUtils.getNeoPenColorIndex(info.colorIndex);
            int[][] tempHistory = CommonUtils.getColorHistory(context, true);

            int penWidth = info.size;
            int penColor = tempHistory[colorIndex][0];

            for (int i = 0; i < vSize; i++) {
                vDot = dumpDot.get(i);

                if (i == 0) {
                    a = createStrokeContentValue(pageId, vDot, true, penColor, penWidth);
                } else {
                    a = createStrokeContentValue(pageId, vDot, penColor, penWidth);
                }

                vSetTemp[i] = a;
            }

            context.getContentResolver().bulkInsert(NoteStore.Strokes.getContentUri(), vSetTemp);

            dumpDot.clear();
        }
    }

    private ContentValues createStrokeContentValue(long pageDbId, ArrayList<Dot> dotArray, int penColor, int penWidth) {
        return createStrokeContentValue(pageDbId, dotArray, false, penColor, penWidth);
    }

    /**
     * Returns null for an empty list. Each dot takes 16 bytes, so 50 dots give an 800-byte blob.
     * The notebook's date_created moves back to the last dot's time only for the first stroke of a
     * flush, and date_modified moves forward to it. Missing dates become -1 and are left alone.
     */
    private ContentValues createStrokeContentValue(long pageDbId, ArrayList<Dot> dotArray, boolean isFirstStroke, int penColor, int penWidth)
    {
        ContentValues v = null;
        final int N = dotArray.size();

        if (N == 0) return v;

        Dot vFirst = dotArray.get(0);

        Dot vLast = dotArray.get(dotArray.size() - 1);

        v = new ContentValues();

        v.put("color", penColor);
        v.put("thickness", penWidth);
        v.put("page_id", pageDbId);
        v.put("start", vFirst.timestamp);
        v.put("end", vLast.timestamp);

        // each dot is serialized into 16 bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream(N * 16);
        try {
            for(Dot d : dotArray) {
                baos.write(d.toByteArray(16));
            }

            v.put("dots", baos.toByteArray());

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        int noteType = vLast.noteId;
        HashMap<String, Long> notebookInfoMap = NoteStore.Notebooks.getActiveNotebookInfo(context, noteType);
        Long notebookId = notebookInfoMap.get("_id");
        Long date_create = notebookInfoMap.get("date_created");
        Long date_modified = notebookInfoMap.get("date_modified");
        if(notebookId == null)
            notebookId = (long) -1;

        if (date_create == null)
            date_create = (long) -1;

        if(date_modified == null)
            date_modified = (long) -1;

        ContentValues updateValues = new ContentValues();
        if(isFirstStroke)
        {
            NLog.d("createStrokeContentValue date_create="+date_create+";lastDot.timestamp="+vLast.timestamp);
            if(date_create != -1 && date_create > vLast.timestamp)
            {
                updateValues.put("date_created", vLast.timestamp);
            }
        }
        if(date_modified != -1 && date_modified < vLast.timestamp)
        {
            updateValues.put("date_modified", vLast.timestamp);
        }

        if(updateValues.size() > 0) {
            context.getContentResolver().update(NoteStore.Notebooks.getContentUri(), updateValues, "_id=" + notebookId, null);
        }

        // Empties the caller's list, which is the one held in dumpDot; dumpDot itself is cleared
        // after the bulk insert.
        dotArray.clear();

        return v;
    }

    public interface OfflineListener {
        public void onSealComplete();
    }

    /**
     * Runs at launch to requeue files left in the pen library's offline folder. Names are split on
     * "_", e.g. "3_27_603_1.pen" gives section 3, owner 27 and note 603. Names with fewer than
     * three parts are skipped, section 4 files are deleted and all others are queued.
     */
    private void addIncompleteFile() {

        String filepath = OfflineFile.getOfflineFilePath();

        File path = new File(filepath);

        if (path != null && path.listFiles() != null && path.listFiles().length > 0) {
            for (File file : path.listFiles()) {

                String filename = file.getName();

                if (filename.endsWith(EXT_PEN) || filename.endsWith(EXT_ZIP)) {

                    // 파일명에서 추출된 notebook 정보
                    int section_id;
                    int owner_id;
                    int note_id;

                    String[] arr = filename.split("_");

                    if (arr.length < 3) {
                        NLog.e("[OfflineTask] addIncompleteFile " + file.getAbsolutePath() + " parse error!!");
                        continue;
                    }

                    section_id = Integer.parseInt(arr[0]);
                    owner_id = Integer.parseInt(arr[1]);
                    note_id = Integer.parseInt(arr[2]);

                    if (section_id == 4) {
                        file.delete();
                    } else if (section_id != 4) {
                        enqueueProcessQueue(new OfflineDataFile(section_id, owner_id, note_id, file.getAbsolutePath()));
                    }
                }
            }
        }
    }

    /**
     * Per-note counters for the transfer event; notePagesNum holds page ids joined by "-", not a
     * count.
     */
    public class OfflineNoteForAnalytics {
        public int section_id;
        public int owner_id;
        public int note_id;
        public long fileSize = 0;
        public long strokeCount = 0;
        public String notePagesNum = "";

        public OfflineNoteForAnalytics(int section_id, int owner_id, int note_id) {
            this.section_id = section_id;
            this.owner_id = owner_id;
            this.note_id = note_id;
        }
    }
}
