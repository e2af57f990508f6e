package com.evtatec.inksearch;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.inksearch.VO_INKSEARCH_T;
import com.evtatec.internal.inksearch.voStringQueryInitializer;

import java.io.UnsupportedEncodingException;

/**
 * Create query out of a text string.
 * <p>
 * Case and accent sensitivity depend on the parameters of the query.
 * <p>
 * A text query can contain wildcards, delimited by '*' in the text string,
 * when wildcard interpretation is enabled.
 * 
 */
public final class StringQuery extends Query
{
	/**
	 * Create an instance of StringQuery
	 * (package private, use {@code StringQuery.create} factory methods).
	 * @param engine the parent engine.
	 * @param nativeReference the native reference of this object.
	 * @throws IllegalArgumentException if parent engine is not retrieved from native reference.
	 */
	StringQuery(Engine engine, long nativeReference) throws NullPointerException,
															IllegalArgumentException
	{
		super(engine, nativeReference);		
	}
	
    /**
     * Create a text string query to be used in an indexer.
     * @param engine the parent engine which builds and manages this object.
     * @param charset the charset defining the encoding used by the string.
     * @param string the actual string to be used to perform retrieval.
     * @param matchCase whether the string is case sensitive.
     * @param matchAccent whether the string is accent sensitive.
     * @param interpretWildcards whether '*' wildcard symbol is understood in string.
     * @return an instance of {@link StringQuery}.
     * @throws NullPointerException if one of parent engine, charset or string is null.
     * @throws IllegalArgumentException if string is empty.
     * @throws IllegalStateException if parent engine has not been compiled.
     * @throws InvalidObjectException if charset belongs to another engine.
     * @throws LimitExceededException if maximum number of simultaneous objects has been reached.
     * @throws OutOfMemoryException if not enough memory to perform operation.
     */
    public static final StringQuery create(
    		Engine engine,
    		Charset charset,
    		byte[] string,
    		boolean matchCase,
    		boolean matchAccent,
    		boolean interpretWildcards) throws NullPointerException,
    											IllegalStateException,
    											InvalidObjectException,
    											LimitExceededException,
    											OutOfMemoryException
    {
    	// The checks run in this order: engine, charset, charset's engine, string. A charset from
    	// another engine therefore raises InvalidObjectException even when string is also null.
    	if (engine == null)
    	{
    		throw new NullPointerException("invalid parent engine: null is not allowed");
    	}
    	if (charset == null)
    	{
    		throw new NullPointerException("invalid charset: null is not allowed");
    	}
    	// This is a reference comparison: the charset must come from this exact Engine instance,
    	// not just an equal one.
    	if (charset.getEngine() != engine)
    	{
            throw new InvalidObjectException("invalid charset: parent engine mismatch");
    	}
    	if (string == null)
    	{
    		throw new NullPointerException("invalid string: null is not allowed");
    	}
    	// An empty array is rejected here, so the native query never gets a byteCount of 0.
    	if (string.length == 0)
    	{
    		throw new IllegalArgumentException("invalid string: empty string is not allowed");
    	}
        final voStringQueryInitializer initializer = new voStringQueryInitializer();
        final voString str = new voString();
        // bytes points at the first element of the array built from string. byteCount on the next
        // line carries the length separately.
        str.bytes.set(Int8.newArray(string)[0]);
        // The length is in bytes in the charset's encoding, not in characters.
        str.byteCount.set(string.length);
        initializer.charset.set(charset.getNativeReference());
        initializer.string.set(str);
        // The native initializer takes flags as integers: 1 for true, 0 for false.
        initializer.matchCase.set(matchCase ? 1 : 0);
        initializer.matchAccent.set(matchAccent ? 1 : 0);
        initializer.interpretWilcards.set(interpretWildcards ? 1 : 0);
		// Compile-state, object-limit and memory errors listed above are raised here. They arrive
		// before any Java wrapper exists.
		final long nativeReference = Library.createObject(engine.getNativeReference(),
				VO_INKSEARCH_T.VO_StringQuery.getValue(),
				new Pointer(initializer));
		return new StringQuery(engine, nativeReference);
    }
    
    /**
     * Create a text string query to be used in an indexer, the string being encoded in UTF-8.
     * @param engine the parent engine which builds and manages this object.
     * @param string the actual string to be used to perform retrieval.
     * @param matchCase whether the string is case sensitive.
     * @param matchAccent whether the string is accent sensitive.
     * @param interpretWildcards whether '*' wildcard symbol is understood in string.
     * @return an instance of {@link StringQuery}.
     * @throws NullPointerException if parent engine or string is null.
     * @throws IllegalArgumentException if string is empty.
     * @throws IllegalStateException if parent engine has not been compiled.
     * @throws LimitExceededException if maximum number of simultaneous objects has been reached.
     * @throws OutOfMemoryException if not enough memory to perform operation.
     */
    public static final StringQuery create(
    		Engine engine,
    		String string,
    		boolean matchCase,
    		boolean matchAccent,
    		boolean interpretWildcards) throws NullPointerException,
    											IllegalStateException,
    											LimitExceededException,
    											OutOfMemoryException
    {
    	if (engine == null)
    	{
    		throw new NullPointerException("invalid parent engine: null is not allowed");
    	}
    	if (string == null)
    	{
    		throw new NullPointerException("invalid string: null is not allowed");
    	}
    	// This checks characters, not bytes. Any non-empty String encodes to at least one UTF-8
    	// byte, so the byte count below is never 0.
    	if (string.length() == 0)
    	{
    		throw new IllegalArgumentException("invalid string: empty string is not allowed");
    	}
        final voStringQueryInitializer initializer = new voStringQueryInitializer();
        final voString str = new voString();
        try
        {
    		// byteCount must come from the encoded array, not string.length(). For example, "café"
    		// is 4 chars but 5 bytes in UTF-8.
    		final byte tmpBuffer[] = string.getBytes("UTF-8");
            str.bytes.set(Int8.newArray(tmpBuffer)[0]);
            str.byteCount.set(tmpBuffer.length);
        }
        catch (UnsupportedEncodingException e)
        {
        	// Every Java platform must support UTF-8, so this branch cannot run. Converting to an
        	// unchecked error keeps the checked exception out of the signature.
        	throw new AssertionError("i hate Java checked exceptions !");
        }
        // Unlike the byte[] overload, no charset reference is set on the initializer. The bytes
        // here are always UTF-8.
        initializer.string.set(str);
        initializer.matchCase.set(matchCase ? 1 : 0);
        initializer.matchAccent.set(matchAccent ? 1 : 0);
        initializer.interpretWilcards.set(interpretWildcards ? 1 : 0);
		final long nativeReference = Library.createObject(engine.getNativeReference(),
				VO_INKSEARCH_T.VO_StringQuery.getValue(),
				new Pointer(initializer));
		return new StringQuery(engine, nativeReference);
    }
}
