/*
 * Lets the user pick an email app. The dialog asks EmailUtils for installed email apps and shows
 * either a plain "no app" message or a list with each app's icon, name and account addresses.
 * Tapping a row passes that app and the target request code to a listener, then dismisses. Both
 * overridden dismiss methods also send onEmailAppSelectDismiss, so a selection produces two
 * callbacks: first the selection, then the dismissal. The listener is chosen at each callback: an
 * explicitly set one first, then the target fragment, then the activity.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.EmailUtils;

public class EmailAppSelectDialogFragment extends DialogFragment {

    /**
     * Shows the dialog with no target fragment and request code -1, so callbacks go to a set
     * listener or the activity.
     */
    public static void show(FragmentManager fm) {
        show(fm, null, -1);
    }

    public static void show(FragmentManager fm, Fragment targetFragment, int targetRequestCode) {
        final EmailAppSelectDialogFragment frag = new EmailAppSelectDialogFragment();
        frag.setTargetFragment(targetFragment, targetRequestCode);

        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(frag, "email_app_select_dlg");
        // Committing with state loss lets the dialog be shown even after the host has saved its
        // state; the dialog is then simply not restored.
        transaction.commitAllowingStateLoss();
    }

    private OnEmailAppSelectedListener mListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<ResolveInfo> infos = EmailUtils.getEmailPackageList(getActivity());

        final Dialog d;
        // A null or empty list both lead to the message-only dialog, which has no list and no
        // selection callback.
        if (infos == null || infos.size() == 0) {
            d = buildNoEmailAppDlg();
        } else {
            d = buildDefaultAppSelectDlg(infos);
        }
        return d;
    }

    private Dialog buildNoEmailAppDlg() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.set_email_no_app_title)
                .setMessage(R.string.set_email_no_app_msg)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(true);

        return builder.create();
    }

    /**
     * The list dialog wires every way out to dismissAllowingStateLoss: a row tap, the cancel
     * button, cancelling (such as touching outside), and the back key. That keeps the dismiss
     * notification going through the override below.
     */
    private Dialog buildDefaultAppSelectDlg(List<ResolveInfo> list) {
        final EmailAppAdapter adapter = new EmailAppAdapter(getActivity(), list);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.set_email_account_title);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index in the adapter, so it selects the matching
                // ResolveInfo.
                final ResolveInfo info = adapter.getItem(which);

                final OnEmailAppSelectedListener listener = getValidListener();
                if (listener != null) {
                    // -1 when shown through the one-argument show().
                    final int reqCode = getTargetRequestCode();
                    listener.onEmailAppSelected(reqCode, info);
                }
                dismissAllowingStateLoss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAllowingStateLoss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissAllowingStateLoss();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
                    return true;
                }
                // Only back is consumed and closes the dialog; other keys reach the list.
                return false;
            }
        });

        return builder.create();
    }

    /**
     * Both dismiss variants call the superclass first and then notify, so the listener always sees
     * the dialog already closing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        final OnEmailAppSelectedListener listener = getValidListener();
        if (listener != null) {
            listener.onEmailAppSelectDismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        final OnEmailAppSelectedListener listener = getValidListener();
        if (listener != null) {
            listener.onEmailAppSelectDismiss();
        }
    }

    /**
     * Resolved again on every call rather than cached, so a target fragment or activity that
     * appears later is still found; an explicitly set listener overrides both.
     */
    private OnEmailAppSelectedListener getValidListener() {
        OnEmailAppSelectedListener listener = null;
        if (mListener != null) {
            listener = mListener;
        } else if (getTargetFragment() instanceof OnEmailAppSelectedListener) {
            listener = (OnEmailAppSelectedListener)getTargetFragment();
        } else if (getActivity() instanceof OnEmailAppSelectedListener) {
            listener = (OnEmailAppSelectedListener)getActivity();
        }

        return listener;
    }

    public void setOnEmailAppSelectedListener(OnEmailAppSelectedListener l) {
        mListener = l;
    }


    public interface OnEmailAppSelectedListener {
        public void onEmailAppSelected(int reqCode, ResolveInfo info);
        public void onEmailAppSelectDismiss();
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates its own row layout and
     * never uses the default one.
     */
    private static class EmailAppAdapter extends ArrayAdapter<ResolveInfo> {

        public EmailAppAdapter(final Context context, final List<ResolveInfo> objects) {
            super(context, 0, objects);
        }
        public EmailAppAdapter(final Context context, final ResolveInfo[] objects) {
            super(context, 0, objects);
        }
        public EmailAppAdapter(final Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View v;
            if (convertView == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_select_email, parent, false);
            } else {
                v = convertView;
            }

            final ImageView iv = (ImageView)v.findViewById(R.id.email_icon);
            final TextView tv1 = (TextView)v.findViewById(R.id.email_label);
            final TextView tv2 = (TextView)v.findViewById(R.id.email_account);

            final ResolveInfo info = getItem(position);
            final String appName = info.loadLabel(getContext().getPackageManager()).toString(); // 앱 이름
            final Drawable icon = info.loadIcon(getContext().getPackageManager());

            final ArrayList<String> accounts = EmailUtils.getPackageAccountNames(getContext(), info.activityInfo.packageName);
            final String emails = TextUtils.join(", ", accounts.toArray(new String[accounts.size()])); // email

            tv1.setText(appName);
            iv.setImageDrawable(icon);
            tv2.setText(emails);

            // Long account lists are kept to one line and cut at the end with an ellipsis.
            tv2.setEllipsize(TextUtils.TruncateAt.END);
            tv2.setSingleLine();

            return v;
        }
    }
}
