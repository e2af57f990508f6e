package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round "+" button that unfolds a column of menu items above itself. Tapping the button
 * expands or folds the column; tapping an item folds it and runs the item's listener. Items keep
 * the order in which they are added.
 */
public class RayMenu extends LinearLayout {

	private static final int BUTTON_SIZE_DP = 48;
	private static final int BUTTON_COLOR = 0xff007f73;
	private static final long ANIMATION_MS = 200;

	public interface OnRayMenuStateListener {
		void onRayMenuState(boolean expand);
	}

	private LinearLayout mItemLayout;
	private TextView mToggleButton;
	private boolean mExpanded = false;
	private OnRayMenuStateListener mStateListener;

	public RayMenu(Context context) {
		super(context);
		init(context);
	}

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.LEFT | Gravity.BOTTOM);

		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(VERTICAL);
		mItemLayout.setVisibility(View.GONE);
		addView(mItemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		int size = (int) (BUTTON_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(BUTTON_COLOR);

		mToggleButton = new TextView(context);
		mToggleButton.setText("+");
		mToggleButton.setTextColor(Color.WHITE);
		mToggleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		mToggleButton.setGravity(Gravity.CENTER);
		mToggleButton.setBackgroundDrawable(circle);
		mToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		LayoutParams lp = new LayoutParams(size, size);
		lp.setMargins(size / 4, size / 4, size / 4, size / 4);
		addView(mToggleButton, lp);
	}

	public void setOnRayMenuStateListener(OnRayMenuStateListener listener) {
		mStateListener = listener;
	}

	/** Adds an item at the end of the column; a tap on it folds the menu and runs listener. */
	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExpanded) {
					toggle();
				}
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// the first item added sits at the top of the column
		mItemLayout.addView(item);
	}

	public void removeAllItemView() {
		mItemLayout.removeAllViews();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/** Unfolds a folded menu and folds an unfolded one. */
	public void toggle() {
		mExpanded = !mExpanded;
		mToggleButton.setRotation(mExpanded ? 45f : 0f);
		if (mExpanded) {
			mItemLayout.setVisibility(View.VISIBLE);
			mItemLayout.startAnimation(itemAnimation(true));
		} else {
			mItemLayout.startAnimation(itemAnimation(false));
			mItemLayout.setVisibility(View.GONE);
		}
		if (mStateListener != null) {
			mStateListener.onRayMenuState(mExpanded);
		}
	}

	private Animation itemAnimation(boolean in) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, in ? 0.2f : 0f, Animation.RELATIVE_TO_SELF, in ? 0f : 0.2f));
		set.setDuration(ANIMATION_MS);
		return set;
	}

	/** Drops the items and the listener, for a screen that is going away. */
	public void clear() {
		removeAllItemView();
		mStateListener = null;
	}
}
