/*
 * A full-screen, non-dimming progress dialog whose message text can be changed through setMessage.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;

public class ExProgressDialog extends Dialog {

    TextView msgTextview;

    public ExProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the dim flag leaves the screen behind at full brightness.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setContentView(R.layout.dialog_progress);

        // Looked up after setContentView, so setMessage works as soon as the constructor returns.
        msgTextview = (TextView) findViewById(R.id.dial_prgress_msg);
    }

    public void setMessage(String msg) {
        msgTextview.setText(msg);
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
