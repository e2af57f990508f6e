/*
 * Stand-in for the smart pen SDK's pen message (the maker's own SDK, not available here): a
 * message type and its content, a JSON text for the types that carry data.
 */
package kr.dravevel.sdk.pen.penmsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenMsg {
    public int penMsgType;
    public String content;

    public PenMsg(int penMsgType, String content) {
        this.penMsgType = penMsgType;
        this.content = content;
    }

    /** The content as a JSON object, or null when it is none. */
    public JSONObject getContentByJSONObject() {
        if (content == null) return null;
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The content as a JSON array, or null when it is none. */
    public JSONArray getContentByJSONArray() {
        if (content == null) return null;
        try {
            return new JSONArray(content);
        } catch (JSONException e) {
            return null;
        }
    }
}
