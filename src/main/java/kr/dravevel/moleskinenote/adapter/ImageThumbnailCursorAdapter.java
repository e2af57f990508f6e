package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import kr.dravevel.moleskinenote.R;

public class ImageThumbnailCursorAdapter extends CursorAdapter {

    public static final int[] COVER_LIST = new int[0];

    private int mImageWidth = -1;
    private int mImageHeight = -1;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same launcher icon covers loading, an empty URI and a failed decode, so a row never
     * stays blank while a load is pending or after an error.
     */
    private DisplayImageOptions	options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_launcher_neonote)
            .showImageForEmptyUri(R.drawable.ic_launcher_neonote)
            .showImageOnFail(R.drawable.ic_launcher_neonote)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(500))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    public ImageThumbnailCursorAdapter(Context context, Cursor c) {
        // Flags of 0 turn off both auto-requery and content-observer registration, so the cursor
        // is refreshed only by swapping in a new one.
        super(context, c, 0);
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void setImageWidth(int width) {
        mImageWidth = width;
    }

    public void setImageHeight(int height) {
        mImageHeight = height;
    }

    /**
     * Sets both dimensions in one call; -1 in either field means no size has been set.
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "_data"
        // column, so queries passed in must project it.
        String imageUri = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        // A null or empty path starts no load, and the view keeps whatever image it last held.
        if (!TextUtils.isEmpty(imageUri)) {
            imageUri = "file://" + imageUri;
            imageLoader.displayImage(imageUri, (ImageView) view, options);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ImageView view = new ImageView(context);
        return view;
    }

}
