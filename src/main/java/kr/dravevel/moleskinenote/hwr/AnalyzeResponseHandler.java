package kr.dravevel.moleskinenote.hwr;

/**
 * Callbacks for one analysis run; a result is delivered only through onSuccess.
 */
public interface AnalyzeResponseHandler {
	public void onStart();

	public void onSuccess(HwrResult result);

	public void onCancel();

	public void onFinish();

	/**
	 * Reports the progress of the ongoing task.
	 */
	public boolean onProgress(int percentage);

	public void onFailure(Exception e);

}
