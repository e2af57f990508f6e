/*
 * Reads the push message kept in preferences as JSON, puts its "title" into the message view and
 * closes when the close button is pressed.
 */
package kr.dravevel.moleskinenote.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * Shows the stored push message (its "title") over the running app, until it is closed.
 */
public class PushDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_dialog);

		String message = PrefHelper.getInstance(this).getPushMsgInfo();
		String text = "";
		// Text that does not parse as a JSON object is logged, and the view shows an empty string;
		// an object with no "title" also gives an empty string through optString's fallback.
		try {
			text = new JSONObject(message).optString("title", "");
		} catch (JSONException e) {
			NLog.d("PushDialogActivity no message: " + e.getMessage());
		}
		((TextView) findViewById(R.id.push_dialog_message)).setText(text);

		findViewById(R.id.push_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
