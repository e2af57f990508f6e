/*
 * Stand-in for the smart pen SDK's dot type (the maker's own SDK, not available here): the pen
 * actions the app reads, with the values the app's stroke blobs store (down 17, move 18, up 20).
 */
package kr.dravevel.sdk.ink.structure;

public enum DotType {
    PEN_ACTION_DOWN(17),
    PEN_ACTION_MOVE(18),
    PEN_ACTION_UP(20);

    private final int value;

    DotType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static boolean isPenActionDown(int type) {
        return type == PEN_ACTION_DOWN.value;
    }

    public static boolean isPenActionMove(int type) {
        return type == PEN_ACTION_MOVE.value;
    }

    public static boolean isPenActionUp(int type) {
        return type == PEN_ACTION_UP.value;
    }
}
