package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.ReadOnlyPropertyException;
import com.evtatec.engine.Version;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.text.ServiceInitializer;
import com.evtatec.internal.text.VO_RESOURCE_PROP;
import com.evtatec.internal.text.VO_RESOURCE_TPROP;
import com.evtatec.internal.text.VO_TEXT_T;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Base class for engine resources. Subclasses pass in a reference to an existing native resource.
 * The static methods work on the engine's Resource type, not on one instance.
 */
public abstract class Resource extends EngineObject {
	
	static
	{
		// Registers the text service with the native library before any method in this class calls
		// Library.
		ServiceInitializer.initialize();
	}
	
	/**
	 * The default user limit, before calling {@link Resource#setUserLimit(Engine, int)}
	 */
	public static final int DEFAULT_USER_LIMIT = 128;
	
	/**
	 * The trailing '*' lets the empty string match. Length is checked separately in setName, so
	 * this pattern only restricts which characters are allowed.
	 */
	private final static Pattern PATTERN = Pattern.compile("[a-zA-Z0-9\\_\\+\\/\\-\\.]*");
	
	/**
	 * @param engine The engine
	 * @param nativeReference a valid reference to the Native Resource.
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	protected Resource(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException 
	{
		super(engine, nativeReference);
	}
	
	/**
	 * Get the number of open resources from the engine
	 * @param engine The engine
	 * @throws IllegalStateException the engine is disposed
	 * @throws NullPointerException the engine is null
	 * @return the number of open resources 
	 */
	public final static int getUserCount(Engine engine) throws NullPointerException, IllegalStateException
	{
		// Checked before engine.getNativeReference() so the caller gets this message instead of a
		// bare dereference failure.
		if (engine == null) {
			throw new NullPointerException("invalid engine: null is not allowed");
		}

		// Out-parameter: the native call writes the count into ui through the Pointer.
		UInt32 ui = new UInt32();
		Library.getTypeProperty(engine.getNativeReference(), VO_TEXT_T.VO_Resource.getValue(), 
				VO_RESOURCE_TPROP.VO_USER_RES_COUNT.getValue(), new Pointer(ui));
		
		return (int) ui.get();			
	}
	
	/**
	 * Get the resource limit of this engine
	 * @param engine The engine
	 * @throws IllegalStateException the engine is disposed
	 * @throws NullPointerException the engine is null
	 * @return the resource limit 
	 */
	public final static int getUserLimit(Engine engine) throws NullPointerException, IllegalStateException
	{
		if (engine == null) {
			throw new NullPointerException("invalid engine: null is not allowed");
		}

		UInt32 ui = new UInt32();
		// Same type-level property that setUserLimit and resetUserLimit write.
		Library.getTypeProperty(engine.getNativeReference(), VO_TEXT_T.VO_Resource.getValue(), 
				VO_RESOURCE_TPROP.VO_USER_RES_LIMIT.getValue(), new Pointer(ui));
		
		return (int) ui.get();			
	}
	
	/**
	 * Reset the resource limit of this engine to the default value {@link Resource#DEFAULT_USER_LIMIT}
	 * @param engine The engine
	 * @throws IllegalStateException the engine is disposed
	 * @throws NullPointerException the engine is null
	 */
	public final static void resetUserLimit(Engine engine) throws NullPointerException, IllegalStateException
	{
		if (engine == null) {
			throw new NullPointerException("invalid engine: null is not allowed");
		}

		// Passing Pointer.NULL as the value is how the limit is reset to DEFAULT_USER_LIMIT, as
		// opposed to setting an explicit number.
		Library.setTypeProperty(engine.getNativeReference(), VO_TEXT_T.VO_Resource.getValue(), 
				VO_RESOURCE_TPROP.VO_USER_RES_LIMIT.getValue(), Pointer.NULL);			
	}
	
	/**
	 * Set the new resource limit of this engine
	 * @param engine The engine
	 * @param limit the new resource limit &gt= 0
	 * @throws IllegalStateException the engine is disposed
	 * @throws NullPointerException the engine is null
	 * @throws IllegalArgumentException the new limit is negative
	 */
	
	public final static void setUserLimit(Engine engine, int limit) throws NullPointerException, IllegalStateException, IllegalArgumentException
	{
		if (engine == null) {
			throw new NullPointerException("invalid engine: null is not allowed");
		}
		
		// The limit is stored as an unsigned 32-bit value, so negative ints are rejected here
		// before conversion.
		if (limit < 0) {
			throw new IllegalArgumentException("invalid limit: must be >= 0");
		}
		
		UInt32 ui = new UInt32();
		ui.set(limit);
		
		Library.setTypeProperty(engine.getNativeReference(), VO_TEXT_T.VO_Resource.getValue(), 
				VO_RESOURCE_TPROP.VO_USER_RES_LIMIT.getValue(), new Pointer(ui));			
	}
	
	/**
	 * Get the resource name
	 * @return the resource name
	 * @throws IllegalStateException the engine is disposed
	 */
	
	public final String getName()throws IllegalStateException
	{
		voString name = new voString();
		// First pass asks for the size only: with byteCount 0 and no buffer, the native call
		// reports how many bytes the name needs.
		name.byteCount.set(0);
		Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RESOURCE_PROP.VO_RESOURCE_NAME.getValue(), new Pointer(name));
		
		// An empty name returns early. A zero-length array would have no buffer[0] to pass as the
		// target.
		if (name.byteCount.get() == 0) {
			return "";
		}
		
