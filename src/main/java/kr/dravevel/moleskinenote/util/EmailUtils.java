/*
 * Finds installed mail apps, resolves one by package name and starts it with an HTML footer and
 * file attachments. sendPaperUIEmailByDefaultClient reads the stored package name from PrefHelper
 * and passes it to sendPaperUIEmail, which uses getEmailAppFromPackageName to find the exact
 * activity before building the send intent. popupEmailClientSelectAndSend does not start a mail
 * app: it packs the same fields into a broadcast limited to this app's own package.
 * getPackageAccountNames maps a mail package to an account type and lists the device accounts of
 * that type.
 */
package kr.dravevel.moleskinenote.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.R;

@SuppressWarnings("deprecation")
public class EmailUtils {

	private static final String FOOTER_LINK = "http://www.vendor.example";
	private static final String FOOTER_LINK_1 = "http://www.brand.example/smartwritingset";
	private static final String FOOTER_LINK_2 = "https://play.google.com/store/apps/details?id=kr.dravevel.moleskinenotes";

	private static final String GMAIL_PACKAGENAME = "com.google.android.gm";
	private static final String GMAIL_ACCOUNT_TYPE = "com.google";

	/**
	 * Asks the PackageManager for activities that accept ACTION_SENDTO with a mailto URI and
	 * returns its list as is, which may be empty when no mail app is installed.
	 */
	public static final List<ResolveInfo> getEmailPackageList( Context context ) {
		Uri uri = Uri.parse("mailto:contact@example.com?subject=subject&body=body");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
		intent.setData(uri);
		PackageManager pkManager = context.getPackageManager();
		List<ResolveInfo> list = pkManager.queryIntentActivities(intent, 0);

		return list;
	}
	
	/**
	 * Returns null when packageName is null or empty, or when that package has no activity that
	 * views a mailto URI; callers use the result's activityInfo to target one component.
	 */
	public static ResolveInfo getEmailAppFromPackageName(PackageManager pkgMan, String packageName) {
		ResolveInfo selAppInfo = null;

		if (!TextUtils.isEmpty(packageName)) {
			Intent intent = new Intent();
			intent.setPackage(packageName);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("mailto:"));
			selAppInfo = pkgMan.resolveActivity(intent, 0);
		} 

