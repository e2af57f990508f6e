/*
 * Lists stored tags grouped under alphabet section headers, with fast scrolling and an optional
 * keyword filter. onActivityCreated installs the adapter and starts loader 0, whose query
 * onCreateLoader builds from mKeyword; searchTag changes the keyword and restarts that loader.
 * Each finished cursor goes through SectionAdapter.swapCursor, which rebuilds the mapping between
 * list positions (header rows plus tag rows) and cursor rows. A click on a tag row resolves the
 * tag title through that mapping and opens TagPageListActivity for it.
 */
package kr.dravevel.moleskinenote.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.IndexableListFragment;
import kr.dravevel.moleskinenote.app.TagPageListActivity;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.widget.KoreanAlphabetIndexer;

/**
 * 태그 리스트를 불러오는 프레그먼트
 */
public class TagListFragment extends IndexableListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created in onCreate with no cursor and fed cursors only through the loader callbacks.
	 */
	private SectionAdapter mAdapterSectionIndexer;
	/**
	 * Filter read by onCreateLoader; null or empty means every tag is loaded.
	 */
	private String mKeyword = null;
	private View mEmptyView = null;
	/**
	 * Looked up in the activity's layout, not this fragment's, and shown or hidden on every
	 * SectionAdapter.getCount call.
	 */
	private TextView mInstruction = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds the _title column to text1 and the row id to text2 of the row layout.
		String[] from = new String[] { "_title", BaseColumns._ID };
		// With a null cursor, initIndexer leaves the section arrays empty, so the list reports
		// zero rows until the first load finishes.
		mAdapterSectionIndexer = new SectionAdapter(getActivity(), R.layout.item_taglist_normal, null, from, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mEmptyView = inflater.inflate(R.layout.empty_no_tags, container, false);
		mInstruction =(TextView)getActivity().findViewById(R.id.no_tag);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		lv.setDivider(getResources().getDrawable(R.color.white_opacity_30));
		lv.setDividerHeight(2);
		lv.setEmptyView(mEmptyView);

		setListAdapter(mAdapterSectionIndexer);
		// Uses loader id 0; searchTag restarts this same id, so both paths share onCreateLoader.
		getLoaderManager().initLoader(0, null, this);
	}

	public void searchTag(String keyword) {
		mKeyword = keyword;
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Pairs a tag title with its indexer section and its row in the cursor, so the list can be
	 * re-sorted without losing the way back to the cursor row.
	 */
	public class Tag {

		private String tag;
		private int section;
		private int cursorPosition;

		public int getSection() {
			return section;
		}

		public void setSection(int section) {
			this.section = section;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public int getCursorPosition() {
			return cursorPosition;
		}

		public void setCursorPosition(int cursorPosition) {
			this.cursorPosition = cursorPosition;
		}

	}

	/**
	 * Shows one extra header row before each used section's tags. List positions map to tags by
	 * subtracting the headers above them, and the cursor row is then read from the matching Tag.
	 */
	class SectionAdapter extends SimpleCursorAdapter implements SectionIndexer {
		private AlphabetIndexer indexer;
		/**
		 * Section number to its ordinal among used sections, which is also the number of headers
		 * that come before that section.
		 */
		private SparseIntArray sectionToOffset;
		/**
		 * Used section numbers in ascending order; its length is the number of header rows.
		 */
		private int[] usedSectionNumbers;
		/**
		 * Section number to the list position of its header row, once initIndexer has finished.
		 */
		private Map<Integer, Integer> sectionToPosition;
		/**
		 * Tags sorted by section, then by title; an index here is a list position with the headers
		 * removed.
		 */
		private ArrayList<Tag> tags;

		public SectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			initIndexer();
		}

		@Override
		public Cursor swapCursor(Cursor c) {
			Cursor oldCur = super.swapCursor(c); // get new Cursor and notifyDataSetChanged
			initIndexer();
			return oldCur;
		}

		/**
		 * Rebuilds all section tables from the current cursor. Example: three tags in section 2
		 * and two in section 5 give header positions 2→0 and 5→4, offsets 2→0 and 5→1, and seven
		 * rows in all.
		 */
		private void initIndexer() {
			Cursor c = getCursor();
			// Resets the tables first so that a null cursor leaves an empty, consistent mapping.
			usedSectionNumbers = new int[0];
			sectionToPosition = new TreeMap<Integer, Integer>();
			sectionToOffset = new SparseIntArray();

			if (c != null) {
				Locale curLocale = getResources().getConfiguration().locale;
				// The indexer only maps rows to sections; the index characters come from a string
				// resource in both branches.
				if (curLocale.equals(Locale.KOREA) || curLocale.equals(Locale.KOREAN)) {
					indexer = new KoreanAlphabetIndexer(c, c.getColumnIndexOrThrow("_title"), TagListFragment.this.getString(R.string.tag_list_index_chars));
				} else {
					indexer = new AlphabetIndexer(c, c.getColumnIndexOrThrow("_title"), TagListFragment.this.getString(R.string.tag_list_index_chars));
				}

				// Compute the mapping
				int count = super.getCount();

				tags = new ArrayList<TagListFragment.Tag>();

				// pos tracks the cursor row, which is stored so getView can bind the right row
				// after sorting.
				int pos = 0;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String tagTitle = c.getString(c.getColumnIndexOrThrow("_title"));
					Tag tag = new Tag();
					tag.setTag(tagTitle);
					tag.setSection(indexer.getSectionForPosition(pos));
					tag.setCursorPosition(pos);
					tags.add(tag);
					pos++;
					c.moveToNext();
				}

				// Section first, then String.compareTo on the title, so order within a section is
				// by code point and can differ from the cursor's localized order.
				Collections.sort(tags, new Comparator<Tag>() {
					@Override
					public int compare(Tag lhs, Tag rhs) {
						return (lhs.getSection() < rhs.getSection()) ? -1 : ((lhs.getSection() > rhs.getSection()) ? 1 : lhs.getTag().compareTo(rhs.getTag()));
					}
				});

				// Walks backwards so the last put for each section is its lowest index, which is
				// the first tag of that section.
				for (int i = count - 1; i > -1; i--) {
					sectionToPosition.put(tags.get(i).getSection(), i);
				}

				int offset = 0;
				usedSectionNumbers = new int[sectionToPosition.keySet().size()];

				// TreeMap keys come out in ascending order, so offsets count upward with the
				// section number.
				for (Integer section : sectionToPosition.keySet()) {
					sectionToOffset.put(section, offset);
					usedSectionNumbers[offset] = section;
					offset++;
				}

				// Shifts each first-tag index by the headers before it, turning it into the
				// header's list position (section 5: 3 + 1 = 4).
				for (Integer section : sectionToPosition.keySet()) {
					sectionToPosition.put(section, sectionToPosition.get(section) + sectionToOffset.get(section));
				}
			}
		}

		/**
		 * Cursor rows plus one header per used section; it also toggles the instruction view, so
		 * each count call changes its visibility.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (super.getCount() != 0) {
				mInstruction.setVisibility(View.GONE);
				count = super.getCount() + usedSectionNumbers.length;
			} else {
				mInstruction.setVisibility(View.VISIBLE);
			}
			return count;

		}

		/**
		 * Data rows return the cursor item at the Tag's stored cursor row; header rows return
		 * null.
		 */
		@Override
		public Object getItem(int position) {
			if (getItemViewType(position) == 0) {
				return super.getItem(tags.get(position - getOffsetForPosition(position) - 1).getCursorPosition());
			} else {
				return null;
			}
		}

		/**
		 * Only valid for data rows: position minus headers above minus one gives the tags index
		 * (position 5 in the example: 5 − 1 − 1 = 3).
		 */
		public String getTag(int position) {
			return tags.get(position - getOffsetForPosition(position) - 1).getTag();
		}

		/**
		 * For a section with no tags, jumps to the next used section's header, or to the end of
		 * the list when none follows.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			if (sectionToOffset.get(sectionIndex, -1) == -1) {
				int i = 0, maxLength = usedSectionNumbers.length;
				for (; i < maxLength; i++) {
					if (sectionIndex <= usedSectionNumbers[i]) {
						break;
					}
				}
				if (i == maxLength) {
					return getCount();
				}
				return sectionToPosition.get(usedSectionNumbers[i]);
			}
			return sectionToPosition.get(sectionIndex);
		}

		/**
		 * Returns the last used section whose header position is not after the given position;
		 * positions before the first header fall into the first used section.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int i = 0, maxLength = usedSectionNumbers.length;
			for (; i < maxLength; i++) {
				if (position < sectionToPosition.get(usedSectionNumbers[i])) {
					break;
				}
			}
			return usedSectionNumbers[(i == 0) ? 0 : i - 1];
		}

		/**
		 * Number of headers before the section that holds this position.
		 */
		public int getOffsetForPosition(int position) {
			return sectionToOffset.get(getSectionForPosition(position));
		}

		@Override
		public Object[] getSections() {
			return indexer != null ? indexer.getSections() : new String[0];
		}

		private static final int TYPE_DATA = 0;
		private static final int TYPE_SECTION_HEADER = 1;

		/**
		 * A row is a header only when it sits exactly at its section's header position.
		 */
		@Override
		public int getItemViewType(int position) {
			return position == getPositionForSection(getSectionForPosition(position)) ? TYPE_SECTION_HEADER : TYPE_DATA;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == TYPE_SECTION_HEADER) {
				View view = convertView;
				if (convertView == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.header, parent, false);
				}

				((TextView) view.findViewById(R.id.header)).setText((String) getSections()[getSectionForPosition(position)]);
				return view;
			} else {

				// Maps the list position back to the original cursor row before the superclass
				// binds the row view.
				int cPosition = tags.get(position - getOffsetForPosition(position) - 1).getCursorPosition();
				return super.getView(cPosition, convertView, parent);

			}

		}

		// remove highlight for headers
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Headers are disabled, so clicks reach onListItemClick only for data rows, which getTag
		 * needs.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != TYPE_SECTION_HEADER;
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String tag = mAdapterSectionIndexer.getTag(position);
		TagPageListActivity.startTagPageListActivity(getActivity(), tag);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection = null;
		String selectionArgs[] = null;
		// Matches the keyword anywhere in the title with SQL LIKE and %…% around it.
		if (!TextUtils.isEmpty(mKeyword)) {
			selection = "_title like ?";
			selectionArgs = new String[] { "%" + mKeyword + "%" };
		}
		// The alphabet indexer looks up sections in the cursor order, so rows must come sorted by
		// title.
		String sortOrder = "_title COLLATE LOCALIZED";
		return new CursorLoader(getActivity(), NoteStore.Tags.getContentUri(), null, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapterSectionIndexer.swapCursor(cursor);
		// swapCursor toggles the adapter's mDataValid flag, so reset the adapter
		setListAdapter(mAdapterSectionIndexer);
	}

	/**
	 * Detaching the cursor also clears the section tables through swapCursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapterSectionIndexer.swapCursor(null);
		setListAdapter(mAdapterSectionIndexer);
	}
}
