/*
 * Shows the settings screen for the registered pen and keeps it in step with the pen's reported
 * state. onCreateView calls init, which looks up the views, attaches the shared click, check and
 * touch listeners and asks ServiceBindingHelper for pen status. Between onResume and onPause a
 * receiver listens for connection and status broadcasts. It reloads the stored PenInfo into the
 * shared info field, switches the layout between connected and disconnected modes, refreshes the
 * battery, storage and switch readouts, and saves the pen's sensitivity and auto-off time to
 * PrefHelper. Sub-settings open as fragments in R.id.setting_frame, and the popbackstack flag lets
 * an unregister closed by a later disconnect also close this screen.
 */
package kr.dravevel.moleskinenote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.app.FirmUpgradeFragment;
import kr.dravevel.moleskinenote.app.SettingForceModifyActivity;
import kr.dravevel.moleskinenote.dialog.PenCalibrationTutorialDialogFragment;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class SettingPenInfoFragment extends Fragment{


    /**
     * The same string is used as the back stack name when the pen manager replaces this fragment.
     */
    public static String TAG = "setting_penInfo";

    /**
     * Sound switch; it starts disabled and is enabled only once a status broadcast reaches
     * updatePenStatusUI.
     */
    private Switch Sound;

    /**
     * Set true when the user confirms unregistering the pen and false on Cancel or when the pen
     * reports connected. When a disconnected state arrives while it is true,
     * setPenConnectionStatus pops this fragment.
     */
    private boolean popbackstack = false;

    private LinearLayout setting_penInfo;
    private LinearLayout setting_pen_manager;
    private LinearLayout setting_pen_name_layout;

    private TextView setting_pen_model;
    private TextView setting_pen_name;

    private View passwordLine;
    private View autoPowerLine;
    private View autoOffLine;
    private View forceModifyLine;
    private View soundLine;
    private View checkerLine;
    private TextView setting_advanced;
    private LinearLayout btOnList;

    private LinearLayout frame_AutoPower;
    private LinearLayout frame_AutoOff;
    private LinearLayout frame_Sound;
    private LinearLayout frame_force_modify;

    private LinearLayout password_menu;
    private TextView password_title;


    private Switch sw_AutoPower;

    private LinearLayout checker_menu;
    private Switch sw_checker;

    private TextView battery;
    private TextView storeage;
    /**
     * Request code passed when the system Bluetooth settings screen is opened from the unregister
     * dialog.
     */
    final public static int REQ_ACTION_BLUETOOTH_SETTINGS = 128;

    /**
     * Stored pen record, reloaded from NoteStore in init, in onResume and on each connection or
     * status broadcast. setPenConnectionStatus and updatePenStatusUI read it.
     */
    private PenInfo info = null;

    public Tracker mTracker;    //GA

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a BaseActivity. The up button switches to the back-down
        // icon here, and onDetach restores the drawer icon.
        super.onAttach(activity);

        FlurryAgent.logEvent(SettingPenInfoFragment.class.getSimpleName());

        ((BaseActivity) getActivity()).setActionBarUpButton(R.drawable.btn_back_down);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((BaseActivity) getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.view_setting_pen_info, container, false);
        // init must run on the new view before it is returned, because every view field is
        // assigned there.
        init(v);
        return v;
    }


    /**
     * Counts onTouch calls on the pen info area and is never reset for this fragment instance. The
     * check runs before the increment, so the twelfth call (counter 11, which is greater than 10)
     * turns developer mode on first, and every later call shows the toast again.
     */
    int developerCounter = 0;
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(developerCounter > 10){
                // Static flag, so onResume also shows the checker menu on later visits.
                Configuration.DEVELOPER_MODE = true;

                Toast toast =
                        Toast.makeText(getActivity().getApplicationContext(), "Developer Mode", Toast.LENGTH_LONG);

                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();

                //SHOW
                checker_menu.setVisibility(View.VISIBLE);
                checkerLine.setVisibility(View.VISIBLE);
            }

            developerCounter++;

            // Returning false leaves the event to the view's own touch handling.
            return false;
        }
    };

    /**
     * Shared by the auto power and sound switches and dispatched by view id. Each change is sent
     * to the pen, saved in PrefHelper and logged to Flurry. The event parameter key is the on/off
     * action name and its value is the connected device, or empty when none is connected.
     */
    CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int getID = buttonView.getId();
            switch (getID) {
                case R.id.setting_auto_Power:
                    ServiceBindingHelper.reqSetupAutoPowerOnOff(isChecked);
                    PrefHelper.getInstance(getActivity()).setAutoPower(isChecked);

                    // Keeps the switch disabled until the next status broadcast, where
                    // updatePenStatusUI re-enables it with the pen's reported value.
                    buttonView.setEnabled(false);


                    String label = "";
                    if(ServiceBindingHelper.isDeviceConnected()) {
                        label += ServiceBindingHelper.getConnectedDevice();
                    }

                    String action = "";
                    if(isChecked){
                        action = "AutoPowerOn_On";
                    }else{
                        action = "AutoPowerOn_Off";
                    }
                    Map<String, String> eventparams = new HashMap<String, String>();
                    eventparams.put(action, label);
                    FlurryAgent.logEvent("Setting_Change", eventparams);

                    break;
                case R.id.setting_sound:
                    ServiceBindingHelper.reqSetupPenBeepOnOff(isChecked);
                    PrefHelper.getInstance(getActivity()).setSound(isChecked);

                    buttonView.setEnabled(false);

                    // label and action are reused from the auto power case, since both cases share
                    // one switch scope.
                    label = "";
                    if(ServiceBindingHelper.isDeviceConnected()) {
                        label += ServiceBindingHelper.getConnectedDevice();
                    }

                    action = "";
                    if(isChecked){
                        action = "PenSound_On";
                    }else{
                        action = "PenSound_Off";
                    }
                    eventparams = new HashMap<String, String>();
                    eventparams.put(action, label);
                    FlurryAgent.logEvent("Setting_Change", eventparams);

                    break;
            }

        }
    };


    /**
     * The password, auto-off and firmware entries add a fragment on top of this one with an
     * unnamed back stack entry. The pen manager entry replaces this fragment instead. Every
     * transaction slides in from the bottom on enter and slides out on pop.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int getID = v.getId();
            switch (getID) {
                case R.id.setting_password_menu:
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
                    // add keeps this fragment and its receiver alive underneath, so Back returns
                    // to it without calling onCreateView again.
                    ft.add(R.id.setting_frame, new SettingPasswordFragment());
                    ft.addToBackStack(null);
                    // commitAllowingStateLoss does not throw after the activity's state has been
                    // saved; in that case the transaction may be lost.
                    ft.commitAllowingStateLoss();
                    break;

                case R.id.setting_pen_manager:
                    FragmentTransaction fts = getFragmentManager().beginTransaction();
                    fts.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
                    // replace removes this fragment's view. The named back stack entry brings it
                    // back on Back.
                    fts.replace(R.id.setting_frame, new SettingPenManagerFragment());
                    fts.addToBackStack("setting_penInfo");
                    fts.commitAllowingStateLoss();
                    break;

                case R.id.setting_auto_poweroff:
                    ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
                    ft.add(R.id.setting_frame, new SettingAutoOffFragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                    break;

                // With a stored pen, the unregister is logged and a confirmation is shown. Without
                // one, the screen simply pops.
                case R.id.setting_pen_delete:
                    PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
                    if(p != null) {
                        String label = "";
                        if(ServiceBindingHelper.isDeviceConnected()) {
                            label += ServiceBindingHelper.getConnectedDevice();
                        }

                        Map<String, String> eventparams = new HashMap<String, String>();
                        eventparams.put("PenUnregister", label);
                        FlurryAgent.logEvent("PenAction", eventparams);

                        showUnregisterDialog();
                    }else getFragmentManager().popBackStack();
                    break;

                case R.id.setting_FWUpdate:
                    ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
                    ft.add(R.id.setting_frame, new FirmUpgradeFragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                    break;

                case R.id.setting_force_modify:
                    // While the preference asks for it, the calibration tutorial is shown as a
                    // dialog fragment with from_setting set to true. Otherwise
                    // SettingForceModifyActivity is opened directly.
                    if(PrefHelper.getInstance(getActivity()).getShowCalibrationDialg()) {
                        ft = getFragmentManager().beginTransaction();
                        PenCalibrationTutorialDialogFragment dlg = new PenCalibrationTutorialDialogFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("from_setting", true);
                        dlg.setArguments(args);
                        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
                        ft.add(dlg, "pen_calibration_dialog_fragment");
                        ft.commitAllowingStateLoss();
                    }else{
                        Intent i = new Intent(getContext(), SettingForceModifyActivity.class);
                        startActivity(i);
                    }
                break;

            }
        }
    };

    /**
     * Handles three pen broadcast actions. It is registered in onResume and unregistered in
     * onPause, so it only updates the screen while the fragment is resumed.
     */
    private BroadcastReceiver mReceiverPenStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action))
            {
                // Only status 5 counts as connected. A missing extra defaults to 4, which is
                // treated as disconnected.
                int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);

                // info is reloaded first, because the connected branch of setPenConnectionStatus
                // reads its model and name.
                info = NoteStore.Pens.getPenInfo(getContext().getContentResolver());

                setPenConnectionStatus(status == 5);

            }
            else if ("kr.dravevel.moleskinenote.broadcast.action.status".equals(action))
            {
                info = NoteStore.Pens.getPenInfo(getContext().getContentResolver());

                // The UI is refreshed from the broadcast before the sensitivity and auto-off time
                // are saved to preferences.
                updatePenStatusUI(intent);

                storeExtraStatus(intent);

            } else if ("kr.dravevel.moleskinenote.broadcast.action.autopower_onoff_result".equals(action)) {
                intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 0x13);
            }
        }
    };

    /**
     * Wires every view and listener. The switches get mCheckListener but stay disabled until real
     * pen values arrive through updatePenStatusUI, so the user cannot toggle them against stale
     * values. It also requests pen status and fills in the model and name when a pen is stored.
     */
    private void init(View v)
    {
        v.findViewById(R.id.setting_pen_delete).setOnClickListener(mClickListener);

        setting_penInfo = (LinearLayout)v.findViewById(R.id.setting_penInfo);

        setting_pen_name_layout = (LinearLayout)v.findViewById(R.id.setting_pen_name_layout);

        checker_menu = (LinearLayout)v.findViewById(R.id.setting_checker);
        sw_checker = (Switch)v.findViewById(R.id.setting_checker_switch);


        setting_pen_model = (TextView)v.findViewById(R.id.setting_pen_model);
        setting_pen_name = (TextView)v.findViewById(R.id.setting_pen_name);

        setting_pen_manager = (LinearLayout)v.findViewById(R.id.setting_pen_manager);
        setting_pen_manager.setOnClickListener(mClickListener);
        // Assigned here although its field is declared further down beside setPenConnectionStatus.
        setting_layout_pen_manager = (LinearLayout)v.findViewById(R.id.setting_layout_pen_manager);


        checkerLine = v.findViewById(R.id.set_checker_line);

        password_menu = (LinearLayout)v.findViewById(R.id.setting_password_menu);
        password_title = (TextView)v.findViewById(R.id.setting_password_title);
        btOnList = (LinearLayout)v.findViewById(R.id.setting_pen_connected);

        passwordLine = v.findViewById(R.id.setting_password_menu_line);


        //스토리지/배터리 용량 표시
        battery = (TextView)v.findViewById(R.id.setting_battery);
        storeage = (TextView)v.findViewById(R.id.setting_storage_summary);
        setting_advanced = (TextView)v.findViewById(R.id.setting_advanced);
        frame_AutoPower = (LinearLayout)v.findViewById(R.id.setting_auto_Power_frame);
        autoPowerLine = v.findViewById(R.id.setting_auto_Power_line);
        sw_AutoPower = (Switch)v.findViewById(R.id.setting_auto_Power);
        frame_AutoOff = (LinearLayout)v.findViewById(R.id.setting_auto_poweroff);
        autoOffLine = v.findViewById(R.id.setting_auto_poweroff_line);
        frame_Sound = (LinearLayout)v.findViewById(R.id.setting_sound_frame);
        soundLine = v.findViewById(R.id.setting_sound_line);
        Sound = (Switch)v.findViewById(R.id.setting_sound);
        frame_force_modify = (LinearLayout)v.findViewById(R.id.setting_force_modify);
        forceModifyLine = v.findViewById(R.id.setting_force_modify_line);



        // 설정화면 Touch sw_checker
        setting_penInfo.setOnTouchListener(mTouchListener);
        password_menu.setOnClickListener(mClickListener); //비밀번호 등록 클릭

        sw_AutoPower.setEnabled(false);
        sw_AutoPower.setOnCheckedChangeListener(mCheckListener);//팬 절전모드
        Sound.setEnabled(false);
        Sound.setOnCheckedChangeListener(mCheckListener);//소리 펜
        frame_AutoOff.setOnClickListener(mClickListener);
        v.findViewById(R.id.setting_FWUpdate).setOnClickListener(mClickListener);

        frame_force_modify.setOnClickListener(mClickListener);
        // Asks the pen service for its status; the switches and readouts wait for the resulting
        // status broadcast.
        ServiceBindingHelper.reqPenStatus();

        info = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
        if(info != null) {
            setting_pen_model.setText(info.modelName);
            setting_pen_name.setText(info.penName);
        }


        // Turning checking on when it was off shows an alert and clears NoteChecker's
        // downloadNoteList. Every change, on or off, is written to the static NCODE_CHECKER_MODE
        // flag.
        sw_checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && ! Configuration.NCODE_CHECKER_MODE){
                    CommonUtils.showAlert(getActivity(), "인쇄 품질 체크 모드를 실행합니다.");
                    NoteChecker.getInstance(getContext()).downloadNoteList = null;

                }
                Configuration.NCODE_CHECKER_MODE = isChecked;
            }
        });

    }

    @Override
    public boolean getUserVisibleHint(){
        return super.getUserVisibleHint();
    }


    @Override
    public void onResume() {
        super.onResume();

        // These three actions match the ones handled in mReceiverPenStatus.
        IntentFilter Ifilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
        Ifilter.addAction("kr.dravevel.moleskinenote.broadcast.action.status");
        Ifilter.addAction("kr.dravevel.moleskinenote.broadcast.action.autopower_onoff_result");
        getActivity().registerReceiver(mReceiverPenStatus, Ifilter);

        // The live connection state, not the last broadcast, decides the initial layout on each
        // resume.
        boolean PenConnected = ServiceBindingHelper.isDeviceConnected();
        info = NoteStore.Pens.getPenInfo(getContext().getContentResolver());

        setPenConnectionStatus(PenConnected);
        if(info!=null) {
            setting_pen_model.setText(info.modelName);
            setting_pen_name.setText(info.penName);
        }else if(PenConnected) getFragmentManager().popBackStack();

        if(Configuration.DEVELOPER_MODE){
            checker_menu.setVisibility(View.VISIBLE);
            checkerLine.setVisibility(View.VISIBLE);
            // With NCODE_CHECKER_MODE already true, the listener's guard skips the alert when this
            // restores the switch.
            sw_checker.setChecked(Configuration.NCODE_CHECKER_MODE);
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mReceiverPenStatus);
    }

    private LinearLayout setting_layout_pen_manager;
    /**
     * When connected, it shows the advanced controls (auto power, auto off, sound, password, force
     * adjust and the connected list) and hides the pen manager entry and name row. When
     * disconnected it does the reverse. On a connect it also clears popbackstack and rewrites the
     * model and name from info.
     */
    private void setPenConnectionStatus(boolean connected){
        if(connected){
            // 펜이 연결 된 상태.
            setting_layout_pen_manager.setVisibility(View.GONE);
            setting_pen_name_layout.setVisibility(View.GONE);
            setting_advanced.setVisibility(View.VISIBLE);
            btOnList.setVisibility(View.VISIBLE);

            frame_AutoPower.setVisibility(View.VISIBLE);
            autoPowerLine.setVisibility(View.VISIBLE);
            frame_AutoOff.setVisibility(View.VISIBLE);
            autoOffLine.setVisibility(View.VISIBLE);
            frame_Sound.setVisibility(View.VISIBLE);
            soundLine.setVisibility(View.VISIBLE);
            password_menu.setVisibility(View.VISIBLE);
            passwordLine.setVisibility(View.VISIBLE);
            popbackstack = false;
            setting_pen_model.setText(info.modelName);
            setting_pen_name.setText(info.penName);
            frame_force_modify.setVisibility(View.VISIBLE);
            forceModifyLine.setVisibility(View.VISIBLE);
        }else{
            setting_layout_pen_manager.setVisibility(View.VISIBLE);
            setting_pen_name_layout.setVisibility(View.VISIBLE);
            setting_advanced.setVisibility(View.GONE);
            btOnList.setVisibility(View.GONE);
            frame_AutoPower.setVisibility(View.GONE);
            autoPowerLine.setVisibility(View.GONE);
            frame_AutoOff.setVisibility(View.GONE);
            autoOffLine.setVisibility(View.GONE);
            frame_Sound.setVisibility(View.GONE);
            soundLine.setVisibility(View.GONE);
            password_menu.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
            frame_force_modify.setVisibility(View.GONE);
            forceModifyLine.setVisibility(View.GONE);

            // The store is queried again here rather than reading info. The screen pops if an
            // unregister was confirmed or no pen remains stored.
            PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
            if(popbackstack ||  p == null) {
                getFragmentManager().popBackStack();
            }
        }
    }


    /**
     * Confirm unregisters the stored pen by MAC address, sets popbackstack, refreshes the action
     * bar pen icon and opens the system Bluetooth settings. The screen itself closes later, when
     * setPenConnectionStatus sees a disconnected state. Cancel clears popbackstack, while a tap
     * outside dismisses the dialog without changing it.
     */
    private void showUnregisterDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.set_unregister_message))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.set_pen_delete_btn), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
                        // p is read again from the store. The dialog is only shown when a pen was
                        // stored at click time.
                        ServiceBindingHelper.unregisterPenDevice(getActivity(), p.macAddress);

                        dialog.cancel();
                        popbackstack = true;
                        ((BaseActivity)getActivity()).updateActionBarPenStatusIcon();

                        startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), REQ_ACTION_BLUETOOTH_SETTINGS);

                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                popbackstack = false;
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    //*************************
    //
    // 펜 상태 브로드캐스트로 비밀번호 메뉴 제목,
    // 배터리, 저장공간, 자동 전원/소리 스위치를 갱신한다.
    //
    //*************************
    private void updatePenStatusUI(Intent data){
        // Missing extras fall back to 0% battery, 0 memory used, auto power on and beep off.
        int batt = data.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.battery", 0);
        int memUsed = data.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.mem_used", 0);
        boolean autoPower = data.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.auto_power_onoff", true);
        boolean beep = data.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.beep", false);


        if(info!=null) {
            boolean isPassword = false;
            // An empty password string means no password is set, which picks the "set" title
            // instead of "change".
            isPassword = info.password.length() > 0;

            if (isPassword) {
                password_title.setText(getResources().getString(R.string.set_password_change));
            } else {
                password_title.setText(getResources().getString(R.string.set_password_set));
            }
        }
        // Readings above 100 show the charging text. For example, 101 shows as charging and 80
        // shows as "80%".
        if(batt > 100) {
            battery.setText(R.string.pen_info_charging);
        }else battery.setText(batt+"%");
        // Shows free space as 100 minus the used percentage, so memUsed 30 displays "70%".
        storeage.setText((100-memUsed)+"%");

        // The listener is detached so that setChecked does not send the value back to the pen,
        // save it again or log it. It is then reattached and the switch enabled.
        sw_AutoPower.setOnCheckedChangeListener(null);
        sw_AutoPower.setChecked(autoPower);
        sw_AutoPower.setOnCheckedChangeListener(mCheckListener);
        sw_AutoPower.setEnabled(true);

        Sound.setOnCheckedChangeListener(null);
        Sound.setChecked(beep);
        Sound.setOnCheckedChangeListener(mCheckListener);
        Sound.setEnabled(true);
    }

    private void storeExtraStatus(Intent data) {
        // Missing extras fall back to an auto-off time of 20 and a sensitivity of 0.
        int auto_power_off_time = data.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.auto_power_off_time", 20);
        int sensitivity = data.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.sensitivity", 0);

        // Press sensor type 0 stores the sensitivity with setForce; any other type stores it with
        // setForceFSC.
        if(ServiceBindingHelper.getPressSensorType() == 0)
             PrefHelper.getInstance(getActivity()).setForce(sensitivity);
        else
            PrefHelper.getInstance(getActivity()).setForceFSC(sensitivity);

        PrefHelper.getInstance(getActivity()).setAutoPowerOff(auto_power_off_time);

    }

    /**
     * Adds nothing to outState. On return, the display is rebuilt from the store and from
     * broadcasts in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


}
