/*
 * Renders a stored page into a bitmap sized to fit a view. The public path reads the page's
 * strokes from NoteStore by page id, looks up the paper size and origin offset in
 * PageSizeProvider, then hands both to the private builder. The builder scales the paper uniformly
 * to fit the view and paints a white background with the page template, or a custom color instead.
 * It then draws each stroke with a StrokeDrawer and can crop the result to the ink's bounding box,
 * widened by the pen width. getArea separately computes the bounding box of stroke coordinates in
 * paper units.
 */
package kr.dravevel.moleskinenote.renderer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.renderer.structure.StrokeDrawer;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.sdk.util.NLog;

public class InstantRenderer {

    protected static final int NN = 1024;

    /**
     * Defaults to no cropping and the template background.
     */
    public static Bitmap createPageBitmap(Context ctx, int notebook_type, int page_number, long pageID, int viewWidth, int viewHeight) {
        return createPageBitmap(ctx, notebook_type, page_number, pageID, viewWidth, viewHeight, false,false,-1);
    }

    public static Bitmap createPageBitmap(Context ctx, int notebook_type, int page_number, long pageID, int viewWidth, int viewHeight,boolean clipping) {
        return createPageBitmap(ctx, notebook_type, page_number, pageID, viewWidth, viewHeight, clipping,false,-1);
    }

    /**
     * A negative pageID makes the stroke read return null, so the result is a background-only
     * bitmap of the full scaled page.
     */
    public static Bitmap createPageBitmap(Context ctx, int notebook_type, int page_number, long pageID, int viewWidth, int viewHeight,boolean clipping, boolean isCustomBgColor, int custom_sp_color) {

        NNStroke[] strokes = null;

        strokes = InstantRenderer.readPageStrokesInPageFromDB_SYNC(ctx.getContentResolver(), pageID);

        float paperWidth = PageSizeProvider.getInstance().getWidth(notebook_type, page_number);
        float paperHeight = PageSizeProvider.getInstance().getHeight(notebook_type, page_number);
        float paperDx = PageSizeProvider.getInstance().getDx(notebook_type, page_number);
        float paperDy = PageSizeProvider.getInstance().getDy(notebook_type, page_number);

        return createPageBitmap(ctx, notebook_type, page_number, strokes, viewWidth, viewHeight, paperWidth, paperHeight, paperDx, paperDy, clipping,isCustomBgColor,custom_sp_color);
    }

    private static Bitmap createPageBitmap(Context ctx, int notebook_type, int page_number, NNStroke[] strokes, int viewWidth, int viewHeight, float paperWidth, float paperHeight, float paperDx, float paperDy, boolean clipping,boolean isCustomBgColor, int custom_sp_color) {

        // Uniform fit: a 1000x800 view and 100x200 paper give ratios 10 and 4, so the scale is 4
        // and the bitmap is 400x800.
        float width_ratio = ((float) viewWidth) / paperWidth;
        float height_ratio = ((float) viewHeight) / paperHeight;

        float paperscale = Math.min(width_ratio, height_ratio);
        // Shifts the paper origin to pixel 0: dx 5 at scale 4 gives an offset of -20, so paper x 5
        // lands on pixel 0.
        float screen_offset_x = -paperDx * paperscale;
        float screen_offset_y = -paperDy * paperscale;

        // Truncation to int keeps the bitmap no larger than the view.
        int bmpWidth = (int)(paperWidth * paperscale);
        int bmpHeight = (int)(paperHeight * paperscale);

        Bitmap bmTarget = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmTarget);

        // With a custom background a color of 0 draws nothing, so the new ARGB_8888 bitmap stays
        // transparent under the strokes.
        if(!isCustomBgColor) {
            canvas.drawARGB(255, 255, 255, 255);
            // The template is drawn over the white fill at 0,0; a null template leaves plain
            // white.
            Bitmap temp = DrawablePage.drawBackgroundSync(ctx, notebook_type, page_number, paperscale, paperWidth, paperHeight);

            if (temp != null) {
                canvas.drawBitmap(temp, 0, 0, null);
            }
        }else{
            if(isCustomBgColor && custom_sp_color != 0){
                canvas.drawColor(custom_sp_color);
            }
        }

