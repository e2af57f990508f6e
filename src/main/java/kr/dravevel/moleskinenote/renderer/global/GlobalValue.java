/*
 * Holds app-wide pen defaults, debug paints and the lookup tables that map a raw pressure reading
 * 0–255 to a drawing factor. The lazily created singleton sets pen defaults and paints, then
 * builds every table once through initPressureRecalculatorFactors. The two static getters read
 * whichever tables the active pointers name, so the singleton or that method must run first.
 * setPressureFactor repoints them at the F110 pair, and modifyFactor turns a three-point Bezier
 * curve into a separate 256-entry table.
 */
package kr.dravevel.moleskinenote.renderer.global;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import kr.dravevel.moleskinenote.renderer.structure.NColor;
import kr.dravevel.sdk.util.NLog;

public class GlobalValue {

    public static final int MAX_STROKE_POINTS = 1024;

    /**
     * Read only while the tables are built, so a new value takes effect only after
     * initPressureRecalculatorFactors runs again; values outside 1–6 keep the base F110 curve.
     */
    public static int lineProfile = 5;
    public int gPenType = 0;
    public int gPenThickness = 1;
    public int gColor = NColor.BLACK.getPaintColor();
    public int gPenAlpha = 255;


    private static GlobalValue instance = null;
    /**
     * Active tables read by the getters; they stay null until initPressureRecalculatorFactors
     * runs.
     */
    private static float[] mPressureFactor;
    private static float[] mPressureFactorStrong;
    private static float[] mPressureFactor_F100e = new float[256];
    private static float[] mPressureFactorStrong_F100e = new float[256];
    private static float[] mPressureFactor_F110 = new float[256];
    private static float[] mPressureFactorStrong_F110 = new float[256];
    private static float[] mModifyPressureFactor = new float[256];
    private static PointF[] pCurve = new PointF[2000];

    public Paint mDebugLinePaint = new Paint();

    public Paint mDebugCirclePaint = new Paint();

    //set Factor for F110
    public void setPressureFactor() {
        // Points the active tables at the F110 pair, so the normal factor becomes the identity
        // table instead of the strong table chosen at init.
        mPressureFactor = mPressureFactor_F110;
        mPressureFactorStrong = mPressureFactorStrong_F110;
    }

    /**
     * vPressure must lie in 0–255 or the array index throws.
     */
    public static float getPressureFactor(int vPressure) {
        return mPressureFactor[vPressure];
    }

    public static float getPressureFactorStrong(int vPressure) {
        return mPressureFactorStrong[vPressure];
    }

    public static void initPressureRecalculatorFactors() {
        // max : 255, min : 0

        for (int i = 0; i < 256; i++) {
            // Step factor by pressure band, e.g. 150 falls in 140–164 and gives 0.5.
            float factor;

            if (i < 60) {
                factor = 0.1f;
            } else if (i < 100) {
                factor = 0.2f;
            } else if (i < 120) {
                factor = 0.3f;
            } else if (i < 140) {
                factor = 0.4f;
            } else if (i < 165) {
                factor = 0.5f;
            } else if (i < 180) {
                factor = 0.7f;
            } else if (i < 190) {
                factor = 0.8f;
            } else {
                factor = 0.95f;
            }

            // define values for F100e
            mPressureFactorStrong_F100e[i] = (float)Math.sqrt(i) * 16f;    // 255 큰 굵기, 0 굵기 0
            // Truncated to a whole number, so 150 gives 0.5 × 255 = 127.5, stored as 127.
            mPressureFactor_F100e[i] = (int) (factor * 255f);           // 펜 사이즈 최대에서 진하게



            // define values for F110
            if (i < 50) {
                // Base curve is a floor of 30 below 50, then two thirds of i in integer
                // arithmetic; any lineProfile from 1 to 6 overwrites it below, and the default 5
                // gives i/2 + 30, e.g. 101 gives 80.
                mPressureFactorStrong_F110[i] = 30f;
            } else {
                mPressureFactorStrong_F110[i] = (i * 2) / 3;
            }

            // 펜 프로파일
            if (lineProfile == 1) {
                // initial value high
                if (i * 2 > 255) {
                    mPressureFactorStrong_F110[i] = 255f;
                } else {
                    mPressureFactorStrong_F110[i] = 2 * (float) i;
                }

            } else if (lineProfile == 2) {
                // initial value bold
                if (i < 50) {
                    mPressureFactorStrong_F110[i] = 50f;
                } else {
                    mPressureFactorStrong_F110[i] = (float)i;
                }
            } else if (lineProfile == 3) {
                // initial value light
                if (i < 50) {
                    mPressureFactorStrong_F110[i] = 25f;
                } else {
                    mPressureFactorStrong_F110[i] = i / 2;
                }
            } else if (lineProfile == 4) {
                // up to pressure bold
                if (i < 50) {
                    mPressureFactorStrong_F110[i] = 100f;
                } else {
                    mPressureFactorStrong_F110[i] = i * 2;
                }
            } else if (lineProfile == 5) {
                // initial value low and min pressure bold
                mPressureFactorStrong_F110[i] = i / 2 + 30;
            } else if (lineProfile == 6) {
                mPressureFactorStrong_F110[i] = (i * 2) / 3 + 30;
            }

            mPressureFactor_F110[i] = i;
        }

        // Both active pointers start on the strong F110 table, so both getters return the same
        // value until setPressureFactor runs.
        mPressureFactor = mPressureFactorStrong_F110;
        mPressureFactorStrong = mPressureFactorStrong_F110;
    }

