/*
 * Lets the user pick an email app and sends a message through it with the subject, recipients and
 * attachment paths taken from the intent extras. The extras are read in onCreate before the
 * chooser dialog opens, so every dialog callback sees them. Choosing "always" stores the app's
 * package name in PrefHelper before sending, while choosing once only sends; each callback,
 * including dismissal, finishes the activity.
 */
package kr.dravevel.moleskinenote.broadcast;

import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.dialog.SendEmailAppDialogFragment;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.EmailUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class EmailSelectActivity extends FragmentActivity implements
		SendEmailAppDialogFragment.OnSendEmailAppListener {
	/**
	 * These stay null when the intent has no extras or lacks a key, and are then passed to
	 * EmailUtils as null.
	 */
	private String emailSubject = null;
	private String emailTo = null;
	private String emailCc = null;

	private ArrayList<String> attachmentPaths = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// to get info from intent call

		Bundle args = getIntent().getExtras();

		if (args != null) {
			emailSubject = args.getString(
					"kr.dravevel.moleskinenote.email.subject", null);
			emailTo = args
					.getString("kr.dravevel.moleskinenote.email.to", null);
			emailCc = args
					.getString("kr.dravevel.moleskinenote.email.cc", null);

			attachmentPaths = args
					.getStringArrayList("kr.dravevel.moleskinenote.email.attachment");
		}
		
		showEmailAppSelectDialog();
	}
	
	private void showEmailAppSelectDialog() {
		SendEmailAppDialogFragment.show(getSupportFragmentManager());
	}
	
	private void setNewEmailApp(ResolveInfo info) {
		String packageName = info.activityInfo.packageName;
		// The stored package name is the app the user chose to always use for sending.
		PrefHelper.getInstance(this).setEmailPackageName(packageName);
		
	}

	private void sendEmail(String packageNmae) {
		
		
		// 문자열 파일들을 파일 객체로 전환해서 처리...
		ArrayList<File> attchFiles = new ArrayList<File>();
		// Paths become File objects without checking that they exist; a null or empty list gives
		// an empty attachment list.
		if(attachmentPaths!=null && attachmentPaths.size()>0) {
			for(String filePath : attachmentPaths) {
				File f = new File(filePath);
				attchFiles.add(f);
			}				
		}
		if(EmailUtils.sendPaperUIEmail(EmailSelectActivity.this, 
				packageNmae, 
				emailSubject, 
				emailTo, 
				emailCc, 
				attchFiles) ) {
			// The toast appears only when sendPaperUIEmail returns true; a failed send shows
			// nothing here.
			CommonUtils.showToast(EmailSelectActivity.this, R.string.t_touch_mail_success);
		}
	}

	@Override
	public void onSendEmailAppOnce(int reqCode, ResolveInfo info) {
		// A null ResolveInfo skips sending, but the activity still finishes.
		if (info != null) {
			sendEmail(info.activityInfo.packageName);
		}
		finish();
	}

	@Override
	public void onSendEmailAppAlways(int reqCode, ResolveInfo info) {
		if (info != null) {
		setNewEmailApp(info);	
		sendEmail(info.activityInfo.packageName);
		}
		finish();
	}

	@Override
	public void onSendEmailAppDissmiss() {
		finish();		
	}
	
	

}
