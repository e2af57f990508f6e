package kr.dravevel.moleskinenote.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View helpers.
 */
public class UiUtils {

	public interface LayoutPreparedListener {
		/**
		 * Called on the UI thread once the view has been laid out and has its size.
		 */
		void onLayoutPrepared(View preparedView);
	}

	/**
	 * Calls the listener once, after the view's next layout pass, so its width and height are the
	 * ones that pass gave it (also after a configuration change re-lays it out).
	 */
	public static void waitForLayoutPrepared(final View view, final LayoutPreparedListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The observer in use may have changed since registration when the view was
				// attached, so it is fetched again.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listener.onLayoutPrepared(view);
			}
		});
	}
}
