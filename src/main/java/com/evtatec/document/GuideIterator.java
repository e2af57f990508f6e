package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.document.IGuideIteratorInvoker;

/**
 * <code>GuideIterator</code> iterates over a set of {@link GuideData}s from a {@link Layout}.
 */
public class GuideIterator extends Iterator
{
	/**
	 * One invoker shared by all guide iterators.
	 */
	private static IGuideIteratorInvoker iGuideIteratorInvoker = new IGuideIteratorInvoker();

	GuideIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * Get guide data.
	 * @return guide's data
	 */
	public GuideData getData()
	{
		return  iGuideIteratorInvoker.getData(this);

	}


	/**
	 * Get ID from guide data.
	 * @return guide's data ID
	 */
	public String getId()
	{
		return  iGuideIteratorInvoker.getId(this);

	}






	/**
	 * Remove the guide, can only be used in a for() loop (IIob::IteratorState::BEFORE_NEXT)
	 */
	public void remove()
	{
		// No iteration-state check is made here. The call goes straight to the invoker.
		iGuideIteratorInvoker.remove(this);

	}




}
