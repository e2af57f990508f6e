/*
 * Fetches the find result from a native result provider. getResult resolves the engine and target
 * references, looks up the IFindResultProvider interface, passes both references in
 * GetResultParameters and calls function 0. A returned pointer of 0 routes to Library.getError.
 * Otherwise EngineObjectFactory wraps the pointer as a FindResult, using the fixed FindResult
 * type.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.inksearch.FindResult;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

public final class IFindResultProviderInvoker {

	private static final int GET_RESULT = 0 ;
	private static final int IFACE = VO_INKSEARCH_I.VO_IFindResultProvider.getValue() ;

	public final FindResult getResult( EngineObject oTarget ) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
	{
		if( oTarget == null )
			throw new NullPointerException( "invalid target: null is not allowed" ) ;
		final Engine engine = oTarget.getEngine() ;
		final long engRef = engine.getNativeReference() ;
		final long targRef = oTarget.getNativeReference() ;
		final long ifaceRef = Library.getInterface( engRef, targRef, IFACE ) ;
		final GetResultParameters parameters = new GetResultParameters() ;
		parameters.engine.set( engRef ) ;
		parameters.target.set( targRef ) ;
		final long ref = Library.invokePointerInterfaceFunction( engRef, ifaceRef, GET_RESULT, parameters ) ;
		if( ref == 0 )
			Library.getError( engRef ) ;
		// Because this runs only in assertion-enabled runs, a mismatched native type is caught
		// here only then.
		assert( VO_INKSEARCH_T.VO_FindResult.getValue() == Library.getType( engRef, ref ) ) ;
		return (FindResult)EngineObjectFactory.create( engine, VO_INKSEARCH_T.VO_FindResult.getValue(), ref ) ;
	}

	/**
	 * Holds the engine then the target, filled in that order by getResult.
	 */
	private static final class GetResultParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer() ;
		final OpaquePointer target = new OpaquePointer() ;
	}
}
