/*
 * Creates and reads a native line primitive, an ink stroke described by a line segment and a
 * decoration at each end. create checks its inputs and fills a native initializer with the
 * segment, the two decorations and an optional UTF-8 label. It then asks the engine to build the
 * object and wraps the returned handle. The getters query that object through a shared primitive
 * invoker.
 */
package com.evtatec.ink;

import com.evtatec.engine.Engine;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.geometry.LineSegment;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.geometry.voLineSegment;
import com.evtatec.internal.ink.IPrimitiveInvoker;
import com.evtatec.internal.ink.ServiceInitializer;
import com.evtatec.internal.ink.VO_INK_T;
import com.evtatec.internal.ink.voLinePrimitiveInitializer;

import java.io.UnsupportedEncodingException;

public final class LinePrimitive extends InkStroke {
	static {
		ServiceInitializer.initialize();
	}
	
	/**
	 * One invoker is shared by every instance; each call passes the primitive itself.
	 */
	private static final IPrimitiveInvoker iPrimitiveInvoker =
		new IPrimitiveInvoker();
	
	/**
	 * Convenience form that creates the primitive without a label.
	 */
	public static final LinePrimitive create(Engine engine, LineSegment data,
		 DecorationType firstDecoration, DecorationType lastDecoration)
		throws NullPointerException, IllegalStateException,
		LimitExceededException, OutOfMemoryException
	{
		return create(engine, data, firstDecoration, lastDecoration, null);
	}
	
	public static final LinePrimitive create(Engine engine, LineSegment data,
		DecorationType firstDecoration, DecorationType lastDecoration,
		String label) throws NullPointerException, IllegalStateException,
		LimitExceededException, OutOfMemoryException
	{
		// A null engine or segment is rejected, while a null decoration falls back to NONE.
		if (engine == null)
			throw new NullPointerException("invalid parent engine: null is " +
				"not allowed");
		if (data == null)
			throw new NullPointerException("invalid data: null is not allowed");
		if (firstDecoration == null)
			firstDecoration = DecorationType.NONE;
		if (lastDecoration == null)
			lastDecoration = DecorationType.NONE;
		final voLinePrimitiveInitializer initializer =
			new voLinePrimitiveInitializer();
		initializer.data.copyFrom(data);
		initializer.firstDecoration.set(firstDecoration.getValue());
		initializer.lastDecoration.set(lastDecoration.getValue());
		initializer.charset.set(0L);
		if (label == null) {
			// A null label is sent as a byte count of zero.
			initializer.unit.byteCount.set(0L);
		} else {
			try {
				// The count is in encoded bytes, not characters: a label of one é gives 2; an
				// empty label gives 0 and leaves bytes unset.
				final byte[] utf8Bytes = label.getBytes("UTF-8");
				if (utf8Bytes.length > 0)
					initializer.unit.bytes.set(
						Int8.newArray(utf8Bytes)[0]);
				initializer.unit.byteCount.set(utf8Bytes.length);
			} catch (UnsupportedEncodingException e) {
				// Every JVM must support UTF-8, so this branch is treated as impossible.
				throw new AssertionError("Non conforming JVM");
			}
		}
		// The initializer and its size go to the engine, which returns the handle of the new
		// object.
		final long instance = Library.createObject(engine.getNativeReference(),
			VO_INK_T.VO_LinePrimitive.getValue(), new Pointer(initializer),
			initializer.getSize());
		return new LinePrimitive(engine, instance);
	}
	
	LinePrimitive(Engine engine, long instance)
		throws NullPointerException, IllegalArgumentException
	{
		super(engine, instance);
	}
	
	/**
	 * Fills the caller's segment through a temporary native segment instead of returning a new
	 * one.
	 */
	public final void getData(LineSegment data) {
		final voLineSegment iData = new voLineSegment();
		iPrimitiveInvoker.getData(this, iData);
		iData.copyTo(data);
	}
	
	/**
	 * Class of DecorationType, looked up by name on first use and cached for later calls.
	 */
	static Class decorationTypeClass;
	
	public DecorationType getFirstDecoration() {
		final int firstDecoration = iPrimitiveInvoker.getFirstDecoration(this);
		// valueOf maps the native int to the matching constants, and the first result is returned.
		return (DecorationType) DecorationType.valueOf((decorationTypeClass == null)
			? (decorationTypeClass = classForName("com.evtatec.ink.DecorationType"))
			: decorationTypeClass,
			firstDecoration)[0];
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError, keeping the lookup failure as its cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	public float getFirstTangentAngle() {
		return iPrimitiveInvoker.getFirstTangentAngle(this);
	}

	public DecorationType getLastDecoration() {
		final int lastDecoration = iPrimitiveInvoker.getLastDecoration(this);
		return (DecorationType) DecorationType.valueOf((decorationTypeClass == null)
			? (decorationTypeClass = classForName("com.evtatec.ink.DecorationType"))
			: decorationTypeClass,
			lastDecoration)[0];
	}

	public float getLastTangentAngle() {
		return iPrimitiveInvoker.getLastTangentAngle(this);
	}

}
