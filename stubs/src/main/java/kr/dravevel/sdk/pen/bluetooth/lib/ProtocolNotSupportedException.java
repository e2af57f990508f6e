/*
 * Stand-in for the smart pen SDK's exception (the maker's own SDK, not available here): a request
 * that the connected pen's protocol version does not support.
 */
package kr.dravevel.sdk.pen.bluetooth.lib;

public class ProtocolNotSupportedException extends Exception {
    public ProtocolNotSupportedException(String message) {
        super(message);
    }
}
