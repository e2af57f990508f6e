/*
 * Bridges the analyzer document to its native interface. Each public method resolves the engine
 * and target native references, looks up the interface, fills a parameter list and calls one
 * interface function by its index; a false, -1 or 0 result is handed to Library.getError. The
 * count and type getters share getInt. getStrokeAt calls the same native function twice: once to
 * learn the point count, then again to fill a buffer of that size. getTextLineAt wraps the native
 * pointer it gets back through EngineObjectFactory.
 */
package com.evtatec.internal.analyzer;

import com.evtatec.analyzer.AnalyzerTextLine;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.UInt32;

/**
 * Invoker class for {@link VO_ANALYZER_I#VO_IAnalyzerDocument}.
 */
public final class IAnalyzerDocumentInvoker
{
  /**
   * Read once when the class is initialized, then passed to every Library.getInterface call in
   * this class.
   */
  private static final int IFACE = VO_ANALYZER_I.VO_IAnalyzerDocument.getValue();

  /**
   * These numbers are passed as the function index of the native interface, so changing one makes
   * the invoker call a different native function.
   */
  private static final int ADD_STROKE = 0;
  private static final int CLEAR = 1;
  private static final int GET_STROKE_COUNT = 2;
  private static final int GET_STROKE_AT = 3;
  private static final int GET_STROKE_TYPE_AT = 4;
  private static final int GET_TEXT_LINE_COUNT = 5;
  private static final int GET_TEXT_LINE_AT = 6;

  /**
   * Adds the stroke of the points x[i], y[i], passed as one interleaved buffer: each coordinate
   * has a byte stride of two floats.
   */
  public final void addStroke(EngineObject target, float[] x, float[] y) throws NullPointerException, IllegalStateException
  {
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    // One extra pair keeps coords[1] valid for an empty stroke.
    final Float32[] coords = Float32.newArray(2 * x.length + 2);
    // Only x.length points are written, so y must hold at least that many values or an
    // ArrayIndexOutOfBoundsException is thrown, and extra y values are ignored. For x = {1, 2} and
    // y = {3, 4}, coords becomes 1, 3, 2, 4, followed by the spare pair.
    for (int i = 0; i < x.length; i++)
    {
      coords[2 * i].set(x[i]);
      coords[2 * i + 1].set(y[i]);
    }
    final StrokeParameters parameters = new StrokeParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    // x points at coords[0] and y at coords[1]. With an 8-byte stride, which is two 4-byte floats,
    // the native side reads x at byte offsets 0, 8, 16 and so on, and y at 4, 12, 20 and so on.
    parameters.x.set(coords[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(coords[1]);
    parameters.yByteStride.set(8L);
    parameters.pointCount.set(x.length);
    // A false return marks failure, and the error is then taken from the engine.
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, ADD_STROKE, parameters))
      Library.getError(enginePtr);
  }

