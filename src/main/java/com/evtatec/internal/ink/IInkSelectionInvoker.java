/*
 * Wraps the native ink-selection interface behind plain Java calls. Each public method takes the
 * target's engine and native reference and looks up the IFACE interface on that target with
 * Library.getInterface. It then fills a private ParameterList subclass with the arguments and
 * invokes one function slot by index. Boolean slots report failure as false and getInk reports it
 * as zero; either way Library.getError(engine) is called next. String arguments become UTF-8 bytes
 * wrapped in a voString, passed as a first byte plus a byte count, with the charset field set to
 * 0. The class keeps no instance state, so calls do not depend on each other's order.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.ink.SelectionModifier;
import com.evtatec.internal.engine.Int64;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voCircle;

import java.io.UnsupportedEncodingException;

public final class IInkSelectionInvoker
{

	/**
	 * Function slot indices given to the invoke calls to choose which function of the IFACE
	 * interface runs. They are declared in name order, not slot order, and each public method uses
	 * exactly one.
	 */
	private static final int ADJUST_TO_STROKE_BOUNDARIES = 6;
	private static final int ADJUST_TO_TAG_BOUNDARIES = 7;
	private static final int GET_INK = 0;
	private static final int HIT_STROKE = 8;
	private static final int HIT_TAG = 9;
	private static final int PARSE = 1;
	private static final int SELECT_INTERVAL = 2;
	private static final int SELECT_INTERVALS = 5;
	private static final int SELECT_STROKE = 4;
	private static final int SELECT_TAG = 3;

	/**
	 * Interface identifier read once at class load; every call looks up the interface pointer for
	 * its own target with it and does not cache that pointer.
	 */
	private static final int IFACE = VO_INK_I.VO_IInkSelection.getValue();

	/**
	 * Sends lengthRatio unchanged as a 32-bit float; no range check is made here, so any limits on
	 * it are left to the native function.
	 */
	public final void adjustToStrokeBoundaries(EngineObject target, float lengthRatio)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final AdjustToStrokeBoundariesParameters params = new AdjustToStrokeBoundariesParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.lengthRatio.set(lengthRatio);
		// A false result means the native call failed; Library.getError is then called, and the
		// method ends normally if that call returns.
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, ADJUST_TO_STROKE_BOUNDARIES, params))
			Library.getError(engine);
	}

	/**
	 * Like adjustToStrokeBoundaries, but it also sends a tag name encoded as UTF-8 and an overlap
	 * ratio instead of a length ratio.
	 */
	public final void adjustToTagBoundaries(EngineObject target, String tagName, float overlapRatio)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);

		final voString voTagName = new voString();
		try
		{
			// The native side receives a byte pointer plus a length rather than a Java string; for
			// example "ab" gives 2 bytes and a byteCount of 2, while a non-ASCII character takes
			// two or more bytes, so byteCount can exceed tagName.length().
			byte[] bytes = tagName.getBytes("UTF-8");
			final Int8[] int8s = Int8.newArray(bytes);
			
			// Only the first element is stored, as the start of the byte run, and byteCount says
			// how many bytes follow; no terminating zero is appended.
			voTagName.bytes.set(int8s[0]);
			voTagName.byteCount.set(bytes.length);
		}
		catch(UnsupportedEncodingException uee)
		{
			// Every Java platform must support UTF-8, so this branch signals a broken runtime, not
			// bad input.
			throw new AssertionError("Non conforming JVM");
		}

		final AdjustToTagBoundariesParameters p = new AdjustToTagBoundariesParameters();
		p.engine.set(engine);
		p.target.set(pTarget);
		// charset is sent as 0 even though the bytes themselves are UTF-8.
		p.charset.set(0L);
		p.tagName.set(voTagName);
		p.overlapRatio.set(overlapRatio);
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, ADJUST_TO_TAG_BOUNDARIES, p))
			Library.getError(engine);
	}

	/**
	 * Returns the raw native pointer from the GET_INK slot; zero signals failure, and that zero is
	 * still returned if Library.getError returns.
	 */
	public final long getInk(EngineObject target)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final GetInkParameters params = new GetInkParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		final long result = Library.invokePointerInterfaceFunction(engine, pIface, GET_INK, params);
		if (result == 0L)
			Library.getError(engine);
		return result;
	}

	/**
	 * The circle is passed by reference and the selection modifier as the integer from getValue().
	 */
	public final void hitStroke(EngineObject target, voCircle circle, SelectionModifier modifier)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final HitStrokeParameters params = new HitStrokeParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.circle.set(circle);
		params.modifier.set(modifier.getValue());
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, HIT_STROKE, params))
			Library.getError(engine);
	}

	/**
	 * Combines the tag-name encoding of adjustToTagBoundaries with a hit circle; tagId is an Int64
	 * holder passed through a Pointer field, unlike selectTag, which passes a plain long by value.
	 */
	public final void hitTag(EngineObject target, String tagName, voCircle circle, Int64 tagId, SelectionModifier modifier)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);

		final voString voTagName = new voString();
		try
		{
			byte[] bytes = tagName.getBytes("UTF-8");
			final Int8[] int8s = Int8.newArray(bytes);
			
			voTagName.bytes.set(int8s[0]);
			voTagName.byteCount.set(bytes.length);
		}
		catch(UnsupportedEncodingException uee)
		{
			throw new AssertionError("Non conforming JVM");
		}

		final HitTagParameters p = new HitTagParameters();
		p.engine.set(engine);
		p.target.set(pTarget);
		p.charset.set(0L);
		p.tagName.set(voTagName);
		p.circle.set(circle);
		p.tagId.set(tagId);
		p.modifier.set(modifier.getValue());
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, HIT_TAG, p))
			Library.getError(engine);
	}

	/**
	 * Sends the given string as UTF-8 bytes together with the modifier, using the same voString
	 * layout as the tag-name methods.
	 */
	public final void parse(EngineObject target, String string, SelectionModifier modifier)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		
		final voString voString = new voString();
		try
		{
			byte[] bytes = string.getBytes("UTF-8");
			final Int8[] int8s = Int8.newArray(bytes);
			
			// For an empty string the guard skips reading int8s[0]: the byte pointer stays unset
			// and byteCount is 0, and the call still goes ahead.
			if (bytes.length > 0)
				voString.bytes.set(int8s[0]);
			voString.byteCount.set(bytes.length);
		}
		catch(UnsupportedEncodingException uee)
		{
			throw new AssertionError("Non conforming JVM");
		}

		final ParseParameters params = new ParseParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.string.set(voString);
		params.charset.set(0L);
		params.modifier.set(modifier.getValue());
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, PARSE, params))
			Library.getError(engine);
	}

	/**
	 * The voInkInterval is passed by reference, so its whole structure reaches the native call
	 * rather than a copy of single fields.
	 */
	public final void selectInterval(EngineObject target, voInkInterval interval, SelectionModifier modifier)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final SelectIntervalParameters params = new SelectIntervalParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.interval.set(interval);
		params.modifier.set(modifier.getValue());
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, SELECT_INTERVAL, params))
			Library.getError(engine);
	}

	/**
	 * Only the native reference of the intervals object is passed; it reuses
	 * SelectObjectParameters with selectStroke, and only the slot index tells the two calls apart.
	 */
	public final void selectIntervals(EngineObject target, EngineObject intervals, SelectionModifier modifier)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIntervals = intervals.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final SelectObjectParameters params = new SelectObjectParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.object.set(pIntervals);
		params.modifier.set(modifier.getValue());
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, SELECT_INTERVALS, params))
			Library.getError(engine);
	}

	/**
	 * The stroke goes by its native reference; the engine pointer is taken from target alone.
	 */
	public final void selectStroke(EngineObject target, EngineObject stroke, SelectionModifier modifier)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pStroke = stroke.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final SelectObjectParameters params = new SelectObjectParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.object.set(pStroke);
		params.modifier.set(modifier.getValue());
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, SELECT_STROKE, params))
			Library.getError(engine);
	}

	/**
	 * tagId goes by value as a 64-bit integer rather than through a holder as in hitTag.
	 */
	public final void selectTag(EngineObject target, long tagId, SelectionModifier modifier)
	{
		final long engine = target.getEngine().getNativeReference();
		final long pTarget = target.getNativeReference();
		final long pIface = Library.getInterface(engine, pTarget, IFACE);
		final SelectTagParameters params = new SelectTagParameters();
		params.engine.set(engine);
		params.target.set(pTarget);
		params.tagId.set(tagId);
		params.modifier.set(modifier.getValue());
		if (!Library.invokeBooleanInterfaceFunction(engine, pIface, SELECT_TAG, params))
			Library.getError(engine);
	}

	/**
	 * Argument holder for hitTag; charset is set to 0, and tagName, circle and tagId are passed by
	 * pointer.
	 */
	private static final class HitTagParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer tagName = new Pointer();
		final Pointer circle = new Pointer();
		final Pointer tagId = new Pointer();
		final Int32 modifier = new Int32();

		private HitTagParameters()
		{
		}

	}

	/**
	 * Argument holder for hitStroke; the circle travels by pointer and the modifier as a 32-bit
	 * integer.
	 */
	private static final class HitStrokeParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Pointer circle = new Pointer();
		final Int32 modifier = new Int32();

		private HitStrokeParameters()
		{
		}

	}

	/**
	 * Argument holder for adjustToTagBoundaries; it carries the same charset and tagName pair as
	 * hitTag.
	 */
	private static final class AdjustToTagBoundariesParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer tagName = new Pointer();
		final Float32 overlapRatio = new Float32();

		private AdjustToTagBoundariesParameters()
		{
		}

	}

	/**
	 * Argument holder for adjustToStrokeBoundaries, with one float besides engine and target.
	 */
	private static final class AdjustToStrokeBoundariesParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Float32 lengthRatio = new Float32();

		private AdjustToStrokeBoundariesParameters()
		{
		}

	}

	/**
	 * Shared by selectIntervals and selectStroke; object holds whichever native reference is being
	 * selected.
	 */
	private static final class SelectObjectParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer object = new OpaquePointer();
		final Int32 modifier = new Int32();

		private SelectObjectParameters()
		{
		}

	}

	/**
	 * Argument holder for selectTag, where tagId is a 64-bit value rather than a pointer.
	 */
	private static final class SelectTagParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int64 tagId = new Int64();
		final Int32 modifier = new Int32();

		private SelectTagParameters()
		{
		}

	}

	/**
	 * Argument holder for selectInterval; interval points at the caller's voInkInterval.
	 */
	private static final class SelectIntervalParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Pointer interval = new Pointer();
		final Int32 modifier = new Int32();

		private SelectIntervalParameters()
		{
		}

	}

	/**
	 * Argument holder for parse; charset is set to 0 while string points at the UTF-8 voString.
	 */
	private static final class ParseParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer string = new Pointer();
		final Int32 modifier = new Int32();

		private ParseParameters()
		{
		}

	}

	/**
	 * Holds only engine and target, the sole values getInk sets before invoking.
	 */
	private static final class GetInkParameters extends ParameterList
	{

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		private GetInkParameters()
		{
		}

	}

}
