/*
 * Fetches the indexing result from a native provider through function 0 of the
 * IIndexingResultProvider interface, passing the engine and target references as parameters.
 * Unlike the find-result invoker, it asks Library.getType for the returned object's actual type
 * and lets EngineObjectFactory build a matching wrapper, which is then cast to Index.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.inksearch.Index;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IIndexingResultProviderInvoker {

	private static final int GET_RESULT = 0 ;
	private static final int IFACE = VO_INKSEARCH_I.VO_IIndexingResultProvider.getValue() ;
	public final Index getResult( EngineObject oTarget ) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
	{
		if( oTarget == null )
			throw new NullPointerException( "invalid target: null is not allowed" ) ;
		final GetResultParameters parameters = new GetResultParameters() ;
		final Engine engine = oTarget.getEngine() ;
		final long engRef = engine.getNativeReference() ;
		final long targRef = oTarget.getNativeReference() ;
		final long ifaceRef = Library.getInterface( engRef, targRef, IFACE ) ;
		parameters.engine.set( engRef ) ;
		parameters.target.set( targRef ) ;
		final long ref = Library.invokePointerInterfaceFunction( engRef, ifaceRef, GET_RESULT, parameters ) ;
		if( ref == 0 )
			Library.getError( engRef ) ;
		// Using the queried type lets any Index subtype the engine returns be wrapped; a type the
		// factory maps to a non-Index object fails the cast with ClassCastException.
		final int type = Library.getType( engRef, ref ) ;
		return (Index)EngineObjectFactory.create( engine, type, ref ) ;
	}

	private static final class GetResultParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer() ;
		final OpaquePointer target = new OpaquePointer() ;
	}
}
