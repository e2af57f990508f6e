/*
 * Blurs each bitmap that the image loader hands over, using a background AsyncTask before showing
 * it. The task reads the view's size, shrinks an oversized bitmap to half the view size, and blurs
 * it with the configured radius. The result is then set on the view back on the main thread.
 */
package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import kr.dravevel.moleskinenote.util.ImageLoaderUtils;

public class BlurBitmapDisplayer implements BitmapDisplayer {

	private final float radius;
	private final Context context;

	/**
	 * 블러 처리를 위한 클래스 입니다.
	 *
	 * @param context  안드로이드 컨텍스트 입니다.
	 * @param radius   블러 처리를 위한 값 범위 : 0f ~ 25f
	 */
	public BlurBitmapDisplayer(Context context, float radius) {
		// The radius must lie in 0 to 25 inclusive, so 25.0 passes while 25.5 or -1 throws.
		if (radius < 0 || radius > 25) {
			throw new IllegalArgumentException("BlurBitmap radius range is 0 ~ 25");
		}
		this.radius = radius;
		this.context = context;
	}

	@Override
	public void display(final Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		AsyncTask<Object, Void, Bitmap> task = new AsyncTask<Object, Void, Bitmap>() {

			// Assigned in doInBackground and read in onPostExecute, which runs after it, so it is
			// set before use.
			private ImageAware mImageAware;

			@Override
			protected Bitmap doInBackground(Object... params) {
				mImageAware = (ImageAware) params[0];

				Bitmap parmaBitmap = (Bitmap) params[1];

				int width = mImageAware.getWidth();
				int height = mImageAware.getHeight();

				int bmpWidth = parmaBitmap.getWidth();
				int bmpHeight = parmaBitmap.getHeight();

				Bitmap resizeBitmap = null;

				// The bitmap is shrunk only when the view exceeds 2 pixels each way and the bitmap
				// is larger in either dimension. For example, a 1000x800 bitmap in a 400x300 view
				// is resized to 200x150 before blurring.
				if(width > 2 && height > 2 && (bmpWidth > width || bmpHeight > height)) {
					resizeBitmap = ImageLoaderUtils.getResizedBitmap(parmaBitmap, width / 2, height / 2);
				}

				Bitmap blurBitmap = ImageLoaderUtils.createBlurBitmap(context, resizeBitmap != null ? resizeBitmap : parmaBitmap, radius);

				// The resized copy is only an intermediate, so it is recycled once the blur has
				// been created, while the caller's bitmap is left untouched.
				if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
					resizeBitmap.recycle();
				}

				return blurBitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				mImageAware.setImageBitmap(bitmap);
			}
		};

		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
		// named to let several blurs run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageAware, bitmap);
		} else {
			task.execute(imageAware, bitmap);
		}
	}
}
