/*
 * Shows one stored note page and plays it back in two modes: replay mode redraws the page's
 * strokes one at a time, and voice mode plays the page's audio recordings while marking the
 * strokes written during each recording. onCreate and onNewIntent load the page's strokes through
 * NoteStore and wait for the renderer's layout before drawing. Button and listener code is wired
 * inside that layout callback. Replay runs in ReplayTask, which posts one stroke at a time to the
 * UI thread through mHandler, sharing locationIndex and the playing flags with it. Voice playback
 * runs in PlayVoice, which polls the MediaPlayer and advances DrawStrokeIndex through
 * mAudioStrokes. In both modes the seek bar's 0–1000 range is converted to a stroke index or an
 * audio position.
 */
package kr.dravevel.moleskinenote.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.audio.AudioFile;
import kr.dravevel.moleskinenote.audio.AudioUtil;
import kr.dravevel.moleskinenote.audio.FileCtrl;
import kr.dravevel.moleskinenote.ctrl.SwipeDismissListViewTouchListener;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.ReplayRendererView;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.util.UiUtils;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;
import kr.dravevel.sdk.util.NLog;

public class ReplayPageActivity extends BaseActivity
{
    /**
     * Prefix added to this activity's log lines.
     */
    final String TAG = "NeoNote/ReplayActivity";
    private Button btnStart;
    private Button btnPause;
    private Button btnListview;
    private Button btnSpeed;

    private Button btnReplayMode;
    private Button btnVoiceMode;
    private Button btnEdit;
    private SeekBar seekbar;
    private TextView txtProgress;
    private TextView txtRemain;
    private View layBot;
    private View layTop;
    private ListView listAudioList;
    private MyArrayAdapter mAudioAdp;
    private ImageView imgTapStroke;
    private ImageView imgTapVoice;

    private Handler mHandler;
    private ReplayRendererView mReplayRendererView;

    private Object mLockNewStrokes = new Object();
    /**
     * While true, TouchPlayistener ignores every touch; initVoiceViewWithIndex sets it for the
     * length of its redraw.
     */
    private boolean TouchDisable = false;

    private SwipeDismissListViewTouchListener touchListener;

    /**
     * Page identity read from the intent extras; m_pageId holds the "pageId" extra, which
     * startReplayPageActivity fills with the page number, not a database id.
     */
    private int m_noteId = 0;
    private int m_pageId = 0;
    private int m_noteType = 0;
    private long mTimeStamp = 0;
    /**
     * Database id of the page, used to load its strokes and to look up the recordings linked to
     * it.
     */
    private long m_pageDBId = 0;

    /**
     * Notebook type and page currently drawn in voice mode; initVoiceViewWithIndex can move them
     * to the page of another audio stroke, and initVoicView resets them to m_noteType and
     * m_pageId.
     */
    private int noteType = 0;
    private int pageNumber = 0;

    /**
     * Seek bar range; progress / 1000 is used as a fraction of the stroke list or of the recording
     * length.
     */
    private final int SeekBarMaxValue = 1000;
    /**
     * True for stroke replay, false for voice mode; most handlers branch on it.
     */
    private boolean replayMode = true;
    /**
     * Set when the user grabs the seek bar, to remember whether replay or audio was running; the
     * stop-tracking handler and btnPause read it to decide whether to resume.
     */
    private boolean isplaying = false;
    /**
     * Set until initReplayView's posted redraw finishes; while it or isVoiceLoading is set, both
     * mode buttons ignore clicks.
     */
    private boolean isReplayLoading = true;
    private boolean isVoiceLoading = false; // VoiceLoading
    /**
     * Loop condition of ReplayTask; clearing it makes the running task stop after its current
     * sleep.
     */
    private boolean isReplayPlaying = false;
    /**
     * Marks a pause (as opposed to an end or a stop), so ReplayTask neither resets the seek bar
     * nor clears the keep-screen-on flag.
     */
    private boolean isReplayPause = false;
    /**
     * Incremented by every startReplay; each ReplayTask copies the value it was created with and
     * stops as soon as a newer task exists. It is volatile so the background loop sees the
     * increment from the UI thread.
     */
    private volatile int replayGeneration = 0;

    /**
     * Milliseconds slept between replayed strokes; the speed button cycles it through 200, 100, 50
     * and 25. uiVoiceplay also uses it as a posting delay.
     */
    private int DELAY_TIME = 200;
    /**
     * Index in mStrokes of the next stroke to draw in replay mode; the seek-bar mapping sets it
     * and ReplayTask's posted runnables advance it on the UI thread.
     */
    private int locationIndex = 0;

    /*-------------------Use For VoiceReplay--------------------*/
    MediaPlayer mediaplay;
    /**
     * Duration of the loaded recording in milliseconds, forced to at least 1 because it is a
     * divisor in the seek and polling arithmetic.
     */
    long Audiogap;
    /**
     * Recording last opened from the start; btnStart and the seek bar restart this file in voice
     * mode.
     */
    private File mRecordingFile;
    /**
     * Recordings linked to the page. List rows and this list are both deleted by the same
     * position, so row i is expected to be recording i.
     */
    ArrayList<AudioFile> audioFileArray = new ArrayList<AudioFile>();
    /**
     * [0] is the recording's start timestamp from FileCtrl.getStartTime, [1] is that start plus
     * Audiogap.
     */
    long[] AudioStartEndTime = new long[2];

    /**
     * Index in mAudioStrokes of the next stroke to mark as played during voice playback.
     */
    int DrawStrokeIndex = 0;
    /*-----------------------------------------*/

    private ArrayList<NNStroke> mStrokes = new ArrayList<NNStroke>();
    /**
     * Strokes of every page linked to the page's recordings, loaded once on the first switch to
     * voice mode and cleared by onNewIntent.
     */
    private ArrayList<NNStroke> AllStrokes = new ArrayList<NNStroke>();
    /**
     * Strokes from AllStrokes whose start time falls strictly inside some recording.
     */
    private ArrayList<NNStroke> mAudioStrokes = new ArrayList<NNStroke>();
    /**
     * Strokes from AllStrokes that start outside every recording.
     */
    private ArrayList<NNStroke> nonAudioStrokes = new ArrayList<NNStroke>();

    private final int NonAudioColor = Color.rgb(25, 25, 25);
    /**
     * Same grey as NonAudioColor at alpha 51 of 255 (20% opacity), used for strokes of type 2.
     */
    private final int NonAudioHeightLightColor = Color.argb(51, 25, 25, 25);

    /**
     * Colour of audio strokes not yet reached; PlayedColor has the same RGB value, and played
     * strokes are told apart by their wider line.
     */
    private final int AudioColor = Color.rgb(160, 10, 50);
    private final int PlayingColor = Color.argb(102, 160, 10, 50);
    private final int PlayedColor = Color.rgb(160, 10, 50);
    /**
     * Line width for audio strokes not yet played; played strokes use their own thickness, with 1
     * widened to 2.
     */
    private final int AudioLinePre = 1;

    /**
     * In edit mode, list rows show a delete icon, swiping a row is enabled and tapping a row asks
     * to delete it instead of playing it.
     */
    private boolean editMode = false;

    /**
     * Computed by uiReplay from the recording count; decides whether the voice-mode button is
     * enabled.
     */
    private boolean isExistAudioFile = false;

    /**
     * Formatted length of the current recording, written back into txtRemain when playback ends.
     */
    private String voiceRemainText = "";

    private SlidingUpPanelLayout mSlidingPanel;

