/*
 * A pager for the page list that adds no behaviour to VelocityViewPager, with both constructors
 * calling an empty init.
 */
package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 *  Page 리스트뷰 페이저
 */
public class PageListViewPager extends VelocityViewPager {


    public PageListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageListViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {

    }


}
