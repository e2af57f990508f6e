/*
 * Builds a translucent, undimmed preview of one Drive notebook from a DriveNoteBookFileInfo:
 * cover, title, page and voice memo counts, creation and modification dates, then a row of page
 * images. Every image, the cover included, goes through showImage, so each entry of images may be
 * a Bitmap or anything whose toString is a URI the shared ImageLoader can load. A click on the
 * root view dismisses the dialog.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.drive.DriveNoteBookFileInfo;

/**
 * A look at a notebook before it is moved to or from Google Drive: its cover, name, page and
 * voice memo counts, dates, and the page images given (image URIs or bitmaps). A tap closes it.
 */
public class GooglePreviewDialog extends Dialog {

	public GooglePreviewDialog(Context context, ArrayList<Object> images, DriveNoteBookFileInfo info, Object cover) {
		super(context, R.style.Theme_Translucent_DialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.dialog_gd_preview);

		// like the rename dialog, a missing cover shows the default preview drawable
		showImage((ImageView) findViewById(R.id.gd_preview_cover), cover != null ? cover : "drawable://2130837737");

		((TextView) findViewById(R.id.gd_preview_title)).setText(info.title);
		((TextView) findViewById(R.id.gd_preview_counts)).setText(
				context.getString(R.string.gd_preview_counts, info.pageCount, info.audioCount));
		// Medium date with short time, in the device's default locale, applied to both millisecond
		// timestamps.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		((TextView) findViewById(R.id.gd_preview_dates)).setText(context.getString(R.string.gd_preview_dates,
				format.format(new Date(info.createTime)), format.format(new Date(info.lastModifiedTime))));

		LinearLayout pages = (LinearLayout) findViewById(R.id.gd_preview_pages);
		// A fixed 160 dp row height in pixels: at density 2.0 this is 320 px.
		int height = (int) (160 * context.getResources().getDisplayMetrics().density);
		for (Object image : images) {
			ImageView pageView = new ImageView(context);
			pageView.setAdjustViewBounds(true);
			pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Zero width with weight 1 splits the row evenly among the page images, so three
			// images each get a third of the width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
			// These margins are raw pixels, not dp, so they look thinner on dense screens.
			lp.setMargins(4, 4, 4, 4);
			pages.addView(pageView, lp);
			showImage(pageView, image);
		}

		findViewById(R.id.gd_preview_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * A null image leaves the view empty; anything that is not a Bitmap is handed to ImageLoader
	 * as a string, so String and Uri values both work.
	 */
	private static void showImage(ImageView view, Object image) {
		if (image instanceof Bitmap) {
			view.setImageBitmap((Bitmap) image);
		} else if (image != null) {
			ImageLoader.getInstance().displayImage(image.toString(), view);
		}
	}
}
