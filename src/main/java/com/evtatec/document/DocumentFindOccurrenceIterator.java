package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.document.IDocumentFindOccurrenceIteratorInvoker;

/**
 * <code>DocumentFindOccurrenceIterator</code> iterates over a sub-set of occurrences (a complete result is a set of one or more sub-sets).
 * This class is only usable with an asynchronous <code>DocumentFinder</code>.
 */
public class DocumentFindOccurrenceIterator extends Iterator
{
	/**
	 * One invoker shared by all instances. Each getter passes this iterator to it and caches
	 * nothing, so values always come from the invoker.
	 */
	private static IDocumentFindOccurrenceIteratorInvoker iDocumentFindOccurrenceIteratorInvoker = new IDocumentFindOccurrenceIteratorInvoker();

	/**
	 * Package-private: built only around a native reference, by DocumentFindResult.getOccurrences
	 * and by the DocumentFinder callback.
	 */
	DocumentFindOccurrenceIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * Get the occurrence's FieldId (if any).
	 * @return occurrence's FieldId
	 */
	public String getFieldId()
	{
		return  iDocumentFindOccurrenceIteratorInvoker.getFieldId(this);

	}


	/**
	 * Get the ink segment of the occurrence (if any).
	 * @return	occurrence's ink segment
	 */
	public String getInkSegment()
	{
		return  iDocumentFindOccurrenceIteratorInvoker.getInkSegment(this);

	}


	/**
	 * Get the occurrence's Label (if any).
	 * @return occurrence's Label
	 */
	public String getLabel()
	{
		return  iDocumentFindOccurrenceIteratorInvoker.getLabel(this);

	}


	/**
	 * Get the occurrence's engine PageId (if any).
	 * @return occurrence's engine PageId
	 */
	public String getPageId()
	{
		return  iDocumentFindOccurrenceIteratorInvoker.getPageId(this);

	}


	/**
	 * Get the index of the query, if one was specified with an <code>OrQuery</code>, that "triggered" this occurrence.
	 * @return index of the query
	 */
	public int getQueryIndex()
	{
		// The index is returned as the invoker gives it, with no range check here.
		return  iDocumentFindOccurrenceIteratorInvoker.getQueryIndex(this);

	}


	/**
	 * Get the occurrence's Score (if any).
	 * @return occurrence's Score
	 */
	public float getScore()
	{
		return  iDocumentFindOccurrenceIteratorInvoker.getScore(this);

	}






}
