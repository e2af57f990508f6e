/*
 * Cursor adapter for a notebook cover grid: each item takes its name from "_name" and a cover
 * image URI built by NoteStore.Notebooks.getNoteCoverPath from the "cover" column. The image loads
 * asynchronously, with an empty cover shown while loading, for an empty URI or on failure.
 * setImageSize sets the item size used by views created after it is called.
 */
package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;

public class DigitalbookCoverCursorAdapter extends CursorAdapter
{
	/**
	 * -1 equals MATCH_PARENT in ViewGroup.LayoutParams, so until setImageSize is called new items
	 * fill the parent in both directions.
	 */
	private int					mImageWidth		= -1;
	private int					mImageHeight	= -1;

	private Context				mContext;
	
	private DisplayImageOptions options;
	
	public DigitalbookCoverCursorAdapter(Context context, Cursor c)
	{
		super(context, c, 0);

		mContext = context;
		
		// Images are cached in memory and on disk and fade in over 500 ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.notebooklist_bookcover_empty)
		.showImageForEmptyUri(R.drawable.notebooklist_bookcover_empty)
		.showImageOnFail(R.drawable.notebooklist_bookcover_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(500))
		.build();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// The holder is attached in newView, so bindView relies on receiving only views made
		// there.
		ViewHolder holder = (ViewHolder) view.getTag();

		String name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));

		holder.nameView.setText(name);

		String rawdata = cursor.getString(cursor.getColumnIndex("cover"));
		
		String imageUri = NoteStore.Notebooks.getNoteCoverPath(context, 0, rawdata);
		
		ImageLoader.getInstance().displayImage(imageUri, holder.cover, options);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_digital_notebook_cover, parent, false);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
		view.setLayoutParams(lp);

		ViewHolder holder = new ViewHolder();
		holder.cover = (ImageView) view.findViewById(R.id.notebook_cover);
		holder.nameView = (TextView) view.findViewById(R.id.notebook_name);

		view.setTag(holder);

		return view;
	}

	/**
	 * getItem moves the adapter's cursor to that position, and the name is read from it.
	 */
	public String getNotebookName(int cursorPosition)
	{
		Cursor c = (Cursor) getItem(cursorPosition);
		return c.getString(c.getColumnIndexOrThrow("_name"));
	}

	/**
	 * Affects only views inflated after the call; existing items keep their size.
	 */
	public void setImageSize(int width, int height)
	{
		mImageWidth = width;
		mImageHeight = height;
	}

	class ViewHolder
	{
		ImageView	cover;
		TextView	nameView;
	}
}
