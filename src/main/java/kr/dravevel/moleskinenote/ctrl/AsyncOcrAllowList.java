/*
 * Fetches a JSON text from a path under the base URL held in a system property, logs each entry of
 * its ocr_allow_list array, and stores the raw text in preferences. request returns null when the
 * property is unset or the fetch throws, and nothing is stored then.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncOcrAllowList extends AsyncTask<Void, Integer, Void>
{
	private final static int	RETRY_LIMIT	= 3;
	String resultStr = null;
	Context context = null;
	
	public AsyncOcrAllowList( Context context )
	{
		this.context = context;		
	}
	
	@Override
	protected Void doInBackground(Void... arg0)
	{
		resultStr = request();
		if( resultStr != null )
		{
			try
			{
				JSONObject json 	 = new JSONObject(resultStr);
				JSONArray ocrArray   = json.getJSONArray("ocr_allow_list");
				int arrlength 		 = ocrArray.length();
				
				for(int i = 0 ; i < arrlength; i++ )
				{ 
					String ocr = ocrArray.getString(i);
					NLog.d("OCR (" + i+")" + " = " + ocr );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			// Stored whenever text was fetched, even if the JSON parse above failed.
			PrefHelper .getInstance( this.context ).setOcrAllowListJson(resultStr);
		}		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result)
	{
        super.onPostExecute(result);
    }
	
	private String request()
	{
		InputStream is = null;
		
		NLog.d("OCR request");
		// With no base URL property set, no request is made and null is returned.
		if (System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) == null) return null;
		
		try
		{
			final String strUrl = System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) + "/resource/ocr/ocr_check_list.json";
			final URL url = new URL(strUrl);
			final StringBuffer buffer = new StringBuffer();
			is = url.openStream();
			final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			// Lines are appended without separators, so line breaks are dropped from the stored
			// text.
			for( String temp=br.readLine(); temp!=null; temp=br.readLine())
            {
               buffer.append(temp);
            }
			
			is.close();
			
			String result = buffer.toString();
			NLog.d("OCR result : " + result );
			return result;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			if( is != null )try{ is.close(); }catch( Exception e2 ){}
		}
		
		return null;
	}	
}