        if (strokes != null) {
            // -1 marks "unset"; the min checks accept the first dot through the < 0 test, and the
            // max checks accept it as long as coordinates exceed -1.
            float maxX = -1;
            float maxY = -1;

            float minX = -1;
            float minY = -1;

            // Force and thickness are taken from the dot that set each extreme, so each crop edge
            // can be padded by the pen width at that dot.
            int maxXForce = 0;
            int maxYForce = 0;

            int minXForce = 0;
            int minYForce = 0;

            int maxXThickness = 0;
            int maxYThickness = 0;

            int minXThickness = 0;
            int minYThickness = 0;

            StrokeDrawer drawer = new StrokeDrawer();

            for (NNStroke strk : strokes) {

                // track the bounding dots; strokes of a non-zero type count as full pressure
                for (int i = 0; i < strk.dot_count; i++) {
                    if (maxX < strk.mX[i]) {
                        maxX = strk.mX[i];
                        if(strk.type != 0){ maxXForce = 255; }else maxXForce = strk.mForce[i];

                        maxXThickness = strk.mThickness;
                    }

                    if (minX < 0 || minX > strk.mX[i]) {
                        minX = strk.mX[i];
                        if(strk.type != 0){ minXForce = 255; }else minXForce = strk.mForce[i];

                        minXThickness = strk.mThickness;
                    }


                    if (maxY < strk.mY[i]) {
                        maxY = strk.mY[i];
                        if(strk.type != 0){ maxYForce = 255; }else maxYForce = strk.mForce[i];

                        maxYThickness = strk.mThickness;
                    }

                    if (minY < 0 || minY > strk.mY[i]) {
                        minY = strk.mY[i];
                        if(strk.type != 0){ minYForce = 255; }else minYForce = strk.mForce[i];

                        minYThickness = strk.mThickness;
                    }
                }

                // The same scale and offset as the background are used, so ink lines up with the
                // template.
                drawer.setStroke(strk);
                drawer.redrawStroke(canvas, 1, paperscale, screen_offset_x, screen_offset_y,false);
            }

            // Converts the paper-unit bounds to bitmap pixels, the same way the strokes were
            // placed.
            int csx = (int) ((minX * paperscale) + screen_offset_x);
            int csy = (int) ((minY * paperscale) + screen_offset_y);
            int cex = (int) ((maxX * paperscale) + screen_offset_x);
            int cey = (int) ((maxY * paperscale) + screen_offset_y);


            if (clipping) {
                // widen the crop area by the pen width at each bounding dot
                int strokeWidth = (int) (StrokeDrawer.getScaledPenThickness(minXThickness, paperscale) * StrokeDrawer.getPressureFactor(minXForce));

                if (csx > strokeWidth) {
                    csx -= strokeWidth;

                } else {
                    csx = 0;
                }
                strokeWidth = (int) (StrokeDrawer.getScaledPenThickness(minYThickness, paperscale) * StrokeDrawer.getPressureFactor(minYForce));
                if (csy > strokeWidth) {
                    csy -= strokeWidth;

                } else {
                    csy = 0;
                }
                strokeWidth = (int) (StrokeDrawer.getScaledPenThickness(maxXThickness, paperscale) * StrokeDrawer.getPressureFactor(maxXForce));
                // The far edges clamp to the bitmap size, so the crop rectangle stays inside
                // bmTarget.
                if (cex < bmpWidth - strokeWidth) {
                    cex += strokeWidth;

                } else {
                    cex = bmpWidth;

                }
                strokeWidth = (int) (StrokeDrawer.getScaledPenThickness(maxYThickness, paperscale) * StrokeDrawer.getPressureFactor(maxYForce));
                if (cey < bmpHeight - strokeWidth) {
                    cey += strokeWidth;

                } else {
                    cey = bmpHeight;

                }

                int width = cex - csx;
                int height = cey - csy;

                // The cropped copy replaces the full bitmap, which is recycled so only one bitmap
                // is returned.
                Bitmap newBmTarget = Bitmap.createBitmap(bmTarget, csx, csy, width, height);
                bmTarget.recycle();
                bmTarget = newBmTarget;
            }
        }

        return bmTarget;
    }

    /**
     * Scans the whole mX and mY arrays rather than just dot_count entries; with no dots every
     * bound stays -1.
     */
    public RectF getArea(NNStroke[] strokes) {

        float maxX = -1;
        float maxY = -1;

        float minX = -1;
        float minY = -1;

        for (NNStroke strk : strokes) {

            for (float ms : strk.mX) {
                if (maxX < ms) {
                    maxX = ms;
                }

                if (minX < 0 || minX > ms) {
                    minX = ms;
                }

            }

            for (float os : strk.mY) {
                if (maxY < os) {
                    maxY = os;
                }

                if (minY < 0 || minY > os) {
                    minY = os;
                }
            }


        }

        return new RectF(minX, minY, maxX, maxY);
    }



    /**
     * Returns null for a negative id, an interrupted read or an empty result, so callers must
     * handle null strokes.
     */
    protected static NNStroke[] readPageStrokesInPageFromDB_SYNC(ContentResolver res, long pageID) {
        ArrayList<NNStroke> tStrokes = null;

        if (pageID < 0)
            return null;

        long elapsedTime = System.currentTimeMillis();
        NLog.i("[AsyncPageLoader] Start   p:" + pageID);

        long mid = System.currentTimeMillis() - elapsedTime;
        NLog.i("[InstantRenderer]  p: " + pageID + "   DB Elapsed Time: " + mid);
        try {
            tStrokes = NoteStore.Strokes.getStrokes(res, pageID);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            // Restores the interrupt flag so code further up can still see the interruption.
            Thread.currentThread().interrupt();
        }

        elapsedTime = System.currentTimeMillis() - elapsedTime;
        NLog.i("[InstantRenderer]  Add Strokes p:" + pageID + "   Elapsed Time: " + elapsedTime);

        NNStroke[] strokes = null;
        if (tStrokes != null && tStrokes.size() > 0) {
            // toArray fills the given one-element array only when there is exactly one stroke;
            // otherwise it allocates an array of the list's size.
            strokes = tStrokes.toArray(new NNStroke[1]);
        }

        // The list is emptied once its contents have been copied into the array.
        if (tStrokes != null)
            tStrokes.clear();
        return strokes;
    }
}
