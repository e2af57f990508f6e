/*
 * Stand-in for the smart pen SDK's offline data listener (the maker's own SDK, not available
 * here): receives the strokes of one note stored in the pen, as protocol-2 pens hand them over.
 */
package kr.dravevel.sdk.pen.penmsg;

import kr.dravevel.sdk.ink.structure.Stroke;

public interface IOfflineDataListener {
    void onReceiveOfflineStrokes(String macAddress, Stroke[] strokes, int sectionId, int ownerId, int noteId);
}