  public final void clear(EngineObject target) throws NullPointerException, IllegalStateException
  {
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    // clear shares IndexParameters with the getters and leaves index unset, since only engine and
    // target are filled.
    final IndexParameters parameters = new IndexParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, CLEAR, parameters))
      Library.getError(enginePtr);
  }

  public final int getStrokeCount(EngineObject target) throws NullPointerException, IllegalStateException
  {
    // Passes index 0 only so that getInt's negative-index check passes; the count function takes
    // no index.
    return getInt(target, GET_STROKE_COUNT, 0);
  }

  /**
   * Returns the code of what the analyzer found the stroke at index to be.
   */
  public final int getStrokeTypeAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException
  {
    return getInt(target, GET_STROKE_TYPE_AT, index);
  }

  public final int getTextLineCount(EngineObject target) throws NullPointerException, IllegalStateException
  {
    return getInt(target, GET_TEXT_LINE_COUNT, 0);
  }

  /**
   * -1 is the failure value.
   */
  private int getInt(EngineObject target, int function, int index)
  {
    // Only negative indexes are rejected here. An index past the end reaches the native call, and
    // its failure comes back as -1.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final IndexParameters parameters = new IndexParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    parameters.index.set(index);
    final int result = Library.invokeIntInterfaceFunction(enginePtr, iface, function, parameters);
    // Because -1 is the failure marker, no function called through getInt can return -1 as a real
    // value.
    if (result == -1)
      Library.getError(enginePtr);
    return result;
  }

  /**
   * Returns the points of the stroke at index as x0, y0, x1, y1, and so on. The first call
   * reports the number of points, the second fills a buffer of that size.
   */
  public final float[] getStrokeAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException
  {
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    final long enginePtr = target.getEngine().getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final GetStrokeAtParameters parameters = new GetStrokeAtParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    parameters.index.set(index);
    // pointCount receives the address of this Java-side UInt32, so the native call writes the
    // number of points into it.
    final UInt32 pointCount = new UInt32();
    parameters.pointCount.set(pointCount);
    // This first call leaves x and y unset and only reports the number of points.
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_STROKE_AT, parameters))
      Library.getError(enginePtr);
    final int count = (int) pointCount.get();
    // A stroke with no points returns an empty array, and the second native call is skipped.
    if (count == 0)
      return new float[0];
    // Two floats per point: for a count of 3 this allocates 6, with x at the even indexes and y at
    // the odd ones, the same 8-byte stride layout that addStroke uses.
    final Float32[] points = Float32.newArray(2 * count);
    parameters.x.set(points[0]);
    parameters.xByteStride.set(8L);
    parameters.y.set(points[1]);
    parameters.yByteStride.set(8L);
    // The second call reuses the same parameters, with the same index and pointCount, now with
    // buffers attached for the native side to fill.
    if (!Library.invokeBooleanInterfaceFunction(enginePtr, iface, GET_STROKE_AT, parameters))
      Library.getError(enginePtr);
    // Copies the Float32 values into a plain float array of length 2 * count for the caller.
    final float[] result = new float[points.length];
    for (int i = 0; i < points.length; ++i)
      result[i] = points[i].get();
    return result;
  }

  /**
   * Returns a new wrapper of the text line at index.
   */
  public final AnalyzerTextLine getTextLineAt(EngineObject target, int index) throws NullPointerException, IllegalStateException, IndexOutOfBoundsException
  {
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");
    final Engine engine = target.getEngine();
    final long enginePtr = engine.getNativeReference();
    final long targetPtr = target.getNativeReference();
    final long iface = Library.getInterface(enginePtr, targetPtr, IFACE);
    final IndexParameters parameters = new IndexParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(targetPtr);
    parameters.index.set(index);
    final long result = Library.invokePointerInterfaceFunction(enginePtr, iface, GET_TEXT_LINE_AT, parameters);
    // A zero pointer marks failure.
    if (result == 0)
      Library.getError(enginePtr);
    // Passes the explicit type id VO_AnalyzerTextLine to the factory, then casts the new wrapper
    // to AnalyzerTextLine.
    return (AnalyzerTextLine) EngineObjectFactory.create(engine, VO_ANALYZER_T.VO_AnalyzerTextLine.getValue(), result);
  }

  private static final class IndexParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();
  }

  private static final class StrokeParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer x = new Pointer();
    /**
     * The byte strides sit in OpaquePointer slots and are set to 8L by addStroke.
     */
    final OpaquePointer xByteStride = new OpaquePointer();
    final Pointer y = new Pointer();
    final OpaquePointer yByteStride = new OpaquePointer();
    final UInt32 pointCount = new UInt32();
  }

  /**
   * pointCount is a pointer: the native side writes the number of points through it.
   */
  private static final class GetStrokeAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();
    final Pointer x = new Pointer();
    final OpaquePointer xByteStride = new OpaquePointer();
    final Pointer y = new Pointer();
    final OpaquePointer yByteStride = new OpaquePointer();
    final Pointer pointCount = new Pointer();
  }
}
