/*
 * Downloads a file by HTTP GET on a background thread into a local path, and reports its state as
 * broadcasts on one action whose state extra holds one of the DOWNLOAD_STATE_ values.
 * doInBackground runs download and keeps the outcome in success. On failure it broadcasts CANCEL
 * or FAIL, depending on whether setCancel was called. onPostExecute broadcasts END only when
 * success is true. Progress broadcasts are throttled to one per BR_INTERVAL and capped at 99
 * percent, so END is sent only after the whole body is written. setCancel may be called while the
 * download runs; the read loop checks the flag after each chunk.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.dravevel.sdk.util.NLog;

public class AsyncFirmDownload extends AsyncTask<Void, Integer, Void>
{
	/**
	 * Set by setCancel and never cleared; read by the read loop and by sendBrFail to choose CANCEL
	 * over FAIL.
	 */
	boolean m_bDownloadCancel		= false;
	/**
	 * Minimum milliseconds between two progress broadcasts.
	 */
	private static final long 		BR_INTERVAL	= 100;		
	
	
	public static final int DOWNLOAD_STATE_DOWNLOADING 	= 1;
	public static final	int DOWNLOAD_STATE_END			= 2;
	public static final	int DOWNLOAD_STATE_FAIL			= 3;
	public static final	int DOWNLOAD_STATE_CANCEL		= 4;	
	
	String 	url 	= "";
	Context mContext = null;
	
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	boolean success	= false;
	
	String filePath = "";
	
	public AsyncFirmDownload( Context context, String url, String filePath )
	{
		NLog.d("AsyncNoteDownload" );
		this.url 		= url;
		this.mContext 	= context;
		this.filePath 	= filePath;
	}
	
	public void setCancel()
	{
		NLog.d("AsyncFirmDownload setCancel=" + m_bDownloadCancel);
		m_bDownloadCancel = true;
	}
	
	/**
	 * Runs on the UI thread; passing 100 makes sendBrProcessPercent send END with no percent or
	 * byte extras.
	 */
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		if( success )
			sendBrProcessPercent( 100,0 );
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		boolean result = download( url , filePath );
		success = result;
		
		// False covers a non-200 reply, any exception and cancellation; none of these sends END.
		if( !result )
		{
			sendBrFail();
		}
		
		
		
		return null;
	}
	
	/**
	 * Only exactly 100 maps to END; any other value, including 0, goes out as DOWNLOADING with the
	 * percent and byte count.
	 */
	private void sendBrProcessPercent( int fProcessPercent , long downloadBytes )
	{
		{
			Intent  i = new Intent( "kr.dravevel.moleskinenote.broadcast.action.firm_download_state" );
			
			if( fProcessPercent == 100 )
			{
				i.putExtra( "kr.dravevel.moleskinenote.broadcast.extra.download_state", DOWNLOAD_STATE_END);				
			}
			else
			{
				i.putExtra( "kr.dravevel.moleskinenote.broadcast.extra.download_state", DOWNLOAD_STATE_DOWNLOADING);
				i.putExtra( "kr.dravevel.moleskinenote.broadcast.extra.download_percent",fProcessPercent);
				i.putExtra( "kr.dravevel.moleskinenote.broadcast.extra.download_byte", downloadBytes );
			}
			mContext.sendBroadcast( i );
		}
	}
	
	private void sendBrFail()
	{
		Intent  i = new Intent( "kr.dravevel.moleskinenote.broadcast.action.firm_download_state" );
		
		if( m_bDownloadCancel )
		{
			i.putExtra( "kr.dravevel.moleskinenote.broadcast.extra.download_state", DOWNLOAD_STATE_CANCEL);
		}
		else
		{
			i.putExtra( "kr.dravevel.moleskinenote.broadcast.extra.download_state", DOWNLOAD_STATE_FAIL);
		}		
		mContext.sendBroadcast( i );
	}		
	
	/**
	 * fullPath is the URL and filePath the destination; returns true only after a 200 reply whose
	 * body was fully written without cancellation.
	 */
	private boolean download( String fullPath , String filePath )
	{
	    HttpURLConnection con 	= null;
    
	    InputStream is 			= null;
	    BufferedInputStream bis = null;
	    
	    FileOutputStream fos 	= null;
	    BufferedOutputStream bos = null;
	    
	    
    	byte[]		pBuffer					= new byte[1024 ];

    	File 	destFile 			    = null;
	    
	    try
	    {

	        URL down_url = null;
	        try {
	        	// Spaces become %20 first; because '%' is in the allowed set below, these and any
	        	// existing escapes pass through Uri.encode unchanged.
	        	fullPath = fullPath.replace(" ", "%20");
	        	
	        	String escapedUrl=Uri.encode(fullPath,"@#&=*+-_.,:!?()/~'%"); 
	        	down_url = new URL(escapedUrl);
	        } catch (MalformedURLException e) {
	        	 e.printStackTrace();
			}
	        NLog.d("AsyncFirmDownload url="+fullPath.toString());
	        con 			= (HttpURLConnection)down_url.openConnection();
	        con.setRequestMethod( "GET" );
	        // A connect or read timeout of 30 seconds throws into the catch below, which returns
	        // false.
	        con.setConnectTimeout(30000);
	        con.setReadTimeout(30000);
	
	        con.setDoInput(true);
	        con.connect();
	
	        //	연결이 성공적인 경우, 해당 Data Transport
	        if( con.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	        	int filesize 		= 0;
	    		long prevTime		= 0;
	    		
	    		// 다운로드 파일 생성
	    		destFile = new File( filePath );
	    		
	    		// An old file at the path is removed so the output starts from an empty file.
	    		if( destFile.exists() )
	    		{
	    			destFile.delete();
	    		}
            
	    		is = con.getInputStream();
	    		bis = new BufferedInputStream(is);        
	    		fos = new FileOutputStream( destFile );
	    		bos = new BufferedOutputStream( fos );
	    		int nLength 		= 0;
	    		// -1 when the server sends no length; percent then stays 0 in every broadcast.
	    		int contentLength 	= con.getContentLength();
	    		int percent			= 0;
	
	    		while( ( nLength = nLength = bis.read( pBuffer ) ) != -1 )
	    		{
	    			// The flag is checked after a read but before the write, so the chunk read at
	    			// cancel time is dropped.
	    			if( m_bDownloadCancel )break;
	    			bos.write( pBuffer , 0 , nLength);
	    			filesize += nLength;
	
	    			// prevTime starts at 0, so the first chunk always triggers a broadcast.
	    			long currTime = System.currentTimeMillis();
	    			if( currTime - prevTime > BR_INTERVAL )
	    			{
	    				if( contentLength > 0 )
	    					percent = ( filesize * 100 ) / contentLength;
	
	    				// Holding at 99 keeps 100, and so END, for onPostExecute after success.
	    				if( percent >= 100 )
	    					percent = 99;
	                    
	    				sendBrProcessPercent( percent, filesize );
	    				prevTime = currTime;
	    			}
	    		}
	    		bos.flush();	
	    		NLog.d("AsyncFirmDownload download filesize="+filesize+"contentLength="+contentLength+"destFile"+destFile.length()+"m_bDownloadCancel="+m_bDownloadCancel);	    		
	    		// A cancelled download deletes the partial file and returns false, so sendBrFail
	    		// sends CANCEL.
	    		if( m_bDownloadCancel )
	    		{
	    			if( destFile != null && destFile.exists() ) destFile.delete();
	    			return false;
	    		}	    		
	    		//state download complete.(not activity progressing)	    		
	        }
	        else
	        {
	        	return false;
	        }
	    	
	    	
	    	return true;
    	}
	    catch( Exception e )
	    {
	    	// Any exception, including a timeout, deletes the partial file before returning false.
	    	if( destFile != null && destFile.exists() ) destFile.delete();
	    	return false;
	    }
	    finally
	    {
	    	// Each close is guarded separately so one failing close does not skip the rest.
	    	if( is != null ) try { is.close(); } catch ( Exception e2 ) { }
	    	if( bis != null ) try { bis.close(); } catch ( Exception e2 ) { }
	    	if( fos != null ) try { fos.close(); } catch ( Exception e2 ) { }
	    	if( bos != null ) try { bos.close(); } catch ( Exception e2 ) { }
	    	if( con != null ) try { con.disconnect(); } catch ( Exception e2 ) { }
	    }
	}
	
}
