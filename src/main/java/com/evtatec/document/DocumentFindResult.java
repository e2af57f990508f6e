package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.document.IDocumentFindResultInvoker;

/**
 * <code>DocumentFindResult</code> results from processing of a <code>Query</code> by the {@link DocumentFinder}.
 * This class is only usable with an asynchronous <code>DocumentFinder</code>.
 */
public class DocumentFindResult extends EngineObject
{
	private static final IDocumentFindResultInvoker iDocumentFindResultInvoker = new IDocumentFindResultInvoker();

	DocumentFindResult(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * Get result's occurrences
	 * @return	occurrences iterator
	 */
	public DocumentFindOccurrenceIterator getOccurrences()
	{
		// Each call builds a new iterator around the reference the invoker returns. Nothing here
		// keeps or disposes that iterator.
		return new DocumentFindOccurrenceIterator(getEngine(),  iDocumentFindResultInvoker.getOccurrences(this));
	}





}
