/*
 * Keeps the navigation drawer's menu model in two static lists: every entry in drawer order, and
 * the subset that opens as a page in a pager, namely items that are not activities and have a
 * class. The static block fills both lists in a fixed order. The addMenu overloads,
 * removeMenuByTag and the add-once helpers keep the two lists in step, and the position lookups
 * turn tags, items or page objects into indexes. Item subclasses add a loader-fed counter that
 * notifies a listener, a transfer progress bar, and a timed firmware check that shows an 'N' badge
 * when the server has a newer version.
 */
package kr.dravevel.moleskinenote;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kr.dravevel.moleskinenote.app.CalendarFragment;
import kr.dravevel.moleskinenote.app.FirmUpgradeFragment;
import kr.dravevel.moleskinenote.app.HelpActivity;
import kr.dravevel.moleskinenote.app.LinkToGDActivity;
import kr.dravevel.moleskinenote.app.MyLibraryFragment;
import kr.dravevel.moleskinenote.app.NoticeActivity;
import kr.dravevel.moleskinenote.app.SearchActivity;
import kr.dravevel.moleskinenote.app.SupportActivity;
import kr.dravevel.moleskinenote.app.TagFragment;
import kr.dravevel.moleskinenote.ctrl.FirmUpgradeCheckAsyncTask;
import kr.dravevel.moleskinenote.fragment.SettingFragment;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.TextExtractor;

public class DrawerMenu {
	
	/**
	 * Pager pages in order. It holds only items that are not activities and have a class, so its
	 * indexes differ from mMenuItems. After the static block alone it holds MyLibrary, calendar,
	 * tag, setting and firmUpgrade at indexes 0 to 4.
	 */
	private static ArrayList<Item> mViewPageItemMap = new ArrayList<DrawerMenu.Item>();
	/**
	 * Every drawer entry in display order, including activity entries and class-less rows such as
	 * archives and transfer. It is public and mutable, so code that writes to it directly bypasses
	 * the pager list.
	 */
	public static ArrayList<Item> mMenuItems = new ArrayList<DrawerMenu.Item>();
	
	/**
	 * Returns the live list itself, so later adds and removes show through it.
	 */
	public static Collection<Item> getDrawerMenus() {
		return  mMenuItems;
	}

	// Custom menu items are built by each Item subclass's static createItem() and passed to addMenu(Item).
	static {
		// Insertion order here is the drawer order. There are nine entries: search and support are
		// activities, and archives and transfer carry no class, which leaves five pager pages.
		addMenu(MyLibraryMenuItem.createItem());
		addMenu(ArchivesMenuItem.createItem());
		
		// setting
		addMenu(R.drawable.icon_menu_date, R.string.nm_date, CalendarFragment.class, "calendar", false);
		addMenu(R.drawable.icon_menu_tag, R.string.nm_tag, TagFragment.class, "taglist", false);
		addMenu(R.drawable.icon_menu_search, R.string.nm_vo_search, SearchActivity.class, "search", true, false); 
		addMenu(R.drawable.icon_menu_setting, R.string.settings, SettingFragment.class, "setting", false);
		addMenu(R.drawable.icon_menu_support, R.string.nm_support_label, SupportActivity.class, "support", true, false);

		addMenu(TransferMenuItem.createItem());

		addMenu(FirmUpgradeMenuItem.createItem());
	}
	