		Int8[] buffer = Int8.newArray((int) name.byteCount.get());
		// Points the native string at the first element so the second call can fill the whole
		// array.
		name.bytes.set(buffer[0]);
		// Second pass, same property, now with a buffer of byteCount bytes. For example, a 5-byte
		// name gives a 5-element buffer.
		Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RESOURCE_PROP.VO_RESOURCE_NAME.getValue(), new Pointer(name));
		
		try {
			
			// ASCII is enough because setName only accepts characters from PATTERN, which are all
			// single-byte ASCII.
			return new String(Int8.toByteArray(buffer), "ASCII");		
			
		} catch (UnsupportedEncodingException e) {		
			// Every Java platform must support US-ASCII, so this branch cannot run.
			throw new AssertionError("unreachable code");			
		}
		
	}
	
	/**
	 * Get the resource version
	 * @return the resource version X.Y.Z
	 * @throws IllegalStateException the engine is disposed
	 */
	
	public final Version getVersion() throws IllegalStateException
	{
		UInt32 ui = new UInt32();
		Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RESOURCE_PROP.VO_RESOURCE_VERSION.getValue(), new Pointer(ui));
		
		// The native property holds the whole version packed into one 32-bit value. Version
		// unpacks it.
		Version v = new Version((int)ui.get());
		return v;		
	}
	
	/**
	 * Set the new name of this resource. Name theoretically are unique (not necessarily true) for a 
	 * given type. The stored name must not exceed 56 characters and is only composed of alphanumeric characters
	 * and one of the allowed special characters [_+/-.].  
	 * @param name The new name of the resource
	 * @throws IllegalStateException the engine is disposed
	 * @throws NullPointerException the name is null
	 * @throws IllegalArgumentException the name is too long or invalid
	 * @throws ReadOnlyPropertyException the resource does not allow rename
	 */
	
	public final void setName(String name) throws IllegalStateException, NullPointerException, IllegalArgumentException, ReadOnlyPropertyException 
	{
		if (name == null) {
			throw new NullPointerException("invalid name, null is not allowed");
		}
		
		// Length is checked before the pattern so an over-long name reports the length error.
		if (name.length() > 56) {
			throw new IllegalArgumentException("invalid name: must be a sequence of at most 56 characters");
		}
		
		// PATTERN accepts the empty string, so "" passes both checks and reaches the else branch
		// below.
		if (!PATTERN.matcher(name).matches()) {
			throw new IllegalArgumentException("invalid character in name: must be a sequence of at most 56 characters taken from among the following: ['a'...'z', 'A'...'Z', '0'...'9', '_', '+', '/', '-', '.']");
		}

		voString n = new voString();
		
		try {
			
			if (name.length() != 0) {
				
				// PATTERN guarantees one byte per character, so data.length equals name.length(),
				// at most 56.
				byte[] data = name.getBytes("ASCII");
				Int8[] buffer = Int8.newArray(data);
				n.bytes.set(buffer[0]);
				n.byteCount.set(data.length);
				
			} else {
				// Int8.newArray on empty data would have no element to point at. A single Int8
				// gives a valid address paired with byteCount 0.
				n.bytes.set(new Int8());
				n.byteCount.set(0);
			}
			
		} catch (UnsupportedEncodingException e) {		
			throw new AssertionError("i hate Java checked exceptions !");			
		}
		
		Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RESOURCE_PROP.VO_RESOURCE_NAME.getValue(), new Pointer(n));
	}
	
	/**
	 * Set the new version of this resource. The version is theoretically unique for a 
	 * given type and name. 
	 * @param major the major version number
	 * @param minor the minor version number
	 * @throws IllegalStateException the engine is disposed
	 * @throws IllegalArgumentException the version number is invalid
	 * @throws ReadOnlyPropertyException the resource does not allow to change the version
	 */
	public final void setVersion(int major, int minor) throws IllegalStateException, IllegalArgumentException, ReadOnlyPropertyException
	{
		UInt32 ui = new UInt32();
		// Version packs major and minor into the single value the native property stores.
		Version v = new Version(major, minor);
		ui.set((long) v.getValue());
		
		Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RESOURCE_PROP.VO_RESOURCE_VERSION.getValue(), new Pointer(ui));						
	}

	/**
	 * Set the new version of this resource. The version is theoretically unique for a 
	 * given type and name. 
	 * @param major the major version number
	 * @param minor the minor version number
	 * @param fix the revision number
	 * @throws IllegalStateException the engine is disposed
	 * @throws IllegalArgumentException the version number is invalid
	 * @throws ReadOnlyPropertyException the resource does not allow to change the version
	 */
	
	public final void setVersion(int major, int minor, int fix) throws IllegalStateException, IllegalArgumentException, ReadOnlyPropertyException
	{
		UInt32 ui = new UInt32();
		Version v = new Version(major, minor, fix);
		ui.set((long) v.getValue());
		
		Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RESOURCE_PROP.VO_RESOURCE_VERSION.getValue(), new Pointer(ui));						
	}
	
	/**
	 * Set the new version of this resource. The version is theoretically unique for a 
	 * given type and name. 
	 * @param version the version to copy
	 * @throws IllegalStateException the engine is disposed
	 * @throws NullPointerException version is null
	 * @throws ReadOnlyPropertyException the resource does not allow to change the version
	 */
	
	public final void setVersion(Version version) throws IllegalStateException, NullPointerException, ReadOnlyPropertyException
	{
		
		UInt32 ui = new UInt32();
		// A null version fails here with NullPointerException, as the javadoc states.
		ui.set((long) version.getValue());
		
		Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RESOURCE_PROP.VO_RESOURCE_VERSION.getValue(), new Pointer(ui));						
	}
				
}
