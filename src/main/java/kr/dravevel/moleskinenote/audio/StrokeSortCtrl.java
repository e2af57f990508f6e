/*
 * Returns a new list of the same stroke objects sorted in ascending order of stroke start
 * timestamp, leaving the input list's order unchanged.
 */
package kr.dravevel.moleskinenote.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.dravevel.moleskinenote.model.NNStroke;

public class StrokeSortCtrl {

	/**
	 * Long.compare avoids the overflow that subtracting the timestamps could cause.
	 */
	private static final Comparator<NNStroke> myComparator = new Comparator<NNStroke>() {
		@Override
		public int compare(NNStroke object1, NNStroke object2) {
			//객체끼리의 비교가 아닌 값끼리의 비교를 하여 처리하는 방식이다. 
			return Long.compare(object1.ts_dot_start, object2.ts_dot_start);			
		}
	};
	
	public static ArrayList<NNStroke> SortStrokeArray(ArrayList<NNStroke> mlist) {
		ArrayList<NNStroke> myArrayData = new ArrayList<NNStroke>(); 
		for (int i = 0; i < mlist.size(); i++){
			myArrayData.add(mlist.get(i));
		}
		// 정의된 myComparator에 따라서 정렬하기
		Collections.sort(myArrayData, myComparator);		
		return myArrayData;
	}

}
