/*
 * Subclass of the expansion downloader's service that gives the library its public key, its salt
 * and ExpansionFileAlarmReceiver as the alarm receiver, taking each value from the constants
 * declared here.
 */
package kr.dravevel.moleskinenote.expansionloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionFileDownloadService extends DownloaderService
{
	private static final String BASE64_PUBLIC_KEY = "";
	private static final byte[] SALT = new byte[] {};

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return ExpansionFileAlarmReceiver.class.getName();
	}
}
