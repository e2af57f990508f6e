package kr.dravevel.moleskinenote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image helpers around the image loader. A rendered note page is asked for by a URI of the form
 * notepage://page?type=T&amp;page=P&amp;id=ID&amp;w=W&amp;h=H&amp;bgcolor=B&amp;color=C&amp;ts=S, which
 * renderer.NeoPageDownloader turns into the page's image: the page of notebook type T, number P
 * and database id ID, fitted into W x H pixels, on its printed background, or on the solid color C
 * when B is true (-1 is white, 0 transparent). S only makes the URI, and so the loader's cache
 * key, differ when the page has changed.
 */
public class ImageLoaderUtils {

	public static final String PAGE_URI_PREFIX = "notepage://page?";

	public static final String PARAM_TYPE = "type";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_ID = "id";
	public static final String PARAM_WIDTH = "w";
	public static final String PARAM_HEIGHT = "h";
	public static final String PARAM_BG_COLOR = "bgcolor";
	public static final String PARAM_COLOR = "color";
	public static final String PARAM_TIMESTAMP = "ts";

	/**
	 * Size, in pixels, that the forms without one render thumbnails and previews at.
	 */
	public static final int DEFAULT_RENDER_SIZE = 1024;

	/**
	 * White, the page color the forms without one use when a solid background is asked for.
	 */
	private static final int DEFAULT_BG_COLOR = -1;

	public static String makeNotePageRenderingPath(Context context, int notebookType, int pageNumber, long pageDbId,
			int width, int height, boolean isCustomBgColor, int bgColor) {
		return makePath(notebookType, pageNumber, pageDbId, width, height, isCustomBgColor, bgColor, 0);
	}

	public static String makeNotePageRenderingPath(Context context, int notebookType, int pageNumber, long pageDbId,
			int width, int height, boolean isCustomBgColor) {
		return makePath(notebookType, pageNumber, pageDbId, width, height, isCustomBgColor, DEFAULT_BG_COLOR, 0);
	}

	public static String makeNotePageRenderingPath(Context context, int notebookType, int pageNumber, long pageDbId,
			int width, int height, long timestamp) {
		return makePath(notebookType, pageNumber, pageDbId, width, height, false, DEFAULT_BG_COLOR, timestamp);
	}

	public static String makeNotePageRenderingPath(Context context, int notebookType, int pageNumber, long pageDbId,
			long modifiedDate) {
		return makePath(notebookType, pageNumber, pageDbId, DEFAULT_RENDER_SIZE, DEFAULT_RENDER_SIZE, false,
				DEFAULT_BG_COLOR, modifiedDate);
	}

	public static String makeNotePageRenderingPath(Context context, int notebookType, int pageNumber, long pageDbId,
			boolean isCustomBgColor) {
		return makePath(notebookType, pageNumber, pageDbId, DEFAULT_RENDER_SIZE, DEFAULT_RENDER_SIZE, isCustomBgColor,
				DEFAULT_BG_COLOR, 0);
	}

	private static String makePath(int notebookType, int pageNumber, long pageDbId, int width, int height,
			boolean isCustomBgColor, int bgColor, long timestamp) {
		return PAGE_URI_PREFIX + PARAM_TYPE + "=" + notebookType + "&" + PARAM_PAGE + "=" + pageNumber
				+ "&" + PARAM_ID + "=" + pageDbId + "&" + PARAM_WIDTH + "=" + width + "&" + PARAM_HEIGHT + "=" + height
				+ "&" + PARAM_BG_COLOR + "=" + isCustomBgColor + "&" + PARAM_COLOR + "=" + bgColor
				+ "&" + PARAM_TIMESTAMP + "=" + timestamp;
	}

	/**
	 * A blurred copy of the bitmap: three box blurs of the radius (in pixels) in each direction,
	 * which comes close to a Gaussian blur. The source is left as it is.
	 */
	public static Bitmap createBlurBitmap(Context context, Bitmap src, float radius) {
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		int r = Math.round(radius);
		int width = out.getWidth();
		int height = out.getHeight();
		if (r < 1 || width == 0 || height == 0) {
			return out;
		}
		int[] pixels = new int[width * height];
		int[] transposed = new int[width * height];
		out.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 3; pass++) {
			// Each call blurs rows and writes them as columns, so two calls cover both directions
			// and leave the pixels in their first orientation.
			blurRows(pixels, transposed, width, height, r);
			blurRows(transposed, pixels, height, width, r);
		}
		out.setPixels(pixels, 0, width, 0, 0, width, height);
		return out;
	}

	private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
		int div = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int pOut = in[row + Math.max(x - radius, 0)];
				int pIn = in[row + Math.min(x + radius + 1, width - 1)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	/**
	 * What the view shows, drawn into a new bitmap of its size (1 x 1 before it is laid out).
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	public static void displayImage(ImageLoader imageLoader, String uri, ImageView imageView) {
		imageLoader.displayImage(uri, imageView);
	}

	public static void displayImage(ImageLoader imageLoader, String uri, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(uri, imageView, options);
	}
}
