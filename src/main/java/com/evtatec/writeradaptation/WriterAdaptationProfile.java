package com.evtatec.writeradaptation;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.writeradaptation.ServiceInitializer;
import com.evtatec.internal.writeradaptation.VO_WRITERADAPTATION_T;

/**
 * Wraps a native profile object. This class adds no operations of its own beyond creation.
 */
public final class WriterAdaptationProfile extends EngineObject
{
	static
	{
		// Must run before create() calls Library.createObject with the writer adaptation type.
		ServiceInitializer.initialize();
	}
	
	/**
	 * @throws IllegalArgumentException        	
	 * @throws NullPointerException        
	 */
	WriterAdaptationProfile(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException
	{
		super(engine, nativeReference);
	}
	
	/**
	 * A writer adaptation profile can store adaptation data from the user. It can be loaded or saved into an OutputStream or 
	 * an InputStream. Serialization is integrated into the profile class.  In order to perform any operations based on some 
	 * profile (get and set some adaptation data), the profile must be selected so this operations is performed with 
	 * a reference to a trainer ({@link WriterAdaptationTrainer} or {@link Recognizer}) This object does not require 
	 * any particular compilation state.
	 * @param engine the Engine
	 * @return a writer adaptation profile object
	 * @throws NullPointerException engine is null
	 * @throws IllegalStateException engine is disposed
	 * @throws OutOfMemoryException
	 * @throws LimitExceededException
	 */
	public final static WriterAdaptationProfile create(Engine engine) throws NullPointerException
	{
		// Checked before getNativeReference() so a null engine gives this message.
		if (engine == null) {
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		
		// Unlike the trainer, the profile needs no particular compilation state according to its
		// documentation.
		return new WriterAdaptationProfile( engine, Library.createObject(engine.getNativeReference(), VO_WRITERADAPTATION_T.VO_WriterAdaptationProfile.getValue()));		
	}	
}
