package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.Iterator;
import com.evtatec.internal.document.IPenIteratorInvoker;

/**
 * PenIterator is an Iterator on PenData
 */
public class PenIterator extends Iterator {
	
	/**
	 * One invoker is shared by all iterators; each call passes this iterator to say which native
	 * element is used.
	 */
	static private IPenIteratorInvoker iPenIteratorInvoker = new IPenIteratorInvoker();
	
	PenIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}
	
	/**
	 * Returns the data referred by this iterator
	 * 
	 * @return a PenData containing value referred by this iterator
	 */
	public PenData getData() {
		return iPenIteratorInvoker.getData(this);
	}
	
	/**
	* Returns the object id referred by this iterator
	*
	*@return pen element identifier
	*/
	public String getId() {
		return iPenIteratorInvoker.getId(this);
	}
	
	/**
	 * Sets the data referred by this iterator
	 * 
	 * @param data
	 */
	public void setData(PenData data) {
		// data goes to the invoker as given, with no null check here.
		iPenIteratorInvoker.setData(this, data);
	}

}