	/**
	 * Builds a plain Item and appends it to the drawer list, and also to the pager list when it is
	 * a fragment page. The null check cannot fire, because createItem always returns a new object.
	 */
	public static void addMenu (int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected){
		final Item item = Item.createItem(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		if(item == null){			
			throw new NullPointerException("Can't create MenuItem instance");
		}
		
		mMenuItems.add(item);
		if(!item.mIsActivity && item.mClz != null)
			mViewPageItemMap.add(item);
	}

	/**
	 * Works like the six-argument form but inserts at the given indexes, where -1 means append.
	 * The view index is read only for pager pages, so an activity item ignores it. An index beyond
	 * the list size makes ArrayList.add throw IndexOutOfBoundsException.
	 */
	public static void addMenu (int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected, int viewPosition, int menuPosition){
		final Item item = Item.createItem(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		if(item == null){			
			throw new NullPointerException("Can't create MenuItem instance");
		}
				
		if(menuPosition == -1)
			mMenuItems.add(item);
		else
			mMenuItems.add(menuPosition, item);
		
		if(!item.mIsActivity && item.mClz != null)
		{
			if(viewPosition == -1)
				mViewPageItemMap.add(item);
			else
				mViewPageItemMap.add(viewPosition, item);
		}
			
	}

	/**
	 * Shorthand for the six-argument form with visibleWhenPenConnected set to false.
	 */
	public static void addMenu (int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity){
		addMenu(iconRes, titleRes, clz, tag, isActivity, false);		
	}
	
	/**
	 * Adds a ready-made subclass instance. Unlike the other overloads it has no null check and
	 * always appends.
	 */
	public static void addMenu(Item item){
		mMenuItems.add(item);
		if(!item.mIsActivity && item.mClz != null)
			mViewPageItemMap.add(item);
	}
	
	/**
	 * Removes only the first item whose tag matches. An unknown or null tag leaves both lists
	 * unchanged.
	 */
	public static void removeMenuByTag(String tag){
		for(Item item : mMenuItems){
			if(item.mTag != null){
				if(item.mTag.equals(tag)){
					if(!item.mIsActivity && item.mClz != null){
						// remove(Object) goes through Item.equals, so it drops the first pager
						// entry with equal class, title, icon and activity flag, which may be a
						// different instance.
						mViewPageItemMap.remove(item);
					}		
					mMenuItems.remove(item);			
					// Leaving the loop right after the removal is required, because continuing to
					// iterate a list modified outside its iterator would throw
					// ConcurrentModificationException.
					break;
				}
			}
		}
	}
	
	/**
	 * Appends the Google Drive entry once; later calls find the 'googleDrive' tag and do nothing.
	 * Because it is an activity item it adds no pager page.
	 */
	public static void addGoogleMenu(){
		boolean bFind = false;
		for(Item item : mMenuItems){
			if(item.mTag != null){
				if(item.mTag.equals("googleDrive")){
					bFind = true;
					break;
				}
			}
		}
		
		if(bFind == false)
			addMenu(GoogleDriveMenuItem.createItem());
	}
	
	/**
	 * Puts the search entry back just before setting, for use after removeMenuByTag("search"). The
	 * static block already adds search, so without a removal this does nothing.
	 */
	public static void addSearchMenu(){
		boolean bFind = false;
		for(Item item : mMenuItems){
			if(item.mTag != null){
				if(item.mTag.equals("search")){
					bFind = true;
					break;
				}
			}
		}
		

		
		if(bFind == false){
			// With only the static entries, setting sits at menu index 4 once search has been
			// removed, so search returns to index 4 and setting moves to 5. The pager index is
			// passed but ignored, because search is an activity.
			int viewPageItemPosition = getDrawerMenuPosition("setting");
			int menuItemPosition = getMenuPosition("setting");
			NLog.d("addSearchMenu viewPosition=" + viewPageItemPosition + "position=" + menuItemPosition);
			addMenu(R.drawable.icon_menu_search, R.string.nm_vo_search, SearchActivity.class, "search", true, false, viewPageItemPosition, menuItemPosition);			
		}
	}
	

	/**
	 * Looks up by Item.equals, so an equal copy also matches. It throws instead of returning -1
	 * when the item is not a pager page, for example an activity item.
	 */
	public static int getDrawerMenuPosition(Item item) {

		final int pos = mViewPageItemMap.indexOf(item);
		if(pos == -1)
			throw new RuntimeException("Can't find MenuItem in MenuPagerAdapter - " + item.mClz.toString());
			
		return pos;
	}
	/**
	 * Returns the pager index of the first page with this tag, or -1. 'search', for example,
	 * always gives -1 because it never has a page.
	 */
	public static int getDrawerMenuPosition(String tag) {
		int pos = -1;
		for(int i = 0; i < mViewPageItemMap.size(); i++){
			Item item = mViewPageItemMap.get(i);
			if(item.mTag != null){
				if(item.mTag.equals(tag)){
					pos = i;
					break;
				}
			}
		}
			
		return pos;
	}

	/**
	 * Maps a page object to its index by exact class equality, so an object whose class is a
	 * subclass of a page's class is not found and gives -1.
	 */
	public static int getDrawerMenuPosition(Object object) {
		int pos = -1;
		for(int i = 0; i < mViewPageItemMap.size(); i++){
			Item item = mViewPageItemMap.get(i);
			// 내부 item을 찾는다.
			if(item.mClz == null){
				if(object.getClass().equals(MyLibraryFragment.class) && item.mTag.equals("notebookArchives")){
					pos = i;
					break;
				}
			}
			else if(item.mClz.equals(object.getClass())){
				pos = i;
				break;
			}
		}
			
		NLog.d("getDrawerMenuPosition pos = " +  pos + ";object=" + object.toString());
		return pos;
	}
	
	/**
	 * Runs the same search as the tag overload of getDrawerMenuPosition but over the full drawer
	 * list, so the two indexes for one tag usually differ: 'setting' is 5 here but 3 in the pager.
	 */
	public static int getMenuPosition(String tag){
		int pos = -1;
		for(int i = 0; i < mMenuItems.size(); i++){
			Item item = mMenuItems.get(i);
			if(item.mTag != null){
				if(item.mTag.equals(tag)){
					pos = i;
					break;
					}
			}
		}
			
		return pos;		
		
	}

	/**
	 * Indexes the pager list, not the drawer list; drawer rows are read through getMenuItem.
	 */
	public static Item getItem(int position) {
		return mViewPageItemMap.get(position);
	}
	
	public static int getViewPageMenuCount(){
		return mViewPageItemMap.size();
	}


	public static int getMenuItemCount(){
		return mMenuItems.size();
	}
	
	public static Item getMenuItem(int position){
		return mMenuItems.get(position);
	}
	
	public static class GoogleDriveMenuItem extends Item {
		public static final String TAG = "googleDrive";
		public static GoogleDriveMenuItem createItem(){
			GoogleDriveMenuItem item = new GoogleDriveMenuItem(R.drawable.icon_menu_gd, R.string.set_backup, LinkToGDActivity.class, "googleDrive", true, false);
			return item;
		}
		
		private GoogleDriveMenuItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}
	}
	
	/**
	 * Drawer row for pen data transfer, with its own layout and progress bar. It has no class and
	 * is not an activity, so it never becomes a pager page, and it is flagged to show while a pen
	 * is connected.
	 */
	public static class TransferMenuItem extends Item implements ProgressUpdatable {

		public static final int TRANSFER_PROGRESS_ID = R.id.seekBarDataTransfer;

		public static TransferMenuItem createItem(){
			TransferMenuItem item = new TransferMenuItem(R.drawable.icon_menu_transmit, R.string.nm_pen_data_transfer, null, "transfer", false, true);
			return item;
		}
		
		private TransferMenuItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}
		@Override
		public int getLayoutId() {
			return R.layout.item_menu_datatransfer;
		}

		@Override
		public int getProgressId() {
			return TRANSFER_PROGRESS_ID;
		}

		@Override
		public void setProgress(View view, int percent) {
			// Clamps the percent to 0..100 and hides the bar at either end, so the bar shows only
			// part-way through. For example, 42 shows it at 42, while 150 becomes 100 and -5
			// becomes 0, both hidden. A view without the bar is skipped.
			final ProgressBar sb = (ProgressBar)view.findViewById(TRANSFER_PROGRESS_ID);
			if(sb != null){
				if(percent >= 100){
					percent = 100;
					sb.setVisibility(View.INVISIBLE);
				}
				else if(percent <= 0){
					percent = 0;
					sb.setVisibility(View.INVISIBLE);
				}
				else{
					sb.setVisibility(View.VISIBLE);
				}
				sb.setProgress(percent);
			}
		}

	}
	
	
	public static class HelpMenuItem extends Item {

