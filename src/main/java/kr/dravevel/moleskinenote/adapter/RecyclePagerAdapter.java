package kr.dravevel.moleskinenote.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Pager adapter which recycles views to avoid creating/destroying new objects like FragmentPagerAdapter or FragmentStatePagerAdapter
 * This method should be used in large number of pages, which are made by same layout.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {
	
	/**
	 * Weak references let detached pages be collected when memory is short; getExtraObject skips
	 * entries that were already cleared.
	 */
	protected Stack<WeakReference<View>> mPages = new Stack<WeakReference<View>>();
	protected boolean mRecyclePages;
	
	public RecyclePagerAdapter() {
		mRecyclePages = true;
	}
	
	public RecyclePagerAdapter(boolean recyclePages) {
		mRecyclePages = recyclePages;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is detached first so it can be rebound and re-added later without still having
		// a parent.
		container.removeView((View) object);
		
		if (mRecyclePages) {
			mPages.push(new WeakReference<View>((View) object));
			Log.d("[RecyclePageAdapter]", "destroyItem recycle view count: " + mPages.size());
		} else {
			// Without recycling, the tag, child images and backgrounds are dropped so the detached
			// page no longer holds their drawables.
			View v = (View) object;
			v.setTag(null);
			
			if (v instanceof ViewGroup)
				recycleChildImageView((ViewGroup)v);
			
			// setBackground exists only from API 16; older releases need setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= 16) {
				v.setBackground(null);
			} else {
				v.setBackgroundDrawable(null);
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	private void recycleChildImageView(ViewGroup vg) {
		// Walks the whole tree: nested groups are cleared recursively, and every child, group or
		// not, loses its background.
		for (int i=0; i<vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup) {
				recycleChildImageView((ViewGroup)child);
			} else if (child instanceof ImageView) {
				((ImageView)child).setImageDrawable(null);
			}
			
			if(Build.VERSION.SDK_INT >= 16) {
				child.setBackground(null);
			} else {
				child.setBackgroundDrawable(null);
			}
		}
		
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A recycled page is reused when one is still alive; otherwise a new one is built.
		// bindView runs either way.
		View v = (View) getExtraObject();
		if (v == null)
			v = newView(container, position);
		
		bindView(v, container, position);
		
		container.addView(v);
		return v;
	}
	
	/**
	 * Get View in recycle stack
	 */
	protected Object getExtraObject() {
		View v = null;
		if (mRecyclePages) {
			WeakReference<View> refPage = null;
			// Pops until a live view turns up or the stack is empty; collected entries are thrown
			// away.
			while(v == null && mPages.size() > 0) {
				refPage = mPages.pop();
				v = refPage.get();
			}
			// The reference is cleared once its view is taken back, so the popped entry no longer
			// points at a page now in use.
			if (v != null)
				refPage.clear();
		}
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == ((View) obj);
	}
	
	//--- For implementing ---------------------------------------

    /**
     * Called when creating new view
     */
	public abstract View newView(ViewGroup parent, int position);

    /**
     * Called when creating new view or old view is reused(in recycle stack)
     */
	public abstract void bindView(View view, ViewGroup parent, int position);

}
