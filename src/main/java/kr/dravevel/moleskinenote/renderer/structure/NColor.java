/*
 * Pairs each pen colour's on-screen paint value with its LED value and offers eight preset pairs
 * built when the class loads. Lookups walk the presets in a fixed order and compare raw ARGB ints,
 * so only exact matches count.
 */
package kr.dravevel.moleskinenote.renderer.structure;

import android.graphics.Color;

public class NColor {
    public static final String LED_VIOLET = "#9C3FCD";
    public static final String LED_BLUE = "#3c6bf0";
    public static final String LED_GRAY = "#bdbdbd";
    public static final String LED_YELLOW = "#fbcb26";
    public static final String LED_PINK = "#ff2084";
    public static final String LED_MINT = "#27e0c8";
    public static final String LED_RED = "#f93610";
    public static final String LED_BLACK = "#000000";

    public static final String PAINT_VIOLET = "#8c2dc8";
    public static final String PAINT_BLUE = "#325af0";
    public static final String PAINT_GRAY = "#b4b4b4";
    public static final String PAINT_YELLOW = "#fac828";
    public static final String PAINT_PINK = "#fa288c";
    public static final String PAINT_MINT = "#00be96";
    public static final String PAINT_RED = "#f53c1e";
    public static final String PAINT_BLACK = "#191919";

    /**
     * Built once at class load; the lookups and getStringColor compare against these instances.
     */
    public static final NColor VIOLET = new NColor(PAINT_VIOLET, LED_VIOLET);
    public static final NColor BLUE = new NColor(PAINT_BLUE, LED_BLUE);
    public static final NColor GRAY = new NColor(PAINT_GRAY, LED_GRAY);
    public static final NColor YELLOW = new NColor(PAINT_YELLOW, LED_YELLOW);
    public static final NColor PINK = new NColor(PAINT_PINK, LED_PINK);
    public static final NColor MINT = new NColor(PAINT_MINT, LED_MINT);
    public static final NColor RED = new NColor(PAINT_RED, LED_RED);
    public static final NColor BLACK = new NColor(PAINT_BLACK, LED_BLACK);

    private int colorPaint = 0;
    private int colorLed = 0;

    /**
     * Takes already-packed ARGB ints as they are.
     */
    public NColor(int paintColor, int ledColor) {
        colorPaint = paintColor;
        colorLed = ledColor;
    }

    /**
     * Color.parseColor turns each "#rrggbb" string into an opaque ARGB int and throws
     * IllegalArgumentException on text it cannot parse.
     */
    public NColor(String paintColor, String ledColor) {
        colorPaint = Color.parseColor(paintColor);
        colorLed = Color.parseColor(ledColor);
    }

    public boolean equalsPaintColor(int paintColor) {
        return colorPaint == paintColor;
    }

    public boolean equalsLedColor(int ledColor) {
        return colorLed == ledColor;
    }

    /**
     * Unmatched LED values fall through to BLACK without being compared against it, so any unknown
     * value yields BLACK.
     */
    public static NColor getNColorFromLedColor(int ledColor) {
        return VIOLET.equalsLedColor(ledColor) ? VIOLET :
                BLUE.equalsLedColor(ledColor) ? BLUE :
                        GRAY.equalsLedColor(ledColor) ? GRAY :
                                YELLOW.equalsLedColor(ledColor) ? YELLOW :
                                        PINK.equalsLedColor(ledColor) ? PINK :
                                                MINT.equalsLedColor(ledColor) ? MINT :
                                                        RED.equalsLedColor(ledColor) ? RED : BLACK;
    }

    /**
     * Unlike the LED lookup, this one tests BLACK too and returns null when no preset matches, so
     * callers must handle null.
     */
    public static NColor getNColorFromPaintColor(int paintColor) {
        return VIOLET.equalsPaintColor(paintColor) ? VIOLET :
                BLUE.equalsPaintColor(paintColor) ? BLUE :
                        GRAY.equalsPaintColor(paintColor) ? GRAY :
                                YELLOW.equalsPaintColor(paintColor) ? YELLOW :
                                        PINK.equalsPaintColor(paintColor) ? PINK :
                                                MINT.equalsPaintColor(paintColor) ? MINT :
                                                        RED.equalsPaintColor(paintColor) ? RED :
                                                                BLACK.equalsPaintColor(paintColor) ? BLACK : null;
    }

    public int getPaintColor() {
        return colorPaint;
    }

    public int getLedColor() {
        return colorLed;
    }

    /**
     * Resolves to the equals(NColor) overload below, so a separately built instance with the same
     * two ints still gets its preset's name; BLACK, like any unmatched colour, yields "ETC".
     */
    public String getStringColor() {
        return VIOLET.equals(this) ? "VIOLET" :
                BLUE.equals(this) ? "BLUE" :
                        GRAY.equals(this) ? "GRAY" :
                                YELLOW.equals(this) ? "YELLOW" :
                                        PINK.equals(this) ? "PINK" :
                                                MINT.equals(this) ? "MINT" :
                                                        RED.equals(this) ? "RED" : "ETC";
    }

    /**
     * Overloads rather than overrides Object.equals, so calls through an Object reference and
     * collections still compare identity; a null argument throws NullPointerException.
     */
    public boolean equals(NColor color) {
        return color.getPaintColor() == getPaintColor()
                && color.getLedColor() == getLedColor();
    }

}