    private void initDrawingFactors() {
        mDebugLinePaint.setStrokeWidth(0.1f);
        mDebugLinePaint.setColor(Color.BLACK);
        mDebugLinePaint.setAlpha(255);
        mDebugLinePaint.setAntiAlias(true);

        mDebugCirclePaint.setColor(Color.RED);
        mDebugCirclePaint.setStyle(Paint.Style.FILL);
        mDebugCirclePaint.setDither(false);
        mDebugCirclePaint.setAntiAlias(true);
        mDebugCirclePaint.setAlpha(110);
    }

    private GlobalValue() {
        gPenType = 1;
        gPenThickness = 2;
        gColor = NColor.BLACK.getPaintColor();
        initDrawingFactors();
        initPressureRecalculatorFactors();
    }

    public static synchronized GlobalValue getInstance() {
        if (instance == null)
            instance = new GlobalValue();

        return instance;
    }


    /**
     * Samples a cubic Bezier from (cPX1,cPY1) to (cPX3,cPY3), using (cPX2,cPY2) as both inner
     * control points, and stores one y per x from 0 to 255. Synchronized because each call writes
     * the shared static sample buffer.
     */
    public static synchronized void modifyFactor(int cPX1, int cPY1, int cPX2, int cPY2, int cPX3, int cPY3) {

        PointF[] point = new PointF[4];
        point[0] = new PointF(cPX1,cPY1);
        point[1] = new PointF(cPX2,cPY2);
        point[2] = new PointF(cPX2,cPY2);
        point[3] = new PointF(cPX3,cPY3);


        ComputeBezier(point, 2000, pCurve);
        // nextCount is the next slot to fill; nextPressureFactorIndex is the latest sample not yet
        // past it.
        int nextPressureFactorIndex = 0;
        int nextCount = 0;


        //256개 플로팅
        for(int i = 0; i < pCurve.length; i++){
            //마지막
            if(i == pCurve.length - 1){
                // The final sample lies at or next to the end point and always sets slot 255,
                // capped at 255.
                mModifyPressureFactor[255] = pCurve[i].y;

                if(mModifyPressureFactor[255] > 255){
                    mModifyPressureFactor[255] = 255f;
                }
            }else if(nextCount < pCurve[i].x) {

                // Once a sample passes the slot's x, the slot takes the y of whichever of it and
                // the last sample not past it is nearer; for slot 10 with x of 9.8 and 10.3, 9.8
                // wins. Each sample fills at most one slot.
                if( Math.abs(pCurve[nextPressureFactorIndex].x - nextCount) > Math.abs(pCurve[i].x - nextCount)) {
                    mModifyPressureFactor[nextCount] = pCurve[i].y;
                }else{
                    mModifyPressureFactor[nextCount] = pCurve[nextPressureFactorIndex].y;
                }

                if(mModifyPressureFactor[nextCount] > 255){
                    mModifyPressureFactor[nextCount] = 255f;
                }

                // Held at 255 so later samples rewrite slot 255 instead of indexing past the
                // table.
                nextCount++;
                if(nextCount > 255){
                    nextCount = 255;
                }
            }else{
                nextPressureFactorIndex = i;
            }
        }

        for(int i = 0; i < mModifyPressureFactor.length; i++){
            NLog.d("test mPressureFactor" + i + ":" + mModifyPressureFactor[i]);
        }
    }

    /**
     * Evaluates the curve in power form a·t³ + b·t² + c·t + P0 per axis; t = 0 yields cp[0] and t
     * = 1 yields cp[3], since a + b + c equals cp[3] − cp[0].
     */
    private static PointF PointOnCubicBezier( PointF[] cp, float t ){

        float   ax,bx,cx;
        float   ay,by,cy;
        float   tSquared,tCubed;
        PointF       result = new PointF();

        /* 각 매개 변수를 계산합니다*/

        cx = 3.0f * (cp[1].x - cp[0].x);
        bx = 3.0f * (cp[2].x - cp[1].x) - cx;
        ax = cp[3].x - cp[0].x - cx - bx;

        cy = 3.0f * (cp[1].y - cp[0].y);
        by = 3.0f * (cp[2].y - cp[1].y) - cy;
        ay = cp[3].y - cp[0].y - cy - by;

        /*주어진 t 위치에서 베지어 곡선에 대한 점 계산 */

        tSquared = t * t;
        tCubed = tSquared * t;

        result.x = (ax * tCubed) + (bx * tSquared) + (cx * t) + cp[0].x;
        result.y = (ay * tCubed) + (by * tSquared) + (cy * t) + cp[0].y;

        return result;
    }

    //cp는 컨트롤 포인트 , curve 는 uipoing array
    private static void ComputeBezier(PointF[] cp,
                                      int numberOfPoints, PointF[] curve)    {
        float dt;
        int  i;

        // numberOfPoints must be at least 2 and curve must hold that many entries; 2000 points
        // give dt = 1/1999, putting the last sample at t ≈ 1.
        dt = 1.0f / ( numberOfPoints - 1 );
        for( i = 0; i < numberOfPoints; i++){
            curve[i] = PointOnCubicBezier( cp, i*dt);
        }
    }
}
