/*
 * Stand-in for the ViewPagerIndicator library's IconPagerAdapter (no registry serves that
 * library as a jar): a pager adapter that gives an icon for each page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
	/** The drawable resource shown for the page at index. */
	int getIconResId(int index);

	int getCount();
}
