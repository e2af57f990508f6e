/*
 * Adds multi-selection by row position to a CursorAdapter. Selected positions sit in a
 * SparseBooleanArray that holds only true entries, so its size is the selected count and its keys
 * are the selected positions in ascending order. Swapping in a new cursor empties the selection
 * unless keepSelectedPosition(true) has been called. selectAll and removeSelection refresh the
 * list themselves, while toggleSelection and selectView leave the refresh to the caller.
 */
package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;

abstract public class SelectableCursorAdapter extends CursorAdapter {
	
	private boolean keepSelectedPositionWhenCursorSwap;
	
	private SparseBooleanArray mSelectedItemPositions;

	public SelectableCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		
		keepSelectedPositionWhenCursorSwap = false;
		mSelectedItemPositions = new SparseBooleanArray();
	}
	
	public SelectableCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		
		keepSelectedPositionWhenCursorSwap = false;
		mSelectedItemPositions = new SparseBooleanArray();
	}
	
	public void keepSelectedPosition(boolean bKeep) {
		keepSelectedPositionWhenCursorSwap = bKeep;
	}
	
	@Override
	public Cursor swapCursor(Cursor c){
		// Positions from the old cursor may refer to other rows in the new one, so by default the
		// selection is thrown away.
		if (!this.keepSelectedPositionWhenCursorSwap)
			mSelectedItemPositions = new SparseBooleanArray();
		
		return super.swapCursor(c);
	}
	
	public void toggleSelection(int position){
		
		// An absent position counts as unselected, so the first toggle selects it.
		this.selectView(position, !mSelectedItemPositions.get(position, false));
	}

	public boolean isAllSelected() {
		int N = getCount();
		// Compares counts only; with an empty cursor both are 0, so this returns true and a
		// toggleAllSelection call clears and returns false.
		return N == mSelectedItemPositions.size();
	}
	
	public boolean toggleAllSelection() {
		boolean bAllSelect = !isAllSelected();
		this.selectAll(bAllSelect);
		return bAllSelect;
	}
	
	public void selectAll(boolean bAll){
		
		if(bAll){
			
			// Marks every position from 0 to getCount()-1; entries already present are
			// overwritten, so the size ends at exactly N.
			int N = getCount();
			
			for(int i=0; i<N; i++){
				
				mSelectedItemPositions.put(i, true);
			}
			
		}else{
		
			mSelectedItemPositions = new SparseBooleanArray();
		}
		
		this.notifyDataSetChanged();
	}
	
	public void removeSelection() {
		
		mSelectedItemPositions = new SparseBooleanArray();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Deleting on false keeps only true entries in the map, which getSelectedCount and
	 * isAllSelected rely on; this method does not notify, so callers refresh the view.
	 */
	public void selectView(int position, boolean value){
		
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
			// Keys come out in ascending order, so ids follow row order; each id comes from the
			// current cursor's row at that position.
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