    /**
     * The page number travels under the "pageId" key; no "noteId" extra is added, so onCreate's
     * getInt("noteId") returns its default of 0.
     */
    public static void startReplayPageActivity(Context context, long pageDBId, int pageNumber, int noteType, long timeStamp)
    {
        Intent intent = new Intent(context, ReplayPageActivity.class);
        intent.putExtra("pageId", pageNumber);
        intent.putExtra("noteType", noteType);
        intent.putExtra("timeStamp", 0L);
        intent.putExtra("pageDBId", pageDBId);
        context.startActivity(intent);
        NLog.d("ReplayPageActivity startReplayPageActivity pageDBId=" + pageDBId + "pageId" + pageNumber);
    }

    /**
     * List adapter whose rows are recording start times; each row's TextView is tagged with its
     * position, and in edit mode a delete icon is drawn on its right.
     */
    private class MyArrayAdapter extends ArrayAdapter<String>
    {
        public MyArrayAdapter(Context context, int resource, int textViewResourceId)
        {
            super(context, resource, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);
            TextView mtextView = (TextView) v.findViewById(R.id.textView_audio_file);
            mtextView.setTag(position);
            // changeEditMode calls notifyDataSetChanged, which re-runs getView so the icon is
            // added or removed on every visible row.
            if (editMode)
            {
                mtextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_taglist_del, 0);
            } else
            {
                mtextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return v;
        }
    }

