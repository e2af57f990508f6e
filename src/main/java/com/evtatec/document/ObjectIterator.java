package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.document.IObjectIteratorInvoker;

/**
 * <code>ObjectIterator</code> iterates over a set of objects.
 */
public class ObjectIterator extends Iterator
{
	/**
	 * One invoker shared by all object iterators.
	 */
	private static IObjectIteratorInvoker iObjectIteratorInvoker = new IObjectIteratorInvoker();

	ObjectIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}




	/**
	 * Get the url.
	 * @return url
	 */
	public String getUrl()
	{
		// Read through the invoker on each call for the object at this iterator's position.
		return  iObjectIteratorInvoker.getUrl(this);

	}











}
