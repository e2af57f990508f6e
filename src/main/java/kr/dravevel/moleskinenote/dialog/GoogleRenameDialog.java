/*
 * A translucent, untitled rename dialog. The constructor draws a cover behind an edit field that
 * is prefilled with the old title, passes editor actions (such as the keyboard's done key) to the
 * caller's listener, and opens the soft keyboard. The caller reads the result through
 * getChangedTitle and the export flag through getIsGD, typically from inside that listener.
 * dismiss detaches the listener and hides the keyboard, so no editor action reaches the caller
 * after the dialog closes.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.sdk.util.NLog;

public class GoogleRenameDialog extends Dialog {

	Context mContext;
	TextView.OnEditorActionListener mListener;
	String mPrevTitle;
	Object cover;
	ImageView back;
	EditText editText;
	Boolean mIsGD = false;

	/**
	 * cover decides how the background is drawn. A String is loaded as an image URI through
	 * ImageLoader, and a Bitmap is set directly. Anything else, including null, falls back to a
	 * fixed drawable URI.
	 */
	public GoogleRenameDialog(Context context, String title, Object cover, TextView.OnEditorActionListener listener, Boolean gdExport) {
		super(context, R.style.Theme_Translucent_DialogStyle);

		this.mContext = context;
		this.cover = cover;
		this.mListener = listener;
		this.mIsGD = gdExport;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.dialog_rename);
		this.mPrevTitle = title;
		back = (ImageView) findViewById(R.id.rename_back);
		editText = (EditText) findViewById(R.id.gd_rename_title);

		if (this.cover instanceof String) {
            String uri = ((String) this.cover);
	        NLog.d("GoogleRenameDialog uri="+uri);
	        ImageLoader.getInstance().displayImage(uri, back);
		} else if (this.cover instanceof Bitmap) {
			back.setImageBitmap((Bitmap) cover);
		} else {
            String uri =  "drawable://2130837737";
            NLog.d("GooglePreviewDialog uri="+uri);
            ImageLoader.getInstance().displayImage(uri, back);
		}

		editText.setText(mPrevTitle);

		// Every editor action goes to the caller's listener, and nothing in this class closes the
		// dialog in response.
		editText.setOnEditorActionListener(mListener);
		editText.requestFocus();
		// SOFT_INPUT_STATE_VISIBLE raises the keyboard when the window appears. The click listener
		// below forces it up again if the user has closed it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showKeyboard();
			}
		});
		editText.setFilters(new InputFilter[]{filterAlpha});
	}

	public String getChangedTitle() {
		return editText.getText().toString();
	}

	public boolean getIsGD() {
		return mIsGD;
	}

	private void showKeyboard() {
		InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Detaching the listener keeps a late editor action from reaching the caller after
		// dismissal.
		editText.setOnEditorActionListener(null);
		InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	protected InputFilter filterAlpha = new InputFilter() {
		// Each inserted character is tested on its own. As InputFilter defines, returning "" drops
		// the whole insertion as soon as any character matches, and returning null accepts the
		// text unchanged.
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher ms;
			Pattern ps = Pattern.compile("");
			char source_ch[] = source.toString().toCharArray();
			for (int i = 0; i < source_ch.length; i++) {
				ms = ps.matcher(String.valueOf(source_ch[i]));
				if (ms.matches()) {
					return "";
				}
			}
			return null;
		}
	};
}
