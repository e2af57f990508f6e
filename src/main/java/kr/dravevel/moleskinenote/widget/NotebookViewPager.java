/*
 * A ViewPager whose paging by touch can be switched off. While the flag is false, both intercept
 * and touch handling return false, so the pager never scrolls and touches stay with its children.
 * Swiping starts enabled.
 */
package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NotebookViewPager extends ViewPager {

    private boolean mSwipeEnabled;

    public NotebookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotebookViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        mSwipeEnabled = true;
    }

    /**
     * Can be toggled at any time and takes effect from the next touch event.
     */
    public void setSwipeEnable(boolean enable) {
        mSwipeEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
