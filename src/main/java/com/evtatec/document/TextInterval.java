package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.document.ITextIntervalInvoker;
import com.evtatec.internal.document.ServiceInitializer;

/**
 * TextInterval represents an interval of text objects into a page space.
 */
public class TextInterval extends EngineObject {
	
	static {
		// Runs before the invoker field below is initialized, because static initializers run in
		// source order.
		ServiceInitializer.initialize();
	}
	
	private static final ITextIntervalInvoker iTextIntervalInvoker = new ITextIntervalInvoker();
	
	TextInterval(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
		super(engine, nativeReference);
	}
	
	/**
	 * Retrieves the first value of the interval.
	 * 
	 * @return  value of the begin of this interval
	 */
	public final int getBeginPosition() throws IllegalStateException {
		// Begin and end are separate native reads, so one read does not capture both at once.
		return iTextIntervalInvoker.getBeginPosition(this);
	}

	/**
	 * Retrieves the last value of the interval.
	 * 
	 * @return  value of the end of this interval
	 */
	public final int getEndPosition() throws IllegalStateException {
		return iTextIntervalInvoker.getEndPosition(this);
	}

	/**
	 * Retrieves the field associated with this cursor.
	 * 
	 * @return ContentField associated to this interval
	 */
	public final ContentField getField() throws IllegalStateException {
		long nativePtr;
		nativePtr = iTextIntervalInvoker.getField(this);
		// A new ContentField wrapper is made on every call, so repeated calls give distinct Java
		// objects.
		return new ContentField(getEngine(), nativePtr);
	}

	/**
	 * Sets the first value of the interval.
	 * 
	 * @param begin
	 */
	public final void setBeginPosition(int begin) throws IllegalStateException, IllegalArgumentException {
		// No local check; an out-of-range begin raises IllegalArgumentException from the invoker.
		iTextIntervalInvoker.setBeginPosition(this, begin);
	}

	/**
	 * Sets the last  value of the interval.
	 * 
	 * @param end
	 */
	public final void setEndPosition(int end) throws IllegalStateException, IllegalArgumentException {
		iTextIntervalInvoker.setEndPosition(this, end);
	}
}
