/*
 * Stand-in for the smart pen SDK's symbol (the maker's own SDK, not available here): a printed
 * area of a notebook page, read from the notebook's .nproj file, with its action and parameter.
 * Coordinates are in pen units, like the dots.
 */
package kr.dravevel.sdk.metadata.structure;

public class Symbol {
    public int noteId;
    public int pageId;
    public String name;
    public String action;
    public String param;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Symbol(int noteId, int pageId, String name, String action, String param,
                  float left, float top, float right, float bottom) {
        this.noteId = noteId;
        this.pageId = pageId;
        this.name = name;
        this.action = action;
        this.param = param;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public String getParam() {
        return param;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

}
