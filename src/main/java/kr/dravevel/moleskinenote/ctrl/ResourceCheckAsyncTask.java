/*
 * Downloads note_resource.properties from the resource server named by NoteChecker's system
 * property and saves its text in preferences. Afterwards it shows the resource download dialog on
 * the UI thread, whether or not the fetch succeeded.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import kr.dravevel.moleskinenote.dialog.resourceDownloadDialog;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class ResourceCheckAsyncTask extends AsyncTask<Void, Integer, Void>{

	private Context mContext;


	public ResourceCheckAsyncTask(Context context) {
		this.mContext	= context;	}
	
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params){
		
		try {
	        // If the property is unset, the concatenation starts with "null". That gives a URL
	        // with no protocol, whose MalformedURLException is an IOException and is caught below.
	        URL url = new URL(System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) + "/resource/notebook"+ File.separator+"note_resource.properties");
	        BufferedReader in = new BufferedReader(
	            new InputStreamReader(url.openStream()));
	        try {
	         
	        String inputLine = "";
	        String line = "";
	        
	        while ((line = in.readLine()) != null){
            	// Each line is prefixed with a newline, so the lines "a" and "b" are stored as
            	// "\na\nb".
            	inputLine += "\n"+line;
	        }
	        if (inputLine != null) {
	        	PrefHelper.getInstance(mContext).setResourceInfo(inputLine);
	 		}
	        } finally {
            in.close();
	        }
            
        } 
		catch (IOException e) {
            e.printStackTrace();
        }
		
		Log.i("Common Resource Download", "Checking...");
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		
		// Runs on the UI thread after the background work, success or not.
		resourceDownloadDialog mDialog = new resourceDownloadDialog(mContext);
		mDialog.setCancelable(true);
		mDialog.show();
	}
	
	        
}
