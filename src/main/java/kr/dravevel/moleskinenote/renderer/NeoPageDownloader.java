package kr.dravevel.moleskinenote.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.dravevel.moleskinenote.util.ImageLoaderUtils;

/**
 * The image loader's downloader. Besides the loader's own sources it renders note pages, asked for
 * by the URIs ImageLoaderUtils.makeNotePageRenderingPath builds, and draws any drawable resource
 * named by a drawable:// URI, XML drawables included, into an image.
 */
public class NeoPageDownloader extends BaseImageDownloader {

	/**
	 * Size given to drawables that have none of their own, such as plain shapes.
	 */
	private static final int DEFAULT_DRAWABLE_SIZE = 256;

	public NeoPageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		if (imageUri == null || !imageUri.startsWith(ImageLoaderUtils.PAGE_URI_PREFIX)) {
			return super.getStreamFromOtherSource(imageUri, extra);
		}
		Uri uri = Uri.parse(imageUri);
		try {
			int notebookType = Integer.parseInt(uri.getQueryParameter(ImageLoaderUtils.PARAM_TYPE));
			int pageNumber = Integer.parseInt(uri.getQueryParameter(ImageLoaderUtils.PARAM_PAGE));
			long pageDbId = Long.parseLong(uri.getQueryParameter(ImageLoaderUtils.PARAM_ID));
			int width = Integer.parseInt(uri.getQueryParameter(ImageLoaderUtils.PARAM_WIDTH));
			int height = Integer.parseInt(uri.getQueryParameter(ImageLoaderUtils.PARAM_HEIGHT));
			boolean isCustomBgColor = Boolean.parseBoolean(uri.getQueryParameter(ImageLoaderUtils.PARAM_BG_COLOR));
			int bgColor = Integer.parseInt(uri.getQueryParameter(ImageLoaderUtils.PARAM_COLOR));

			Bitmap page = InstantRenderer.createPageBitmap(context, notebookType, pageNumber, pageDbId, width, height,
					false, isCustomBgColor, bgColor);
			return toPngStream(page);
		} catch (RuntimeException e) {
			// A malformed URI or a failed render reaches the loader as a failed download.
			throw new IOException("can not render " + imageUri, e);
		}
	}

	@Override
	protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
		int drawableId = Integer.parseInt(Scheme.DRAWABLE.crop(imageUri));
		Drawable drawable = ContextCompat.getDrawable(context, drawableId);
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			return new ByteArrayInputStream(bos.toByteArray());
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_DRAWABLE_SIZE;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_DRAWABLE_SIZE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return toPngStream(bitmap);
	}

	/**
	 * PNG keeps a transparent page background. The bitmap is recycled.
	 */
	private static InputStream toPngStream(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bitmap.recycle();
		return new ByteArrayInputStream(bos.toByteArray());
	}
}
