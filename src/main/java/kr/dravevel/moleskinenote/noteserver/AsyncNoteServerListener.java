/*
 * Receives the server data on success or a reason string on failure.
 */
package kr.dravevel.moleskinenote.noteserver;

import android.content.Context;

public interface AsyncNoteServerListener {
	void onComplete(Context context, Object data);
	void onError(String errReason);
}
