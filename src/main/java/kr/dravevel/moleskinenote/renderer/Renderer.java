/*
 * Draws NNStroke arrays onto a bitmap through a StrokeDrawer, using one color and size for every
 * stroke, and converts SDK Stroke objects into NNStroke.
 */
package kr.dravevel.moleskinenote.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.structure.StrokeDrawer;
import kr.dravevel.sdk.ink.structure.Stroke;

public class Renderer {

    /**
     * Each stroke is drawn with nColor and nNoteSize in place of its own, using scale and offset
     * to map paper coordinates to bitmap pixels; the bitmap is changed in place.
     */
    public static void draw(Bitmap pBmpPage, NNStroke[] pStrokeList, float scale, float offset_x, float offset_y, int nNoteSize, int nColor, int strokeType) {
        Canvas newCanvas = new Canvas(pBmpPage);
        StrokeDrawer drawer = new StrokeDrawer();
        for (int i = 0; i < pStrokeList.length; i++) {
            drawer.setStroke(pStrokeList[i], nColor, nNoteSize);
            drawer.redrawStroke(newCanvas, 1, scale, offset_x, offset_y, Constant.DEBUG_DRAW);
        }
    }

    /**
     * Copies thickness, color and the per-dot arrays; 0 and size() are passed as the dot range,
     * and noteId and pageId become notebook_type and page_number.
     */
    private static NNStroke convertFromStrokeToNNStroke(Stroke s) {
        NNStroke retS = new NNStroke(s.thickness, s.color, s.getXArray(), s.getYArray(), s.getPressureArray(), s.getTimestampArray(), 0, s.size(),s.type);
        retS.notebook_type = s.noteId;
        retS.page_number = s.pageId;
        return retS;
    }

}
