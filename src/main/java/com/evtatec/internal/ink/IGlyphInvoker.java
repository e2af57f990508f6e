/*
 * Bridges a glyph engine object to its native glyph interface. Each public method looks up the
 * interface function table for the target, packs the engine and target references plus any output
 * holders into a ParameterList subclass, and invokes one numbered function. Boolean calls signal
 * failure with false and int calls with -1 or a negative count, and either failure is followed by
 * Library.getError on the engine. String results use two calls: the first is made with an empty
 * voString, then a buffer sized from the byteCount read back is attached, the call is repeated,
 * and the bytes are decoded as UTF-8. No state is kept between calls, so the methods can be used
 * in any order.
 */
package com.evtatec.internal.ink;

import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.internal.geometry.voParallelogram;

import java.io.UnsupportedEncodingException;

public final class IGlyphInvoker
{
  /**
   * Interface identifier passed to getInterface; the function indices below follow the order of
   * the public methods, from getLabel at 0 to getAlternateAt at 5.
   */
  private static final int IFACE = com.evtatec.internal.ink.VO_INK_I.VO_IGlyph.getValue();
  private static final int GET_LABEL = 0;
  private static final int GET_PARALLELOGRAM = 1;
  private static final int HAS_LINES = 2;
  private static final int GET_LINES = 3;
  private static final int GET_ALTERNATE_COUNT = 4;
  private static final int GET_ALTERNATE_AT = 5;

  public final String getLabel(final com.evtatec.engine.EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final voString output = new voString();
    // The first call is made with byteCount 0 and no bytes attached, and only the byteCount read
    // back afterwards is used from it.
    output.byteCount.set(0);

    final GetLabelParameters parameters = new GetLabelParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);
    parameters.charset.set(0);
    parameters.string.set(output);

    if (!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(engine, function, GET_LABEL, parameters))
      com.evtatec.internal.engine.Library.getError(engine);

    final int byteCount = (int) output.byteCount.get();
    // A zero count returns an empty string with no buffer allocation and no second native call.
    if (byteCount == 0)
      return "";

    // Allocates byteCount Int8 cells and points the voString at the first one, so the repeated
    // call writes into this array; parameters still refers to output, so the same block is reused
    // unchanged. For a 5-byte label, five cells are allocated and toByteArray yields 5 bytes.
    final com.evtatec.internal.engine.Int8[] bytes = com.evtatec.internal.engine.Int8.newArray(byteCount);
    output.bytes.set(bytes[0]);

    if (!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(engine, function, GET_LABEL, parameters))
      com.evtatec.internal.engine.Library.getError(engine);

