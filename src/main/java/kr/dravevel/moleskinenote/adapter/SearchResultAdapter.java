/*
 * Lists search hits grouped by notebook: each row shows a notebook name above a horizontal strip
 * of page thumbnails, and an optional extra last row inflates a "more" layout. The strip for each
 * row gets a page adapter that is created once and cached by row position until clear() drops the
 * cache. A tap on a thumbnail goes to the shared item-click listener, which passes the strip's
 * page adapter, the view, the position and the page id to the caller's OnPageItemClickListener.
 * getCount, getView and getItemId all treat the last position as the "more" row whenever that row
 * is enabled.
 */
package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.widget.HorizontalListView;

public class SearchResultAdapter extends ArrayAdapter<SearchResultAdapter.SearchFoundItem> {

    private boolean mShowBottomView = false;

    /**
     * One listener instance is shared by every row's strip; it tells the strips apart through
     * parent.getAdapter().
     */
    private AdapterView.OnItemClickListener mOnClickPageListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Callback!
            if(mListener != null){
                // The cast holds because getView only ever sets SearchResultPagesAdapter on the
                // strips; the id is the page id from that adapter's getItemId.
                mListener.onPageItemClick(
                        (SearchResultPagesAdapter)parent.getAdapter(),
                        view,
                        position,
                        id
                );
            }
        }
    };

    /**
     * Keyed by row position, so a position keeps its adapter even if the item at that position
     * changes without clear() being called.
     */
    private SparseArray<SearchResultPagesAdapter> mNotebookPagesAdapters = new SparseArray<SearchResultPagesAdapter>();

    public static interface OnPageItemClickListener {
        public void onPageItemClick(SearchResultPagesAdapter adapter, View linearLayout, int position, long id);
    }

    // Callback
    private OnPageItemClickListener mListener;
    /**
     * Attached to the "more" row only when it is non-null.
     */
    private View.OnClickListener mBottomViewClickListener;

    public SearchResultAdapter(Context context, OnPageItemClickListener l) {
        super(context, 0);
        mListener = l;
    }

    /**
     * showMoreButton adds one trailing row past the real items, handled by getCount, getView and
     * getItemId.
     */
    public SearchResultAdapter(Context context, OnPageItemClickListener l, boolean showMoreButton, View.OnClickListener clickListener) {
        super(context, 0);
        mListener = l;

        mShowBottomView = showMoreButton;
        mBottomViewClickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // The "more" row is inflated fresh on every call and never takes a convertView.
        if (mShowBottomView && (position == (getCount() - 1))) {
            // Bottom view
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_search_more, parent, false);
            if (mBottomViewClickListener != null)
                v.setOnClickListener(mBottomViewClickListener);
        } else{
            ViewHolder holder;
            // The "more" row has no tag, so a recycled view with a null tag cannot serve as a
            // result row and a new one is inflated instead.
            if (( convertView == null ) || ( convertView != null && convertView.getTag() == null)) {
                holder = new ViewHolder();

                v = LayoutInflater.from(getContext()).inflate(R.layout.item_search_result, parent, false);

                holder.notebookNameView = (TextView)v.findViewById(R.id.note_title);

                holder.pageListView = (HorizontalListView)v.findViewById(R.id.thumbnails);
                // Set once per inflated row; recycled rows keep their listener.
                holder.pageListView.setOnItemClickListener(mOnClickPageListener);

                v.setTag(holder);
            }
            else{

                v = convertView;
                holder = (ViewHolder)v.getTag();
            }

            SearchFoundItem item = getItem(position);

            holder.notebookNameView.setText(item.notebookName);

            // Reuse the cached adapter so a row scrolled back into view does not get a new
            // adapter.
            SearchResultPagesAdapter pageAdapter = mNotebookPagesAdapters.get(position, null);
            if (pageAdapter == null) {
                pageAdapter = new SearchResultPagesAdapter(getContext(), item.pages);
                mNotebookPagesAdapters.put(position, pageAdapter);
            }
            holder.pageListView.setAdapter(pageAdapter);
        }

        return v;
    }

    @Override
    public long getItemId(int position) {
        // The "more" row reports id 0; every other row reports its notebook id.
        return (mShowBottomView && position == (getCount() - 1)) ? 0 : getItem(position).notebookId;
    }

    @Override
    public void clear() {
        super.clear();
        // A new map is needed so that rows filled after the clear do not pick up strips built for
        // the old results.
        mNotebookPagesAdapters = new SparseArray<SearchResultPagesAdapter>();
    }

    private class ViewHolder{
        TextView notebookNameView;
        HorizontalListView pageListView;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With the "more" row on and 4 results this returns 5, and position 4 is the "more" row.
        return (mShowBottomView) ? count + 1 : count;
    }

    /**
     * One notebook with its matching pages; pages starts as an empty list, so a new item is never
     * null there.
     */
    public static final class SearchFoundItem{
        public long notebookId;
        public String notebookName;
        public int notebookType;

        public ArrayList<PageInfo> pages = new ArrayList<PageInfo>();

        public static final class PageInfo {

            public long modified;
            public long pageId;

            public int pageNumber;
            public String notebookName;
            public long notebookId;
            public int notebookType;
        }

    }

    /**
     * Feeds one notebook's horizontal strip; each cell shows a page number and a rendered page
     * image loaded through ImageLoader.
     */
    public static final class SearchResultPagesAdapter extends ArrayAdapter<SearchFoundItem.PageInfo>{

        DisplayImageOptions options;

        public SearchResultPagesAdapter(Context context, List<SearchFoundItem.PageInfo> objects) {
            super(context, 0, objects);
            init();
        }

        public SearchResultPagesAdapter(Context context, SearchFoundItem.PageInfo[] objects) {
            super(context, 0, objects);
            init();
        }

        public SearchResultPagesAdapter(Context context) {
            super(context, 0);
            init();
        }

        private void init() {
            // Every constructor calls this, so options is set before any getView; a single
            // empty-page drawable stands in for loading, a missing URI and a failed load.
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pagelist_page_empty)
                    .showImageForEmptyUri(R.drawable.pagelist_page_empty)
                    .showImageOnFail(R.drawable.pagelist_page_empty)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            PageViewHolder holder;

            if(convertView == null){
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_thumb, parent, false);

                holder = new PageViewHolder();

                holder.pageView = (ImageView)v.findViewById(R.id.iv_thumbnail);
                holder.pageNumberTextView = (TextView)v.findViewById(R.id.page_number);

                v.setTag(holder);
            }
            else{

                v = convertView;
                holder = (PageViewHolder)v.getTag();
            }

            SearchFoundItem.PageInfo p = getItem(position);
            // Concatenating with "" passes a String, because setText(int) would treat the number
            // as a string resource id.
            holder.pageNumberTextView.setText("" + p.pageNumber);

            // The URI is built from the page's notebook type, page number and page id; the
            // ImageLoader then loads and caches it under that URI.
            String imageUri = ImageLoaderUtils.makeNotePageRenderingPath(getContext(), p.notebookType, p.pageNumber, p.pageId, true);
            ImageLoader.getInstance().displayImage(imageUri, holder.pageView, options);

            return v;
        }

        @Override
        public long getItemId(int position) {
            // The page id is the value delivered as id to OnPageItemClickListener.
            return getItem(position).pageId;
        }

        private class PageViewHolder{
            TextView pageNumberTextView;
            ImageView pageView;
        }

    }

}
