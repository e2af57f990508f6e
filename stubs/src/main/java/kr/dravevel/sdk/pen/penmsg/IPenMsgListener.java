/*
 * Stand-in for the smart pen SDK's message listener (the maker's own SDK, not available here):
 * receives the pen's messages (connection, status, results).
 */
package kr.dravevel.sdk.pen.penmsg;

public interface IPenMsgListener {
    void onReceiveMessage(String macAddress, PenMsg msg);
}
