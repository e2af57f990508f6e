package kr.dravevel.moleskinenote.hwr.papercommand;

import java.util.ArrayList;

import kr.dravevel.sdk.ink.structure.Stroke;

public interface PaperCommandRecognizeResponseHandler {

	/**
	 * Gets the recognized commands together with the strokes that the recognition kept.
	 */
	public abstract void onSuccess(ArrayList<PaperCommandResult> result, ArrayList<Stroke> validStroke);

	public abstract void onFailure();

	public abstract void onCancelled();
	
}
