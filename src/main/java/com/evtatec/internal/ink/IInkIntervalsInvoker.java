/*
 * Wraps the native ink-intervals interface of an engine object. Each method resolves the interface
 * function table for the target, fills a ParameterList subclass with the engine and target
 * references and any extra arguments, and invokes one numbered function. Failure is detected from
 * the return value (a zero pointer, a negative count or -1) and is followed by Library.getError on
 * the engine. Outputs go into holders the caller passes in, such as the voInkInterval, the Int32
 * index and the UInt8 flag, so callers create those objects and read them after the call.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.ParameterList;

public final class IInkIntervalsInvoker
{
  /**
   * Interface identifier; the function indices below follow the order in which the public methods
   * appear.
   */
  private static final int IFACE = com.evtatec.internal.ink.VO_INK_I.VO_IInkIntervals.getValue();
  private static final int TO_SEGMENT = 0;
  private static final int GET_INTERVAL_COUNT = 1;
  private static final int GET_INTERVAL_AT = 2;
  private static final int LOOKUP = 3;
  private static final int INTERSECTS = 4;

  public final long toSegment(final com.evtatec.engine.EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);

    // The result is returned as a bare long reference, not wrapped in an EngineObject, and 0 is
    // treated as failure.
    final long result = com.evtatec.internal.engine.Library.invokePointerInterfaceFunction(engine, function, TO_SEGMENT, parameters);
    if (result == 0)
      com.evtatec.internal.engine.Library.getError(engine);

    return result;
  }

  public final int getIntervalCount(final com.evtatec.engine.EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);

    final int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(engine, function, GET_INTERVAL_COUNT, parameters);
    // Negative results mark failure, while 0 is returned unchanged.
    if (result < 0)
      com.evtatec.internal.engine.Library.getError(engine);

    return result;
  }

  /**
   * Returns nothing because the result arrives through the caller-supplied interval, passed by
   * Pointer. The caller must create the voInkInterval beforehand and read it afterwards. The index
   * is forwarded without a bounds check.
   */
  public final void getIntervalAt(
    final com.evtatec.engine.EngineObject target,
    int index,
    final voInkInterval interval)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final GetIntervalAtParameters parameters = new GetIntervalAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);
    parameters.index.set(index);
    parameters.interval.set(interval);

    if (!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(engine, function, GET_INTERVAL_AT, parameters))
      com.evtatec.internal.engine.Library.getError(engine);
  }

  /**
   * ptr_index is passed by Pointer, so a value can be written back into the caller's Int32. The
   * int result has three outcomes: -1 leads to getError, 1 gives true, and any other value gives
   * false.
   */
  public final boolean lookup(
    final com.evtatec.engine.EngineObject target,
    final voInkCursor cursor,
    final com.evtatec.internal.engine.Int32 ptr_index)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final LookupParameters parameters = new LookupParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);
    parameters.cursor.set(cursor);
    parameters.ptr_index.set(ptr_index);

    final int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(engine, function, LOOKUP, parameters);
    if (result == -1)
      com.evtatec.internal.engine.Library.getError(engine);

    return result == 1;
  }

  public final boolean intersects(
    final com.evtatec.engine.EngineObject target,
    final com.evtatec.engine.EngineObject ref,
    final com.evtatec.internal.engine.UInt8 equals)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    // Only ref's raw reference is taken. The function table and the engine argument both come from
    // target, so ref's own engine is never read.
    final long refReference = ref.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final IntersectsParameters parameters = new IntersectsParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);
    parameters.ref.set(refReference);
    // equals is passed by Pointer, like lookup's ptr_index, so the caller's UInt8 object is what
    // the call refers to.
    parameters.equals.set(equals);

    final int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(engine, function, INTERSECTS, parameters);
    if (result == -1)
      com.evtatec.internal.engine.Library.getError(engine);

    return result == 1;
  }

  /**
   * Shared by toSegment and getIntervalCount, which need only the engine and target references.
   */
  private static final class DefaultParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
  }

  private static final class GetIntervalAtParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
    private final Int32 index = new Int32();
    private final Pointer interval = new Pointer();
  }

  private static final class LookupParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
    /**
     * cursor and ptr_index both refer to caller-owned objects rather than copies.
     */
    private final Pointer cursor = new Pointer();
    private final Pointer ptr_index = new Pointer();
  }

  /**
   * ref is an OpaquePointer carrying a second object's native reference next to the target's.
   */
  private static final class IntersectsParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
    private final OpaquePointer ref = new OpaquePointer();
    private final Pointer equals = new Pointer();
  }
}
