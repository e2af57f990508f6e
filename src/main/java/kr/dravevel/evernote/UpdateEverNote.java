/*
 * Each construction replaces the single static callback shared by all callers.
 */
package kr.dravevel.evernote;

public class UpdateEverNote {

	public static IEvernoteCallback callback = null;
	
	public UpdateEverNote(IEvernoteCallback event) {
		callback = event;
	}
}
