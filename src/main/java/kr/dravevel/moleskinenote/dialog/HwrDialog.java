/*
 * A full-screen progress dialog for handwriting recognition. Its title names the language resource
 * currently chosen in preferences, and setProgress updates a count and a percentage. The cancel
 * button calls cancel, which fires any cancel listener the caller has set.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class HwrDialog extends Dialog {


    private ProgressBar mProgressbar;
    private TextView mTextView;

    public HwrDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_hwr_progress);

        mProgressbar = (ProgressBar) findViewById(R.id.hwr_progress_prgressbar);
        mProgressbar.setMax(100);
        mTextView = (TextView) findViewById(R.id.hwr_progress_progress_text);
        // The stored language string must equal the name of a HwrCore.ResourceType constant,
        // because valueOf throws IllegalArgumentException otherwise.
        String usingLang = PrefHelper.getInstance(context).getHwrUsingLang();

        TextView progressText = (TextView)findViewById(R.id.hwr_progress_text);
        progressText.setText( context.getResources().getString(R.string.vo_progress_dialog_title, CommonUtils.getResourceNameFromType(context, HwrCore.ResourceType.valueOf(usingLang))));
        ((TextView) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public void setProgress(int progress, int total) {

        // The percentage is an integer and is truncated. For example, progress 3 of total 8 gives
        // 300 / 8 = 37 and shows " 3 / 8 (37 %)". A total of 0 shows 0 % instead of dividing by
        // zero.
        int rate = (total == 0) ? 0 : (progress * 100) / total;
        mTextView.setText(" " + progress + " / " + total + " ("+rate+" %)");
        mProgressbar.setProgress(rate);
    }
}
