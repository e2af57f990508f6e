package com.evtatec.writeradaptation;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IAttachTarget;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.ModificationAccessDeniedException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.writeradaptation.IWriterAdaptationCollectorInvoker;
import com.evtatec.internal.writeradaptation.ServiceInitializer;
import com.evtatec.internal.writeradaptation.VO_WRITERADAPTATION_T;

/**
 * Wraps a native collector. Attach, detach and commit all delegate to shared invokers that take
 * this object as the target.
 */
public final class WriterAdaptationCollector extends EngineObject implements IAttachTarget
{
	/**
	 * Static field initializers run in textual order, before the static block, so these invokers
	 * are built before ServiceInitializer.initialize().
	 */
	private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();
	private final static IWriterAdaptationCollectorInvoker iWriterAdaptationCollectorInvoker = new IWriterAdaptationCollectorInvoker();

	static
	{
		// Registers the writer adaptation service before create() calls Library.createObject.
		ServiceInitializer.initialize();
	}
	
	/**
	 * @throws IllegalArgumentException        	
	 * @throws NullPointerException        
	 */
	WriterAdaptationCollector(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		// Package-private constructor: callers outside the package get instances only through
		// create().
		super(engine, nativeReference);
	}
	
	/**
	 * THe writer adaptation collector is a writer independent data structure. It allows registering writer dependent data to be collected. 
	 * Data aware objects must be registered through this object attach interface
	 * @param engine
	 * @return an writer adaptation collector object (to be disposed by the owner)
	 * @throws NullPointerException engine is null
	 * @throws IllegalStateException engine is disposed
	 * @throws OutOfMemoryException
	 * @throws LimitExceededException
	 */
	public final static WriterAdaptationCollector create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
	{
		// Checked before getNativeReference() so a null engine gives this message.
		if (engine == null) {
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		
		// The native object is created first and then wrapped. The caller owns the result and must
		// dispose it.
		return new WriterAdaptationCollector( engine, Library.createObject(engine.getNativeReference(), VO_WRITERADAPTATION_T.VO_WriterAdaptationCollector.getValue()));		
	}
	
	@Override
	public final void attach(EngineObject object) throws IllegalStateException, NullPointerException, IllegalArgumentException,	InvalidObjectException, ModificationAccessDeniedException 
	{
		iAttachTargetInvoker.attach(this, object);
	}
	
	/**
	 * Update the selected writer profile with internally collected ink
	 * @throws IllegalStateException engine disposed
	 */
	public final void commit() throws IllegalStateException
	{
		// Pushes the ink gathered from attached objects into the selected writer profile.
		iWriterAdaptationCollectorInvoker.commit(this);
	}

	@Override
	public final void detach(EngineObject object) throws IllegalStateException,	NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException 
	{
		iAttachTargetInvoker.detach(this, object);
	}
	
	@Override
	public final EngineObject getAttachedAt(int index) throws IllegalStateException,IndexOutOfBoundsException, LimitExceededException
	{
		return iAttachTargetInvoker.getAttachedAt(this, index);
	}
	
	@Override
	public final int getAttachedCount()	throws IllegalStateException 
	{
		return iAttachTargetInvoker.getAttachedCount(this);
	}		
}