    try
    {
      // UTF-8 is a charset every Java platform must support, so the catch below is not expected to
      // run.
      return new String(com.evtatec.internal.engine.Int8.toByteArray(bytes), "UTF-8");
    }
    catch (final UnsupportedEncodingException e)
    {
      throw new AssertionError("unreachable code");
    }
  }

  /**
   * Makes a single native call: the voParallelogram is handed over through a Pointer parameter and
   * converted to the public Parallelogram afterwards.
   */
  public final com.evtatec.geometry.Parallelogram getParallelogram(final com.evtatec.engine.EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final voParallelogram output = new voParallelogram();

    final GetParallelogramParameters parameters = new GetParallelogramParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);
    parameters.parallelogram.set(output);

    if (!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(engine, function, GET_PARALLELOGRAM, parameters))
      com.evtatec.internal.engine.Library.getError(engine);

    return output.toParallelogram();
  }

  /**
   * The int result has three outcomes: -1 is failure and leads to getError, 1 gives true, and any
   * other value, such as 0, gives false.
   */
  public final boolean hasLines(final com.evtatec.engine.EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final HasLinesParameters parameters = new HasLinesParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);

    final int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(engine, function, HAS_LINES, parameters);
    if (result == -1)
      com.evtatec.internal.engine.Library.getError(engine);

    return result == 1;
  }

  /**
   * Copies baseline and x_height from the voGlyphLines filled by the native call into a new
   * Glyph.Lines.
   */
  public final com.evtatec.ink.Glyph.Lines getLines(final com.evtatec.engine.EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final voGlyphLines output = new voGlyphLines();

    final GetLinesParameters parameters = new GetLinesParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);
    parameters.lines.set(output);

    if (!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(engine, function, GET_LINES, parameters))
      com.evtatec.internal.engine.Library.getError(engine);

    return new com.evtatec.ink.Glyph.Lines(output.baseline.get(), output.x_height.get());
  }

  /**
   * Any negative result counts as failure, while 0 and positive counts are returned as received.
   */
  public final int getAlternateCount(final com.evtatec.engine.EngineObject target)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final GetAlternateCountParameters parameters = new GetAlternateCountParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);

    final int result = com.evtatec.internal.engine.Library.invokeIntInterfaceFunction(engine, function, GET_ALTERNATE_COUNT, parameters);
    if (result < 0)
      com.evtatec.internal.engine.Library.getError(engine);

    return result;
  }

  /**
   * Uses the same two-call string pattern as getLabel, plus a Float32 confidence passed by
   * Pointer. Because both calls share one parameter block, the confidence read at the end is
   * whatever the last call left. An empty alternate string still carries its confidence value.
   */
  public final com.evtatec.ink.Glyph.Alternate getAlternateAt(
    final com.evtatec.engine.EngineObject target,
    final int index)
  {
    final long engine = target.getEngine().getNativeReference();
    final long targetReference = target.getNativeReference();
    final long function = com.evtatec.internal.engine.Library.getInterface(engine, targetReference, IFACE);

    final Float32 confidence = new Float32();

    final voString output = new voString();
    output.byteCount.set(0);

    final GetAlternateAtParameters parameters = new GetAlternateAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetReference);
    // The index is forwarded as given, with no range check against getAlternateCount here.
    parameters.index.set(index);
    parameters.confidence.set(confidence);
    parameters.charset.set(0);
    parameters.string.set(output);

    if (!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(engine, function, GET_ALTERNATE_AT, parameters))
      com.evtatec.internal.engine.Library.getError(engine);

    final int byteCount = (int) output.byteCount.get();
    if (byteCount == 0)
      return new com.evtatec.ink.Glyph.Alternate("", confidence.get());

    final Int8[] bytes = Int8.newArray(byteCount);
    output.bytes.set(bytes[0]);

    if (!com.evtatec.internal.engine.Library.invokeBooleanInterfaceFunction(engine, function, GET_ALTERNATE_AT, parameters))
      com.evtatec.internal.engine.Library.getError(engine);

    try
    {
      return new com.evtatec.ink.Glyph.Alternate(new String(Int8.toByteArray(bytes), "UTF-8"), confidence.get());
    }
    catch (final UnsupportedEncodingException e)
    {
      throw new AssertionError("unreachable code");
    }
  }

  /**
   * Parameter block for GET_LABEL; string points at the caller's voString, so one block serves
   * both the sizing call and the filling call.
   */
  private static final class GetLabelParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
    private final OpaquePointer charset = new OpaquePointer();
    private final Pointer string = new Pointer();
  }

  private static final class GetParallelogramParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
    /**
     * Points at the voParallelogram that getParallelogram converts after the call.
     */
    private final Pointer parallelogram = new Pointer();
  }

  /**
   * Holds only the engine and target references, since HAS_LINES reports its answer through the
   * int return value.
   */
  private static final class HasLinesParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
  }

  private static final class GetLinesParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
    /**
     * Points at the voGlyphLines whose two fields getLines reads after the call.
     */
    private final Pointer lines = new Pointer();
  }

  private static final class GetAlternateCountParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Parameter block for GET_ALTERNATE_AT; confidence and string are Pointers whose target objects
   * are read once the call returns.
   */
  private static final class GetAlternateAtParameters extends ParameterList
  {
    private final OpaquePointer engine = new OpaquePointer();
    private final OpaquePointer target = new OpaquePointer();
    private final Int32 index = new Int32();
    private final Pointer confidence = new Pointer();
    private final OpaquePointer charset = new OpaquePointer();
    private final Pointer string = new Pointer();
  }
}
