/*
 * Wraps one recording with an id, a file and a database id, and gives its start, end and length in
 * time. Start time comes from FileCtrl.getTime, while the length is measured once with MediaPlayer
 * and cached.
 */
package kr.dravevel.moleskinenote.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class AudioFile {
	private long mId = -1;
	private File mfilePath = null;
	private long mDBId = -1;
	/**
	 * Duration in milliseconds from MediaPlayer; -1 until measured.
	 */
	private long timeGap = -1;
	
	public AudioFile(long Id ,File filePath, long DBId )
	{
		mId = Id;
		mfilePath = filePath;
		mDBId = DBId;
	}
	
	public AudioFile(long Id ,String filePath, long DBId )
	{
		mId = Id;
		mfilePath =  new File( filePath);
		mDBId = DBId;
	}
	
	public void delete(){
		if(mfilePath != null){
			mfilePath.delete();
		}
	}
	
	public File getFile()
	{
		return mfilePath; 
	}
	
	public long getId(){
		return mId;
	}
	
	public long getDBId()
	{
		return mDBId;
	}
	
	public long getStratTime( Context context )
	{
		return FileCtrl.getTime( mfilePath , context )[0]; 
	}
	
	public long getEndTime( Context context )
	{
		// End time is the start from FileCtrl.getTime plus the measured duration.
		return getGapTime( context ) + FileCtrl.getTime( mfilePath , context )[0]; 
	}
	
	public long getGapTime( Context context )
	{
		// If MediaPlayer.create returns null the value stays -1 and the next call tries again;
		// once measured, the player is released and the result reused.
		if( timeGap == -1 ){
			Uri uri = Uri.parse( mfilePath.getAbsolutePath() );
			MediaPlayer mediaplay = MediaPlayer.create( context, uri );
			if( mediaplay != null ){
				timeGap = mediaplay.getDuration();
				mediaplay.reset();
				mediaplay.release();
			}
		}
		
		return timeGap;
	}
	
}
