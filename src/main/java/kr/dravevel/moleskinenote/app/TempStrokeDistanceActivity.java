/*
 * Shows a "measuring" text at once, then runs CommonUtils.reportStrokeLength in an AsyncTask and
 * replaces the text with the report it returns.
 */
package kr.dravevel.moleskinenote.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.CommonUtils;

/**
 * Developer menu: how far the pen has written, in mm, in all, per notebook and per page
 * (CommonUtils.reportStrokeLength), measured off the main thread.
 */
public class TempStrokeDistanceActivity extends BaseActivity {

	private TextView mReportView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_stroke_distance);

		mReportView = (TextView) findViewById(R.id.stroke_distance_report);
		mReportView.setText(R.string.stroke_distance_measuring);
		// The background step gets only the application context, so the task holds the activity
		// nowhere except through its weak reference.
		new ReportTask(this).execute(getApplicationContext());
	}

	/**
	 * A static class with a WeakReference, so a task still running does not keep a closed activity
	 * from being collected.
	 */
	private static class ReportTask extends AsyncTask<Context, Void, String> {
		private final WeakReference<TempStrokeDistanceActivity> mActivity;

		ReportTask(TempStrokeDistanceActivity activity) {
			mActivity = new WeakReference<TempStrokeDistanceActivity>(activity);
		}

		@Override
		protected String doInBackground(Context... contexts) {
			return CommonUtils.reportStrokeLength(contexts[0]);
		}

		@Override
		protected void onPostExecute(String report) {
			TempStrokeDistanceActivity activity = mActivity.get();
			// The activity may be collected or finishing by the time the report is ready; the
			// report is then dropped.
			if (activity != null && !activity.isFinishing()) {
				activity.mReportView.setText(report);
			}
		}
	}
}
