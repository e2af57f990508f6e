/*
 * Stand-in for the smart pen SDK's dot listener (the maker's own SDK, not available here):
 * receives each dot the pen writes while connected.
 */
package kr.dravevel.sdk.pen.penmsg;

import kr.dravevel.sdk.ink.structure.Dot;

public interface IPenDotListener {
    void onReceiveDot(String macAddress, Dot dot);
}
