/*
 * Shows a single-screen page-editing tutorial as a full-screen translucent dialog with no title.
 * The bottom button closes it, first storing the "don't show the page guide again" choice when the
 * checkbox is visible and checked. When the fragment is destroyed, the activity is notified if it
 * implements OnGuideDlgDismissListener, otherwise the target fragment.
 */
package kr.dravevel.moleskinenote.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class EditPageTutorialDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG    = "edit_page_tutorial_dialog_fragment";

    private TextView mBottomTextView;
    private CheckBox mCheckbox;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen translucent theme lets the tutorial overlay the screen behind it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_edit_tutorial_page, container, false);

        ViewPager vp = (ViewPager) v.findViewById(R.id.viewpager);

        mBottomTextView = (TextView) v.findViewById(R.id.bottom_view);
        mBottomTextView.setOnClickListener(this);
        mCheckbox = (CheckBox)v.findViewById(R.id.cb_never);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_view :
                onBottomViewClick();
                break;
        }
    }

    private void onBottomViewClick() {
            // Only a visible, checked checkbox turns the guide off; any other state leaves the
            // preference unchanged. The dialog closes either way.
            if(mCheckbox.getVisibility()==View.VISIBLE) {
                if(mCheckbox.isChecked()==true){
                    PrefHelper.getInstance(getActivity()).setShowEditPageGuide(false);
                }
            }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called on every teardown path, including the back key, so the listener hears about each
        // close.
        notifyDismiss();
    }

    /**
     * At most one listener is called, with the activity taking priority over the target fragment.
     */
    private void notifyDismiss() {
        OnGuideDlgDismissListener listener = null;
        if (getActivity() instanceof OnGuideDlgDismissListener) {
            listener = (OnGuideDlgDismissListener)getActivity();
        } else if (getTargetFragment() instanceof OnGuideDlgDismissListener) {
            listener = (OnGuideDlgDismissListener)getTargetFragment();
        }

        if (listener != null) {
            listener.onGuideDlgDismiss();
        }
    }

    public interface OnGuideDlgDismissListener {
        public void onGuideDlgDismiss();
    }
}
