/*
 * List of registered pen addresses in which at most one row is selected; the selected row shows
 * its connect button, a highlight background and a different text color. setSelection toggles the
 * selection and animates both the row it selects and the row it leaves. getView redraws recycled
 * rows from mSelectedPosition and keeps mLastSelectedItemView on the view that currently shows the
 * selection.
 */
package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;

public class DeviceListAdapter extends ArrayAdapter<String>
{
	/**
	 * -1 means no row is selected.
	 */
	private int		mSelectedPosition		= -1;
	/**
	 * Row view currently showing the selection, used to undo its styling when another row is
	 * chosen.
	 */
	private View	mLastSelectedItemView	= null;

	private View.OnClickListener	mRegisterClickListener	= null;

	public DeviceListAdapter(Context context, View.OnClickListener registerListener)
	{
		super(context, 0);

		mRegisterClickListener = registerListener;
	}

	public void setSelection(int position, View v)
	{
		// Ignores negative positions and null views.
		if (position < 0 || v == null)
			return;

		View currentItemView = null;
		View lastItemView = null;

		// Tapping the selected row again clears the selection, so only the old row is restyled.
		if(mSelectedPosition == position)
		{
			// clear
			mSelectedPosition = -1;
			lastItemView = mLastSelectedItemView;
			mLastSelectedItemView = null;
		}
		else
		{
			mSelectedPosition = position;

			currentItemView = v;
			lastItemView = mLastSelectedItemView;
			mLastSelectedItemView = currentItemView;
		}
		View btnConnect = null;
		// current
		if (currentItemView != null)
		{
			btnConnect = currentItemView.findViewById(R.id.connect_device);
			btnConnect.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
			btnConnect.setVisibility(View.VISIBLE);

			// textcolor
			TextView macAddress = ((TextView) currentItemView.findViewById(R.id.mac_address));

			macAddress.setTextColor(getContext().getResources().getColor(R.color.txt_registered_mac_text_selecrted));

			currentItemView.setBackgroundResource(R.color.shadow_txt);
		}

		// last
		if (lastItemView != null)
		{
			btnConnect = lastItemView.findViewById(R.id.connect_device);
			btnConnect.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
			btnConnect.setVisibility(View.GONE);

			// textcolor
			((TextView) lastItemView.findViewById(R.id.mac_address)).setTextColor(Color.WHITE);

			lastItemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Dose the cell have an exiting view?
		View view = convertView;

		if (view == null)
		{
			// No
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_registered_device, parent, false);

			// The listener is attached once per inflated view, and recycled views keep it.
			view.findViewById(R.id.connect_device).setOnClickListener(mRegisterClickListener);
		}

		// set data
		String mac = getItem(position);
		TextView macAddress = (TextView) view.findViewById(R.id.mac_address);
		macAddress.setText(mac);

		View btnConnect = view.findViewById(R.id.connect_device);
		if (position == mSelectedPosition)
		{
			btnConnect.setVisibility(View.VISIBLE);
			macAddress.setTextColor(getContext().getResources().getColor(R.color.txt_registered_mac_text_selecrted));
			view.setBackgroundResource(R.color.shadow_txt);
			mLastSelectedItemView = view;
		}
		else
		{
			btnConnect.setVisibility(View.GONE);
			macAddress.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.TRANSPARENT);
			// A recycled view reused for another row must stop being treated as the selected one.
			if (mLastSelectedItemView == view)
				mLastSelectedItemView = null;
		}

		return view;
	}
}
