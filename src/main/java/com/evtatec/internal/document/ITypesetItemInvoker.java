/*
 * Calls the native typeset-item interface to read an item's type and fetch its ink segment. It
 * also sets the item's glyph geometry, from a parallelogram plus optional baseline and x-height
 * lines, and its primitive data, from a Structure. Each method reads the engine and target
 * handles, looks up the target's function table for this interface, fills a parameter list and
 * invokes one function by index. Native failure sends the engine handle to Library.getError. The
 * ink segment's Java class is resolved by name on first use and cached in a static field that all
 * instances share.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.geometry.Parallelogram;
import com.evtatec.ink.Glyph;
import com.evtatec.ink.InkSegment;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.Structure;
import com.evtatec.internal.geometry.voParallelogram;
import com.evtatec.internal.ink.voGlyphLines;

public final class ITypesetItemInvoker {
	
	/** The invoked interface */
	private final static int IFACE = VO_DOCUMENT_I.VO_ITypesetItem.getValue();

	//
	// IFuncArray constants
	//
	
	private static final class SetPrimitiveDataParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		/**
		 * Points at the caller's Structure; the size field that follows tells the native side how
		 * much to read.
		 */
		final Pointer data = new Pointer();
		final Int32 sizeOfData = new Int32();
	}

	/**
	 * The lines pointer may be null when the caller gives no glyph lines, while the parallelogram
	 * pointer is always set.
	 */
	private static final class SetGlyphGeometryParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
		final Pointer parallelogram = new Pointer();
		final Pointer lines = new Pointer();
	}

	/**
	 * Carries the same two handles as GetTypeParameters; the two differ only in name.
	 */
	private static final class GetInkSegmentParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}

	private static final class GetTypeParameters extends ParameterList {
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}
	
	// GetType()
	private static final int GET_TYPE = 0;
	// GetInkSegment()
	private static final int GET_INK_SEGMENT = 1;
	// SetGlyphGeometry()
	private static final int SET_GLYPH_GEOMETRY = 2;
	// SetPrimitiveData()
	private static final int SET_PRIMITIVE_DATA = 3;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers don't have
	 * to declare a checked exception.
	 */
	private static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// initCause keeps the original ClassNotFoundException as the cause, so the missing
			// class name stays visible in the stack trace.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	//
	// Functions
	//

	// lazily resolved class of the returned ink segment
	static Class inkSegmentClass;
	
	/**
	 * Wraps the returned native handle as an InkSegment, with the class fixed instead of taken
	 * from Library.getType.
	 */
	public final InkSegment getInkSegment(EngineObject target) throws IllegalStateException, InvalidOperationException {
		final Engine engine = target.getEngine();
		final long engineNativeObject = engine.getNativeReference();
		final long self = target.getNativeReference();
		
		final long fArray = Library.getInterface(engineNativeObject, self, IFACE);

		final GetInkSegmentParameters parameters = new GetInkSegmentParameters();
		parameters.engine.set(engineNativeObject);
		parameters.target.set(self);

		// A zero pointer result marks failure and leads to getError.
		final long result = Library.invokePointerInterfaceFunction(engineNativeObject, fArray, GET_INK_SEGMENT, parameters);
		if (result == 0) {
			Library.getError(engineNativeObject);
		}
		// The local copy lets the rest of the method use one value, whichever branch ran.
		final Class inkSegmentClass;
		// The first call resolves the class by name; later calls from any instance reuse the
		// static field.
		if (ITypesetItemInvoker.inkSegmentClass == null) {
			ITypesetItemInvoker.inkSegmentClass = loadClass("com.evtatec.ink.InkSegment"); //$NON-NLS-1$
			inkSegmentClass = ITypesetItemInvoker.inkSegmentClass;
		} else
			inkSegmentClass = ITypesetItemInvoker.inkSegmentClass;
		// The factory receives the Engine object, the fixed class and the raw handle to build the
		// Java wrapper.
		return (InkSegment)EngineObjectFactory.create(engine, inkSegmentClass, result);
	}


	/**
	 * Returns the type of the item.
	 * @throws IllegalStateException
	 * @throws InvalidOperationException
	 */
	public final int getType(EngineObject target) throws IllegalStateException, InvalidOperationException {

		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		
		final long fArray = Library.getInterface(engine, self, IFACE);

		final GetTypeParameters parameters = new GetTypeParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		
		final int result = Library.invokeIntInterfaceFunction(engine, fArray, GET_TYPE, parameters);
    	// Only exactly -1 is treated as failure here; any other value, negatives included, is
    	// returned as the type.
    	if (result == -1) {
    		Library.getError(engine);
    	}
    	return result;
	}


	/**
	 * Changes the glyph geometry of the item.
	 * @param target The item engine object concerned by the call to this function.
	 * @param parallelogram The new glyphs parallelogram.
	 * @param lines The new ink glyph lines (or null).
	 * @throws IllegalStateException
	 * @throws InvalidOperationException
	 */
	public void setGlyphGeometry(EngineObject target, Parallelogram parallelogram, Glyph.Lines lines)
		throws IllegalStateException, InvalidOperationException {
		
		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		
		final long fArray = Library.getInterface(engine, self, IFACE);

		// The geometry is copied into a native-layout structure before the call, so the native
		// side reads that copy rather than the Java object.
		final voParallelogram voParallelogram = new voParallelogram(parallelogram);
		final voGlyphLines voGlyphLines;
		// With lines given, only the baseline and x-height are copied; with null, a null pointer
		// is passed, so no lines are set.
		if (lines != null) {
			voGlyphLines = new voGlyphLines();
			voGlyphLines.baseline.set(lines.getBaseline());
			voGlyphLines.x_height.set(lines.getXHeight());
		}
		else {
			voGlyphLines = null;
		}

		final ITypesetItemInvoker.SetGlyphGeometryParameters parameters = new ITypesetItemInvoker.SetGlyphGeometryParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		parameters.parallelogram.set(voParallelogram);
		parameters.lines.set(voGlyphLines);
		
		// A false result leads to getError; success returns nothing.
		final boolean result = Library.invokeBooleanInterfaceFunction(engine, fArray, SET_GLYPH_GEOMETRY, parameters);
		if (!result) {
	    	Library.getError(engine);
		}
	}
	
	/**
	 * Sets the primitive data of the typeset item.
	 * @throws IllegalStateException
	 * @throws InvalidOperationException
	 */
	public void setPrimitiveData(EngineObject target, Structure primitiveData) throws IllegalStateException, InvalidOperationException {

		final long engine = target.getEngine().getNativeReference();
		final long self = target.getNativeReference();
		
		final long fArray = Library.getInterface(engine, self, IFACE);

		final SetPrimitiveDataParameters parameters = new SetPrimitiveDataParameters();
		parameters.engine.set(engine);
		parameters.target.set(self);
		// The structure is passed by pointer along with its size from getSize(), so primitiveData
		// must be non-null.
		parameters.data.set(primitiveData);
		parameters.sizeOfData.set(primitiveData.getSize());
		
		// Failure is reported by a false boolean, as in the other setters.
		final boolean result = Library.invokeBooleanInterfaceFunction(engine, fArray, SET_PRIMITIVE_DATA, parameters);
	    if (!result) {
	    	Library.getError(engine);
	    }
	}
}
