/*
 * Runs the email settings screen: the To and Cc addresses and the app used to send mail. On view
 * creation the addresses are read from preferences into csEmailTo and csEmailCc and shown in the
 * edit fields. Pressing Done copies the field text back into them and validates it. The chosen
 * app's package name lives in preferences: onResume resolves it to a label, an icon and that app's
 * account names, and tapping the app row opens EmailAppSelectDialogFragment, after a GET_ACCOUNTS
 * check on M and later. A selection there is saved and the row refreshed.
 */
package kr.dravevel.moleskinenote.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.dialog.EmailAppSelectDialogFragment;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.EmailUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class SettingEmailFragment extends Fragment implements EmailAppSelectDialogFragment.OnEmailAppSelectedListener {
    /**
     * Working copies of the To and Cc addresses; getPref fills them from preferences, getEmailText
     * from the edit fields, and isValidEmail checks them.
     */
    public CharSequence csEmailTo, csEmailCc;

    private EditText emailTo, emailCc;

    private ImageView emailAppIcon;
    private TextView emailApp;
    private TextView emailFrom;
    private FrameLayout emailAppFrame;
    /**
     * Container for the To/Cc fields; it is shown only while a resolvable email app is selected.
     */
    private LinearLayout show_hide_part;

    public final static int REQ_ACCOUNT_EMAIL_PERMISSION   = 33;
    /**
     * Request code for the permission asked for when the email app row is tapped; 33 is handled
     * separately in onRequestPermissionsResult.
     */
    public final static int REQ_ACCOUNT_EMAIL_SELECT_PERMISSION   = 34;


    public Tracker mTracker;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        FlurryAgent.logEvent(SettingEmailFragment.class.getSimpleName());
        ((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
    }

    @Override public void onDetach() {
        super.onDetach();
        ((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_setting_email, container, false);
        init(v);
        return v;
    }


    private void init(View v) {
        // Must run before the fields are filled, since setText uses the values it loads.
        getPref();
        show_hide_part = (LinearLayout)v.findViewById(R.id.set_email_to_cc);
        emailTo = (EditText)v.findViewById(R.id.setting_email_to);
        emailTo.setText(csEmailTo);
        emailTo.setOnEditorActionListener(mOnEditEnter);

        emailCc = (EditText)v.findViewById(R.id.setting_email_cc);
        emailCc.setText(csEmailCc);
        emailCc.setOnEditorActionListener(mOnEditEnter);

        emailAppIcon = (ImageView) v.findViewById(R.id.setting_email_app_icon);
        emailApp = (TextView) v.findViewById(R.id.setting_email_app);
        emailFrom = (TextView) v.findViewById(R.id.setting_email_from);
        emailAppFrame = (FrameLayout)v.findViewById(R.id.set_email_app);

        emailAppFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On M and later GET_ACCOUNTS is checked first; a missing permission defers the
                // picker until onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)== PackageManager.PERMISSION_DENIED) {
                        // 계정 권한 없음
                        ArrayList<String> permissions = new ArrayList<String>();
                        permissions.add(Manifest.permission.GET_ACCOUNTS);
                        requestPermissions(permissions.toArray(new String[permissions.size()]),
                                REQ_ACCOUNT_EMAIL_SELECT_PERMISSION);
                    }else {
                        requestEmailAppSelect();
                    }

                }else{
                    requestEmailAppSelect();
                }
            }
        });
    }

    /**
     * An empty stored package, or one that no longer resolves to an email app, gives null and the
     * empty state; otherwise the label, icon, To/Cc section and sender accounts are shown.
     */
    private void setEmailAppInfo() {
        String packName = PrefHelper.getInstance(getActivity()).getEmailPackageName();
        ResolveInfo resolveInfo = null;
        if (!TextUtils.isEmpty(packName)) {
            resolveInfo = EmailUtils.getEmailAppFromPackageName(getActivity().getPackageManager(), packName);
        }

        if (resolveInfo == null) {
            setEmailAppEmpty();
        } else {
            String appName = resolveInfo.loadLabel(getActivity().getPackageManager()).toString();
            Drawable icon = resolveInfo.loadIcon(getActivity().getPackageManager());
            emailApp.setText(appName);
            emailAppIcon.setImageDrawable(icon);
            show_hide_part.setVisibility(View.VISIBLE);

            setEmailFromText(packName);
        }
    }

    private void setEmailFromText(String packName){
        ArrayList<String> emailAddresses = EmailUtils.getPackageAccountNames(getActivity(), packName);
        String mailAddress = TextUtils.join(", ", emailAddresses.toArray(new String[emailAddresses.size()]));
        emailFrom.setText(mailAddress);
        emailFrom.setEllipsize(TextUtils.TruncateAt.END);
        emailFrom.setSingleLine();
        emailFrom.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On a grant, fills the sender line for the stored package; a denial leaves it unchanged.
        if(requestCode ==REQ_ACCOUNT_EMAIL_PERMISSION){ // 등록된 계정에 대한 접근 권한 요청
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                String packName = PrefHelper.getInstance(getActivity()).getEmailPackageName();
                setEmailFromText(packName);

            }
        }else if(requestCode ==REQ_ACCOUNT_EMAIL_SELECT_PERMISSION){ // 이메일을 눌렀을  때
            // On a grant, the picker that was blocked by the permission check opens now; on denial
            // a long toast explains why.
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestEmailAppSelect();
            }else {
                CommonUtils.showLongToast(getActivity(),R.string.permission_email_account);
            }

        }
    }


    /**
     * Shows the "select account" prompt and hides the To/Cc section.
     */
    private void setEmailAppEmpty() {
        emailApp.setText(R.string.set_email_account_select);
        show_hide_part.setVisibility(View.GONE);
    }


    private void requestEmailAppSelect() {
        // Request value 0 is passed back unchanged as the request argument of onEmailAppSelected.
        EmailAppSelectDialogFragment.show(getFragmentManager(), this, 0);
    }


    @Override
    public void onEmailAppSelected(int request, ResolveInfo selected) {

        // A null selection is ignored, keeping the previously stored app.
        if (selected != null) {

            ActivityInfo info = selected.activityInfo;
            String packName = info.packageName;
            PrefHelper.getInstance(getActivity()).setEmailPackageName(packName);
            setEmailAppInfo();
        }
    }


    @Override
    public void onEmailAppSelectDismiss() {

    }

    /**
     * On Done, reads both fields and validates them. Returning true for invalid input marks the
     * action consumed, so default Done handling is skipped; for other actions false is returned.
     */
    private TextView.OnEditorActionListener mOnEditEnter = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean ret = false;
            switch(actionId){
                case EditorInfo.IME_ACTION_DONE:
                    getEmailText();
                    if(!isValidEmail()){
                        CommonUtils.showToast(getActivity(), R.string.t_invalid_email);
                        ret = true;
                    }
                    break;
            }
            return ret;
        }
    };

    public boolean isValidEmail(){
        boolean ret = true;
        if(!TextUtils.isEmpty(csEmailTo) || !TextUtils.isEmpty(csEmailCc)){
            if(TextUtils.isEmpty(csEmailTo)){
                ret = android.util.Patterns.EMAIL_ADDRESS.matcher(csEmailCc).matches();
            }else if(TextUtils.isEmpty(csEmailCc)){
                ret = android.util.Patterns.EMAIL_ADDRESS.matcher(csEmailTo).matches();
            }else{
                if(android.util.Patterns.EMAIL_ADDRESS.matcher(csEmailTo).matches()
                    && android.util.Patterns.EMAIL_ADDRESS.matcher(csEmailCc).matches()){

                }else{
                    ret = false;
                }

            }
        }
        return ret;

    }

    public void getEmailText(){
        csEmailTo = emailTo.getText();
        csEmailCc = emailCc.getText();
    }

    private void getPref(){
        csEmailTo = PrefHelper.getInstance(getActivity()).getEmailTo();
        csEmailCc = PrefHelper.getInstance(getActivity()).getEmailCc();
    }

    @Override
    public void onResume() {
        super.onResume();
        setEmailAppInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    /**
     * The null check covers a fragment destroyed before init ran; the token of the focused field
     * is used, falling back to the To field.
     */
    private void hideKeyboard(){
        if(emailCc != null && emailTo != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((emailCc.isFocused()?emailCc.getWindowToken():emailTo.getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
