/*
 * Renders one pen stroke (dot arrays of x, y, force and timestamp held in an NNStroke) onto an
 * Android Canvas at a given scale and offset. setStroke must be called first: it stores the stroke
 * and any forced colour and thickness, copies the stroke colour into the paints, and precomputes
 * the smoothed per-dot pressure array mFP that the fountain-pen and selection outlines read.
 * redrawStroke picks a renderer by stroke type and dot count: straight segments, filled
 * variable-width outlines, or one constant-width quadratic path. The selection methods draw dashed
 * or halo outlines around the same geometry, reconfiguring the shared member Path and Paint
 * objects on each call.
 */
package kr.dravevel.moleskinenote.renderer.structure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import junit.framework.Assert;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.sdk.util.NLog;

public class StrokeDrawer
{

    public static final float PEN_PRESSURE_SCALE = 256 - 1;
    /**
     * Public and mutable: every scaled thickness is pen thickness times view scale times this
     * factor, so changing it rescales every stroke drawn afterwards. Example: thickness 7 at scale
     * 200 gives 7 * 200 / 1400 = 1.0 pixel.
     */
    public static float LINE_THICKNESS_SCALE = 1.0f / 1400;
    protected static final float EPSILON = 0.0002f;

    /**
     * Process-wide switch read by getPressureFactor on every call to choose GlobalValue's strong
     * curve over the normal one. It reaches mFP only when RecalcPressureFactor runs again, which
     * happens at the next setStroke.
     */
    public static boolean PEN_FORCE_CORRECTION = false;

    /**
     * Used by the fountain-pen renderer and by the first selection renderer; each piece rewinds it
     * before building, so no path data carries over between pieces or calls.
     */
    protected Path mDrawPath = new Path();

    protected final Paint mFountainPaint = new Paint();
    protected final Paint mPencilPaint = new Paint();
    protected final Paint mDebugPaint = new Paint();
    protected final Paint mSelectPaint = new Paint();
    protected final Paint mErasePaint = new Paint();
    protected final Paint mWritePaint = new Paint();
    protected final Paint mDotLinePaint = new Paint();

    /**
     * Taken from the GlobalValue singleton in initPaints, so these are shared references: changing
     * their width here changes it for every other holder as well.
     */
    protected Paint mDebugLinePaint = null;
    protected Paint mDebugCirclePaint = null;

    /**
     * Reset to 0 by initStroke and again at the end of redrawStroke.
     */
    protected int mDrawnPointIdx = 0;
    protected int mPenAlpha = 255;

    /**
     * Smoothed pressure factor per dot, with the same length and indexing as the stroke's dot
     * arrays at the time setStroke ran; if the stroke's dots change afterwards, setStroke must be
     * called again before fountain-pen or selection outlines are drawn.
     */
    public float[] mFP;
    private NNStroke mStroke = null;
    /**
     * -1 means no override. Any other value replaces the stroke's colour at draw time, not in
     * initStroke; mForceThickness likewise replaces mThickness before it is scaled.
     */
    private int mForceColor = -1;
    private int mForceThickness = -1;

    public StrokeDrawer()
    {
        this.initPaints();
    }

    /**
     * Runs from the constructor before any stroke is set, so these colours are defaults that
     * initStroke replaces for the fountain, pencil and write paints; the select, erase, debug and
     * dotted-line paints keep these settings until a drawing method changes them.
     */
    protected void initPaints()
    {
        this.mDebugLinePaint = GlobalValue.getInstance().mDebugLinePaint;
        this.mDebugCirclePaint = GlobalValue.getInstance().mDebugCirclePaint;

        this.mDebugPaint.setColor(0xFF181818);
        this.mDebugPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mDebugPaint.setStyle(Paint.Style.STROKE);
        this.mDebugPaint.setAntiAlias(true);

        this.mFountainPaint.setColor(0xFF181818);
        this.mFountainPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mFountainPaint.setStyle(Paint.Style.FILL);
        this.mFountainPaint.setAntiAlias(true);

        this.mPencilPaint.setColor(0xFF181818);
        this.mPencilPaint.setAlpha(this.mPenAlpha);
        this.mPencilPaint.setAntiAlias(true);
        this.mPencilPaint.setStyle(Paint.Style.STROKE);
        this.mPencilPaint.setStrokeCap(Paint.Cap.ROUND);

        this.mSelectPaint.setColor(0xFF1EFFF0);
        this.mSelectPaint.setStyle(Paint.Style.STROKE);
        this.mSelectPaint.setAntiAlias(true);
        this.mSelectPaint.setStrokeWidth(10);

        this.mErasePaint.setColor(0xFF181818);
        this.mErasePaint.setStyle(Paint.Style.FILL);
        // The CLEAR transfer mode makes whatever this paint covers transparent on the target
        // canvas instead of adding colour; drawSelectStroke3 relies on this to hollow out its
        // halo.
        this.mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.mWritePaint.setColor(0x10191919);
        this.mWritePaint.setStrokeWidth(1);
        this.mWritePaint.setStrokeCap(Paint.Cap.ROUND);
        this.mWritePaint.setStyle(Paint.Style.STROKE);

        this.mDotLinePaint.setColor(0xFFFF0000);
        this.mDotLinePaint.setAntiAlias(true);
        this.mDotLinePaint.setStrokeCap(Paint.Cap.SQUARE);
        this.mDotLinePaint.setStyle(Paint.Style.STROKE);
        this.mDotLinePaint.setStrokeWidth(2);
    }

    /**
     * Clears any forced colour and thickness from an earlier call before initStroke, so a drawer
     * reused for a new stroke draws it with its own colour and width.
     */
    public void setStroke(NNStroke t_stroke)
    {
        this.mStroke = t_stroke;
        this.mForceColor = -1;
        this.mForceThickness = -1;

        this.initStroke();
    }