    /**
     * After a rotation or similar change, waits until the renderer has its new size, then redraws
     * for the current state: strokes up to the seek position while replaying, the full page when
     * replay is idle, or the voice view at DrawStrokeIndex.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        UiUtils.waitForLayoutPrepared(mReplayRendererView, new UiUtils.LayoutPreparedListener()
        {
            @Override
            public void onLayoutPrepared(View preparedView)
            {
                if (mStrokes != null)
                {
                    if (replayMode) //ReplayMode
                    {
                        if (isReplayPlaying)
                        {
                            initReplayViewWithProgress();
                        } else
                        {
                            initReplayView();
                        }
                    } else // VoiceMode
                    {
                        initVoiceViewWithIndex(DrawStrokeIndex);
                    }
                }
            }
        });
    }

    /**
     * Builds the UI, reads the extras, loads the page strokes and sets the initial replay-mode
     * state. Drawing and all click and seek listeners are set up only once the renderer has been
     * laid out, so nothing can draw into a view without a size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(ReplayPageActivity.class.getSimpleName());
        setContentView(R.layout.activity_replay_page);
        FrameLayout frame = (FrameLayout) findViewById(R.id.replay_frame);

        // UI for ActionBar
        ActionBar actionBar = getActionBar();

        // The custom top bar with the two mode buttons replaces the action bar's standard content.
        if (actionBar != null)
            actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ActionBar.LayoutParams alp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        layTop = inflator.inflate(R.layout.view_replay_top, null);

        layTop.setLayoutParams(alp);

        actionBar.setCustomView(layTop);

        actionBar.show();

        // ActionBar UI for my replay
        btnReplayMode = (Button) layTop.findViewById(R.id.btnSplay);
        btnVoiceMode = (Button) layTop.findViewById(R.id.btnVplay);

        // Tab-bar images under the mode buttons; uiReplay and uiVoiceplay swap their selected and
        // normal drawables.
        imgTapStroke = (ImageView) findViewById(R.id.imgtapbarStroke);
        imgTapVoice = (ImageView) findViewById(R.id.imgtapbarVoice);


        layBot = findViewById(R.id.bot_Layout);
        btnStart = (Button) findViewById(R.id.btn_start);
        btnPause = (Button) findViewById(R.id.btn_pause);

        seekbar = (SeekBar) findViewById(R.id.seekBar1);

        txtProgress = (TextView) findViewById(R.id.txtPlayTime);
        txtRemain = (TextView) findViewById(R.id.txtRemainTime);
        btnListview = (Button) findViewById(R.id.btn_listview);
        btnSpeed = (Button) findViewById(R.id.btn_speed);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        listAudioList = (ListView) findViewById(R.id.list_audio);

        // Row layout item_audio_file_list must contain textView_audio_file, which getView looks
        // up.
        mAudioAdp = new MyArrayAdapter(this, R.layout.item_audio_file_list, R.id.textView_audio_file); // VoiceFileList adapter

        seekbar.setMax(SeekBarMaxValue);

        mReplayRendererView = new ReplayRendererView(this);
        // Index 0 puts the renderer first among the frame's children, so it is drawn beneath the
        // other views.
        frame.addView(mReplayRendererView, 0); // 첫번째 : Add the place in Frame

        mHandler = new Handler();
        listAudioList.setAdapter(mAudioAdp);
        // Must run after the adapter is set and before any row is shown, because it installs the
        // swipe, scroll and click handling on listAudioList.
        setListViewListener();

        // get data from intent
        initSlidingPanel();
        // getExtras returns null when the intent has no extras, so the getInt calls throw; the
        // exception is only logged and the ids keep their previous values (0 on first creation).
        try
        {
            Intent intent = getIntent();
            m_noteId = intent.getExtras().getInt("noteId");
            m_pageId = intent.getExtras().getInt("pageId");
            m_pageDBId = intent.getExtras().getLong("pageDBId");
            m_noteType = intent.getExtras().getInt("noteType");
            pageNumber = m_pageId;
            noteType = m_noteType;

        } catch (Exception e)
        {
            NLog.e(TAG, e);
        }

        NLog.d(TAG, TAG + " note/page : " + m_noteId + "/  " + m_pageId);
        NLog.d(TAG, TAG + " mTimeStamp : " + mTimeStamp);

        NNPage mpage = NoteStore.Pages.getPage(getContentResolver(), m_pageDBId);
        mStrokes = mpage.getStrokes();

        // uiShow shows the player bar at once; uiReplay and uiStop post their updates to mHandler
        // and run after this method returns.
        uiShow();
        uiReplay();
        uiStop();
        UiUtils.waitForLayoutPrepared(mReplayRendererView, new UiUtils.LayoutPreparedListener()
        {

            @Override
            public void onLayoutPrepared(View preparedView)
            {
                // First full draw of the page in replay mode; initReplayView also clears
                // isReplayLoading, which unlocks the mode buttons.
                if (mStrokes != null)
                    initReplayView();

                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {

                    // When the drag ends, replay mode either restarts replay (its onPreExecute
                    // redraws up to the new position) or only redraws up to that position. Voice
                    // mode restarts mRecordingFile, which the start-tracking handler released, so
                    // startVoicePlay reloads it and seeks to the new fraction.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        if (replayMode)
                        {
                            if (isplaying)
                            {
                                // Cleared first so a later btnPause in replay mode pauses instead
                                // of restarting.
                                isplaying = false;
                                startReplay();
                                uiStart();
                            } else
                            {
                                initReplayViewWithProgress();
                                uiStop();
                            }
                        } else //:: VoiceMode
                        {
                            if (isplaying)
                            {
                                startVoicePlay(mRecordingFile);
                                uiStart();
                            } else
                            {
                                uiStop();
                            }
                        }
                    }

                    // Stops playback while the user drags: clearing isReplayPlaying ends the
                    // ReplayTask loop, and stopVoicePlay releases the player and nulls mediaplay,
                    // which also ends PlayVoice's polling.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        if (replayMode)
                        {
                            isplaying = isReplayPlaying;
                            isReplayPlaying = false;
                        } else
                        {
                            isplaying = (mediaplay == null ? false : (mediaplay.isPlaying() ? true : false));
                            stopVoicePlay();
                        }

                    }

                    // Progress is only acted on when the drag ends, so intermediate values are
                    // ignored.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                    }
                });
                // Shows the pause button before starting. In voice mode it plays the last opened
                // recording, or else the first recording of the list; with an empty list nothing
                // is played.
                btnStart.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        uiStart();
                        if (replayMode)
                        {
                            startReplay();
                        } else
                        {
                            if (mRecordingFile == null)
                            {
                                if (audioFileArray.size() > 0)
                                {
                                    NLog.d(TAG, TAG + "audioFile 수 : " + audioFileArray.size());
                                    startVoicePlay(audioFileArray.get(0).getFile());
                                }
                            } else
                            {
                                startVoicePlay(mRecordingFile);
                            }

                        }
                    }
                });

                // In replay mode it restarts replay when isplaying is still set, and otherwise
                // pauses at the seek-bar position. In voice mode it only pauses the player, which
                // keeps its position so the next startVoicePlay resumes there.
                btnPause.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        if (replayMode)
                        {
                            if (isplaying)
                            {
                                startReplay();
                                uiStart();
                            } else
                            {
                                pauseReplayView();
                                uiStop();
                            }
                        } else
                        {
                            uiStop();
                            pauseVoicePlay();
                        }
                    }

                });

                // Cycles the label x1 → x2 → x4 → x8 → x1 and the per-stroke delay 200 → 100 → 50
                // → 25 → 200 ms; the label is matched against the localized strings, so any other
                // text leaves both unchanged. The time display in ReplayTask still counts 200 per
                // stroke.
                btnSpeed.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String temp = btnSpeed.getText().toString();
                        if (temp.equals(getResources().getString(R.string.rp_speed_x1)))
                        {
                            btnSpeed.setText(getResources().getString(R.string.rp_speed_x2));
                            DELAY_TIME = 100;
                        } else if (temp.equals(getResources().getString(R.string.rp_speed_x2)))
                        {
                            btnSpeed.setText(getResources().getString(R.string.rp_speed_x4));
                            DELAY_TIME = 50;
                        } else if (temp.equals(getResources().getString(R.string.rp_speed_x4)))
                        {
                            btnSpeed.setText(getResources().getString(R.string.rp_speed_x8));
                            DELAY_TIME = 25;
                        } else if (temp.equals(getResources().getString(R.string.rp_speed_x8)))
                        {
                            btnSpeed.setText(getResources().getString(R.string.rp_speed_x1));
                            DELAY_TIME = 200;
                        }
                    }

                });

                // Opens the recording list with a blurred background. Rows are built only the
                // first time (while the adapter is empty), one per recording whose file exists,
                // labelled with its start time.
                btnListview.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        expandPanel();


                        if (mAudioAdp.isEmpty())
                        {
                            String[] item = new String[audioFileArray.size()];
                            for (int i = 0; i < audioFileArray.size(); i++)
                            {
                                if (audioFileArray.get(i).getFile().exists())
                                {
                                	item[i] = FileCtrl.longToDate(audioFileArray.get(i).getStratTime(
                                					ReplayPageActivity.this.getBaseContext()));
                                    NLog.d(TAG, TAG + " AudioFileList: " + item[i]);
                                    mAudioAdp.add(item[i]);
                                }
                            }
                        }
                    }

                });
                // Ignored while either mode is still loading or when replay mode is already
                // active; otherwise it stops audio, redraws the full page and restores the replay
                // controls.
                btnReplayMode.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (isReplayLoading || isVoiceLoading)
                        {
                            NLog.d("ReplayPageActivity - click replay - loading");
                        } else if (!replayMode)
                        {
                            NLog.d("ReplayPageActivity - replay loading start");
                            isReplayLoading = true;
                            replayMode = true;
                            stopVoicePlay();
                            initReplayView();
                            uiReplay();
                            uiStop();
                        }

                    }

                });
                // Ignored while loading or when voice mode is already active. The first switch
                // loads the page's recordings and the strokes of every page linked to them. Every
                // switch then repaints the current page with audio strokes in the recording colour
                // and sorts all loaded strokes into mAudioStrokes and nonAudioStrokes.
                btnVoiceMode.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (isVoiceLoading || isReplayLoading)
                        {
                            NLog.d("ReplayPageActivity - click voice - loading");
                        } else if (replayMode)
                        {
                            NLog.d("ReplayPageActivity - voice loading start");
                            isVoiceLoading = true;
                            replayMode = false;
                            uiVoiceplay();
                            stopReplay();
                            uiStop();

                            // AllStrokes is the cache; it stays filled until onNewIntent clears
                            // it, so later switches skip the database work.
                            if (AllStrokes.isEmpty())
                            {
                                audioFileArray = AudioUtil.getAudioFileList(getContentResolver(), m_pageDBId);
                                ArrayList<Long> allPageDBId = new ArrayList<Long>();
                                // An explicit iterator is used because recordings whose file is
                                // missing are removed while looping; their voice memo records are
                                // deleted too.
                                for (Iterator<AudioFile> it = audioFileArray.iterator(); it.hasNext(); )
                                {
                                    AudioFile mAudioFile = it.next();
                                    if (mAudioFile.getFile().exists())
                                    {
                                        // One recording can be linked to several pages; their
                                        // database ids are gathered so the strokes of all those
                                        // pages are loaded together.
                                        ArrayList<Long> templist = NoteStore.VoiceMemos.getPageIds(getContentResolver(), mAudioFile.getFile().getAbsolutePath());
                                        for (int j = 0; j < templist.size(); j++)
                                        {
                                            allPageDBId.add(templist.get(j));
                                        }
                                    } else
                                    {
                                        it.remove();
                                        NoteStore.VoiceMemos.removeVoiceMemo(getContentResolver(), mAudioFile.getFile().getAbsolutePath());
                                    }
                                }
                                // If loading is interrupted, AllStrokes keeps its previous (empty)
                                // list and the fallback below redraws the replay view.
                                try
                                {
                                    AllStrokes = NoteStore.Strokes.getStrokes(getContentResolver(), allPageDBId);
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }

                                for (int i = 0; i < audioFileArray.size(); i++)
                                {
                                    Log.d(TAG, TAG + " audioId: " + audioFileArray.get(i).getId() + " pageDBId: " + audioFileArray.get(i).getDBId() + " File path: "
                                            + audioFileArray.get(i).getFile());
                                }
                            }

                            // With no strokes found, the page is redrawn as in replay mode so the
                            // screen is not left blank, and loading is marked finished.
                            if (AllStrokes.isEmpty())
                            {
                                initReplayView();
                                isVoiceLoading = false;
                            } else
                            {
                                mReplayRendererView.initBackground(noteType, pageNumber);
                                mAudioStrokes.clear();
                                // Cleared before refilling because this block runs on every switch
                                // to voice mode, not only on the first load.
                                nonAudioStrokes.clear();
                                for (int j = 0; j < AllStrokes.size(); j++)
                                {
                                    boolean isgetaudio = false;
                                    for (int i = 0; i < audioFileArray.size(); i++)
                                    {
                                        // Both bounds are strict: for a recording from 1000 to
                                        // 5000, a stroke starting at 3000 counts as recorded, one
                                        // starting exactly at 1000 or 5000 does not.
                                        if (AllStrokes.get(j).ts_dot_start > audioFileArray
                                                .get(i).getStratTime(ReplayPageActivity.this.getBaseContext())
                                                &&
                                                AllStrokes.get(j).ts_dot_start < audioFileArray
                                                        .get(i).getEndTime(ReplayPageActivity.this.getBaseContext()))
                                        {
                                            isgetaudio = true;
                                        }
                                    }
                                    if (isgetaudio)
                                    {// 녹음된 구간
                                        // Only strokes of the page and notebook type on screen are
                                        // drawn, but every stroke is still added to its list so
                                        // playback can follow writing onto other pages.
                                        if (AllStrokes.get(j).page_number == pageNumber && AllStrokes.get(j).notebook_type == noteType)
                                            sendStrokeToView(AllStrokes.get(j), AudioColor, AudioLinePre, false);
                                        mAudioStrokes.add(AllStrokes.get(j));
                                    } else
                                    {// 녹음되지 않은 구간
                                        if (AllStrokes.get(j).page_number == pageNumber && AllStrokes.get(j).notebook_type == noteType)
                                        {
                                            // Strokes of type 2 get the 20%-opacity grey; all
                                            // others get solid grey, both at their own thickness.
                                            if (AllStrokes.get(j).type == 2)
                                            {
                                                sendStrokeToView(AllStrokes.get(j), NonAudioHeightLightColor, AllStrokes.get(j).mThickness, false);
                                            } else
                                            {
                                                sendStrokeToView(AllStrokes.get(j), NonAudioColor, AllStrokes.get(j).mThickness, false);
                                            }
                                        }
                                        nonAudioStrokes.add(AllStrokes.get(j));
                                    }
                                }
                                mReplayRendererView.invalidate();
                                NLog.d("ReplayPageActivity - voice loading Finish");
                                isVoiceLoading = false;
                            }
                        }
                    }

                });

                btnEdit.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        changeEditMode();
                    }

                });

                // Setting a click listener makes the renderer clickable, so it keeps receiving the
                // touch sequence through ACTION_UP even though TouchPlayistener returns false.
                mReplayRendererView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });

                mReplayRendererView.setOnTouchListener(TouchPlayistener);
            }
        });
    }

    /**
     * Reuses the running activity for another page: reloads the strokes, clears the voice-mode
     * caches and list rows so the next switch to voice mode reloads them, forgets the last
     * recording and returns to replay mode. It reads the passed intent directly.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        FlurryAgent.logEvent(ReplayPageActivity.class.getSimpleName());

        try
        {
            m_noteId = intent.getExtras().getInt("noteId");
            m_pageId = intent.getExtras().getInt("pageId");
            m_pageDBId = intent.getExtras().getLong("pageDBId");
            m_noteType = intent.getExtras().getInt("noteType");
            pageNumber = m_pageId;
            noteType = m_noteType;
        } catch (Exception e)
        {
            Log.e(TAG, TAG + e.toString());
        }
        Log.d(TAG, TAG + " note/page : " + m_noteId + "/  " + m_pageId);
        Log.d(TAG, TAG + " mTimeStamp : " + mTimeStamp);

        NNPage mpage = NoteStore.Pages.getPage(getContentResolver(), m_pageDBId);
        mStrokes = mpage.getStrokes();

        AllStrokes.clear();
        mAudioAdp.clear();
        mAudioStrokes.clear();
        nonAudioStrokes.clear();
        mRecordingFile = null;
        replayMode = true;
        uiShow();
        uiReplay();
        uiStop();
        UiUtils.waitForLayoutPrepared(mReplayRendererView, new UiUtils.LayoutPreparedListener()
        {

            @Override
            public void onLayoutPrepared(View preparedView)
            {
                if (mStrokes != null)
                    initReplayView();
            }
        });
    }

    /**
     * Wires the recording list: swipe-to-dismiss and row taps both go through deleteItem, and a
     * row tap outside edit mode plays that recording.
     */
    private void setListViewListener()
    {
        ListView lv = listAudioList;
        touchListener =
                new SwipeDismissListViewTouchListener(lv,
                        new SwipeDismissListViewTouchListener.DismissCallbacks()
                        {
                            @Override
                            public boolean canDismiss(int position)
                            {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions)
                            {
                                // Each dismissed position opens its own confirmation dialog; the
                                // entry is removed only when the user confirms.
                                for (int position : reverseSortedPositions)
                                    deleteItem(position);
                            }
                        });

        lv.setOnTouchListener(touchListener);
        // Swiping starts disabled and is turned on only by changeEditMode or by the scroll
        // listener below while editMode is set.
        touchListener.setEnabled(false);
        lv.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Swiping is allowed only in edit mode and never while the list is being scrolled
                // by touch, so a scroll gesture does not dismiss a row.
                touchListener.setEnabled(!(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && editMode);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
            }
        });

        // ListView에 클릭 이벤트 리스너 부착
        lv.setClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id)
            {
                if (editMode)
                {
                    deleteItem(position);
                } else
                {
                    // Plays the tapped row: the panel is collapsed, the old player is released and
                    // the seek bar reset to 0, so startVoicePlay opens this file from its
                    // beginning.
                    if (mSlidingPanel.isPanelExpanded()) {
                        mSlidingPanel.collapsePanel();
                    }
                    stopVoicePlay();
                    seekbar.setProgress(0);
                    startVoicePlay(audioFileArray.get(position).getFile());
                }

            }
        });

        // fully transparent white
        lv.setSelector(new PaintDrawable(0x00FFFFFF));
    }

    /**
     * Toggles edit mode, re-renders the rows so their delete icons appear or disappear, switches
     * swipe-to-dismiss to match and changes the button label.
     */
    private void changeEditMode()
    {
        if (editMode)
        {
            editMode = false;
            mAudioAdp.notifyDataSetChanged();
            touchListener.setEnabled(editMode);
            btnEdit.setText(R.string.rp_memo_edit);
        } else
        {
            editMode = true;
            mAudioAdp.notifyDataSetChanged();
            touchListener.setEnabled(editMode);
            btnEdit.setText(R.string.rp_memo_done);
        }

    }

    /**
     * Asks for confirmation, naming the recording by its start time. On OK it removes the row, the
     * voice memo records for the file's path, the file itself and the list entry, in that order,
     * so the path is still available to the record deletion.
     */
    private void deleteItem(final int position)
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
                String message = getString(R.string.d_delete_audio_popup,
						FileCtrl.longToDate(audioFileArray.get(position).getStratTime(getBaseContext())));
        ab.setMessage(message);
        ab.setTitle(R.string.d_delete_audio_popup_title);
        ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                NLog.d("NeoNote/ReplayActivity", " Delete Audio File");

                dialog.dismiss();
                // The position is checked again because the dialog can be confirmed after other
                // rows were already removed.
                if(mAudioAdp.getCount() > position) {
	                mAudioAdp.remove(mAudioAdp.getItem(position));
	                mAudioAdp.notifyDataSetChanged();
	                NoteStore.VoiceMemos.removeVoiceMemo(getContentResolver(), audioFileArray.get(position).getFile().getAbsolutePath());
	                NLog.d(TAG, TAG + "deleteFilename : " + audioFileArray.get(position).getFile().getName() + ";Path : " + audioFileArray.get(position).getFile().getAbsolutePath());
	                audioFileArray.get(position).delete(); // 실제 파일 제거
	                audioFileArray.remove(position);
	                NLog.d(TAG, TAG + "Array list remove delete : ");
                }
            }
        });
        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                NLog.d(TAG, "Cancel click");
                dialog.dismiss();
            }
        });
        ab.show();
    }

    /**
     * Sets up the sliding recording panel: dragging it past halfway hides the top bar, any slide
     * hides the player bar, and collapsing restores the player and drops the blurred background.
     */
    private void initSlidingPanel() {
        mSlidingPanel = (SlidingUpPanelLayout) findViewById(R.id.rp_sliding_panel);
        mSlidingPanel.setEnableDragViewTouchEvents(true);

        View dragView = findViewById(R.id.rp_drag_view);
        mSlidingPanel.setDragView(dragView);

        mSlidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                 // slideOffset runs from 0 (collapsed) toward 1 (expanded); the top bar is shown
                 // below 0.5 and hidden from 0.5 up.
                 if (slideOffset < 0.5f) {
                    if (layTop.getVisibility() == View.GONE) {
                        layTop.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (layTop.getVisibility() == View.VISIBLE) {
                        layTop.setVisibility(View.GONE);
                    }
                }

                if (layBot.getVisibility() != View.GONE)
                {
                    layBot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelCollapsed(View panel)
            {
            	setPlayerVisible();
                mSlidingPanel.setBackgroundResource(0);

                // When every recording has been deleted while in voice mode, collapsing the panel
                // returns to replay mode with the same steps as the replay button.
                if(audioFileArray.size() == 0 && !replayMode) // 데이터가 존재 하지 않는 경우에 Replay Play 처리
                {
                    isReplayLoading = true;
                    replayMode = true;
                    stopVoicePlay();
                    initReplayView();
                    uiReplay();
                    uiStop();
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {
                setPlayerVisible();
            }
        });
    }

    /**
     * Only animates when the bar is hidden, so repeated collapse or hide callbacks do not restart
     * the slide-in animation.
     */
    private void setPlayerVisible() {
        if (layBot.getVisibility() != View.VISIBLE) {
            layBot.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            layBot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expands the panel, then captures the renderer into a bitmap on a background thread, blurs it
     * with radius 5 and sets it as the panel background. Any failure leaves the result null and
     * the background unchanged.
     */
    private void expandPanel() {
        mSlidingPanel.expandPanel();

        if (mReplayRendererView != null){
            AsyncTask<ReplayRendererView, Void, BitmapDrawable> replayAsyncTask = new AsyncTask<ReplayRendererView, Void, BitmapDrawable>()
            {
                @Override
                protected BitmapDrawable doInBackground(ReplayRendererView... params)
                {
                    BitmapDrawable dr = null;
                    try {
                        Bitmap bmp = ImageLoaderUtils.getBitmapFromView(mReplayRendererView);
                        Bitmap blurBmp = ImageLoaderUtils.createBlurBitmap(ReplayPageActivity.this, bmp, 5f);
                        dr = new BitmapDrawable(getResources(), blurBmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return dr;
                }

                @Override
                protected void onPostExecute(BitmapDrawable result) {
                    if (result != null) {
                        // API 16 added View.setBackground; older versions fall back to the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            mSlidingPanel.setBackground(result);
                        } else {
                            mSlidingPanel.setBackgroundDrawable(result);
                        }
                    }
                }
            };

            // On Honeycomb and later the task runs on the thread pool instead of the default
            // serial queue.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                replayAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , mReplayRendererView);
            } else {
                replayAsyncTask.execute(mReplayRendererView);
            }
        }
    }

    /**
     * The first back press only collapses an open panel. Otherwise showRenderingThumb, the
     * counterpart of hideRenderingThumb in onResume, is called before the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (mSlidingPanel.isPanelExpanded()) {
            mSlidingPanel.collapsePanel();
        } else {
            ServiceBindingHelper.showRenderingThumb();

            super.onBackPressed();
        }
    }

    /**
     * Posted to mHandler so it runs on the UI thread after queued UI updates. It clears the
     * renderer to the page background, adds every stroke whose page_number equals m_pageId in its
     * own colour and thickness, invalidates once and then clears isReplayLoading.
     */
    private void initReplayView()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReplayRendererView.initBackground(m_noteType, m_pageId);
                for (int i = 0; i < mStrokes.size(); i++)
                {
                    if (mStrokes.get(i).page_number == m_pageId)
                        sendStrokeToView(mStrokes.get(i), mStrokes.get(i).mColor, mStrokes.get(i).mThickness, false);
                }
                mReplayRendererView.invalidate();
                NLog.d("ReplayPageActivity - replay loading finish");
                isReplayLoading = false;
            }
        });
    }

    /**
     * Maps the seek bar to a stroke index with integer division, progress × (n − 1) / 1000. With
     * 51 strokes and progress 500 the index is 25, so strokes 0–24 are drawn and replay continues
     * at 25. At progress 1000 the index is 50 = n − 1, which is reset to 0 so a finished replay
     * starts over. An empty list returns at once.
     */
    private void initReplayViewWithProgress()
    {
        if (mStrokes.size() == 0) return;
        // locationIndex is set here, before the posted redraw, so a ReplayTask started right after
        // already sees the new position.
        locationIndex = seekbar.getProgress() * (mStrokes.size() - 1) / SeekBarMaxValue;
        NLog.d(TAG, TAG + " " + locationIndex + "," + mStrokes.size());
        if (locationIndex == mStrokes.size() - 1)
        {
            locationIndex = 0;
        }
        // Background image
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReplayRendererView.initBackground(m_noteType, m_pageId);
                for (int j = 0; j < locationIndex; j++)
                {
                    if (mStrokes.get(j).page_number == m_pageId)
                        sendStrokeToView(mStrokes.get(j), mStrokes.get(j).mColor, mStrokes.get(j).mThickness, false);

                }
                mReplayRendererView.invalidate();
            }
        });
    }

    /**
     * Pauses replay at the seek-bar position with the same index mapping as
     * initReplayViewWithProgress. Clearing isReplayPlaying ends the ReplayTask loop, and
     * isReplayPause tells it to keep the seek bar and the keep-screen-on flag.
     */
    private void pauseReplayView()
    {
        if (mStrokes.size() == 0) return;

        locationIndex = seekbar.getProgress() * (mStrokes.size() - 1) / SeekBarMaxValue;
        NLog.d(TAG, TAG + " " + locationIndex + "," + mStrokes.size());
        if (locationIndex == mStrokes.size() - 1)
        {
            locationIndex = 0;
        }
        isReplayPlaying = false;
        isReplayPause = true;
        // The redraw waits 1000 ms, longer than the largest DELAY_TIME of 200 ms, so it runs after
        // strokes the task had already posted and repaints from a clean background.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Background image
                mReplayRendererView.initBackground(m_noteType, m_pageId);
                for (int j = 0; j < locationIndex; j++)
                {
                    if (mStrokes.get(j).page_number == m_pageId)
                        sendStrokeToView(mStrokes.get(j), mStrokes.get(j).mColor, mStrokes.get(j).mThickness, false);

                }
                mReplayRendererView.invalidate();
            }
        }, 1000);
    }

    /**
     * Shows the pause button in place of the start button; posted so it runs after UI work already
     * queued on mHandler.
     */
    private void uiStart()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                btnPause.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the start button in place of the pause button, posted the same way as uiStart.
     */
    private void uiStop()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                btnPause.setVisibility(View.INVISIBLE);
                btnStart.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Restores the replay-mode controls. The recording count is queried on the calling thread
     * before posting; the voice button is enabled only when at least one recording exists.
     */
    private void uiReplay()
    {
        isExistAudioFile = AudioUtil.getAudioFileList(getContentResolver(), m_pageDBId).size() > 0;

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                btnReplayMode.setTextColor(Color.WHITE);
                imgTapStroke.setImageResource(R.drawable.bg_tapbar_stroke_sel);
                if(isExistAudioFile)
                {
                    btnVoiceMode.setEnabled(true);
                    btnVoiceMode.setTextColor(Color.BLACK);
                    imgTapVoice.setImageResource(R.drawable.bg_tapbar_voice_nor);
                }else{
                    btnVoiceMode.setEnabled(false);
                    btnVoiceMode.setTextColor(getResources().getColor(R.color.black_opacity_30));
                    imgTapVoice.setImageResource(R.drawable.bg_tapbar_voice_dis);
                }

                btnSpeed.setVisibility(View.VISIBLE);
                btnListview.setVisibility(View.INVISIBLE);
                seekbar.setProgress(0);

                // Replay time is estimated at 200 per stroke, the unit MediaPlayer durations are
                // given in elsewhere (milliseconds): 30 strokes show 6000.
                txtRemain.setText(FileCtrl.secToTimeFormat(mStrokes.size() * 1000 / 5));
                txtProgress.setText("0:00:00");
            }
        });
    }

    /**
     * Switches the controls to voice mode after DELAY_TIME. It opens a MediaPlayer for the last
     * recording, or else the page's first one, only to read its duration for txtRemain; if the
     * player cannot be created the old text stays.
     */
    private void uiVoiceplay()
    {
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                seekbar.setProgress(0);
                btnReplayMode.setTextColor(Color.BLACK);
                btnVoiceMode.setTextColor(Color.WHITE);
                imgTapStroke.setImageResource(R.drawable.bg_tapbar_stroke_nor);
                imgTapVoice.setImageResource(R.drawable.bg_tapbar_voice_sel);
                btnSpeed.setVisibility(View.INVISIBLE);
                btnListview.setVisibility(View.VISIBLE);
                seekbar.setProgress(0);
                txtProgress.setText("0:00:00");
                File tempFile = mRecordingFile;
                if (tempFile == null) tempFile = AudioUtil.getAudioFileList(getContentResolver(), m_pageDBId).get(0)
                        .getFile();
                Uri uri = Uri.parse(tempFile.getAbsolutePath());
                mediaplay = MediaPlayer.create(ReplayPageActivity.this.getBaseContext(), uri);
                if (mediaplay == null) return;

                voiceRemainText = FileCtrl.secToTimeFormat(mediaplay.getDuration());
                txtRemain.setText(voiceRemainText);
            }
        }, DELAY_TIME);
    }

    private void uiShow()
    {
        layBot.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the stroke to the renderer with the given width and colour. Callers that draw many
     * strokes pass false and invalidate once after their loop.
     */
    public void sendStrokeToView(NNStroke stroke, int color, int lineWidth, boolean invalidateNow)
    {
        mReplayRendererView.addStroke(stroke, lineWidth, color);

        if (invalidateNow)
            mReplayRendererView.invalidate();
    }

    /**
     * Incrementing the generation makes any earlier ReplayTask stop and its onPostExecute do
     * nothing, so only the new task drives the view. From API 11 on it runs on the thread pool.
     */
    private void startReplay()
    {
        replayGeneration++;
        isReplayPlaying = true;
        isReplayPause = false;
        ReplayTask mReplayTask = new ReplayTask();
        if (Build.VERSION.SDK_INT >= 11)
            mReplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            mReplayTask.execute();
    }

    class ReplayTask extends AsyncTask<Void, Integer, Void>
    {
        /**
         * Copied from replayGeneration when the task is constructed in startReplay, right after
         * the increment.
         */
        private final int mGeneration = replayGeneration;

        @Override
        protected void onPreExecute()
        {
            // Keeps the screen on during replay and draws the strokes before the seek position,
            // which also sets locationIndex.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            initReplayViewWithProgress(); // initial setting
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            // Each pass posts one stroke-drawing runnable and sleeps DELAY_TIME; it ends when
            // playing is cleared or a newer task has been started.
            while (isReplayPlaying && mGeneration == replayGeneration)
            {
                try
                {
                    if (locationIndex < mStrokes.size())
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again on the UI thread because locationIndex may have
                                // changed between posting and running.
                                if (locationIndex < mStrokes.size())
                                {
                                    sendStrokeToView(mStrokes.get(locationIndex),
                                            mStrokes.get(locationIndex).mColor,
                                            mStrokes.get(locationIndex).mThickness,
                                            false);
                                    mReplayRendererView.invalidate();

                                    // Only the UI thread advances the index, after the stroke has
                                    // been handed to the renderer.
                                    locationIndex++;

                                    // The last stroke puts the bar at 1000. Otherwise the bar is
                                    // locationIndex × 1000 / (n − 1): with 51 strokes, after
                                    // stroke 25 the index is 26 and the bar is 520.
                                    if (mStrokes.size() == locationIndex)
                                    {
                                        seekbar.setProgress(SeekBarMaxValue);
                                    } else if (mStrokes.size() > 1)
                                    {
                                        seekbar.setProgress(locationIndex * SeekBarMaxValue / (mStrokes.size() - 1));

                                        // Elapsed and remaining time count 200 per stroke whatever
                                        // the speed setting, matching uiReplay's estimate.
                                        int sec = locationIndex * 200;
                                        txtProgress.setText(FileCtrl.secToTimeFormat(sec));
                                        sec = (mStrokes.size() - 1 - locationIndex) * 200;
                                        txtRemain.setText(FileCtrl.secToTimeFormat(sec));
                                    }
                                }
                            }
                        });
                        Thread.sleep(DELAY_TIME);
                    } else
                    {
                        // Past the last stroke: unless paused, the bar is reset and the loop ends;
                        // when paused, isReplayPlaying is already false and the loop ends by
                        // itself.
                        if (!isReplayPause)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    seekbar.setProgress(0);
                                }
                            });
                            isReplayPlaying = false;
                        }
                    }
                } catch (InterruptedException e)
                {
                    // An interrupted sleep is only logged; the loop goes on while the flags allow
                    // it.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // A task replaced by a newer startReplay leaves the UI to that task.
            if (mGeneration != replayGeneration) return;
            uiStop();
            uiShow();
            // After a normal end the bar and times are reset and the screen may turn off again;
            // after a pause both the position and the keep-screen-on flag are left as they are.
            if (!isReplayPause)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        seekbar.setProgress(0);
                        if (replayMode)
                        {
                            txtProgress.setText("0:00:00");
                            txtRemain.setText(FileCtrl.secToTimeFormat(mStrokes.size() * 1000 / 5));
                        }
                    }
                });
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            super.onPostExecute(result);
        }
    }

    /***
     * VoiceMode
     *****/
    private final View.OnTouchListener TouchPlayistener = new View.OnTouchListener()
    {

        // Only a finger lift in voice mode does anything: it picks the audio stroke under the tap,
        // highlights it in blue and plays its recording from the moment that stroke began. Every
        // branch returns false, so the renderer's own touch handling still runs.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (TouchDisable)
            {
                return false;
            } else
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_UP:
                    {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        if (replayMode)
                        { // Replay mode
                            return false;
                        } else
                        { // Voice mode
                            // The view's height and width are passed so the helper can map the
                            // touch point against stroke coordinates for the displayed notebook
                            // type and page.
                            NNStroke mClickAudioStoke = AudioUtil.getStrokeWithXY(x, y, mAudioStrokes, noteType, pageNumber,
                                    mReplayRendererView.getHeight(), mReplayRendererView.getWidth());

                            if (mClickAudioStoke != null)
                            { // Stroke Click -> 실제 음성구간
                                sendStrokeToView(mClickAudioStoke, Color.BLUE, 2, false);
                                mReplayRendererView.invalidate();
                                // Finds the recording whose time range contains the stroke's
                                // start; null means no recording matches and nothing is played.
                                File audio = FileCtrl.getFilewithlong(audioFileArray, mClickAudioStoke.ts_dot_start, ReplayPageActivity.this.getBaseContext());
                                if (audio != null)
                                {
                                    // Releasing the player first makes startVoicePlay take its
                                    // start branch and seek to the new seek-bar fraction instead
                                    // of resuming.
                                    stopVoicePlay();

                                    long[] mTime = FileCtrl.getTime(audio, ReplayPageActivity.this.getBaseContext());

                                    // The offset into the recording as a fraction of 1000: with a
                                    // start of 10000 from getTime, a gap of 8000 from getTimeGap
                                    // and a stroke at 14000, (14000 − 10000) × 1000 / 8000 = 500,
                                    // halfway.
                                    int seekbarlocation = (int) ((mClickAudioStoke.ts_dot_start - mTime[0]) * SeekBarMaxValue / FileCtrl.getTimeGap(audio, ReplayPageActivity.this.getBaseContext()));
                                    seekbar.setProgress(seekbarlocation);
                                    startVoicePlay(audio);
                                }
                                return false;
                            } else
                            {
                                // Click Fail
                                return false;
                            }
                        }
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        return false;
                    }
                    default:
                    {
                        return false;
                    }
                }
            }
        }
    };

    /**
     * Redraws the page the activity was opened with, with audio strokes in the recording colour at
     * width 1 and the rest in grey; called when playback completes to clear the played marking.
     */
    private void initVoicView()
    {
        noteType = m_noteType;
        pageNumber = m_pageId;
        mReplayRendererView.initBackground(noteType, pageNumber);
        for (int i = 0; i < mAudioStrokes.size(); i++)
        {
            if (pageNumber == mAudioStrokes.get(i).page_number && mAudioStrokes.get(i).notebook_type == noteType)
            {
                sendStrokeToView(mAudioStrokes.get(i), PlayedColor, AudioLinePre, false);
            }
        }
        for (int i = 0; i < nonAudioStrokes.size(); i++)
        {
            if (pageNumber == nonAudioStrokes.get(i).page_number && nonAudioStrokes.get(i).notebook_type == noteType)
            {
                if (nonAudioStrokes.get(i).type == 2)
                {
                    sendStrokeToView(nonAudioStrokes.get(i), NonAudioHeightLightColor, nonAudioStrokes.get(i).mThickness, false);
                } else
                {
                    sendStrokeToView(nonAudioStrokes.get(i), NonAudioColor, nonAudioStrokes.get(i).mThickness, false);
                }
            }
        }
        mReplayRendererView.invalidate();
    }

    /**
     * Redraws the voice view with strokes before strokeIndex marked as played. The page shown
     * follows the stroke at strokeIndex, so playback can move to another page; an index outside
     * mAudioStrokes keeps the current page.
     */
    private void initVoiceViewWithIndex(final int strokeIndex)
    {
        TouchDisable = true;
        if (mAudioStrokes.size() != 0 && strokeIndex < mAudioStrokes.size())
        {
            noteType = mAudioStrokes.get(strokeIndex).notebook_type;
            pageNumber = mAudioStrokes.get(strokeIndex).page_number;
        }
        mReplayRendererView.initBackground(noteType, pageNumber);
        NLog.d(TAG, TAG + " New background");
        for (int i = 0; i < mAudioStrokes.size(); i++)
        {
            if (pageNumber == mAudioStrokes.get(i).page_number && i < strokeIndex && mAudioStrokes.get(i).notebook_type == noteType)
            {
                // A played stroke is drawn at its own thickness, with 1 widened to 2, so it stands
                // out from unplayed strokes at width 1.
                int i1 = mAudioStrokes.get(i).mThickness == 1 ? 2 : mAudioStrokes.get(i).mThickness;
                sendStrokeToView(mAudioStrokes.get(i), PlayedColor, i1, false);
            } else if (pageNumber == mAudioStrokes.get(i).page_number && i >= strokeIndex && mAudioStrokes.get(i).notebook_type == noteType)
            {
                sendStrokeToView(mAudioStrokes.get(i), AudioColor, AudioLinePre, false);
            }
        }
        NLog.d(TAG, TAG + " add Audio and played Stroke");
        for (int i = 0; i < nonAudioStrokes.size(); i++)
        {
            if (pageNumber == nonAudioStrokes.get(i).page_number && nonAudioStrokes.get(i).notebook_type == noteType)
            {
                if (nonAudioStrokes.get(i).type == 2)
                {
                    sendStrokeToView(nonAudioStrokes.get(i), NonAudioHeightLightColor, nonAudioStrokes.get(i).mThickness, false);
                } else
                {
                    sendStrokeToView(nonAudioStrokes.get(i), NonAudioColor, nonAudioStrokes.get(i).mThickness, false);
                }
            }
        }
        mReplayRendererView.invalidate();
        TouchDisable = false;
    }

    /**
     * Drives voice playback on screen: onPreExecute finds where to begin marking strokes,
     * doInBackground polls the player and posts updates, onPostExecute tidies up.
     */
    private class PlayVoice extends AsyncTask<Void, Integer, Void>
    {
        @Override
        protected void onPreExecute()
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            DrawStrokeIndex = 0;
            uiStart();
            // The recording timestamp at the seek position: with a start of 10000, a gap of 8000
            // and progress 250, 10000 + 8000 × 250 / 1000 = 12000.
            long timestampInit = AudioStartEndTime[0] + Audiogap * seekbar.getProgress() / SeekBarMaxValue;
            // Treats mAudioStrokes as ordered by start time: it finds the first stroke starting at
            // or after the timestamp and steps back one. With strokes at 11000, 11500 and 13000
            // and a timestamp of 12000, the match is index 2 and DrawStrokeIndex becomes 1. If no
            // stroke qualifies, DrawStrokeIndex stays 0 and the view is not redrawn.
            for (int i = 0; i < mAudioStrokes.size(); i++)
            {
                if (mAudioStrokes.get(i).ts_dot_start < timestampInit)
                {// 현재 음성 좌표 보다 작을경우
                } else
                {
                    if (i != 0)
                    {
                        DrawStrokeIndex = i - 1;
                    } else
                    {
                        DrawStrokeIndex = i;
                    }
                    initVoiceViewWithIndex(DrawStrokeIndex);   //Seekbar 바뀌고 drawStroke 구간은 바뀐 index일 경우이므로
                    break;
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Polls without sleeping for as long as the player exists and is playing;
                // stopVoicePlay nulls mediaplay and pause stops playback, and either ends the
                // loop.
                while (mediaplay != null && mediaplay.isPlaying())
                {
                    long currentPossition = mediaplay.getCurrentPosition();

                    if (currentPossition <= mediaplay.getDuration())
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The position is first reduced to a fraction of 1000 and turned
                                // back into a timestamp, so the timestamp moves in steps of
                                // Audiogap / 1000.
                                int position = (int) (currentPossition * SeekBarMaxValue / Audiogap);
                                long timestamp = AudioStartEndTime[0] + Audiogap * position / SeekBarMaxValue;
                                if (mAudioStrokes.size() > DrawStrokeIndex)
                                {
                                    // Once the current stroke's end time has passed, it is marked
                                    // as played and the index moves on, at most one stroke per
                                    // posted update.
                                    if (mAudioStrokes.get(DrawStrokeIndex).ts_dot_end < timestamp)
                                    {
                                        if (mAudioStrokes.get(DrawStrokeIndex).page_number == pageNumber && mAudioStrokes.get(DrawStrokeIndex).notebook_type == noteType)
                                        {
                                            int i1 = mAudioStrokes.get(DrawStrokeIndex).mThickness == 1 ? 2 : mAudioStrokes.get(DrawStrokeIndex).mThickness;
                                            sendStrokeToView(mAudioStrokes.get(DrawStrokeIndex), PlayedColor, i1, false);
                                            mReplayRendererView.invalidate();
                                        } else
                                        {
                                            // A stroke on another page redraws the view for that
                                            // page; the decrement followed by the increment below
                                            // leaves the index unchanged, so the next update marks
                                            // that stroke on the new page.
                                            initVoiceViewWithIndex(DrawStrokeIndex);
                                            NLog.d(TAG, TAG + " 1장에서실행되면 안되는 거임!!!");
                                            DrawStrokeIndex = DrawStrokeIndex - 1;
                                        }
                                        DrawStrokeIndex++;
                                    }
                                }

                                seekbar.setProgress(position);
                                txtProgress.setText(FileCtrl.secToTimeFormat(currentPossition));
                                if (mediaplay != null)
                                {
                                    txtRemain.setText(FileCtrl.secToTimeFormat((mediaplay.getDuration() - currentPossition)));
                                }
                            }
                        });
                    }
                }
            } catch (Throwable t)
            {
                // Any failure while polling, such as the player being released on the UI thread
                // between checks, ends the loop; the failure is only logged.
                NLog.i(TAG, "Playback Failed");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // A null player means playback completed or was stopped, so the progress display is
            // reset; after a pause the position stays shown.
            if (mediaplay == null)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        txtProgress.setText("0:00:00");
                        seekbar.setProgress(0);
                        if (!replayMode)
                            txtRemain.setText(voiceRemainText);

                    }
                });
            }
            // Cleared after every run, including after a pause.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A missing file is ignored. If a player exists and has moved past position 0 it is resumed,
     * whatever file is passed; callers that want another file call stopVoicePlay first, as the
     * list and touch handlers do. Otherwise the file is opened, seeked to the seek-bar fraction
     * and played, and a new PlayVoice task follows it.
     */
    private void startVoicePlay(final File audioFile)
    {
        if (!audioFile.exists()) return;

        if (mediaplay != null && mediaplay.getCurrentPosition() > 0)
        {
            // resume
            mediaplay.start();
            PlayVoice mVoiceTask = new PlayVoice();
            if (Build.VERSION.SDK_INT >= 11)
                mVoiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                mVoiceTask.execute();
        } else
        {
            // start
            mRecordingFile = audioFile;
            // The recording's start timestamp anchors the mapping between audio position and
            // stroke times.
            AudioStartEndTime[0] = FileCtrl.getStartTime(mRecordingFile);
            Uri uri = Uri.parse(mRecordingFile.getAbsolutePath());
            // Any previous player is released before a new one replaces it.
            if (mediaplay != null) mediaplay.release();
            mediaplay = MediaPlayer.create(this.getBaseContext(), uri);
            // MediaPlayer.create returns null when the file cannot be opened; the method then
            // returns with nothing playing.
            if (mediaplay == null) return;
            voiceRemainText = FileCtrl.secToTimeFormat(mediaplay.getDuration());
            txtRemain.setText(voiceRemainText);

            //음성재생 완료 후 음성보기 리셋을 위함.
            mediaplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                // When the recording ends, the UI thread resets the buttons and seek bar, redraws
                // the unplayed voice view and releases the player. The null player also makes
                // PlayVoice's onPostExecute reset the display.
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            uiStop();
                            seekbar.setProgress(0);
                            initVoicView();
                            mediaplay.release();
                            mediaplay = null;
                            txtProgress.setText("0:00:00");
                            seekbar.setProgress(0);
                            if (!replayMode)
                                txtRemain.setText(voiceRemainText);

                        }
                    });
                }
            });
            Audiogap = mediaplay.getDuration();
            // A zero duration is raised to 1 so the divisions by Audiogap in the seek and polling
            // arithmetic cannot divide by zero.
            if (Audiogap == 0) Audiogap = 1;
            AudioStartEndTime[1] = AudioStartEndTime[0] + Audiogap;
            // Starts where the seek bar points: progress 500 on an 8000 ms recording seeks to
            // 4000.
            double proportion = (double) seekbar.getProgress() / SeekBarMaxValue; // 비율 Set
            mediaplay.seekTo((int) (Audiogap * proportion));
            mediaplay.start();
            PlayVoice mVoiceTask = new PlayVoice();
            if (Build.VERSION.SDK_INT >= 11)
                mVoiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                mVoiceTask.execute();
        }
    }

    /**
     * Releases the player and nulls it, so the polling loop ends and the next startVoicePlay opens
     * the file again from the seek-bar position.
     */
    private void stopVoicePlay()
    {
        if (mediaplay != null)
        {
            mediaplay.stop();
            mediaplay.release();
            mediaplay = null;
        }
        NLog.d(TAG, "Audio Stop");
    }

    /**
     * Keeps the player and its position, so the next startVoicePlay takes the resume branch.
     */
    private void pauseVoicePlay()
    {
        if (mediaplay != null && mediaplay.isPlaying())
        {
            mediaplay.pause();
        }
        NLog.d(TAG, "Audio pause");
    }


    /**
     * The running ReplayTask stops after its current sleep; with isReplayPause false its
     * onPostExecute resets the seek bar and times.
     */
    private void stopReplay()
    {
        isReplayPlaying = false;
        isReplayPause = false;
    }

    /**
     * Shows the player's position again if it is partway through a recording, otherwise 0:00:00,
     * and hides the rendering thumbnail that onBackPressed shows.
     */
    @Override
    public void onResume()
    {
        NLog.d("[DetailView] OnResume");
        super.onResume();
        if (mediaplay != null)
        {
            if (mediaplay.getCurrentPosition() > 0 && mediaplay.getCurrentPosition() < mediaplay.getDuration())
            {
                txtProgress.setText(FileCtrl.secToTimeFormat(mediaplay.getCurrentPosition()));
            } else
            {
                txtProgress.setText("0:00:00");
            }
        }
        this.invalidateOptionsMenu();

        ServiceBindingHelper.hideRenderingThumb();
    }

    /**
     * Ends replay and pauses audio when the screen is left, keeping the player so playback can
     * resume later.
     */
    @Override
    public void onPause()
    {
        NLog.d("[DetailView] onPause");
        stopReplay();
        pauseVoicePlay();
        uiStop();
        super.onPause();
    }

    /**
     * Stops replay and releases the player so no MediaPlayer outlives the activity.
     */
    @Override
    public void onDestroy()
    {
        System.gc(); // 모든 reference cleanup & pick up memory
        stopReplay();
        stopVoicePlay();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        NLog.d("DetailView: onCreateOptionsMenu entered");

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home button first collapses an open panel; otherwise it behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (mSlidingPanel.isPanelExpanded()) {
                    mSlidingPanel.collapsePanel();
                    break;
                }

                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
