/*
 * Lets the user switch a daily Franklin alarm on or off and pick its time, keeping both in
 * PrefHelper and passing changes to AlarmSetter. init loads the stored hour and minute into
 * lastHour/lastMin, shows them and restores the switch. The switch listener schedules or cancels
 * the alarm and greys out the time row. Tapping the row opens a TimePickerDialog, after an
 * optional notice dialog, and its listener saves, reschedules and shows the new time. lastHour and
 * lastMin are the shared state: the picker opens at them, and a switch turned back on schedules
 * with them.
 */
package kr.dravevel.moleskinenote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.diary.AlarmSetter;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

public class SettingAlarmFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{

	public Tracker mTracker;
	private Switch franklinSwitch;
	private LinearLayout btn_setAlarm;
	private TextView tv_menuText;
	private TextView tv_alarmTime;
	private ImageView iv_arrow;
	/**
	 * Hour (0–23, as TimePickerDialog reports it) and minute last loaded or picked; they seed the
	 * picker and are the time scheduled when the switch goes from off to on.
	 */
	private int lastHour;
	private int lastMin;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * While attached, the action bar's up button shows the back-down icon; onDetach puts the
	 * navigation drawer icon back.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_alarm, container, false);
		init(v);
		return v;
	}
	private void init(View v) {
		franklinSwitch = (Switch)v.findViewById(R.id.setting_franklin_switch);
		btn_setAlarm = (LinearLayout)v.findViewById(R.id.setting_franklin_setAlarm);
		tv_menuText = (TextView)v.findViewById(R.id.setting_franklin_setAlarm_text);
		tv_alarmTime = (TextView)v.findViewById(R.id.setting_franklin_time);
		iv_arrow = (ImageView)v.findViewById(R.id.setting_franklin_time_btn);
		lastHour = PrefHelper.getInstance(getActivity()).getFranklinHour();
		lastMin = PrefHelper.getInstance(getActivity()).getFranklinMin();
		
		franklinSwitch.setOnCheckedChangeListener(this);
		
		// hour 25 marks an unset alarm time; fall back to 8 o'clock
		if(lastHour==25){
			lastHour=8;
		}
		// The pattern puts the AM/PM marker before a 12-hour clock, so hour 8 and minute 5 show as
		// "AM 08:05" in an English locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("aa hh:mm", Locale.getDefault());
		// Only hour and minute reach the formatted text; the deprecated year/month/day constructor
		// just supplies a fixed day in local time.
		Date date = new Date(0,0,1,lastHour,lastMin);
		String time = dateFormat.format(date);
		tv_alarmTime.setText(time);
		btn_setAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(PrefHelper.getInstance(getActivity()).getShowAlarmChangeAlert()){//다시 보지않기 체크되어있지 않는 경우
					LayoutInflater inflater_ = getActivity().getLayoutInflater();
					final View dialogLayout = inflater_.inflate(R.layout.item_not_show_again, null);
					
				    final CheckBox checkBox = (CheckBox)dialogLayout.findViewById(R.id.chk_not_show_again);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					
					builder.setTitle(R.string.d_alarm_change_title);
					builder.setMessage(R.string.d_alarm_change_msg);
					
					builder.setView(dialogLayout);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(checkBox.isChecked()){//다시보지 않기 체크
								PrefHelper.getInstance(getActivity()).setShowAlarmChangeAlert(false);
							}	
							
							// The dialog has no negative button and cannot be cancelled, so
							// leaving it always continues to the picker.
							makeTimepicker();							
						}			
					});
					
					builder.setCancelable(false);// 바같쪽영역이나 백키등을 눌렀을때 Dialog 사라지지 않게..!!
					AlertDialog dialog = builder.create();
					dialog.show();
				}else{//다시보지않기가 true이므로 바로 호출
					makeTimepicker();	
				}
           	 }
        });
		
		
		// The listener is already attached, so if the inflated switch state differs from the
		// stored one, setChecked fires onCheckedChanged. For a stored true value wasOn is then
		// already true, so no second alarm is scheduled, but the analytics event is still logged.
		boolean isAlarmON =PrefHelper.getInstance(getActivity()).getFranklinAlarm();
		franklinSwitch.setChecked(isAlarmON);
		setTimeMenuEnable(isAlarmON);
	}

	/**
	 * Disabling stops clicks on the time row, so the picker can only be opened while the alarm is
	 * on. The texts drop to a faint colour: the same grey with alpha 0x33 instead of 0xff.
	 */
	private void setTimeMenuEnable(boolean enable){
		if(enable){
			btn_setAlarm.setEnabled(true);
			btn_setAlarm.setClickable(true);
			tv_menuText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
			tv_alarmTime.setTextColor(0xffbebebe);
			iv_arrow.setEnabled(true);
		}else{
			btn_setAlarm.setEnabled(false);
			btn_setAlarm.setClickable(false);
			tv_menuText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white_opacity_20));
			tv_alarmTime.setTextColor(0x33bebebe);
			iv_arrow.setEnabled(false);
		}
	}
	private void makeTimepicker(){
		// The false argument selects the 12-hour picker; because it opens at lastHour/lastMin, it
		// reopens at the last chosen time.
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), mTimeSetListener, lastHour, lastMin, false);
        dialog.show();
	}
	/**
	 * Persists the chosen time, reschedules AlarmSetter with it, formats it the same way as init,
	 * and updates lastHour/lastMin so a later switch-on schedules this time.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			PrefHelper.getInstance(getActivity()).setFranklinHour(hourOfDay);
			PrefHelper.getInstance(getActivity()).setFranklinMin(minute);
			
			NLog.d("OnTimeSetListener hourOfDay="+hourOfDay+"minute="+minute);
			AlarmSetter.setAlarm(getActivity(), hourOfDay, minute);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("aa hh:mm", Locale.getDefault());
			Date date = new Date(0,0,1,hourOfDay,minute);
			String time = dateFormat.format(date);
			tv_alarmTime.setText(time);
			lastHour=hourOfDay;
			lastMin=minute;
		}
	};
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.setting_franklin_switch:
			// wasOn is read before the new value is written, so the alarm is scheduled only on a
			// real off-to-on change and not again when the stored state was already on.
			boolean wasOn = PrefHelper.getInstance(getActivity()).getFranklinAlarm();
			PrefHelper.getInstance(getActivity()).setFranklinAlarm(isChecked);
			// The analytics label stays empty unless a device is connected, in which case it holds
			// the text form of getConnectedDevice().
			String label = "";
			if(ServiceBindingHelper.isDeviceConnected()){
				label += ServiceBindingHelper.getConnectedDevice();
			}
			String action;
			if(isChecked){
				if(!wasOn)
					AlarmSetter.setAlarm(getActivity(), lastHour, lastMin);
				setTimeMenuEnable(true);
				action = "Franklin_On";
			}else{
				// Turning the switch off cancels the scheduled alarm; turning it back on schedules
				// it again at the shown time and re-enables the time row.
				AlarmSetter.cancelAlarm(getActivity());
				setTimeMenuEnable(false);
				action = "Franklin_Off";
			}
			// One Setting_Change event is logged per switch change, with Franklin_On or
			// Franklin_Off as the key and the device label as the value.
			Map<String, String> eventparams = new HashMap<>();
			eventparams.put(action, label);
		    FlurryAgent.logEvent("Setting_Change", eventparams);
			break;
		}		
	}
}