    /**
     * The forced values are stored before initStroke runs, but they are applied later, at draw
     * time, not to the paints here.
     */
    public void setStroke(NNStroke t_stroke, int t_iColor, int t_iThickness)
    {
        this.mForceColor = t_iColor;
        this.mForceThickness = t_iThickness;
        this.mStroke = t_stroke;

        this.initStroke();
    }

    /**
     * Needs mStroke to be non-null. Copies the stroke colour into three paints and gives the write
     * paint the raw, unscaled thickness; redrawWriteStroke replaces that width with a scaled one
     * before drawing.
     */
    private void initStroke()
    {
        this.mDrawnPointIdx = 0;

        this.mFountainPaint.setColor(this.mStroke.mColor);
        this.mPencilPaint.setColor(this.mStroke.mColor);
        this.mWritePaint.setColor(this.mStroke.mColor);
        this.mWritePaint.setStrokeWidth(this.mStroke.mThickness);
        this.mFP = StrokeDrawer.RecalcPressureFactor(this.mStroke);
    }

    /**
     * Returns one factor per dot. For type 0 strokes with software calibration, the raw force is
     * used unchanged; otherwise it passes through getPressureFactor. The factors are then smoothed
     * from the end backwards: the last dot keeps its value, the four before it average every value
     * from themselves to the end, and each earlier dot averages itself and the four dots after it.
     */
    public static float[] RecalcPressureFactor(NNStroke s)
    {
        float[] FP = new float[s.dot_count];
        int cnt = s.dot_count;

        for (int i = 0; i < cnt; i++)
        {
            int force = s.mForce[i];
            float force_f;

            if (s.type == 0 && s.isSoftwareCalibration)
            {
                force_f = (force);
            } else
            {
                force_f = StrokeDrawer.getPressureFactor(force);
            }

            FP[i] = force_f;
        }

        // Smooth the factors from the end with a running average over up to 5 dots
        int j;
        // Example with factors f0..f6: FP[6]=f6, FP[5]=(f5+f6)/2, FP[4]=(f4+f5+f6)/3,
        // FP[3]=(f3+...+f6)/4, FP[2]=(f2+...+f6)/5. Each slot is read before it is overwritten,
        // because the loop moves toward the start.
        float fp = FP[cnt - 1];
        for (j = 1; j < 5 && j < cnt; j++)
        {
            fp = fp + FP[cnt - 1 - j];
            FP[cnt - 1 - j] = fp / (j + 1);
        }

        // Sliding window of five: add the next earlier raw factor and drop the one five places
        // later. The dropped value is recomputed from mForce because its FP slot already holds an
        // average. Continuing the example, j=5 gives FP[1]=(f1+...+f5)/5 and j=6 gives
        // FP[0]=(f0+...+f4)/5.
        for (j = 5; j < cnt; j++)
        {
            fp = fp + FP[cnt - 1 - j];
            float force_f;

            if (s.type == 0 && s.isSoftwareCalibration)
            {
                force_f = (s.mForce[cnt - 1 - j + 5]);
            } else
            {
                force_f = StrokeDrawer.getPressureFactor(s.mForce[cnt - 1 - j + 5]);
            }

            fp = fp - force_f;
            FP[cnt - 1 - j] = fp / 5;
        }
        return FP;
    }

    /**
     * Linear in both inputs: doubling either the thickness or the scale doubles the pixel width.
     */
    public static float getScaledPenThickness(final float tPenThickness, final float tScale)
    {
        return tPenThickness * tScale * LINE_THICKNESS_SCALE;
    }

    /**
     * Maps a raw force to a width factor through one of GlobalValue's two curves, chosen by
     * PEN_FORCE_CORRECTION at the moment of the call.
     */
    public static float getPressureFactor(final int tForce)
    {
        return PEN_FORCE_CORRECTION ? GlobalValue.getPressureFactorStrong(tForce) : GlobalValue.getPressureFactor(tForce);
    }

