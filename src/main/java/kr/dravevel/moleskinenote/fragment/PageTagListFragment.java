/*
 * Fragment for viewing and editing the tags of one note page. The page-tag loader fills
 * mPageAdapter and mPositionIdMap, which maps each row to its tag _id. Its first result starts the
 * all-tags loader, which fills a recent list of up to five tags not already on the page plus a
 * sorted list searchable by prefix. filterAlpha switches the input field's drop-down between those
 * two lists as text appears and disappears. Edit mode (canDelete) shows delete icons, makes taps
 * delete and enables swipe-to-dismiss; adds and deletes go through NoteStore.Tags on the content
 * resolver.
 */
package kr.dravevel.moleskinenote.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.rallavik.localization.KoreanTextMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.ctrl.SwipeDismissListViewTouchListener;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.widget.AutoCompleteTagView;

public class PageTagListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "PageTagListFragment";

	private static final int LOADER_FOR_AUTO_TAG = 0;
	private static final int LOADER_FOR_PAGE_TAGS = 1;
	private static final int RECENT_TAGS_MAX = 5;

	private ArrayAdapter<String> mRecentListAdapter;
	private SearchableAdapter mAutoListAdapter;
	private ArrayAdapter<String> mPageAdapter;
	/**
	 * Keys are cursor positions from the last page-tag load; because mPageAdapter is cleared and
	 * refilled in cursor order, they match the adapter row positions from that load.
	 */
	private SparseArray<Long> mPositionIdMap;

	private AutoCompleteTagView mEditText;
	private ListView mListView;
	private TextView mChangeModeButton;

	private SwipeDismissListViewTouchListener touchListener;

	private long mPageId;
	/**
	 * Edit-mode flag, read by getView, the scroll listener and the click and long-click handlers.
	 */
	private boolean canDelete = false;
	/**
	 * Makes sure the all-tags loader is started only once, after the first page-tag result.
	 */
	private boolean isLoaderInit = false;
	/**
	 * True while the field holds text and the searchable adapter is attached; filterAlpha keeps it
	 * in step.
	 */
	private boolean isText = false;
	private InputFilter[] FilterArray;
	public Tracker mTracker;

	public static PageTagListFragment newInstance(long pageId) {
		PageTagListFragment f = new PageTagListFragment();

		Bundle args = new Bundle();
		args.putLong("pageId", pageId);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(PageTagListFragment.class.getSimpleName());

		// A missing argument reads as 0 and is rejected with an exception, so the fragment must be
		// made through newInstance with a positive id.
		mPageId = getArguments().getLong("pageId", 0);
		if (mPageId <= 0) {
			throw new IllegalArgumentException(
					"PageTagListFragment received invalid pageId: " + mPageId);
		}

		FilterArray = new InputFilter[2];
		FilterArray[0] = new InputFilter.LengthFilter(20); //입력 제한 글자 수 20자
		FilterArray[1] = filterAlpha;
		
		mRecentListAdapter = new ArrayAdapter<String>(this.getActivity(),
						android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
		mAutoListAdapter = new PageTagListFragment.SearchableAdapter(this.getActivity(),
							android.R.layout.simple_dropdown_item_1line, android.R.id.text1);

		// Each row shows the delete drawable only in edit mode; changeEditMode calls
		// notifyDataSetChanged so visible rows are redrawn with or without the icon.
		mPageAdapter = new ArrayAdapter<String>(this.getActivity(),
						R.layout.item_tag_normal, R.id.textView_tag_normal) {

					public View getView(int position, View convertView, ViewGroup parent)
					{
						View v = super.getView(position, convertView, parent);

						TextView mtextView = (TextView) v.findViewById(R.id.textView_tag_normal);
						mtextView.setTag(position);

						if (canDelete)
							mtextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_taglist_del, 0);
						else
							mtextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

						return v;
					}
				};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_page_tag_list, container, false);

		mEditText = (AutoCompleteTagView) v.findViewById(R.id.page_tag_text);
		mEditText.setFilters(FilterArray);
		mEditText.setOnEditorActionListener(mOnEditEnter);

		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Tapping an empty field with no open popup shows the recent-tags list; returning
				// false lets the normal focus and cursor handling go on.
				if (!mEditText.isPopupShowing() && mEditText.getText().length() == 0)
				{
					mEditText.setAdapter(mRecentListAdapter);
					mEditText.showDropDown();
				}
				return false;
			}
		});

		v.findViewById(R.id.ok).setOnClickListener(mOnClickOk);

		mListView = (ListView) v.findViewById(R.id.listview);

		mChangeModeButton = (TextView) v.findViewById(R.id.btn_change_mode);
		mChangeModeButton.setOnClickListener(mOnClickChangeMode);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mEditText.setAdapter(mRecentListAdapter);
		mListView.setAdapter(mPageAdapter);
		mListView.setDivider(getResources().getDrawable(R.color.white_opacity_30));
		mListView.setDividerHeight(2);

		setListViewListener();

		// Only the page-tag loader starts here; the all-tags loader is chained from onLoadFinished
		// so it can skip names already on the page.
		getLoaderManager().initLoader(LOADER_FOR_PAGE_TAGS, null, this);
	}

	private void setListViewListener()
	{
		final ListView lv = mListView;

		// Positions arrive highest first, so removing a row never shifts the index of a row still
		// waiting to be removed; the stored tag is deleted before its row leaves the adapter.
		touchListener = new SwipeDismissListViewTouchListener(
				lv, new SwipeDismissListViewTouchListener.DismissCallbacks() {
			@Override
			public boolean canDismiss(int position) {
				return true;
			}

			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
				for (int position : reverseSortedPositions) {
					deleteTag(position);
					mPageAdapter.remove(mPageAdapter.getItem(position));
				}
				mPageAdapter.notifyDataSetChanged();
			}
		});
		lv.setOnTouchListener(touchListener);
		// Swipe stays off until edit mode turns it on.
		touchListener.setEnabled(false);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Swiping works only in edit mode and never during a touch scroll, so a vertical
				// drag isn't read as a dismiss.
				touchListener.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& canDelete);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		lv.setLongClickable(true);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean ret = false;
				// Long-pressing any row except the last enters edit mode; with three tags,
				// position 2 is ignored. Returning true consumes the press.
				if (!canDelete && mPageAdapter.getCount() - 1 != position) {
					changeEditMode();
					ret = true;
				}
				return ret;
			}
		});
		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap deletes the stored tag; unlike the swipe path, this handler
				// doesn't remove the row from mPageAdapter itself.
				if (canDelete)
					deleteTag(position);
			}
		});

		lv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		lv.setSelector(new PaintDrawable(0xFFFFFF));
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	private View.OnClickListener mOnClickOk = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = mEditText.getText().toString();
			addTag(tag);
		}
	};

	private TextView.OnEditorActionListener mOnEditEnter = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean ret = false;
			switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					addTag(v.getText().toString());
					ret = true;
					break;
			}
			return ret;
		}
	};

	/**
	 * The field is cleared before validation, so it ends up empty either way. Input "  work " is
	 * stored as "work"; input made only of spaces shakes the field and shows a toast.
	 */
	private void addTag(String tag)
	{
		String tagTrim = tag.trim();
		mEditText.setText("");

		if (TextUtils.isEmpty(tagTrim)) {
			shakeEditText();
			CommonUtils.showToast(getActivity(), getString(R.string.t_invalid_tag));
		}
		else {
			// A false result is reported to the user as an already-existing tag; only on success
			// is the row appended locally and the keyboard closed.
			boolean result = NoteStore.Tags.addTagToPage(getActivity().getContentResolver(), mPageId, tagTrim);
			if (!result) {
				CommonUtils.showToast(getActivity(), getString(R.string.t_tag_already_exists));
			}
			else {
				mPageAdapter.add(tagTrim);
				if (mEditText.isFocused())
					mEditText.clearFocus();

				hideKeyboard();
			}
		}
	}

	private void deleteTag(int position)
	{
		// The position must be one recorded by the last page-tag load; otherwise the map gives
		// null, and unboxing it throws.
		long tagId = mPositionIdMap.get(position);
		boolean result = NoteStore.Tags.deletePageTag(getActivity().getContentResolver(), mPageId, tagId);
		if (!result) {
			CommonUtils.showToast(getActivity(),
					getString(R.string.gd_fail_msg, getString(R.string.delete)));
		}
	}

	private void shakeEditText() {
		Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		mEditText.startAnimation(shake);
	}

	private View.OnClickListener mOnClickChangeMode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeEditMode();
		}
	};

	/**
	 * Flips edit mode and returns true only when entering it; the row redraw, the swipe listener
	 * and the button label change together.
	 */
	public boolean changeEditMode() {
		boolean ret = false;
		if (canDelete) {
			canDelete = false;
			mPageAdapter.notifyDataSetChanged();
			touchListener.setEnabled(canDelete);
			mChangeModeButton.setText(R.string.edit);
		}
		else {
			canDelete = true;
			mPageAdapter.notifyDataSetChanged();
			touchListener.setEnabled(canDelete);
			mChangeModeButton.setText(R.string.done);
			hideKeyboard();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Both queries sort by newest _id first; an unknown loader id gives null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Loader<Cursor> loader = null;

		if (id == LOADER_FOR_AUTO_TAG) {
			Uri uri = NoteStore.Tags.getContentUri();
			String sort = "_id DESC";
			loader = new CursorLoader(getActivity(), uri, null, null, null, sort); 
		}
		else if (id == LOADER_FOR_PAGE_TAGS) {
			Uri uri = NoteStore.Tags.getContentUriForPage(mPageId);
			String sort = "_id DESC";
			loader = new CursorLoader(getActivity(), uri, null, null, null, sort);
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		int loaderId = loader.getId();
		if (loaderId == LOADER_FOR_AUTO_TAG)
		{
			// A fresh recent adapter is built on every result and attached at the end, replacing
			// whichever one the field held.
			mRecentListAdapter = new ArrayAdapter<String>(this.getActivity(),
					android.R.layout.simple_dropdown_item_1line, android.R.id.text1);

			mAutoListAdapter.clear();
			ArrayList<String> tempList = new ArrayList<String>();

			if (cursor != null && cursor.moveToFirst())
			{
				int nameCol = cursor.getColumnIndexOrThrow("_title");
				int i = 0;

				while (!cursor.isAfterLast())
				{
					String name = cursor.getString(nameCol);
					// Names are deduplicated and any already on this page are skipped. The recent
					// list gets the first five eligible names, which are the newest; with seven
					// eligible names, recent holds five and the searchable list holds all seven.
					if (!tempList.contains(name)
							&& mPageAdapter.getPosition(name) < 0) {
						tempList.add(name);
						if (++i == RECENT_TAGS_MAX) {
							mRecentListAdapter.addAll(tempList);
						}
					}
					cursor.moveToNext();
				}
				if (i < RECENT_TAGS_MAX) {
					mRecentListAdapter.addAll(tempList);
				}

				// Sorting happens after the recent adapter has copied its entries, so recent keeps
				// newest-first order and only the searchable list is alphabetical.
				Collections.sort(tempList, new Comparator<String>() {
					public int compare(String s, String other) {
						return s.compareTo(other);
					}
				});

				mAutoListAdapter.addAll(tempList);
				mEditText.setAdapter(mRecentListAdapter);
			}
		}
		else if (loaderId == LOADER_FOR_PAGE_TAGS)
		{
			// The map and adapter are rebuilt from scratch so that cursor positions line up with
			// row positions.
			mPositionIdMap = new SparseArray<Long>();
			mPageAdapter.clear();

			if (cursor != null && cursor.moveToFirst()) {
				int idCol = cursor.getColumnIndexOrThrow(NoteStore.Tags._ID);
				int nameCol = cursor.getColumnIndexOrThrow("_title");
				while (!cursor.isAfterLast()) {
					long id = cursor.getLong(idCol);
					String name = cursor.getString(nameCol);
					mPageAdapter.add(name);
					mPositionIdMap.put(cursor.getPosition(), id);
					cursor.moveToNext();
				}
			}

			if (!isLoaderInit)
			{
				getLoaderManager().initLoader(LOADER_FOR_AUTO_TAG, null, this);
				isLoaderInit = true;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Empties all lists when the loader's data goes away, so no row keeps a stale tag id.
		mPositionIdMap = new SparseArray<Long>();
		mPageAdapter.clear();
		mRecentListAdapter.clear();
		mAutoListAdapter.clear();
	}

	/**
	* Back button event
	*/
	public boolean doBackPressed() {
		// In edit mode, back leaves edit mode and is consumed; otherwise the field and drop-down
		// are reset and false lets the caller handle back.
		if (isResumed() && canDelete) {
			changeEditMode();
			return true;
		}
		else {
			mEditText.setText("");
			mEditText.dismissDropDown();
		}
		return false;
	}

	/**
	 * Returning "" drops the whole insertion when any character matches ps, and null accepts it
	 * unchanged. Filters run before the edit is applied, so mEditText.getText() still holds the
	 * old text: an empty source against old length 1 means the last character is being deleted.
	 */
	protected InputFilter filterAlpha = new InputFilter() {

		// Rejects input matching the pattern and switches the drop-down adapter
		// when the user types the first character or removes the last one.

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("");
			char[] chStr = source.toString().toCharArray();

			for (int i = 0; i < chStr.length; i++) {

				if (ps.matcher(String.valueOf(chStr[i])).matches()) {
					return "";
				}
			}

			// User typed one more character
			if (source.length() > 0 && !isText) {
				isText = true;
				mEditText.setAdapter(mAutoListAdapter);
			}
			// User just type one character. Now it's zero. Can cancel DropDown Menu
			else if (isText && mEditText.getText().length() == 1 && source.length() == 0){
				isText = false;
				mEditText.setAdapter(mRecentListAdapter);
				if (!mEditText.isPopupShowing() && mEditText.isFocused()) {
					mEditText.showDropDown();
				}
			}

			return null;
		}
	};

	/**
	 * Keeps its own list references: getCount and getItem read filteredData instead of
	 * ArrayAdapter's internal list, and the filter returns matches by prefix.
	 */
	public class SearchableAdapter extends ArrayAdapter {

		// Data
		private List<String> originalData = null;
		private List<String> filteredData = null;
		private LayoutInflater mInflater;
		private ItemFilter mFilter = new ItemFilter();

		public SearchableAdapter(Context context,
								 int nResource,
								 int textViewResourceId)
		{
			super(context, nResource, textViewResourceId);
		}

		/*
		* Override ArrayAdapter's Methods
		*/
		@Override
		public void addAll(Collection returnList) {
			super.addAll(returnList);
			// Stores a reference to the caller's list, not a copy; both fields point to it until a
			// filter result replaces filteredData.
			filteredData = (List<String>) returnList;
			originalData = (List<String>) returnList;
		}

		@Override
		public int getCount() {
			// Before the first addAll the adapter reports no rows.
			return filteredData == null ? 0 : filteredData.size();
		}

		@Override
		public Object getItem(int position) {
			return filteredData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * SearchableAdapter's Functions
		 */
		@Override
		public Filter getFilter() {
			return mFilter;
		}

		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Hangul anywhere in the query switches to KoreanTextMatcher. Other queries
				// compare case-insensitively by prefix, so "wo" matches "Work" but not "Homework".
				String filterString = constraint.toString().toLowerCase();
				boolean bKorean = filterString.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*");

				FilterResults results = new FilterResults();

				// originalData is set only by addAll, so filtering needs addAll to have run first.
				final List<String> list = originalData;

				int count = list.size();
				final ArrayList<String> nlist = new ArrayList<String>(count);

				String filterableString;

				for (int i=0; i<count; i++) {
					filterableString = list.get(i);

					if (bKorean) {
						// ^ 부분 : 검색 시작부부터 매칭되는 문자열과 매칭 (예를 들어 '우리'를 검색할 경우, '드디어우리'는 포함되지 않는다.)
						if (KoreanTextMatcher.isMatch(filterableString, "^" + filterString)) {
							nlist.add(filterableString);
						}
					}
					else {
						if (filterableString.toLowerCase().startsWith(filterString)) {
							nlist.add(filterableString);
						}
					}
				}

				results.values = nlist;
				results.count = nlist.size();

				return results;
			}


			/**
			 * Shows the filtered list.
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces only the visible list; originalData keeps the full set for the next
				// query.
				filteredData = (ArrayList<String>) results.values;
				notifyDataSetChanged();
			}

		}

	}
}
