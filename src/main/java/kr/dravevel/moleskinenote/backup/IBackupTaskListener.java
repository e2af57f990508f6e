/*
 * Progress callback for backup and restore steps; returning false cancels the step.
 */
package kr.dravevel.moleskinenote.backup;

public interface IBackupTaskListener {
	public boolean onUpdate(int taskId, int amountDone, int amountTotal);
}