    private float distance(final float x1, final float y1, final float x2, final float y2)
    {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Width factor from dot spacing. It takes the distance to the next dot (the previous one for
     * the last dot), takes its square root, and maps that to 1 - 0.4 * root, with a floor of 0.3.
     * Example: distance 1 gives 0.6; distance 4 gives 1 - 0.8 = 0.2, which is raised to 0.3.
     * Strokes with fewer than two dots give 1.0.
     */
    private float getDistancePressureAt(final int i)
    {
        if(this.mStroke.dot_count < 2)
            return 1.0F;
        float f;
        if (i < this.mStroke.dot_count - 1)
            f = this.distance(this.mStroke.mX[i], this.mStroke.mY[i], this.mStroke.mX[i + 1], this.mStroke.mY[i + 1]);
        else
            f = this.distance(this.mStroke.mX[i], this.mStroke.mY[i], this.mStroke.mX[i - 1], this.mStroke.mY[i - 1]);

        f = (float) Math.sqrt(f);
        f = 1.0F - 0.4F * f;
        if (f < 0.3F) f = 0.3F;

        return f;
    }

    public void redrawStroke(final Canvas tCanvas, final float tCurScale, final float tZoomScale, final float tOffsetX, final float tOffsetY, final boolean bDebugMode)
    {
        redrawStroke(tCanvas, tCurScale, tZoomScale, tOffsetX, tOffsetY, bDebugMode, 0);
    }

    /**
     * 스트로크를 다시 그린다
     *
     * @param maxTimeStamp 해당 ts 이하만 그린다.(0 이면 무한대 모두 그린다.)
     */
    public void redrawStroke(final Canvas tCanvas, final float tCurScale, final float tZoomScale, final float tOffsetX, final float tOffsetY, final boolean bDebugMode, long maxTimeStamp)
    {
        // tCurScale and tZoomScale are multiplied into one scale for the type 0 renderers, while
        // redrawWriteStroke receives them separately and multiplies them itself.
        if (this.mStroke == null || this.mStroke.isDelete)
            return;

        Paint tempPaint = null;
        float scale = tCurScale * tZoomScale;

        // In debug mode, the type 0 branch calls the overloads without maxTimeStamp, so those draw
        // all dots; other types draw with the debug paint and keep the limit.
        if (bDebugMode)
        {
            tempPaint = this.mDebugPaint;

            if (this.mStroke.type == 0)
            {
                if (this.mStroke.dot_count < 3)
                {
                    this.redrawWithStraightLine(tCanvas, scale, tOffsetX, tOffsetY);
                } else
                {
                    this.redrawFountainPen(tCanvas, scale, tOffsetX, tOffsetY, this.mStroke, tempPaint);
                }
            } else
            {
                this.redrawWriteStroke(tCanvas, tCurScale, tZoomScale, tOffsetX, tOffsetY, tempPaint, 0, maxTimeStamp);
            }
        } else
        {
            // The paint is chosen by type: 0 fountain, 1 pencil, 2 write. For type 0 the chosen
            // paint reaches only redrawFountainPen; the straight-line branch always uses
            // mFountainPaint directly.
            if (this.mStroke.type == 0)
            {
                tempPaint = this.mFountainPaint;
            } else if (this.mStroke.type == 1)
            {
                tempPaint = this.mPencilPaint;
            } else if (this.mStroke.type == 2)
            {
                tempPaint = this.mWritePaint;
            }

            if (this.mStroke.type == 0)
            {
                // Type 0 strokes with fewer than three dots are drawn as straight segments; the
                // outline renderer reads dots 0 and 1 unconditionally and builds its curves from
                // midpoints between dots.
                if (this.mStroke.dot_count < 3)
                {
                    this.redrawWithStraightLine(tCanvas, scale, tOffsetX, tOffsetY, maxTimeStamp);
                } else
                {
                    this.redrawFountainPen(tCanvas, scale, tOffsetX, tOffsetY, this.mStroke, tempPaint, maxTimeStamp);
                }
            } else
            {
                this.redrawWriteStroke(tCanvas, tCurScale, tZoomScale, tOffsetX, tOffsetY, tempPaint, 0, maxTimeStamp);
            }
        }

        this.mDrawnPointIdx = 0;
    }

    public void redrawWithStraightLine(final Canvas tCanvas, final float tScale, final float tOffsetX, final float tOffsetY)
    {
        redrawWithStraightLine(tCanvas, tScale, tOffsetX, tOffsetY, 0);
    }

    /**
     * Draws each consecutive dot pair as one straight segment with the fountain paint, without
     * pressure. Types other than 2 first pass their thickness, cast to int, through
     * CommonUtils.convertMoleskinDrawThickness; type 2 scales its thickness directly.
     */
    public void redrawWithStraightLine(final Canvas tCanvas, final float tScale, final float tOffsetX, final float tOffsetY, long maxTimeStamp)
    {
        if (this.mStroke == null || this.mStroke.isDelete)
            return;

        final NNStroke s = this.mStroke;
        final int cnt = s.dot_count;
        Paint oPaint = this.mFountainPaint;

        // The forced colour is written into the fountain paint and stays there until initStroke or
        // another call sets it again.
        if (this.mForceColor != -1)
            oPaint.setColor(this.mForceColor);

        float thickness = (float) s.mThickness;

        if (this.mForceThickness != -1)
            thickness = this.mForceThickness;
        float scaled_pen_thickness;

        if (s.type != 2)
            scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(CommonUtils.convertMoleskinDrawThickness((int) thickness), tScale);
        else
            scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(thickness, tScale);

        oPaint.setStrokeWidth(scaled_pen_thickness);

        // A single dot is drawn as a zero-length line
        if (cnt < 2)
        {
            // A limit of 0 means no limit; otherwise the lone dot is drawn only if its timestamp
            // is within it.
            if(maxTimeStamp == 0 || s.mTS[0] <= maxTimeStamp)
            {
                float x0 = s.mX[0] * tScale + tOffsetX;
                float y0 = s.mY[0] * tScale + tOffsetY;
                tCanvas.drawLine(x0, y0, x0, y0, oPaint);
            }
        } else
        {
            for (int j = 0; j < cnt - 1; j++)
            {
                // Stops at the first segment whose start dot is past the limit, so no later
                // segment is drawn even if later timestamps are smaller. The end dot of the last
                // drawn segment may itself be past the limit.
                if(maxTimeStamp != 0 && s.mTS[j] > maxTimeStamp) return;
                float x0 = s.mX[j] * tScale + tOffsetX;
                float x1 = s.mX[j + 1] * tScale + tOffsetX;
                float y0 = s.mY[j] * tScale + tOffsetY;
                float y1 = s.mY[j + 1] * tScale + tOffsetY;

                tCanvas.drawLine(x0, y0, x1, y1, oPaint);
            }
        }
    }

    /**
     * Debug rendering: thin lines joining the dots, plus one circle per dot whose radius grows
     * with that dot's mFP value, so setStroke must already have filled mFP.
     */
    private void redrawWithLineAndCircle(final Canvas tCanvas, final float tScale, final float tOffsetX, final float tOffsetY)
    {
        if (this.mStroke == null || this.mStroke.isDelete)
            return;

        // The line width is scale/32, capped at 1: scale 16 gives 0.5, and scale 64 gives 2, which
        // is capped to 1.
        float line_width = tScale / 32;

        if (line_width > 1)
            line_width = 1;

        this.mDebugLinePaint.setStrokeWidth(line_width);

        final NNStroke s = this.mStroke;
        final int cnt = s.dot_count;
        int j;

        for (j = 0; j < cnt - 1; j++)
        {
            float x0 = s.mX[j] * tScale + tOffsetX;
            float x1 = s.mX[j + 1] * tScale + tOffsetX;
            float y0 = s.mY[j] * tScale + tOffsetY;
            float y1 = s.mY[j + 1] * tScale + tOffsetY;

            tCanvas.drawLine(x0, y0, x1, y1, this.mDebugLinePaint);
        }

        // The base radius is scale/8, with anything above 20 halved: scale 240 gives 30, which
        // becomes 20 + 5 = 25.
        float base_width = tScale / 8;

        if (base_width > 20.0f)
            base_width = 20.0f + (base_width - 20.0f) / 2;

        for (j = 0; j < cnt; j++)
        {
            float x0 = s.mX[j] * tScale + tOffsetX;
            float y0 = s.mY[j] * tScale + tOffsetY;
            // The radius factor is 0.2 + 1.98 * mFP/256. A factor of 128 gives 0.2 + 0.99 = 1.19,
            // so base 25 becomes about 29.75; results under 2 are raised to 2.
            float pen_width = base_width * (0.2f + 1.98f * (this.mFP[j] / 256));

            if (pen_width < 2)
                pen_width = 2;

            tCanvas.drawCircle(x0, y0, pen_width, this.mDebugCirclePaint);
        }
    }

    /**
     * Draws a dashed outline around a fountain-pen shape of the stroke for selection feedback. It
     * first downsamples the dots, then traces the upper edges and start cap, then the lower edges,
     * then the far end, all with the same dashed red paint.
     */
    public void drawSelectStroke(final Canvas canvas, final float scale, final float zoom, final float offset_x, final float offset_y, final int anicount)
    {
        if (this.mStroke == null || this.mStroke.isDelete)
            return;

        if (this.mStroke.dot_count < 2)
            return;

        float t_scale = scale * zoom;

        DashPathEffect oDashPathEffect;


        // Switching the dash phase between even and odd anicount shifts the 10-on 10-off pattern
        // by one dash, so redrawing with an incrementing count makes the dashes appear to move.
        if (anicount % 2 == 0)
            oDashPathEffect = new DashPathEffect(new float[]{10, 10}, 0);
        else
            oDashPathEffect = new DashPathEffect(new float[]{10, 10}, 10);

        Paint oPaint = this.mDotLinePaint;
        oPaint.setColor(0xFFFF0000);
        oPaint.setPathEffect(oDashPathEffect);

        // The downsampled copy holds at most as many dots as the stroke.
        float[] mX = new float[this.mStroke.dot_count];
        float[] mY = new float[this.mStroke.dot_count];
        float[] mForce = new float[this.mStroke.dot_count];

        int index = 0;
        mX[index] = this.mStroke.mX[index];
        mY[index] = this.mStroke.mY[index];

        // GAP shrinks with scale until it reaches 0.08: scale 1 gives 0.08 * 2.5 = 0.2, and any
        // scale of 2.5 or more gives 0.08. ABSOLUTE_GAP is 0.6/scale, for example 0.3 at scale 2.
        float GAP = 0.08f * Math.max((5 / scale) * 0.5f, 1);
        float ABSOLUTE_GAP = 0.59999996f / scale;
        float cmpX = this.mStroke.mX[index], cmpY = this.mStroke.mY[index];
        mForce[index] = mFP[index];
        index++;

        for (int i = 1; i < this.mStroke.dot_count - 1; ++i)
        {
            // An interior dot is kept if it moved at least GAP from the previous raw dot on either
            // axis, or at least ABSOLUTE_GAP from the last kept dot on either axis. Once index
            // reaches dot_count - 2, which only happens while no dot has been skipped, the dot is
            // kept unconditionally. The first and last dots are always kept, so cnt ranges from 2
            // to dot_count.
            if (this.mStroke.dot_count - 1 - index > 1)
            {
                if ((Math.abs(this.mStroke.mX[i] - this.mStroke.mX[i - 1]) >= GAP)
                        || (Math.abs(this.mStroke.mY[i] - this.mStroke.mY[i - 1]) >= GAP)
                        || (Math.abs(this.mStroke.mX[i] - cmpX) >= ABSOLUTE_GAP)
                        || (Math.abs(this.mStroke.mY[i] - cmpY) >= ABSOLUTE_GAP))
                {
                    cmpX = this.mStroke.mX[i];
                    mX[index] = cmpX;
                    cmpY = this.mStroke.mY[i];
                    mY[index] = cmpY;
                    mForce[index] = mFP[i];
                    index++;
                }
            } else
            {
                cmpX = this.mStroke.mX[i];
                mX[index] = cmpX;
                cmpY = this.mStroke.mY[i];
                mY[index] = cmpY;
                mForce[index] = mFP[i];
                index++;
            }
        }

        mX[index] = this.mStroke.mX[this.mStroke.dot_count - 1];
        mY[index] = this.mStroke.mY[this.mStroke.dot_count - 1];
        mForce[index] = mFP[this.mStroke.dot_count - 1];
        index++;

        int cnt = index;

        // The outline uses the raw thickness plus one, without convertMoleskinDrawThickness,
        // scaled by scale * zoom.
        float thickness = (float) (this.mStroke.mThickness + 1);
        float scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(thickness, t_scale);
        float x0 = mX[0] * t_scale + offset_x + 0.1f;
        float y0 = mY[0] * t_scale + offset_y;
        float p0 = mForce[0];
        float x1 = mX[1] * t_scale + offset_x + 0.1f;
        float y1 = mY[1] * t_scale + offset_y;
        float p1 = mForce[1];
        // Same geometry as redrawFountainPen: each vector has length thickness * pressure / 2
        // because norm is twice the segment length, and the 0.0001 keeps the division finite when
        // two kept dots coincide; the normal is that vector turned by 90 degrees.
        float vx01 = x1 - x0, vy01 = y1 - y0;
        float norm = (float) Math.sqrt(vx01 * vx01 + vy01 * vy01 + 0.0001f) * 2.0f;
        vx01 = vx01 / norm * scaled_pen_thickness * p0;
        vy01 = vy01 / norm * scaled_pen_thickness * p0;
        float n_x0 = vy01;
        float n_y0 = -vx01;
        // First pass: only the upper edge of each piece, plus the rounded start cap on the first
        // piece, drawn as open dashed curves. The first dot's pressure p0 sizes only the start;
        // later pieces use the averaged pressure at the midpoint.
        for (int i = 2; i < cnt - 1; i++)
        {
            float x3 = mX[i] * t_scale + offset_x + 0.1f;
            float y3 = mY[i] * t_scale + offset_y;
            float p3 = mForce[i];
            float x2 = (x1 + x3) / 2;
            float y2 = (y1 + y3) / 2;
            float p2 = (p1 + p3) / 2;
            float vx21 = x1 - x2, vy21 = y1 - y2;
            norm = (float) Math.sqrt(vx21 * vx21 + vy21 * vy21 + 0.0001f) * 2.0f;
            vx21 = vx21 / norm * scaled_pen_thickness * p2;
            vy21 = vy21 / norm * scaled_pen_thickness * p2;
            float n_x2 = -vy21;
            float n_y2 = vx21;

            mDrawPath.rewind();
            mDrawPath.moveTo(x0 + n_x0, y0 + n_y0);
            mDrawPath.cubicTo(x1 + n_x0, y1 + n_y0, x1 + n_x2, y1 + n_y2, x2 + n_x2, y2 + n_y2);
            if (i == 2)
            {
                mDrawPath.moveTo(x0 - n_x0, y0 - n_y0);
                mDrawPath.cubicTo(x0 - n_x0 - vx01, y0 - n_y0 - vy01, x0 + n_x0 - vx01, y0 + n_y0 - vy01, x0 + n_x0, y0 + n_y0);
            }

            canvas.drawPath(mDrawPath, oPaint);

            x0 = x2;
            y0 = y2;
            x1 = x3;
            y1 = y3;
            p1 = p3;
            vx01 = -vx21;
            vy01 = -vy21;
            n_x0 = n_x2;
            n_y0 = n_y2;
        }

        // The geometry is recomputed from the first two kept dots so that the second pass retraces
        // the same pieces, drawing each lower edge from the piece's far midpoint back to its
        // start.
        x0 = mX[0] * t_scale + offset_x + 0.1f;

        y0 = mY[0] * t_scale + offset_y;
        p0 = mForce[0];
        x1 = mX[1] * t_scale + offset_x + 0.1f;
        y1 = mY[1] * t_scale + offset_y;
        p1 = mForce[1];
        vx01 = x1 - x0;
        vy01 = y1 - y0;
        norm = (float) Math.sqrt(vx01 * vx01 + vy01 * vy01 + 0.0001f) * 2.0f;
        vx01 = vx01 / norm * scaled_pen_thickness * p0;
        vy01 = vy01 / norm * scaled_pen_thickness * p0;
        n_x0 = vy01;
        n_y0 = -vx01;
        for (int i = 2; i < cnt - 1; i++)
        {
            float x3 = mX[i] * t_scale + offset_x + 0.1f;
            float y3 = mY[i] * t_scale + offset_y;
            float p3 = mForce[i];
            float x2 = (x1 + x3) / 2;
            float y2 = (y1 + y3) / 2;
            float p2 = (p1 + p3) / 2;
            float vx21 = x1 - x2, vy21 = y1 - y2;
            norm = (float) Math.sqrt(vx21 * vx21 + vy21 * vy21 + 0.0001f) * 2.0f;
            vx21 = vx21 / norm * scaled_pen_thickness * p2;
            vy21 = vy21 / norm * scaled_pen_thickness * p2;
            float n_x2 = -vy21;
            float n_y2 = vx21;

            mDrawPath.rewind();
            mDrawPath.moveTo(x2 - n_x2, y2 - n_y2);
            mDrawPath.cubicTo(x1 - n_x2, y1 - n_y2, x1 - n_x0, y1 - n_y0, x0 - n_x0, y0 - n_y0);
            canvas.drawPath(mDrawPath, oPaint);

            x0 = x2;
            y0 = y2;
            x1 = x3;
            y1 = y3;
            p1 = p3;
            vx01 = -vx21;
            vy01 = -vy21;
            n_x0 = n_x2;
            n_y0 = n_y2;
        }

        // Final piece from the last midpoint to the last kept dot: upper edge, rounded end cap,
        // then lower edge back. With cnt 2 both loops are skipped, and this piece alone spans the
        // two dots.
        float x2 = mX[cnt - 1] * t_scale + offset_x + 0.1f;
        float y2 = mY[cnt - 1] * t_scale + offset_y;
        float p2 = mForce[cnt - 1];
        float vx21 = x1 - x2, vy21 = y1 - y2;
        norm = (float) Math.sqrt(vx21 * vx21 + vy21 * vy21 + 0.0001f) * 2.0f;
        vx21 = vx21 / norm * scaled_pen_thickness * p2;
        vy21 = vy21 / norm * scaled_pen_thickness * p2;
        float n_x2 = -vy21;
        float n_y2 = vx21;

        mDrawPath.rewind();
        mDrawPath.moveTo(x0 + n_x0, y0 + n_y0);
        mDrawPath.cubicTo(x1 + n_x0, y1 + n_y0, x1 + n_x2, y1 + n_y2, x2 + n_x2, y2 + n_y2);
        mDrawPath.cubicTo(x2 + n_x2 - vx21, y2 + n_y2 - vy21, x2 - n_x2 - vx21, y2 - n_y2 - vy21, x2 - n_x2, y2 - n_y2);
        mDrawPath.cubicTo(x1 - n_x2, y1 - n_y2, x1 - n_x0, y1 - n_y0, x0 - n_x0, y0 - n_y0);
        canvas.drawPath(mDrawPath, oPaint);
    }

    public void redrawFountainPen(final Canvas tCanvas, final float tScale, final float tOffsetX, final float tOffsetY, final NNStroke s, Paint oPaint)
    {
        redrawFountainPen(tCanvas, tScale, tOffsetX, tOffsetY, s, oPaint, 0);
    }

    /**
     * Fills the stroke as a chain of closed variable-width pieces. Each piece runs from the
     * midpoint before a dot, using the dot as Bezier control, to the midpoint after it. It is
     * offset on both sides by half the scaled thickness times the smoothed pressure and closed
     * with rounded caps, so adjacent pieces overlap at the joins. Pressures come from mFP, not
     * from s, so setStroke must have been called with this stroke.
     */
    public void redrawFountainPen(final Canvas tCanvas, final float tScale, final float tOffsetX, final float tOffsetY, final NNStroke s, Paint oPaint, long maxTimeStamp)
    {
        if (s == null || s.isDelete)
            return;

        // Throws through JUnit's Assert when the stroke has fewer than two dots, since dots 0 and
        // 1 are read below.
        Assert.assertTrue(s.dot_count >= 2);

        if (this.mForceColor != -1)
            oPaint.setColor(this.mForceColor);

        float thickness = (float) s.mThickness;

        if (this.mForceThickness != -1)
            thickness = this.mForceThickness;
        float scaled_pen_thickness;

        if (s.type != 2)
            scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(CommonUtils.convertMoleskinDrawThickness((int) thickness), tScale);
        else
            scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(thickness, tScale);

        float x0 = s.mX[0] * tScale + tOffsetX + 0.1f;
        float y0 = s.mY[0] * tScale + tOffsetY;
        float p0 = this.mFP[0];
        float x1 = s.mX[1] * tScale + tOffsetX + 0.1f;
        float y1 = s.mY[1] * tScale + tOffsetY;
        float p1 = this.mFP[1];
        float vx01 = x1 - x0;
        float vy01 = y1 - y0;

        // Dividing by twice the length makes each vector half the width. For a 10-pixel segment
        // with scaled thickness 4 and pressure 1, vx01 has length 10 / 20 * 4 = 2, so the outline
        // is 4 wide. The small constant avoids dividing by zero when two dots coincide.
        float norm = (float) Math.sqrt(vx01 * vx01 + vy01 * vy01 + 0.0001f) * 2.0f;
        vx01 = vx01 / norm * scaled_pen_thickness * p0;
        vy01 = vy01 / norm * scaled_pen_thickness * p0;

        float n_x0 = vy01;
        float n_y0 = -vx01;
        int cnt = 0;

        // With a limit, only the leading run of dots within it is drawn: counting stops at the
        // first dot past the limit, and fewer than two such dots draws nothing.
        if(maxTimeStamp != 0)
        {
            for (int j = 0; j < s.dot_count && s.mTS[j] <= maxTimeStamp; j++) cnt++;
            if(cnt < 2) return;
        }
        else
            cnt = s.dot_count;

        // Example with cnt 4: this loop runs once, for i 2, filling from dot 0 to the midpoint of
        // dots 1 and 2; the final piece then goes from that midpoint through dot 2 to dot 3. With
        // cnt 3 the loop is skipped, and the final piece spans dots 0 to 2.
        for (int i = 2; i < cnt - 1; ++i)
        {
            float x3 = s.mX[i] * tScale + tOffsetX + 0.1f;
            float y3 = s.mY[i] * tScale + tOffsetY;
            float p3 = this.mFP[i];
            float x2 = (x1 + x3) / 2;

            float y2 = (y1 + y3) / 2;
            float p2 = (p1 + p3) / 2;
            float vx21 = x1 - x2;
            float vy21 = y1 - y2;

            norm = (float) Math.sqrt(vx21 * vx21 + vy21 * vy21 + 0.0001f) * 2.0f;
            vx21 = vx21 / norm * scaled_pen_thickness * p2;
            vy21 = vy21 / norm * scaled_pen_thickness * p2;

            float n_x2 = -vy21;
            float n_y2 = vx21;

            mDrawPath.rewind();

            mDrawPath.moveTo(x0 + n_x0, y0 + n_y0);
            mDrawPath.cubicTo(x1 + n_x0, y1 + n_y0, x1 + n_x2, y1 + n_y2, x2 + n_x2, y2 + n_y2);
            // Path order: upper edge forward, end cap bulging past x2 along the forward vector,
            // lower edge back, then start cap bulging behind x0 by vx01, returning to the start
            // point so the fill is closed.
            mDrawPath.cubicTo(x2 + n_x2 - vx21, y2 + n_y2 - vy21, x2 - n_x2 - vx21, y2 - n_y2 - vy21, x2 - n_x2, y2 - n_y2);
            mDrawPath.cubicTo(x1 - n_x2, y1 - n_y2, x1 - n_x0, y1 - n_y0, x0 - n_x0, y0 - n_y0);
            mDrawPath.cubicTo(x0 - n_x0 - vx01, y0 - n_y0 - vy01, x0 + n_x0 - vx01, y0 + n_y0 - vy01, x0 + n_x0, y0 + n_y0);

            tCanvas.drawPath(mDrawPath, oPaint);

            x0 = x2;
            y0 = y2;
            x1 = x3;
            y1 = y3;
            p1 = p3;
            // The next start cap bulges back along the reversed end vector, and the next upper
            // edge starts where this one ended, so consecutive pieces share their boundary at the
            // midpoint.
            vx01 = -vx21;
            vy01 = -vy21;
            n_x0 = n_x2;
            n_y0 = n_y2;
        }

        // The last piece ends exactly at dot cnt - 1 and uses that dot's own pressure for its end
        // width.
        float x2 = s.mX[cnt - 1] * tScale + tOffsetX + 0.1f;
        float y2 = s.mY[cnt - 1] * tScale + tOffsetY;
        float p2 = this.mFP[cnt - 1];
        float vx21 = x1 - x2;
        float vy21 = y1 - y2;

        float norm1 = (float) Math.sqrt(vx21 * vx21 + vy21 * vy21 + 0.0001f) * 2.0f;
        vx21 = vx21 / norm1 * scaled_pen_thickness * p2;
        vy21 = vy21 / norm1 * scaled_pen_thickness * p2;

        float n_x2 = -vy21;
        float n_y2 = vx21;

        mDrawPath.rewind();
        mDrawPath.moveTo(x0 + n_x0, y0 + n_y0);
        mDrawPath.cubicTo(x1 + n_x0, y1 + n_y0, x1 + n_x2, y1 + n_y2, x2 + n_x2, y2 + n_y2);
        mDrawPath.cubicTo(x2 + n_x2 - vx21, y2 + n_y2 - vy21, x2 - n_x2 - vx21, y2 - n_y2 - vy21, x2 - n_x2, y2 - n_y2);
        mDrawPath.cubicTo(x1 - n_x2, y1 - n_y2, x1 - n_x0, y1 - n_y0, x0 - n_x0, y0 - n_y0);
        mDrawPath.cubicTo(x0 - n_x0 - vx01, y0 - n_y0 - vy01, x0 + n_x0 - vx01, y0 + n_y0 - vy01, x0 + n_x0, y0 + n_y0);

        tCanvas.drawPath(mDrawPath, oPaint);
    }

    /**
     * Draws two dashed blue curves following the stroke, one displaced to each side, built with
     * quadratic curves through midpoints as in redrawWriteStroke. The displacement is chosen per
     * axis from the sign of movement rather than from a normalized normal, so a diagonal move
     * shifts both axes by the full dot_offset.
     */
    public void drawSelectStroke2(final Canvas canvas, final float t_scale, final float t_paperscale, final float offset_x, final float offset_y, final int anicount)
    {
        if (this.mStroke == null || this.mStroke.isDelete)
            return;

        if (this.mStroke.dot_count < 2)
            return;

        final NNStroke s = this.mStroke;
        float scale = t_scale * t_paperscale;
        DashPathEffect oDashPathEffect;

        if (anicount % 2 == 0)
            oDashPathEffect = new DashPathEffect(new float[]{10, 10}, 0);
        else
            oDashPathEffect = new DashPathEffect(new float[]{10, 10}, 10);

        // dot_offset is one pixel plus half the thickness, scaled by t_scale alone rather than by
        // scale: thickness 6 at t_scale 2 gives 1 + 6 = 7.
        float dot_offset = 1f + (s.mThickness * t_scale) / 2;
        float dot_offset_x = dot_offset;
        float dot_offset_Y = dot_offset;
        int k;

        Paint oPaint = this.mDotLinePaint;
        oPaint.setColor(Color.BLUE);

        Path path = new Path();

        for (k = 0; k < s.dot_count; k++)
        {
            if (k == 0)
            {
                path.reset();
                path.moveTo(s.mX[k] * scale + offset_x - dot_offset_x, s.mY[k] * scale + offset_y - dot_offset_Y);
            } else
            {
                // First pass: moving right shifts up, moving left shifts down, moving down shifts
                // right, and moving up shifts left. This keeps the line to the left of the travel
                // direction on screen; no movement along an axis removes the shift across it.
                if (s.mX[k - 1] == s.mX[k])
                    dot_offset_Y = 0;
                else if (s.mX[k - 1] < s.mX[k])
                    dot_offset_Y = -1 * dot_offset;
                else
                    dot_offset_Y = dot_offset;

                if (s.mY[k - 1] == s.mY[k])
                    dot_offset_x = 0;
                else if (s.mY[k - 1] > s.mY[k])
                    dot_offset_x = -1 * dot_offset;
                else
                    dot_offset_x = dot_offset;

                path.quadTo(s.mX[k - 1] * scale + offset_x + dot_offset_x, s.mY[k - 1] * scale + offset_y + dot_offset_Y, (s.mX[k - 1] + s.mX[k]) / 2 * scale + offset_x + dot_offset_x, (s.mY[k - 1] + s.mY[k]) / 2 * scale + offset_y + dot_offset_Y);

                if (k == s.dot_count - 1)
                    path.lineTo(s.mX[k] * scale + offset_x + dot_offset_x, s.mY[k] * scale + offset_y + dot_offset_Y);

            }
        }

        // The path effect set here stays on mDotLinePaint, so the second pass, and any later user
        // of that paint, draws dashed until the effect is replaced.
        oPaint.setPathEffect(oDashPathEffect);
        canvas.drawPath(path, oPaint);

        dot_offset_x = dot_offset;
        dot_offset_Y = dot_offset;

        for (k = 0; k < s.dot_count; k++)
        {
            if (k == 0)
            {
                path.reset();
                path.moveTo(s.mX[k] * scale + offset_x + dot_offset_x, s.mY[k] * scale + offset_y + dot_offset_Y);
            } else
            {
                // The second pass uses the opposite signs, which places this line to the right of
                // the travel direction; the path is reset at k 0, so the first line is not drawn
                // again.
                if (s.mX[k - 1] == s.mX[k])
                    dot_offset_Y = 0;
                else if (s.mX[k - 1] > s.mX[k])
                    dot_offset_Y = -1 * dot_offset;
                else
                    dot_offset_Y = dot_offset;

                if (s.mY[k - 1] == s.mY[k])
                    dot_offset_x = 0;
                else if (s.mY[k - 1] < s.mY[k])
                    dot_offset_x = -1 * dot_offset;
                else
                    dot_offset_x = dot_offset;

                path.quadTo(s.mX[k - 1] * scale + offset_x + dot_offset_x, s.mY[k - 1] * scale + offset_y + dot_offset_Y, (s.mX[k - 1] + s.mX[k]) / 2 * scale + offset_x + dot_offset_x, (s.mY[k - 1] + s.mY[k]) / 2 * scale + offset_y + dot_offset_Y);

                if (k == s.dot_count - 1)
                    path.lineTo(s.mX[k] * scale + offset_x + dot_offset_x, s.mY[k] * scale + offset_y + dot_offset_Y);

            }
        }

        canvas.drawPath(path, oPaint);
    }

    /**
     * Draws a selection halo: the stroke shape drawn with a wide select paint, then the same shape
     * drawn with the CLEAR erase paint. The erase empties the pixels inside the shape and leaves
     * only the part of the halo outside it. The order matters, because erasing first would let the
     * halo cover the stroke area.
     */
    public void drawSelectStroke3(final Canvas canvas, final float scale, final float zoom, final float offset_x, final float offset_y)
    {
        if (this.mStroke == null || this.mStroke.isDelete)
            return;

        if (this.mStroke.dot_count < 2)
            return;

        final NNStroke s = this.mStroke;
        float t_scale = scale * zoom;

        // Type 0: the outline is stroked 5 * scale wide, half inside the shape and half outside,
        // and then the same filled outline is cleared. A forced colour recolours the select paint
        // too.
        if (s.type == 0)
        {
            this.mSelectPaint.setStyle(Paint.Style.STROKE);
            this.mSelectPaint.setStrokeWidth((5 * scale));

            this.mErasePaint.setStyle(Paint.Style.FILL);
            this.redrawFountainPen(canvas, t_scale, offset_x, offset_y, s, this.mSelectPaint);
            this.redrawFountainPen(canvas, t_scale, offset_x, offset_y, s, this.mErasePaint);
        } else
        {
            this.mSelectPaint.setStyle(Paint.Style.STROKE);
            this.mErasePaint.setStyle(Paint.Style.STROKE);

            if (s.type == 1)
            {
                this.mSelectPaint.setStrokeCap(Paint.Cap.ROUND);
                this.mErasePaint.setStrokeCap(Paint.Cap.ROUND);
            } else
            {
                this.mSelectPaint.setStrokeCap(Paint.Cap.ROUND);
                this.mErasePaint.setStrokeCap(Paint.Cap.ROUND);
            }

            // Other types: the select paint draws the path widened by 5 * scale pixels. The
            // non-zero nPixcel also keeps redrawWriteStroke from replacing the select colour with
            // the stroke colour. The erase pass then clears a band of normal width down the
            // middle.
            this.redrawWriteStroke(canvas, scale, zoom, offset_x, offset_y, this.mSelectPaint, (int) (5 * scale), 0);

            this.redrawWriteStroke(canvas, scale, zoom, offset_x, offset_y, this.mErasePaint);
        }
    }

    public void redrawWriteStroke(final Canvas canvas, final float scale, final float zoom, final float offset_x, final float offset_y, Paint oPaint)
    {
        redrawWriteStroke(canvas, scale, zoom, offset_x, offset_y, oPaint, 0, 0);
    }

    /**
     * Builds one Path through the dots: each step is a quadratic curve with the previous dot as
     * control, ending at the midpoint between that dot and the current one, and a straight line
     * finishes at the last dot. The whole path is stroked at one width, thickness times the
     * pressure factor for force 255 plus nPixcel, so per-dot pressure is not used.
     */
    public void redrawWriteStroke(final Canvas canvas, final float scale, final float zoom, final float offset_x, final float offset_y, Paint oPaint, int nPixcel, long maxTimeStamp)
    {
        if (this.mStroke == null || this.mStroke.isDelete)
            return;

        if (this.mStroke.dot_count < 2)
            return;

        final NNStroke s = this.mStroke;
        float t_scale = scale * zoom;
        Path path = new Path();
        int k;

        for (k = 0; k < s.dot_count; k++)
        {
            if (k == 0)
            {
                path.reset();
                path.moveTo(s.mX[k] * t_scale + offset_x, s.mY[k] * t_scale + offset_y);
            } else
            {
                path.quadTo(s.mX[k - 1] * t_scale + offset_x, s.mY[k - 1] * t_scale + offset_y, (s.mX[k - 1] + s.mX[k]) / 2 * t_scale + offset_x, (s.mY[k - 1] + s.mY[k]) / 2 * t_scale + offset_y);

                if (k == s.dot_count - 1)
                {
                    path.lineTo(s.mX[k] * t_scale + offset_x, s.mY[k] * t_scale + offset_y);
                } else if (maxTimeStamp != 0 && s.mTS[k] > maxTimeStamp)
                {
                    path.lineTo(s.mX[k - 1] * t_scale + offset_x, s.mY[k - 1] * t_scale + offset_y);
                    break;
                }
            }
        }

        // Only a plain draw (nPixcel 0) takes the stroke colour; a forced colour then overrides
        // either case.
        if(nPixcel == 0)
            oPaint.setColor(s.mColor);

        if (this.mForceColor != -1)
            oPaint.setColor(this.mForceColor);

        float thickness = (float) s.mThickness;

        if (this.mForceThickness != -1)
            thickness = this.mForceThickness;
        float scaled_pen_thickness;

        if (s.type != 2)
            scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(CommonUtils.convertMoleskinDrawThickness((int) thickness), t_scale);
        else
            scaled_pen_thickness = StrokeDrawer.getScaledPenThickness(thickness, t_scale);

        // This is the pressure factor for force 255 from whichever curve PEN_FORCE_CORRECTION
        // selects. It multiplies the scaled thickness, and nPixcel is then added in pixels: scaled
        // thickness 2 with a factor of 1.5 and nPixcel 10 gives 13.
        float p0 = StrokeDrawer.getPressureFactor(255);

        NLog.d("redrawHighlight scale=" + t_scale + "s.mThickness=" + s.mThickness + "t_scale=" + scale + "scaled_pen_thickness=" + scaled_pen_thickness + "scaled_pen_thickness * p0=" + scaled_pen_thickness * p0 + ",mForceColor=" + mForceColor + ",mForceThickness=" + mForceThickness);

        oPaint.setStrokeWidth(scaled_pen_thickness * p0 + nPixcel);

        canvas.drawPath(path, oPaint);
    }
}
