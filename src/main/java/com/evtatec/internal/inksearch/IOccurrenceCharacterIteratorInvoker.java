/*
 * Reads per-character data from a native occurrence character iterator, adding input-range and
 * label queries to what IIteratorInvoker provides. Each query calls the same function twice on one
 * parameters object. The first call, with an empty buffer, writes back a size. Java then allocates
 * that many elements and points the structure at them, and the second call fills them. getLabel
 * has a UTF-8 String overload and a raw-bytes overload that takes a Charset.
 */
package com.evtatec.internal.inksearch;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.text.voInputRange;
import com.evtatec.internal.text.voInputRangeElement;

import java.io.UnsupportedEncodingException;

public final class IOccurrenceCharacterIteratorInvoker extends IIteratorInvoker {

	/**
	 * Function indices within the IOccurrenceCharacterIterator interface; each query invokes its
	 * index twice.
	 */
	private static final int GET_LABEL = 3 ;
	private static final int GET_INPUT_RANGE = 4 ;
	private static final int IFACE = VO_INKSEARCH_I.VO_IOccurrenceCharacterIterator.getValue() ;

	public final voInputRangeElement[] getInputRange( EngineObject oTarget ) throws NullPointerException, IllegalStateException, InvalidOperationException
	{
		if( oTarget == null )
			throw new NullPointerException( "invalid target: null is not allowed" ) ;
		final long engRef = oTarget.getEngine().getNativeReference() ;
		final long targRef = oTarget.getNativeReference() ;
		final long ifaceRef = Library.getInterface( engRef, targRef, IFACE ) ;
		final GetInputRangeParameters parameters = new GetInputRangeParameters() ;
		parameters.engine.set( engRef ) ;
		parameters.target.set( targRef ) ;
		final voInputRange range = new voInputRange() ;
		// Starts at 0 so that the count read back below reflects only what the native call wrote.
		range.count.set( 0 ) ;
		parameters.range.set( range ) ;
		// first call queries the element count, second fills the elements
		if( !Library.invokeBooleanInterfaceFunction( engRef, ifaceRef, GET_INPUT_RANGE, parameters ) )
			Library.getError( engRef ) ;
		// Sized from the count written into range; for example, a count of 4 allocates four
		// elements for the second call to fill.
		final voInputRangeElement pElements[] = voInputRangeElement.newArray( (int)range.count.get() ) ;
		// With a count of 0 the second call is skipped and an empty array is returned.
		if( pElements.length > 0 )
		{
			// Range is still referenced by parameters, so setting elements here is seen by the
			// second call without rebuilding the list.
			range.elements.set( pElements[ 0 ] ) ;
			if( !Library.invokeBooleanInterfaceFunction( engRef, ifaceRef, GET_INPUT_RANGE, parameters ) )
				Library.getError( engRef ) ;
		}
		return pElements;
	}

	public final String getLabel( EngineObject oTarget ) throws NullPointerException, IllegalStateException, InvalidOperationException
	{
		if( oTarget == null )
			throw new NullPointerException( "invalid target: null is not allowed" ) ;
		final long engRef = oTarget.getEngine().getNativeReference() ;
		final long targRef = oTarget.getNativeReference() ;
		final long ifaceRef = Library.getInterface( engRef, targRef, IFACE ) ;
		final GetLabelParameters parameters = new GetLabelParameters() ;
		parameters.engine.set( engRef ) ;
		parameters.target.set( targRef ) ;
		final voString string = new voString() ;
		string.byteCount.set( 0 ) ;
		parameters.string.set( string ) ;
		// first call queries the byte count, second fills the bytes
		if( !Library.invokeBooleanInterfaceFunction( engRef, ifaceRef, GET_LABEL, parameters ) )
			Library.getError( engRef ) ;
		// The buffer is sized to the byte count reported by the first call, so a 5-byte label
		// gives five Int8 elements, and bytes points at the first of them.
		final com.evtatec.internal.engine.Int8 pBytes[] = com.evtatec.internal.engine.Int8.newArray( (int)string.byteCount.get() ) ;
		string.bytes.set( pBytes[ 0 ] ) ;
		if( !Library.invokeBooleanInterfaceFunction( engRef, ifaceRef, GET_LABEL, parameters ) )
			Library.getError( engRef ) ;
		try {
			// This overload leaves parameters.charset unset and decodes the bytes as UTF-8.
			return new String( com.evtatec.internal.engine.Int8.toByteArray( pBytes ), "UTF-8" ) ;
		}
		catch( UnsupportedEncodingException e )
		{
			// Every Java platform supports UTF-8, so this branch cannot run.
			throw new AssertionError( "unreachable code" ) ;
		}
	}
	/**
	 * Makes the same two calls as the String overload, but passes the native reference of oCharset
	 * and returns the bytes undecoded, leaving their interpretation to the caller.
	 */
	public final byte[] getLabel( EngineObject oTarget, Charset oCharset ) throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException
	{
		if( oTarget == null )
			throw new NullPointerException( "invalid target: null is not allowed" ) ;
		if( oCharset == null )
			throw new NullPointerException( "invalid charset: null is not allowed" ) ;
		Library.checkEngine( oTarget, oCharset ) ;
		final long engRef = oTarget.getEngine().getNativeReference() ;
		final long targRef = oTarget.getNativeReference() ;
		final long csRef = oCharset.getNativeReference() ;
		final long ifaceRef = Library.getInterface( engRef, targRef, IFACE ) ;
		final GetLabelParameters parameters = new GetLabelParameters() ;
		parameters.engine.set( engRef ) ;
		parameters.target.set( targRef ) ;
		parameters.charset.set( csRef ) ;
		final voString string = new voString() ;
		string.byteCount.set( 0 ) ;
		parameters.string.set( string ) ;
		if( !Library.invokeBooleanInterfaceFunction( engRef, ifaceRef, GET_LABEL, parameters ) )
			Library.getError( engRef ) ;
		final com.evtatec.internal.engine.Int8 pBytes[] = com.evtatec.internal.engine.Int8.newArray( (int)string.byteCount.get() ) ;
		string.bytes.set( pBytes[ 0 ] ) ;
		if( !Library.invokeBooleanInterfaceFunction( engRef, ifaceRef, GET_LABEL, parameters ) )
			Library.getError( engRef ) ;
		return com.evtatec.internal.engine.Int8.toByteArray( pBytes ) ;
	}

	private static final class GetInputRangeParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer() ;
		final OpaquePointer target = new OpaquePointer() ;
		/**
		 * Points at the voInputRange, so the count and elements written by the native side land in
		 * the Java structure.
		 */
		final Pointer range = new Pointer() ;
	}

	private static final class GetLabelParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer() ;
		final OpaquePointer target = new OpaquePointer() ;
		final OpaquePointer charset = new OpaquePointer() ;
		/**
		 * Only the Charset overload sets charset; string points at the voString whose byteCount
		 * and bytes the calls fill.
		 */
		final Pointer string = new Pointer() ;
	}
}
