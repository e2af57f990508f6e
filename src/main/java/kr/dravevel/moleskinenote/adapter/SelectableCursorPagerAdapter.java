/*
 * Adds position-based multi-selection to CursorPagerAdapter with the same rules as the list
 * version. The selection is a SparseBooleanArray of true entries only, is replaced on every cursor
 * swap unless keepSelectedPosition(true) was called, and is read back as a count, as positions or
 * as item ids.
 */
package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;

abstract public class SelectableCursorPagerAdapter extends CursorPagerAdapter {
	
	private SparseBooleanArray mSelectedItemPositions;
	private boolean keepSelectedPositionWhenCursorSwap = false;
	
	public SelectableCursorPagerAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}
	
	public SelectableCursorPagerAdapter(Context context, Cursor cursor, boolean recyclePages) {
		super(context, cursor, recyclePages);
	}
	
	public void keepSelectedPosition(boolean bKeep) {
		keepSelectedPositionWhenCursorSwap = bKeep;
	}
	
	@Override
	public Cursor swapCursor(Cursor c){
		// The new map replaces the old one before the superclass swaps the cursor, so no stale
		// position survives into the new data set.
		if (!this.keepSelectedPositionWhenCursorSwap)
			mSelectedItemPositions = new SparseBooleanArray();
		
		return super.swapCursor(c);
	}
	
	public void toggleSelection(int position){
		
		// Flips the stored state; reading with a default of false means a missing position is
		// selected on the first call.
		this.selectView(position, !mSelectedItemPositions.get(position, false));
	}

	public boolean isAllSelected() {
		int N = getCount();
		// True when every page is selected, and also when there are no pages at all.
		return N == mSelectedItemPositions.size();
	}
	
	public boolean toggleAllSelection() {
		boolean bAllSelect = !isAllSelected();
		this.selectAll(bAllSelect);
		return bAllSelect;
	}
	
	public void selectAll(boolean bAll){
		
		if(bAll){
			
			// getCount reflects the current cursor, so only pages that exist now are marked.
			int N = getCount();
			
			for(int i=0; i<N; i++){
				
				mSelectedItemPositions.put(i, true);
			}
			
		}else{
		
			mSelectedItemPositions = new SparseBooleanArray();
		}
		
		// Both branches notify, so the pager redraws after a select-all or deselect-all.
		this.notifyDataSetChanged();
	}
	
	public void removeSelection() {
		
		mSelectedItemPositions = new SparseBooleanArray();
		this.notifyDataSetChanged();
	}
	
	public void selectView(int position, boolean value){
		
		// false removes the key instead of storing false, so the size always equals the number of
		// selected pages.
		if(value)
			
			mSelectedItemPositions.put(position, value);
		else
			mSelectedItemPositions.delete(position);
	}
	
	public int getSelectedCount(){
		return mSelectedItemPositions.size();
	}
	
	public boolean isSelectedItem(int position){
		
		return mSelectedItemPositions.get(position, false);
	}
	
	public long[] getSelectedItemIds() {
		
		int N = mSelectedItemPositions.size();
		long[] ids = new long[N];
		
		for (int i=0; i<N ; i++) {
			// getItemId is asked for each selected position, in ascending order.
			ids[i] = getItemId(mSelectedItemPositions.keyAt(i));
		}
		return ids;
	}
	
	public int[] getSelectedItemPositions() {
		
		int N = mSelectedItemPositions.size();
		int[] positions = new int[N];
		
		for (int i=0; i<N ; i++) {
			positions[i] = mSelectedItemPositions.keyAt(i);
		}
		return positions;
	}
}
