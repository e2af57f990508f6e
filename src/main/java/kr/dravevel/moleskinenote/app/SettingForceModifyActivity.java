/*
 * Lets the user reshape the pen's pressure calibration curve by dragging three control points on a
 * graph while writing on a live page preview. init reads the control points stored for the
 * connected pen and the app defaults, labels the current curve, and wires the graph listener. Each
 * drag stores the new points and factor and sends the factor to the pen controller at once. Dots
 * from the pen service are replayed into the render view on the UI thread, and a dot or
 * page-change broadcast for a different note or page re-runs render. onDestroy writes back the
 * points read at startup unless the save button was pressed, so leaving any other way reverts
 * every edit, including a reset to defaults.
 */
package kr.dravevel.moleskinenote.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.NeoNoteApplication;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.renderer.DrawableView;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.service.IPenDotReceiver;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.widget.PressGraphView;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.pen.PenCtrl;
import kr.dravevel.sdk.util.NLog;

public class SettingForceModifyActivity extends BaseActivity implements
        DrawablePage.DrawablePageListener, DrawableView.DrawableViewGestureListener, View.OnClickListener {

    public DrawableView mRenderView;
    PressGraphView mPressGraphView;

    private TextView text_back;
    private TextView text_calibration_status;
    private TextView btn_init;
    private TextView btn_save;

    /**
     * Default control points parsed from NeoNoteApplication.DEFAULT_CONTROL_POINT; the init button
     * applies them.
     */
    int initCPX1, initCPX2, initCPX3;
    int initCPY1, initCPY2, initCPY3;
    /**
     * Control points stored for the connected pen when the activity opened; onDestroy writes them
     * back unless saveOn is set.
     */
    int saveCPX1, saveCPX2, saveCPX3;
    int saveCPY1, saveCPY2, saveCPY3;

    //NoteSystem에 필요한,
    private int currNotebook = -1;
    /**
     * -1 means no page yet; init still calls render with these values before any dot arrives.
     */
    private int currPageNumber = -1;

    public Tracker mTracker;


    /**
     * Set only by the save button, just before finish(), so onDestroy keeps the edited calibration
     * instead of restoring the saved one.
     */
    private boolean saveOn = false;
    /**
     * Whether the stored factor was the default one at startup; onDestroy restores this flag along
     * with the points.
     */
    boolean saveIsDefault = false;
    boolean alertOn = false;

    /**
     * Re-renders the page being written on when the write page changes.
     */
    private BroadcastReceiver mNotePageChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            String action = pIntent.getAction();
            // Re-sends rendering_page_ready with force_ready true, then takes the notebook and
            // page from the extras (-1 when absent) and re-renders.
            if ("kr.dravevel.moleskinenote.broadcast.action.write_page_changed".equals(action)) {
                Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready");
                i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.force_ready", true);
                LocalBroadcastManager.getInstance(SettingForceModifyActivity.this).sendBroadcast(i);

                int noteType = pIntent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
                int pageNumber = pIntent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.page_number", -1);

                currNotebook = noteType;
                currPageNumber = pageNumber;
                render(currNotebook, currPageNumber);


            }
        }
    };

    /**
     * Gets pen dots from the bound service; pNoteId becomes currNotebook and is passed to render
     * as the notebook type.
     */
    private IPenDotReceiver mDotReceiver = new IPenDotReceiver.Stub() {
        @Override
        public void onDotReceived(int pSectionId, int pOwnerId, final int pNoteId, final int pPageId,
                                  final int pX, final int pY, final int pFx, final int pFy, final int pForce, final long pTime, final int pPenActionWithButton)
                throws RemoteException {
            // Binder calls arrive off the UI thread, and the render view and text_back may only be
            // touched on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Render가 없다면 Return
                    if (mRenderView == null) return;

                    //currNotebook과 currPage가 다를 경우에는 Note 정보를 갱신해줘야한다.
                    if (currNotebook != pNoteId || currPageNumber != pPageId) {
                        currNotebook = pNoteId;
                        currPageNumber = pPageId;

                        // 필기 중인 노트와 페이지의 정보에 따라 보여지고 있는 노트 정보를 갱신한다.
                        render(currNotebook, currPageNumber);

                        // The hint is hidden once the first dot on a new note or page arrives.
                        text_back.setVisibility(View.INVISIBLE);

                    }

                    // Until layout has measured the view, dots are dropped, but the page switch
                    // above has already happened.
                    if (mRenderView.getHeight() == 0 || mRenderView.getWidth() == 0) {
                        return;
                    }

                    // Fine offsets are hundredths of a unit, e.g. pX 12 with pFx 34 gives rx
                    // 12.34.
                    float rx = pX + pFx / 100.0f;
                    float ry = pY + pFy / 100.0f;

                    // A down dot opens a stroke with the global pen type, thickness and colour. An
                    // up dot closes it and moves the view to the active area at the integer
                    // position. Any other dot is appended to the current stroke.
                    if (DotType.isPenActionDown(pPenActionWithButton)) {
                        GlobalValue globalValue = GlobalValue.getInstance();
                        mRenderView.CreateStroke(globalValue.gPenType, globalValue.gPenThickness, globalValue.gColor, 0);
                        mRenderView.AddPointToCurrStroke(rx, ry, pForce, pTime, 0);
                    } else if (DotType.isPenActionUp(pPenActionWithButton)) {
                        mRenderView.CloseCurrStroke(rx, ry, pForce, pTime, 0);
                        mRenderView.moveToActiveArea(pX, pY);
                    } else {
                        mRenderView.AddPointToCurrStroke(rx, ry, pForce, pTime, 0);
                    }

                    if (mRenderView != null) {
                        mRenderView.postInvalidate();
                    }
                }
            });
        }
    };


    private BroadcastReceiver mReceiverPenStatus = new BroadcastReceiver() {

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            String action = pIntent.getAction();
            if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
                // Status defaults to 4 when the extra is missing, so a connection broadcast
                // without a status also closes the screen.
                int status = pIntent.getIntExtra(
                        "kr.dravevel.moleskinenote.broadcast.extra.status",
                        4);
                if (status == 4) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared at the end of onDestroy.
        Constant.isCalibrationOn = true;
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(SettingForceModifyActivity.class.getSimpleName());

        setContentView(R.layout.view_setting_force_modify);

        init();

        // Registered after init, because the dot handler uses text_back without a null check.
        ServiceBindingHelper.registerPenDotReceiver(mDotReceiver);

        IntentFilter writeFilter = new IntentFilter();
        writeFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.write_page_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotePageChangedReceiver, writeFilter);

        //다시 mRendingReady 상태로 변경
        Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready");
        i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.force_ready", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        IntentFilter penConnection = new IntentFilter(
                "kr.dravevel.moleskinenote.broadcast.action.connection");
        // Registered on the context rather than LocalBroadcastManager; the matching
        // unregisterReceiver is in onDestroy.
        registerReceiver(mReceiverPenStatus, penConnection);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        ServiceBindingHelper.unregisterPenDotReceiver(mDotReceiver);
        unregisterReceiver(mReceiverPenStatus);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotePageChangedReceiver);

        // Undoes the force_ready true sent in onCreate.
        Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready");
        i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.force_ready", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        clearResources();
        Constant.isCalibrationOn = false;


        // Leaving by back or by a disconnect skips save, so the startup points and default flag
        // are written back and reapplied. For example, if the stored Y values were 0,128,255 and
        // the user dragged them, they return to 0,128,255.
        if (!saveOn) {
            // The factor is derived from the points in x1,y1,x2,y2,x3,y3 order, the same order
            // they are stored in.
            float[] factor = CommonUtils.getCalibrateFactor(saveCPX1, saveCPY1, saveCPX2, saveCPY2, saveCPX3, saveCPY3);
            PrefHelper.getInstance(this).setDefaultSetCalibrateFactor(PenCtrl.getInstance().getConnectedDevice(), saveIsDefault);
            PrefHelper.getInstance(this).setCalibrateFactor(PenCtrl.getInstance().getConnectedDevice(), factor);
            PrefHelper.getInstance(this).setCalibrateControlPoint(PenCtrl.getInstance().getConnectedDevice(), saveCPX1, saveCPY1, saveCPX2, saveCPY2, saveCPX3, saveCPY3);
            PenCtrl.getInstance().setCalibrate2(factor);
        }

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /**
     * Stops the render view's background work and clears it; a null view is skipped.
     */
    public void clearResources() {
        if (mRenderView != null) {
            mRenderView.stopBackgroundJobs();
            mRenderView.clear();
        }
    }

    private void init() {
        mPressGraphView = (PressGraphView) findViewById(R.id.press_graph_view);

        text_calibration_status = (TextView) findViewById(R.id.text_calibration_status);

        // The stored value must hold six comma-separated integers ordered x1,y1,x2,y2,x3,y3. Fewer
        // fields throw ArrayIndexOutOfBoundsException, and non-numeric ones throw
        // NumberFormatException.
        String[] arrStr = PrefHelper.getInstance(this).getCalibrateControlPoint(PenCtrl.getInstance().getConnectedDevice()).split(",");
        saveCPX1 = Integer.parseInt(arrStr[0]);
        saveCPX2 = Integer.parseInt(arrStr[2]);
        saveCPX3 = Integer.parseInt(arrStr[4]);
        saveCPY1 = Integer.parseInt(arrStr[1]);
        saveCPY2 = Integer.parseInt(arrStr[3]);
        saveCPY3 = Integer.parseInt(arrStr[5]);

        String[] arrStr2 = NeoNoteApplication.DEFAULT_CONTROL_POINT.split(",");
        initCPX1 = Integer.parseInt(arrStr2[0]);
        initCPX2 = Integer.parseInt(arrStr2[2]);
        initCPX3 = Integer.parseInt(arrStr2[4]);
        initCPY1 = Integer.parseInt(arrStr2[1]);
        initCPY2 = Integer.parseInt(arrStr2[3]);
        initCPY3 = Integer.parseInt(arrStr2[5]);

        saveIsDefault = PrefHelper.getInstance(this).isDefaultSetCalibrateFactor(PenCtrl.getInstance().getConnectedDevice());
        if (saveIsDefault) {
            text_calibration_status.setText(R.string.calibration_status_1);
        } else {
            // Only Y values decide the label. If both outer points are within 25 of the middle Y,
            // status 4 is shown; otherwise a middle Y above 127 shows status 2, else status 3. For
            // example, Y 100,110,120 gives diffs of 10 and 10, so status 4. Y 0,200,255 gives a
            // diff of 55, and 200 is above 127, so status 2.
            if (Math.abs(saveCPY2 - saveCPY3) < 25 && Math.abs(saveCPY2 - saveCPY1) < 25) {
                text_calibration_status.setText(R.string.calibration_status_4);
            } else {
                if (saveCPY2 > 127) {
                    text_calibration_status.setText(R.string.calibration_status_2);
                } else {
                    text_calibration_status.setText(R.string.calibration_status_3);
                }
            }
        }


        mPressGraphView.setControlPoint(saveCPX1, saveCPY1, saveCPX2, saveCPY2, saveCPX3, saveCPY3);
        // Every change is stored and applied to the pen right away, with the default flag cleared.
        // Only onDestroy decides whether it survives.
        mPressGraphView.setControlPointListener(new PressGraphView.ControlPointListener() {

            @Override
            public void changeControlPoint(final int cPX1, final int cPY1, final int cPX2, final int cPY2, final int cPX3, final int cPY3) {
                float[] factor = CommonUtils.getCalibrateFactor(cPX1, cPY1, cPX2, cPY2, cPX3, cPY3); //설정값

                // The label uses the same rule as at startup; posting it with runOnUiThread keeps
                // it valid whichever thread calls the listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Math.abs(cPY2 - cPY3) < 25 && Math.abs(cPY2 - cPY1) < 25) {
                            text_calibration_status.setText(R.string.calibration_status_4);
                        } else {
                            if (cPY2 > 127) {
                                text_calibration_status.setText(R.string.calibration_status_2);
                            } else {
                                text_calibration_status.setText(R.string.calibration_status_3);
                            }
                        }
                    }
                });

                PrefHelper.getInstance(SettingForceModifyActivity.this).setDefaultSetCalibrateFactor(PenCtrl.getInstance().getConnectedDevice(), false);
                PrefHelper.getInstance(SettingForceModifyActivity.this).setCalibrateFactor(PenCtrl.getInstance().getConnectedDevice(), factor);
                PrefHelper.getInstance(SettingForceModifyActivity.this).setCalibrateControlPoint(PenCtrl.getInstance().getConnectedDevice(), cPX1, cPY1, cPX2, cPY2, cPX3, cPY3);
                PenCtrl.getInstance().setCalibrate2(factor);

                //redraw
                if (mRenderView != null) {
                    // Asks the page to redraw its frame buffer after the factor change, guarded
                    // for a missing view or page.
                    if (mRenderView.m_page != null) {
                        mRenderView.m_page.RedrawFrameBuffer(true);
                    }
                }


                NLog.d("setControlPointListener "
                        + "cPX1=" + cPX1
                        + "cPY1=" + cPY1
                        + "cPX2=" + cPX2
                        + "cPY2=" + cPY2
                        + "cPX3=" + cPX3
                        + "cPY3=" + cPY3
                );


            }

            @Override
            public void limitAlert() {
            }
        });
        // The render view is looked up after the listener is set, so a graph callback before this
        // point finds it null and skips the redraw.
        mRenderView = (DrawableView) findViewById(R.id.render_view);
        mRenderView.init(this, this);
        // The first render uses -1,-1 because no page is known yet.
        render(currNotebook, currPageNumber);

        text_back = (TextView) findViewById(R.id.text_back);

        btn_init = (TextView) findViewById(R.id.btn_init);
        btn_init.setOnClickListener(this);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

    }

    /**
     * Stops background jobs before resizing, sets paper size and offset from PageSizeProvider for
     * the notebook and page, loads that page's strokes, and passes the current view size to the
     * page. The view may still be 0x0 before layout. The zoom is then fixed at 5.
     */
    public void render(int notebook_type, int pageNumber) {
        // set paper size
        mRenderView.stopBackgroundJobs();

        float paperWidth = PageSizeProvider.getInstance().getWidth(notebook_type, pageNumber);
        float paperHeight = PageSizeProvider.getInstance().getHeight(notebook_type, pageNumber);
        float dx = PageSizeProvider.getInstance().getDx(notebook_type, pageNumber);
        float dy = PageSizeProvider.getInstance().getDy(notebook_type, pageNumber);

        mRenderView.setPaperSizeAndOffset(paperWidth, paperHeight, dx, dy);

        mRenderView.m_page.initStroke(notebook_type, pageNumber);

        // render view 크기가 결정된 상태
        mRenderView.m_page.onViewSizeChanged(mRenderView.getWidth(), mRenderView.getHeight(), 0, 0);

        mRenderView.setScale(5.0f);
    }

    @Override
    public void onCatchSingleTab() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_init:
                // Reset applies and stores the default points with the default flag set. It does
                // not set saveOn, so leaving without save still restores the startup calibration.
                mPressGraphView.setControlPoint(initCPX1, initCPY1, initCPX2, initCPY2, initCPX3, initCPY3);
                mPressGraphView.invalidate();

                float[] factor = CommonUtils.getCalibrateFactor(initCPX1, initCPY1, initCPX2, initCPY2, initCPX3, initCPY3);
                PrefHelper.getInstance(this).setDefaultSetCalibrateFactor(PenCtrl.getInstance().getConnectedDevice(), true);
                PrefHelper.getInstance(this).setCalibrateFactor(PenCtrl.getInstance().getConnectedDevice(), factor);
                PrefHelper.getInstance(this).setCalibrateControlPoint(PenCtrl.getInstance().getConnectedDevice(), initCPX1, initCPY1, initCPX2, initCPY2, initCPX3, initCPY3);
                PenCtrl.getInstance().setCalibrate2(factor);

                text_calibration_status.setText(R.string.calibration_status_1);
                break;
            case R.id.btn_save:
                // Must be set before finish(), because onDestroy reads it.
                saveOn = true;
                finish();
                break;
        }
    }
}