		public static final int TRANSFER_PROGRESS_ID = R.id.seekBarDataTransfer;

		public static HelpMenuItem createItem(){
			HelpMenuItem item = new HelpMenuItem(R.drawable.icon_menu_help, R.string.set_help, HelpActivity.class, "help", true, false);
			return item;
		}
		
		private HelpMenuItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}
		
	}
	

	/**
	 * Archive count row. With no class it is a drawer-only entry, and its count comes from a
	 * count(*) query over the archives content URI.
	 */
	public static class ArchivesMenuItem extends CountableItem<Cursor> {
		public static ArchivesMenuItem createItem(){
			ArchivesMenuItem item = new ArchivesMenuItem(R.drawable.icon_menu_archives, R.string.nm_archives, null, "notebookArchives", false, false);
			return item;
		}
		
		private static final int LOADER_ID = 0x16;
		private int mArchiveCount = 0;

		private ArchivesMenuItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}
		@Override
		public String getCountValue() {
			return "" + mArchiveCount;
		}

		@Override
		public int getLoaderId() {
			return LOADER_ID;
		}

		@Override
		protected Loader<Cursor> createLoader(Context context) {
			Uri uri = NoteStore.Archives.getContentUri();
			String[] projection = {"count(*)"};
			return new CursorLoader(context, uri, projection, null, null, null);
		}

		@Override
		protected void onData(Loader<Cursor> loader, Cursor data) {
			// A count(*) query yields one row whose first column is the total. A null or empty
			// cursor, including the null passed on loader reset, reads as zero.
			if(data != null && data.getCount() != 0){
				if(data.moveToFirst()){
					mArchiveCount = data.getInt(0);
				}
				else{
					mArchiveCount = 0;
				}
			}
			else{
				mArchiveCount = 0;
			}
		}
	}

	/**
	 * Notebook count row that is also the first pager page; it counts only notebooks with
	 * seal_activated=1.
	 */
	public static class MyLibraryMenuItem extends CountableItem<Cursor> {
		public static MyLibraryMenuItem createItem(){
			MyLibraryMenuItem item = new MyLibraryMenuItem(R.drawable.icon_menu_notebooklist, R.string.nm_library, MyLibraryFragment.class, "mylibrary", false, false);
			return item;
		}
		
		private static final int LOADER_ID = 11;
		
		private int mNotebookCount = 0;

		private MyLibraryMenuItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}
		@Override
		public String getCountValue() {
			return "" + mNotebookCount;
		}

		@Override
		public int getLoaderId() {
			return LOADER_ID;
		}

		@Override
		protected Loader<Cursor> createLoader(Context context) {
			final Uri uri = NoteStore.Notebooks.getContentUri();
			final String[] projection = {"count(*)"};
			final String selection = "seal_activated=1";

			return new CursorLoader(context, uri, projection, selection, null, null);
		}

		@Override
		protected void onData(Loader<Cursor> loader, Cursor data) {
			if(data != null && data.getCount() != 0){
				if(data.moveToFirst()){
					mNotebookCount = data.getInt(0);
				}
				else{
					mNotebookCount = 0;
				}
			}
			else{
				mNotebookCount = 0;
			}
		}
	}

	/**
	 * Menu entry data. mClz together with mIsActivity decides the role: an activity entry, a pager
	 * page, or, when mClz is null, a drawer-only row.
	 */
	public static class Item {
		public int mIconRes;
		public int mTitleRes;
		public boolean mIsActivity;
		public Class<?> mClz;
		public boolean mVisibleWhenPenConnected;
		public String mTag;
		
		public static Item createItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected){
			return new Item(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}
		
		Item(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {

			mIconRes = iconRes;
			mTitleRes = titleRes;
			mIsActivity = isActivity;
			mClz = clz;
			mVisibleWhenPenConnected = visibleWhenPenConnected;
			mTag = tag;
		}

		/**
		 * 객체 일치로 찾을 수 없는 경우를 위해, class, activity 여부, title resource, icon resource가
		 * 같으면 일치로 판단한다. 1) 객체 일치 - compare memory or reference address 2)
		 * 값(field) 내용 비교 - compare content of value
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null) {

				// if instance is matching, return same value.
				if (o == this) {
					return true;
				} else {

					if (o instanceof Item) {
						// if instance is not matching, then compare content of
						// value

						Item compared = (Item) o;

						// mTag and mVisibleWhenPenConnected play no part here, so two items that
						// differ only in tag are equal. ArrayList indexOf and remove rely on this
						// comparison.
						if (mClz == compared.mClz
								&& mTitleRes == compared.mTitleRes
								&& mIconRes == compared.mIconRes
								&& mIsActivity == compared.mIsActivity) {
							return true;
						}
					}
				}
			}


			return false;
		}

		public static interface OnMenuItemSelectListener {
			public void onMenuItemSelected(Item menuItem);
		}
	}

	/**
	 * Drives a count through a LoaderManager. initCounter builds the loader eagerly and registers
	 * this object as its callbacks. Each finished or reset load passes its data to onData and then
	 * reports the loader id to the listener. Subclasses supply the id, the loader and the data
	 * handling.
	 */
	public static abstract class CountableItem<T> extends Item implements ContentsCountable, LoaderManager.LoaderCallbacks<T> {
		protected LoaderManager mLoaderManager;
		protected Loader<T> mLoader;

		protected ContentsCountChangeListener mListener;

		abstract public int getLoaderId();
		abstract protected Loader<T> createLoader(Context context);
		abstract protected void onData(Loader<T> loader, T data);

		protected CountableItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}

		@Override
		public void initCounter(Context context, LoaderManager lm, ContentsCountChangeListener listener) {
			mLoaderManager = lm;
			mLoader = createLoader(context);
			mListener = listener;
			// The loader is created before initLoader because onCreateLoader only hands back this
			// stored instance, whatever id it is asked for.
			lm.initLoader(getLoaderId(), null, this);
		}

		@Override
		public void refresh() {

			// Does nothing until initCounter has supplied a LoaderManager.
			if(mLoaderManager != null){
				mLoaderManager.destroyLoader(getLoaderId());
				mLoaderManager.restartLoader(getLoaderId(), null, this);
			}
		}

		protected ContentsCountChangeListener getListener(){
			return mListener;
		}

		private void notifyContentsCountChanged() {
			if(mListener != null){
				// Passes the loader id so one listener can tell which counter changed: 0x16 for
				// archives, 11 for the library and 0x2C for notices.
				mListener.onContentsCountChanged(getLoaderId());
			}
		}

		protected Loader<T> getLoader(){
			return mLoader;
		}

		@Override
		public Loader<T> onCreateLoader(int id, Bundle args) {
			return getLoader();
		}

		@Override
		public void onLoadFinished(Loader<T> loader, T data) {
			onData(loader, data);
			notifyContentsCountChanged();
		}

		@Override
		public void onLoaderReset(Loader<T> loader) {
			// A reset clears the count by calling onData with null, and the listener still hears
			// about it.
			onData(loader, null);
			notifyContentsCountChanged();
		}

	}

	/**
	 * interface for progress update.
	 */
	public static interface ProgressUpdatable{
		public int getLayoutId();
		public int getProgressId();

		public void setProgress(View view, int percent);
	}

	public static interface ContentsCountable {

		/**
		 * initialises the counter; the LoaderManager is initialised with the counter target in this call.
		 */
		public void initCounter(Context context, LoaderManager lm, ContentsCountChangeListener cl);

		/**
		 * refresh the contents count.
		 */
		public void refresh();

		public String getCountValue();
	}

	public static interface ContentsCountChangeListener {
		public void onContentsCountChanged(int loaderId);
	}


	/**
	 * Contract for an entry whose badge depends on a scheduled check rather than a loader:
	 * initTimer schedules work on the given handler, and getTimerValue returns the badge text.
	 */
	public static interface TimerRunnable {
		abstract public int getTimerId();
		abstract public void initTimer(Context context, OnMenuTimerUpdateListener listener, Handler handler);
		abstract public String getTimerValue();
	}

	public static interface OnMenuTimerUpdateListener
	{
		abstract public void onTimerUpdated();
	}
	
	
	/**
	 * Notice row whose badge is 'N' when the notice page lists anything newer than the last-read
	 * value, and empty otherwise.
	 */
	public static class NoticeMenuItem extends CountableItem<Integer> {
		private static final int LOADER_ID = 0x2C;
		private int mNewThreadCount = 0;

		private NoticeMenuItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);

		}
		
		public static NoticeMenuItem createItem(){
			NoticeMenuItem item = new NoticeMenuItem(R.drawable.icon_menu_notify, R.string.notice, NoticeActivity.class, "notice", true, false);
			return item;
		}
		@Override
		public String getCountValue() {
			return mNewThreadCount > 0 ? "N" : "";
		}

		@Override
		public int getLoaderId() {
			return LOADER_ID;
		}

		@Override
		protected Loader<Integer> createLoader(Context context) {
			return new NoticeNewThreadAsyncTaskLoader(context);
		}

		@Override
		protected void onData(Loader<Integer> loader, Integer result) {
			if(result == null){
				mNewThreadCount = 0;
			}
			else{
				mNewThreadCount = result;
			}
		}
		
		/**
		 * Blocking network call. It reads the notice page address from resources, scans every div
		 * with class 'nl_day', strips the dots from its text and counts the values above the
		 * stored last-read integer. For example, the text '1.2.3' becomes 123 and is counted when
		 * the stored value is below 123.
		 */
		public static int getNewArticle(Context context)
		{
			NLog.d("[Profile] getNewArticle : getNewArticle");
            String strURL = context.getResources().getString(R.string.nts_notice_uri);
            URL url;
            int result = 0;
            int readdate = PrefHelper.getInstance(context).getLastArticleDate();
            
            try {
                url = new URL(strURL);
                Source source = new Source(url);
                List<Element> elementList = source.getAllElements("div");
                for (int i = 0; i < elementList.size(); i++) {
                	Element element = elementList.get(i);
                    String attributevalue = element.getAttributeValue("class");
                    if (attributevalue != null) {
                        if (attributevalue.equals("nl_day")) {                        	
                        	TextExtractor textExtractor = element.getTextExtractor();
                            String strdate = textExtractor.toString();
                            NLog.d("getNewArticle=" + strdate);
                            // Text that does not parse as an integer throws here. The catch below
                            // then returns the count reached so far, as it does for any network
                            // failure.
                            int intdate = Integer.parseInt(strdate.replace(".", ""));

                            if(readdate < intdate){
                            	result++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
				e.printStackTrace();
			}
            
            return result;
		}
		
		/**
		 * Runs getNewArticle off the main thread. The kept result lets a restart redeliver the
		 * count without fetching again, unless the content has changed.
		 */
		private static class NoticeNewThreadAsyncTaskLoader extends NeoAsyncTaskLoader<Integer> {
			Context context;
			public NoticeNewThreadAsyncTaskLoader(Context context) {
				super(context);
				this.context = context;
			}
			@Override
			public Integer loadInBackground() {
				return getNewArticle(context);
			}
		}
		
	}
	
	/**
	 * Pager page for firmware upgrades, shown while a pen is connected. Its badge comes from
	 * comparing the pen's stored firmware version with the server's version.
	 */
	public static class FirmUpgradeMenuItem extends Item implements TimerRunnable {
		/**
		 * One day in milliseconds: 86,400,000.
		 */
		private static final long FW_UPGRADE_CHECK_INTERVAL = 24 * 60 * 60 * 1000;
		private static final int TIMER_ID = 0x21;

        private Context mContext = null;
        private OnMenuTimerUpdateListener mListener = null;

		private FirmUpgradeMenuItem(int iconRes, int titleRes, Class<?> clz, String tag, boolean isActivity, boolean visibleWhenPenConnected) {
			super(iconRes, titleRes, clz, tag, isActivity, visibleWhenPenConnected);
		}
		public static FirmUpgradeMenuItem createItem(){
			FirmUpgradeMenuItem item = new FirmUpgradeMenuItem(R.drawable.icon_menu_update, R.string.nm_firm_update, FirmUpgradeFragment.class, "firmUpgrade", false, true);
			return item;
		}
		
		@Override
		public int getTimerId() {
			return TIMER_ID;
		}
		
		@Override
		public void initTimer(Context context, OnMenuTimerUpdateListener listener, Handler handler) {
	        // mRunnable and getTimerValue use the stored context and listener, so initTimer must
	        // run before either of them.
	        mContext = context;
	        mListener = listener;
	        
            // Drops any pending run from an earlier call, so repeated initTimer calls leave at
            // most one scheduled check on this handler.
            handler.removeCallbacks(mRunnable);

    		final long checkTime = PrefHelper.getInstance(context).getFWCheckTime();
    		final Calendar now_time = Calendar.getInstance();

    		now_time.getTime();
    		// Example: a last check 10 hours ago gives a term of 36,000,000 ms and a delay of
    		// 50,400,000 ms, so the next run lands one day after that check. A term of a day or
    		// more, or a term of zero or below such as from a future check time, runs the check at
    		// once.
    		final long term = now_time.getTimeInMillis() - checkTime;

    		// check again once the interval since the last check has passed
    		if(term > 0 && term < FW_UPGRADE_CHECK_INTERVAL)
    			handler.postDelayed(mRunnable, FW_UPGRADE_CHECK_INTERVAL - term);
    		else
    			handler.post(mRunnable);
		}
		
		@Override
		public String getTimerValue() {
			final boolean isFWUpgrade = checkFirmVersion();
			
			return isFWUpgrade ? "N" : "";
		}
		
		private Runnable mRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Without a stored pen nothing is checked. Where executeOnExecutor exists, from
				// API 11 up, the task runs on the shared thread pool; older releases fall back to
				// execute.
				PenInfo p = NoteStore.Pens.getPenInfo(mContext.getContentResolver());
					
				if(p != null){

					FirmUpgradeCheckAsyncTask mCheckAsyncTask = new FirmUpgradeCheckAsyncTask(mContext, mListener, PrefHelper.getInstance(mContext).getFWProtocolVersion(p.macAddress));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mCheckAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						mCheckAsyncTask.execute();
				}
			}
		};
		

		/**
		 * '0000' marks that there is no server version. With no pen, latestVer keeps '0000' and
		 * myVer stays null, so the result is false; an empty version on either side also gives
		 * false.
		 */
		private boolean checkFirmVersion() {
		
			boolean result = false;
			
			String myVer = null;
			String latestVer = "0000";
			
			PenInfo p = NoteStore.Pens.getPenInfo(mContext.getContentResolver());
			if (p != null) {
				myVer = PrefHelper.getInstance(mContext).getPenFWVersion(p.macAddress);

				String modelName = PrefHelper.getInstance(mContext).getConnectedDeviceName();
				latestVer = CommonUtils.getServerFWVersion(mContext, modelName);
			}
			
			if (!TextUtils.isEmpty(latestVer) && !TextUtils.isEmpty(myVer) && !latestVer.equals("0000")) {
				if (isUpgrade(myVer, latestVer)) {
					result = true;
				}
			}
			
			return result;
		}
		
	    /**
	     * 버전정보 비교(숫자 phase 네 자리 까지만 지원)
	     * 각 phase를 같은 폭으로 늘린 후 String 비교로 검사한다.
	     * @return Version_1 >= Version_2 : false
	     * Version_1 < Version_2 : true
	     */
	    private boolean isUpgrade( String v1, String v2 ) {
	 
	        v1 =  normalisedVersion(v1);
	        v2 =  normalisedVersion(v2);

	        // compareTo ranks a shorter string that is a prefix of the other as lower, so '1.2'
	        // against '1.2.0' also counts as an upgrade.
	        int cmp = v1.compareTo(v2);
	        
	        return cmp < 0;
	    }	   

	    private String normalisedVersion(String v) {
	        return normalisedVersion(v, ".", 4);
	    }

	    /**
	     * Splits on the literal separator and left-pads each part with spaces to maxWidth, so
	     * plain string comparison orders the numbers. For example, '1.2' becomes '   1   2' and
	     * '1.10' becomes '   1  10'; a space sorts before '1', so isUpgrade('1.2', '1.10') is
	     * true. Parts longer than maxWidth are not cut.
	     */
	    private String normalisedVersion(String version, String sep, int maxWidth) {
	        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
	        StringBuilder sb = new StringBuilder();
	        for (String s : split) {
	            sb.append(String.format("%" + maxWidth + 's', s));
	        }
	        return sb.toString();
	    }
	}
	
}
