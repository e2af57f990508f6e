/*
 * Deletes each Drive file ID in the given list, one request at a time, on a background thread. A
 * failed delete is reported through onError with that ID's list index, and the loop continues.
 * onComplete always follows once the loop ends, even after failures.
 */
package kr.dravevel.moleskinenote.drive;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.ArrayList;

public class AsyncTrashDrive extends AsyncTask<Void, Integer, Void>
{
	ArrayList<String> mList = null;
	AsyncDriveListener mListener = null;
	GoogleApiClient mGClient = null;
	int count = 0;
	Bundle para;
	Drive service;
	int listenerType;

	public AsyncTrashDrive(int type, AsyncDriveListener listener, Drive service, ArrayList<String> lis, Bundle para) {
		mListener = listener;
		this.service = service;
		this.para = para;
		mList = lis;
		listenerType = type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// count doubles as the index passed to onError, so a failure on the third ID reports 2. An
		// empty list makes no requests.
		while (count < mList.size()) {
			try {
				service.files().delete(mList.get(count)).execute();
			} catch (IOException e) {
				e.printStackTrace();
				mListener.onError(listenerType, para, count, e.getMessage());
				count++;
				continue;
			}
			count++;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void nVoid) {
		super.onPostExecute(nVoid);
		mListener.onComplete(listenerType, para, -1, null);
	}


}
