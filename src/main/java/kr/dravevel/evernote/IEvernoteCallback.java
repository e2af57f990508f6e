/*
 * Listener that receives one update event with note, page, names, message and delay.
 */
package kr.dravevel.evernote;

public interface IEvernoteCallback {

	void onReceiveEvernoteUpdate(int type, long noteid, long pageid, String noteName, String folderName, String message, long delaytime );
	
}
