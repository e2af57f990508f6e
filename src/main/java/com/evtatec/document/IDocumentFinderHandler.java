package com.evtatec.document;

/**
 * <code>IDocumentFinderHandler</code>  is an interface able to receive asynchronous notifications
 * fired from a <code>DocumentFinder</code>.
 */
public interface IDocumentFinderHandler
{
	/**
	 * Fired when processing is cancelled, for instance when {@link DocumentFinder#cancel} is called.
	 */
	void onCancelled();

	/**
	 * Fired when processing is complete.
	 */
	void onDone();

	/**
	 * Fired with the list of new occurrences found by processing.
	 * @param occurrences		New occurrences (possibly empty).
	 */
	void onNewOccurrences(DocumentFindOccurrenceIterator occurrences);

	/**
	 * Fired when processing starts.
	 */
	void onStart();
}
