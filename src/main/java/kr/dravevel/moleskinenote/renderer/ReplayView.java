/*
 * Replays a page's strokes over time on top of a DrawableView. initData takes the first stroke's
 * start and the last stroke's end timestamps as the replay span. play posts playRunnable, which
 * redraws the page up to runTime, broadcasts the progress and reposts itself about every 35 ms,
 * advancing runTime by elapsed time times speed. play, stop and pause do nothing until initData
 * has found strokes and a page and set canPlay. Touch input is ignored.
 */
package kr.dravevel.moleskinenote.renderer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.LinkedList;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.sdk.util.NLog;

public class ReplayView extends DrawableView {

    /**
     * Target frame period in milliseconds.
     */
    private static final int TIME_DELAY = 35;

    public static final String ACTION_REPLAY = "kr.dravevel.neoviewsdk.broadcast.action.replay";
    public static final String EXTRA_REPLAY_RUNTIME = "kr.dravevel.neoviewsdk.broadcast.extra.runtime";
    public static final String EXTRA_REPLAY_TOTALTIME = "kr.dravevel.neoviewsdk.broadcast.extra.totaltime";

    /**
     * These are stroke timestamps; runTime is the current replay position in the same time base.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long runTime = 0;

    private long totalTime = 0;

    private boolean canPlay = false;

    /**
     * Used only to log the real interval between frames.
     */
    private long prevRealTime = 0;
    private long currentRealTime = 0;
    private boolean isPlaying = false;

    /**
     * Created on the constructing thread, so both runnables run on that thread's looper.
     */
    Handler mTimerHandler = new Handler();

    private int mSpeed = 1;

    public ReplayView(Context context) {
        super(context);
    }

    public ReplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks when this frame's work began, so the delay below measures the redraw and
            // broadcast cost.
            long prevTime = System.currentTimeMillis();
            if (prevRealTime == 0)
                prevRealTime = System.currentTimeMillis();
            else
                prevRealTime = currentRealTime;
            currentRealTime = System.currentTimeMillis();
            NLog.d("playRunnable currentRealTime=" + currentRealTime + ", prevRealTime=" + prevRealTime + ",delay = " + (currentRealTime - prevRealTime));
            m_page.RedrawFrameBuffer(runTime);


            Intent i = new Intent(ACTION_REPLAY);
            i.putExtra(EXTRA_REPLAY_TOTALTIME, totalTime);

            // Progress is sent relative to the start and capped at totalTime, since the last step
            // can overshoot endTime.
            long realRuntime = runTime - startTime;
            if(realRuntime > totalTime)
                realRuntime = totalTime;

            i.putExtra(EXTRA_REPLAY_RUNTIME, realRuntime);
            getContext().sendBroadcast(i);

            long currentTime = System.currentTimeMillis();
            // Reaching the end calls stop, which resets runTime to the start through initData.
            if (runTime >= endTime) {
                stop();
            } else {
                // advance by at least one frame, scaled by the playback speed
                long delay = currentTime - prevTime;
                if (delay < TIME_DELAY) {
                    runTime = runTime + mSpeed * TIME_DELAY;
                    mTimerHandler.postDelayed(playRunnable, TIME_DELAY - delay);
                } else {
                    runTime = runTime + mSpeed * delay;
                    mTimerHandler.postDelayed(playRunnable, 0);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void play() {
        if (canPlay) {
            isPlaying = true;
            mTimerHandler.post(playRunnable);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Unlike pause, this resets the position to the start and clears isPlaying.
     */
    public void stop() {
        if (canPlay) {
            mTimerHandler.removeCallbacks(playRunnable);
            initData();
        }
    }

    public void pause() {
        if (canPlay) {
            mTimerHandler.removeCallbacks(playRunnable);
            isPlaying = false;
        }
    }

    /**
     * millis counts from the first stroke and is capped at endTime. Unlike play, it is not gated
     * by canPlay.
     */
    public void seekTo(long millis) {
        runTime = startTime + millis;
        if (runTime > endTime)
            runTime = endTime;
        mTimerHandler.post(redrawRunnable);
    }

    private Runnable redrawRunnable = new Runnable() {
        @Override
        public void run() {
            NLog.d("redrawRunnable runTime=" + runTime);
            m_page.RedrawFrameBuffer(runTime);
            // A seek to the end resets the replay through stop.
            if (runTime >= endTime) {
                stop();
            }
        }
    };

    public void setSpeed(int speed) {
        // A speed of 0 would freeze runTime, so it is treated as 1.
        this.mSpeed = speed == 0 ? 1 : speed;
    }

    /**
     * The first and last strokes in list order set the span, so strokes are expected to be ordered
     * by time.
     */
    public void initData() {

        LinkedList<NNStroke> list = getStrokes();

        if (list == null || list.size() == 0 || m_page == null) {
            canPlay = false;
            startTime = 0;
            endTime = 0;
            runTime = 0;
            totalTime = 0;
        } else {
            canPlay = true;
            startTime = list.get(0).ts_dot_start;
            endTime = list.get(list.size() - 1).ts_dot_end;
            runTime = startTime;
            totalTime = endTime - startTime;
        }
        isPlaying = false;
        NLog.d("init canPlay=" + canPlay + ",startTime" + startTime + ",endTime" + endTime);

    }

    public boolean canReplay() {
        return canPlay;
    }

    public long getDuration() {
        return totalTime;
    }

    /**
     * Builds a fresh list on each call, with archived strokes before new ones, which is the order
     * initData relies on.
     */
    public LinkedList<NNStroke> getStrokes() {
        LinkedList<NNStroke> ret = new LinkedList<NNStroke>();
        ret.addAll(getArchivedStrokes());
        ret.addAll(getNewStrokes());
        return ret;
    }

}