		return selAppInfo;
	}


	/**
	 * Each anchor's text repeats its URL in quotes inside parentheses, so the address also shows
	 * as plain text once Html.fromHtml turns the tags into spans.
	 */
	private static String buildEmailFooter() {
		StringBuilder sb = new StringBuilder();
		sb.append("Moleskine Smart Writing Set ");
		sb.append("<a href=\"" + FOOTER_LINK_1 + "\">(" + "\'" + FOOTER_LINK_1 + "\') </a>");
		sb.append("and sent from Moleskine Notes(Android) ");
		sb.append("<a href=\"" + FOOTER_LINK_2 + "\">(" + "\'" + FOOTER_LINK_2 + "\')" + "</a>");
		return sb.toString();
	}

	/**
	 * Returns false without starting anything when no package name is stored; otherwise returns
	 * whatever sendPaperUIEmail reports.
	 */
	public static boolean sendPaperUIEmailByDefaultClient(Context context, String subject, String to, String cc, ArrayList<File> attachment) {
		PrefHelper prefHelper = PrefHelper.getInstance(context);
		String packageName = prefHelper.getEmailPackageName();
		if( TextUtils.isEmpty( packageName ) ) {
			return false;
		} else {
			return sendPaperUIEmail(context, packageName, subject, to, cc, attachment);
		}
	}
	
	/**
	 * Returns true as soon as startActivity is called and false only when the package cannot be
	 * resolved; attachment must be non-null because it is iterated.
	 */
	public static boolean sendPaperUIEmail(Context context, String packageName, String subject, String to, String cc, ArrayList<File> attachment) {
		
		boolean isSuccess = false;
		
		ResolveInfo selAppInfo = getEmailAppFromPackageName(context.getPackageManager(), packageName);
		if(selAppInfo != null ) {
			Intent intent = new Intent(  );
			intent.setAction( Intent.ACTION_SEND );
			intent.setType( "text/html" );

			// EXTRA_EMAIL and EXTRA_CC take String arrays, so each address is wrapped in a
			// one-element array; cc is left out entirely when empty.
			intent.putExtra( Intent.EXTRA_EMAIL, new String[]{to} );

			if( !TextUtils.isEmpty( cc ) ) {
				intent.putExtra( Intent.EXTRA_CC, new String[]{cc} );
			}

			// A null or empty subject falls back to the string resource ptm_mail_title.
			if (TextUtils.isEmpty(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.ptm_mail_title));
			} else {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			intent.putExtra( Intent.EXTRA_TEXT, Html.fromHtml(buildEmailFooter()) );
			// Naming the resolved component sends the intent straight to that app, so the system
			// shows no chooser.
			intent.setClassName( selAppInfo.activityInfo.packageName, selAppInfo.activityInfo.name );

			ArrayList< Uri > uris = new ArrayList< Uri >();
			for( File f : attachment ) {
				Uri u = Uri.fromFile(f);
				uris.add(u);
			}

			// Two or more files switch the action to ACTION_SEND_MULTIPLE with a URI list; exactly
			// one file uses a single EXTRA_STREAM; zero files add no stream. For example, 3 files
			// give SEND_MULTIPLE with 3 URIs.
			if( attachment.size() > 1 ) {
				intent.setAction( Intent.ACTION_SEND_MULTIPLE );
				intent.putParcelableArrayListExtra( Intent.EXTRA_STREAM, uris );
			} else if( attachment.size() == 1 ) {
				intent.putExtra( Intent.EXTRA_STREAM, uris.get( 0 ) );
			}

			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity( intent );
			
			isSuccess = true;

		}

		return isSuccess;
	}
	
	
	/**
	 * Attachments travel as absolute path strings in the extras, and setPackage restricts delivery
	 * to receivers inside this app.
	 */
	public static void popupEmailClientSelectAndSend( Context context, String subject, String to, String cc, ArrayList<File> attachment ) {
		Bundle extras = new Bundle();
		extras.putString( "kr.dravevel.moleskinenote.email.subject", subject );
		extras.putString( "kr.dravevel.moleskinenote.email.to", to );
		extras.putString( "kr.dravevel.moleskinenote.email.cc", cc );
		
		ArrayList<String> attachPaths = new ArrayList<String>();
		for( File f : attachment ) {
			attachPaths.add( f.getAbsolutePath() );
		}
		
		extras.putStringArrayList( "kr.dravevel.moleskinenote.email.attachment", attachPaths );
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.default_email_app_select");
		intent.setPackage( context.getPackageName() );
		intent.putExtras( extras );
		context.sendBroadcast( intent );
	}
	
	public static ArrayList<String> getPackageAccountNames( Context context, String packageName ) {
		ArrayList<String> accNames = new ArrayList<String>();
		AccountManager am = AccountManager.get( context );
		
		String type = null;
		
		// One fixed package maps straight to a fixed account type; any other package takes the
		// type of the first authenticator whose packageName matches. If none matches, type stays
		// null and an empty list is returned.
		if( GMAIL_PACKAGENAME.equals( packageName ) ) {
			type = GMAIL_ACCOUNT_TYPE;
		} else {
			AuthenticatorDescription[] authDescs = am.getAuthenticatorTypes();
			for( AuthenticatorDescription ad : authDescs ) {
				if( ad.packageName.equals( packageName ) ) {
					type = ad.type;
					break;
				}
			}
		}
		
		Account[] accounts = null;
		if( !TextUtils.isEmpty( type ) ) {
			accounts = am.getAccountsByType( type );
		}
		
		if( accounts != null &&  accounts.length > 0 ) {
			for( Account acc : accounts ) {
				accNames.add( acc.name );
			}
		}
		return accNames;
	}

}
