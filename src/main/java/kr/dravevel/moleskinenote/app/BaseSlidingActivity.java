/*
 * Wraps everything in a SlidingMenu that onCreate creates, so subclasses must call super.onCreate
 * before any setContentView or setBehindContentView, or mSlidingMenu is still null. Each of those
 * calls hands its view to the menu (content in front, menu behind) and then goes through
 * installMenu, which makes the menu itself the window's content. A back key-up while the menu is
 * open is consumed to close it.
 */
package kr.dravevel.moleskinenote.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A BaseActivity whose content sits on a SlidingMenu: setContentView puts the content in front,
 * setBehindContentView puts the menu behind it, and toggle, showMenu and showContent slide
 * between them. Back closes an open menu first.
 */
public class BaseSlidingActivity extends BaseActivity {

	private SlidingMenu mSlidingMenu;
	/**
	 * Makes installMenu hand the SlidingMenu to the window only once, whether the content or the
	 * behind view is set first.
	 */
	private boolean mMenuInstalled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated against the menu without attaching, so the layout root gets its params from the
		// menu while setContent does the attaching.
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The view goes into the menu, not into the window; the params passed in are not used.
		mSlidingMenu.setContent(view);
		installMenu();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
		installMenu();
	}

	private void installMenu() {
		if (!mMenuInstalled) {
			mMenuInstalled = true;
			// Calls the base class's setContentView, since this class's own overrides would route
			// the menu back into itself.
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
