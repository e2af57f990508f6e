package com.evtatec.writeradaptation;

import com.evtatec.engine.CanceledException;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IAttachTarget;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.IRunnable;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.NotCompiledException;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.IRunnableInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.writeradaptation.ServiceInitializer;
import com.evtatec.internal.writeradaptation.VO_WRITERADAPTATION_T;

/**
 * Wraps a native trainer. Attach and run delegate to shared invokers that take this object as the
 * target.
 */
public final class WriterAdaptationTrainer extends EngineObject implements IAttachTarget, IRunnable
{
	private static final IAttachTargetInvoker iAttachTargetInvoker;
	private static final IRunnableInvoker iRunnableInvoker;

	static
	{
		// Runs first in this block, so the service is registered before the invokers below are
		// constructed. The collector builds its invokers in field initializers, which run before
		// its static block.
		ServiceInitializer.initialize();
		
		iAttachTargetInvoker = new IAttachTargetInvoker();
		iRunnableInvoker = new IRunnableInvoker();
	}
	
	/**
	 * @throws IllegalArgumentException        	
	 * @throws NullPointerException        
	 */
	WriterAdaptationTrainer(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		// Package-private constructor: callers outside the package get instances only through
		// create().
		super(engine, nativeReference);
	}

	/**
	 * A writer adaptation trainer allows to update a profile based on a model file (the external state of the dynamic 
	 * feature set). It requires a properly loaded writer adaptation profile. Multiple model can compute their updates 
	 * according to this single profile. Once a model has been updated, the writer adaptation trainer can 
	 * store the recognizer model into this same model file. In case the model was saved by a recognizer at a previous 
	 * time, the writer adaptation trainer updates the model, and then saves it automatically before returning. The 
	 * main purpose of the automatic save is to prevent any mismatch between model and profile 
	 * internal states; everytime the model is loaded, it updates the profile in order to obtain a computable 
	 * internal state. To free the resources associated with this trainer, you must invoke the {@link EngineObject#dispose()} method when you are done using it. 
	 * This object requires the engine to be at least in a COMPILED state
	 * @param engine the Engine
	 * @return a writer adaptation trainer object
	 * @throws NullPointerException engine is null
	 * @throws IllegalStateException engine is disposed
	 * @throws OutOfMemoryException
	 * @throws LimitExceededException
	 */
	public final static WriterAdaptationTrainer create(Engine engine) throws NullPointerException	
	{
		// Checked before getNativeReference() so a null engine gives this message.
		if (engine == null) {
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		
		// According to its documentation the engine must be at least COMPILED. The caller owns the
		// trainer and must dispose it.
		return new WriterAdaptationTrainer( engine, Library.createObject(engine.getNativeReference(), VO_WRITERADAPTATION_T.VO_WriterAdaptationTrainer.getValue()));		
	}
	
	@Override
	public final void attach(EngineObject object) throws NullPointerException, InvalidObjectException, IllegalStateException, NotCompiledException 
	{
		// NotCompiledException in the signature marks the compilation requirement on attached
		// objects.
		iAttachTargetInvoker.attach(this, object);
	}
	
	@Override
	public final void detach(EngineObject object) throws NullPointerException, IllegalStateException, InvalidObjectException 
	{
		iAttachTargetInvoker.detach(this, object);
	}
	
	@Override
	public final EngineObject getAttachedAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException 
	{
		return iAttachTargetInvoker.getAttachedAt(this, index);
	}
	
	/**
	 * Update all attached model for computing writer adaptation (profile) data for each model. 
	 * @throws IllegalStateException
	 */
	@Override
	public final void run() throws IllegalStateException 
	{		
		// A null progress means no progress reporting and no way to cancel. The signature of this
		// overload therefore omits CanceledException.
		iRunnableInvoker.run(this, null);
	}
	
	/**
	 * Update all attached model for computing writer adaptation (profile) data for each model. 
	 * You can provide a progess object in order observe the process
	 * @param progress Optional. Hold CANCELING or RESTARTING request from the client side
	 * @throws IllegalStateException engine is disposed
	 * @throws CanceledException process is canceled
	 */
	@Override
	public final void run(IProgress progress) throws IllegalStateException, CanceledException 
	{
		// The progress object may be null. A cancel request from it ends the run with
		// CanceledException.
		iRunnableInvoker.run(this, progress);		
	}

	@Override
	public final int getAttachedCount() throws IllegalStateException
	{
		return iAttachTargetInvoker.getAttachedCount(this);
	}
}
