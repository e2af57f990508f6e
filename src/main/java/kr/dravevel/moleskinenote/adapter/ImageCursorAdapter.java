package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.Constants;

public class ImageCursorAdapter extends BaseAdapter implements Constants {

    protected Context mContext;

    /**
     * Built once per adapter and reused for every row, so the caching and fade settings are
     * identical for all covers.
     */
    private DisplayImageOptions options;

    public ImageCursorAdapter(Context context) {
        this.mContext = context;

        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.info_coverlist_bookcover_empty)
                .showImageForEmptyUri(R.drawable.info_coverlist_bookcover_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public int getCount() {
        // One extra slot for the import-photo entry at position 0; with 5 covers this returns 6.
        return NoteInfo.DIGITAL_NOTE_COVER_LIST.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions after 0 shift down by one, so position 3 reads DIGITAL_NOTE_COVER_LIST[2]; the
        // returned Object is a boxed drawable resource id.
        return position == 0 ? R.drawable.icon_coverlist_importphoto : NoteInfo.DIGITAL_NOTE_COVER_LIST[position-1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View layout = convertView;

        // Inflate only when there is no recycled row; a recycled row keeps its layout and only
        // gets a new image below.
        if (layout == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            layout = inflater.inflate(R.layout.item_cover_flow, parent, false);
        }

        ImageView cover_image = (ImageView) layout.findViewById(R.id.cover_image);

        // The resource id is appended as a decimal number, which is the form ImageLoader's
        // drawable scheme expects.
        String imageUri = "drawable://" + getItem(position);
        ImageLoader.getInstance().displayImage(imageUri, cover_image, options);

        return layout;
    }
}
