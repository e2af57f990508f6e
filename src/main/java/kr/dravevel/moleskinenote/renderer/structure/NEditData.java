/*
 * Records one stroke edit: its action, stroke id, and the colour and thickness to apply on undo
 * and on redo.
 */
package kr.dravevel.moleskinenote.renderer.structure;

public class NEditData {
    //TODO NEditData make using.
    public enum EditAction {
        PAINT, DEL, CHANGE_COLOR,
        CHANGE_THICKNESS, CHANGE_COLOR_THICKNESS
    }
    public EditAction action;

    public long storkeId;

    public int undoColor;
    public int undoThickness;

    public int redoColor;
    public int redoThickness;

}
