/*
 * Calls the native find-result interface from Java. Each method checks the target, reads the
 * native references of the engine and the target, looks up the interface by IFACE, fills a
 * GetParameters list and invokes one function by index. getGlobalScore returns the float directly.
 * getOccurrences wraps the returned native pointer as an OccurrenceIterator through
 * EngineObjectFactory. Both methods consult Library.getError on a failure result before returning.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.inksearch.OccurrenceIterator;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IFindResultInvoker {

	/**
	 * Function indices passed to the invoke calls to select which entry of the IFindResult
	 * interface runs.
	 */
	private static final int GET_GLOBAL_SCORE = 0 ;
	private static final int GET_OCCURRENCES = 1 ;
	private static final int IFACE = VO_INKSEARCH_I.VO_IFindResult.getValue() ;

	public final float getGlobalScore( EngineObject oTarget ) throws NullPointerException, IllegalStateException, InvalidOperationException
	{
		if( oTarget == null )
			throw new NullPointerException( "invalid target: null is not allowed" ) ;
		final long engRef = oTarget.getEngine().getNativeReference() ;
		final long targRef = oTarget.getNativeReference() ;
		final long ifaceRef = Library.getInterface( engRef, targRef, IFACE ) ;
		final GetParameters parameters = new GetParameters() ;
		parameters.engine.set( engRef ) ;
		parameters.target.set( targRef ) ;
		final float ret = Library.invokeFloatInterfaceFunction( engRef, ifaceRef, GET_GLOBAL_SCORE, parameters ) ;
		// a negative score signals an error
		if( ret < 0 )
			Library.getError( engRef ) ;
		return ret;
	}

	public final OccurrenceIterator getOccurrences( EngineObject oTarget ) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
	{
		if( oTarget == null )
			throw new NullPointerException( "invalid target: null is not allowed" ) ;
		final Engine engine = oTarget.getEngine() ;
		final long engRef = engine.getNativeReference() ;
		final long targRef = oTarget.getNativeReference() ;
		final long ifaceRef = Library.getInterface( engRef, targRef, IFACE ) ;
		final GetParameters parameters = new GetParameters() ;
		parameters.engine.set( engRef ) ;
		parameters.target.set( targRef ) ;
		final long ref = Library.invokePointerInterfaceFunction( engRef, ifaceRef, GET_OCCURRENCES, parameters ) ;
		// Here a native pointer of 0 marks failure, in place of the negative score that
		// getGlobalScore checks for.
		if( ref == 0 )
			Library.getError( engRef ) ;
		// This check runs only when assertions are enabled, and the factory below is given the
		// expected type constant rather than the queried one.
		assert( VO_INKSEARCH_T.VO_OccurrenceIterator.getValue() == Library.getType( engRef, ref ) ) ;
		return (OccurrenceIterator)EngineObjectFactory.create( engine, VO_INKSEARCH_T.VO_OccurrenceIterator.getValue(), ref ) ;
	}

	private static final class GetParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer() ;
		final OpaquePointer target = new OpaquePointer() ;
	}
}
