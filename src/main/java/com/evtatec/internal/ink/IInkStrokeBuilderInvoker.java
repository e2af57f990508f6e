/*
 * Wraps the native stroke-builder interface. Each method looks up the IFACE interface for its
 * target, fills a ParameterList subclass and invokes one function slot by index, calling
 * Library.getError(engine) on a false or zero result. Samples go in through either addSample
 * overload, clear needs no data, and createStroke returns a native pointer.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.UInt8;

import java.util.ArrayList;

public class IInkStrokeBuilderInvoker
{
	/**
	 * Function slot indices for the invoke calls; each of the four public methods uses one.
	 */
	private static final int ADD_SAMPLE = 1;
	private static final int ADD_SAMPLE_A_F = 3;
	private static final int CLEAR = 0;
	private static final int CREATE_STROKE = 4;

	private static final int IFACE = VO_INK_I.VO_IInkStrokeBuilder.getValue();

	/**
	 * Passes the first Float32 element as the start of the values and the array length as count;
	 * for {x, y} the count is 2.
	 */
	public final void addSample(EngineObject target, float[] values)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();

		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final Float32[] float32s = Float32.newArray(values);
		final AddSampleA_fParameters params = new AddSampleA_fParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.values.set(float32s[0]);
		params.count.set(float32s.length);
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, ADD_SAMPLE_A_F, params))
			Library.getError(engine);
	}

	/**
	 * Variadic form: each value must be a Float, Integer or Long, or else a NullPointerException
	 * or IllegalArgumentException is thrown before any native call.
	 */
	public final void addSample(EngineObject target, Object[] values)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		// One format byte per value plus a trailing 0; {1.5f, 7, 9L} gives the bytes F, I, J, 0
		// and three arguments in order: a Float64, an Int32 and an Int64.
		final UInt8[] format = UInt8.newArray(values.length + 1);
		final AddSampleParameters params = new AddSampleParameters();
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == null)
				throw new NullPointerException("invalid values[" + i + "]: null is not allowed");
			if (values[i] instanceof Float)
			{
				format[i].set('F');
				// Float values are held in a Float64, so they are widened to double when stored.
				params.addArgF();
			}
			else if (values[i] instanceof Integer)
			{
				format[i].set('I');
				params.addArgI();
			}
			else if (values[i] instanceof Long)
			{
				format[i].set('J');
				params.addArgJ();
			}
			else
			{
				throw new IllegalArgumentException("invalid values[" + i + "]: allowed Float, Integer, or Long");
			}
		}
		format[values.length].set(0);

		params.engine.set(engine);
		params.target.set(pTarget);
		params.format.set(format[0]);
		// This pass relies on varargs being appended in the same order as values, so index i names
		// the same element in both and each getArg cast matches its holder.
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] instanceof Float)
				params.getArgF(i).set(((Float) values[i]).floatValue());
			else if (values[i] instanceof Integer)
				params.getArgI(i).set(((Integer) values[i]).intValue());
			else if (values[i] instanceof Long)
				params.getArgJ(i).set(((Long) values[i]).longValue());
		}

		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, ADD_SAMPLE, params))
			Library.getError(engine);
	}

	public final void clear(EngineObject target)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final DefaultParameters params = new DefaultParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, CLEAR, params))
			Library.getError(engine);
	}

	/**
	 * Returns the native pointer from the CREATE_STROKE slot; zero means failure and is still
	 * returned if Library.getError returns.
	 */
	public final long createStroke(EngineObject target)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final DefaultParameters params = new DefaultParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		final long result = Library.invokePointerInterfaceFunction(engine, pIface, CREATE_STROKE, params);
		if (result == 0L)
			Library.getError(engine);
		return result;
	}

	/**
	 * varargs holds the typed holders in value order; they must be appended through addArg before
	 * getArg reads them, since getArg casts whatever sits at that index.
	 */
	private static final class AddSampleParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Pointer format = new Pointer();
		final ArrayList<Object> varargs = new ArrayList<Object>();

		private AddSampleParameters()
		{
		}

		public final void addArgF()
		{
			Float64 arg = new Float64();
			varargs.add(arg);
		}

		public final void addArgI()
		{
			Int32 arg = new Int32();
			varargs.add(arg);
		}

		public final void addArgJ()
		{
			Int64 arg = new Int64();
			varargs.add(arg);
		}

		public final Float64 getArgF(final int index)
		{
			return (Float64) varargs.get(index);
		}

		public final Int32 getArgI(final int index)
		{
			return (Int32) varargs.get(index);
		}

		public final Int64 getArgJ(final int index)
		{
			return (Int64) varargs.get(index);
		}

	}

	private static final class AddSampleA_fParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Pointer values = new Pointer();
		final Int32 count = new Int32();

		private AddSampleA_fParameters()
		{
		}

	}

	/**
	 * Used by clear and createStroke, which send only engine and target.
	 */
	private static final class DefaultParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		private DefaultParameters()
		{
		}

	}

}
