/*
 * Reads the properties and sample data of a native ink stroke by calling functions of its
 * VO_IInkStroke interface through Library. Each public method gets the engine and target native
 * references from the given EngineObject and looks up the interface pointer. It then fills a fresh
 * parameter list that starts with those two pointers, invokes one function by its index, and calls
 * Library.getError when the result equals that method's failure value (0, -1 or false). The bulk
 * readers give the native call a buffer of sampleCount elements, passing its first element as the
 * output pointer. After the call they copy each element into caller arrays using an offset and a
 * stride. No state is kept between calls.
 */
package com.evtatec.internal.ink;

import com.evtatec.engine.EngineObject;
import com.evtatec.geometry.Point;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.geometry.voPoint;

/**
 * Invoker class for {@link VO_INK_I#VO_IInkStroke}.<br/>
 * Each method {@code xxx} of this class invokes the method {@link IInkStroke#xxx} for a given
 * engine and target.<br/>
 * The methods of this class assume that :
 * <ul>
 * <li>all strong references given as parameters remains valid for the whole duration of the
 * invoked method,</li>
 * <li>the parameters are valid (especially non-null pointers and strings, valid indexes),
 * but might not perform some user-oriented checks (such as non-nullity or indexes control)
 * depending on the method.</li>
 * </ul>
 *
 */
public final class IInkStrokeInvoker
{
  /**
   * Identifier of the VO_IInkStroke interface; every method passes it to Library.getInterface to
   * get the target's interface pointer before invoking a function on it.
   */
  private final static int IFACE = VO_INK_I.VO_IInkStroke.getValue();

  /**
   * Each of these constants is the function index handed to a Library invoke call, so changing one
   * makes the method call a different native function.
   */
  private final static int GET_FORMAT = 0;
  /**
   * Returns the stroke's format as a native pointer; 0 is the failure value and leads to
   * Library.getError.
   */
  public final long getFormat(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    // The lookup needs both references resolved above, and enginePtr is reused for the invoke call
    // and for error retrieval.
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final long voIInkStroke = Library.invokePointerInterfaceFunction(enginePtr, interfacePtr, GET_FORMAT, parameters);
    if(voIInkStroke == 0)
    {
      Library.getError(enginePtr);
    }
    return voIInkStroke;
  }

  private final static int GET_TIMESTAMP = 1;
  /**
   * The native call returns the timestamp directly as a long; only -1 is handled as failure, and
   * any other value, including 0, is returned unchanged.
   */
  public final long getTimestamp(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final long timestamp = Library.invokeLongInterfaceFunction(enginePtr, interfacePtr, GET_TIMESTAMP, parameters);
    if(timestamp == -1)
    {
      Library.getError(enginePtr);
    }
    return timestamp;
  }

  private final static int IS_FIRST_POINT_INCLUDED = 2;
  /**
   * The native function returns an int: 1 gives true, -1 takes the error path and then gives
   * false, and 0 gives false.
   */
  public final boolean isFirstPointIncluded(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final int result = Library.invokeIntInterfaceFunction(enginePtr, interfacePtr, IS_FIRST_POINT_INCLUDED, parameters);
    if(result == -1)
    {
      Library.getError(enginePtr);
    }
    // Only exactly 1 maps to true; any other value, for example 2, yields false.
    return result == 1 ? true : false;
  }

  private final static int IS_LAST_POINT_INCLUDED = 3;
  /**
   * Uses the same int-to-boolean mapping as isFirstPointIncluded, for function index 3.
   */
  public final boolean isLastPointIncluded(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final int result = Library.invokeIntInterfaceFunction(enginePtr, interfacePtr, IS_LAST_POINT_INCLUDED, parameters);
    if(result == -1)
    {
      Library.getError(enginePtr);
    }
    return result == 1 ? true : false;
  }

  private final static int IS_FIRST_POINT_PEN_DOWN = 4;
  /**
   * Uses the same int-to-boolean mapping as isFirstPointIncluded, for function index 4.
   */
  public final boolean isFirstPointPenDown(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final int result = Library.invokeIntInterfaceFunction(enginePtr, interfacePtr, IS_FIRST_POINT_PEN_DOWN, parameters);
    if(result == -1)
    {
      Library.getError(enginePtr);
    }
    return result == 1 ? true : false;
  }

  private final static int IS_LAST_POINT_PEN_UP = 5;
  /**
   * Uses the same int-to-boolean mapping as isFirstPointIncluded, for function index 5.
   */
  public final boolean isLastPointPenUp(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final int result = Library.invokeIntInterfaceFunction(enginePtr, interfacePtr, IS_LAST_POINT_PEN_UP, parameters);
    if(result == -1)
    {
      Library.getError(enginePtr);
    }
    return result == 1 ? true : false;
  }

  private final static int GET_SAMPLE_COUNT = 6;
  /**
   * Returns the number of samples in the stroke; -1 is the failure value.
   */
  public final int getSampleCount(EngineObject engineObject)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    final int ret = Library.invokeIntInterfaceFunction(enginePtr, interfacePtr, GET_SAMPLE_COUNT, parameters);
    if(ret == -1)
    {
      Library.getError(enginePtr);
    }
    return ret;
  }

  private final static int GET_VALUES_AS_FLOAT = 12;
  /**
   * Reads sampleCount values of one channel, starting at sample sampleOffset, into destination at
   * positions spaced destinationStride apart.
   */
  public final void getValuesAsFloat(EngineObject engineObject, int channelIndex, int sampleOffset, int sampleCount, float[] destination, int destinationOffset, int destinationStride)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    // The native call writes into this temporary buffer of Float32 elements rather than into the
    // Java array; the values are copied out afterwards.
    com.evtatec.internal.engine.Float32[] a = com.evtatec.internal.engine.Float32.newArray(sampleCount);
    GetValuesParameters parameters = new GetValuesParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.channelIndex.set(channelIndex);
    parameters.sampleOffset.set(sampleOffset);
    parameters.sampleCount.set(sampleCount);
    // The address of the first element is passed as the output pointer, and the call writes the
    // values from there.
    parameters.firstValue.set(a[0]);
    // 4 is the byte size of one Float32 element, so the native side sees the buffer as packed
    // values. The caller's destinationStride is applied only in the copy loop below.
    parameters.byteStride.set(4);
    final boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, GET_VALUES_AS_FLOAT, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
    // Example: destinationOffset 2, destinationStride 3, sampleCount 3 writes indices 2, 5 and 8,
    // so destination needs a length of at least 9 or the loop throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0 ; i < sampleCount ; ++i)
    {
      destination[destinationOffset + i * destinationStride] = a[i].get();
    }
  }

  private final static int GET_VALUES_AS_INT32 = 15;
  /**
   * Same steps as getValuesAsFloat, but it fills an int array from an Int32 buffer with a 4-byte
   * element stride.
   */
  public final void getValuesAsInt32(EngineObject engineObject, int channelIndex, int sampleOffset, int sampleCount, int[] destination, int destinationOffset, int destinationStride)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    com.evtatec.internal.engine.Int32[] a = com.evtatec.internal.engine.Int32.newArray(sampleCount);
    GetValuesParameters parameters = new GetValuesParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.channelIndex.set(channelIndex);
    parameters.sampleOffset.set(sampleOffset);
    parameters.sampleCount.set(sampleCount);
    parameters.firstValue.set(a[0]);
    parameters.byteStride.set(4);
    final boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, GET_VALUES_AS_INT32, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
    for (int i = 0 ; i < sampleCount ; ++i)
    {
      destination[destinationOffset + i * destinationStride] = a[i].get();
    }
  }

  private final static int GET_VALUES_AS_INT64 = 18;
  /**
   * Same steps as getValuesAsFloat, but it fills a long array from an Int64 buffer.
   */
  public final void getValuesAsInt64(EngineObject engineObject, int channelIndex, int sampleOffset, int sampleCount, long[] destination, int destinationOffset, int destinationStride)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    com.evtatec.internal.engine.Int64[] a = com.evtatec.internal.engine.Int64.newArray(sampleCount);
    GetValuesParameters parameters = new GetValuesParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.channelIndex.set(channelIndex);
    parameters.sampleOffset.set(sampleOffset);
    parameters.sampleCount.set(sampleCount);
    parameters.firstValue.set(a[0]);
    // 8 is the byte size of one Int64 element.
    parameters.byteStride.set(8);
    final boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, GET_VALUES_AS_INT64, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
    for (int i = 0 ; i < sampleCount ; ++i)
    {
      destination[destinationOffset + i * destinationStride] = a[i].get();
    }
  }

  private final static int GET_POINTS = 9;
  /**
   * Reads sampleCount points starting at sampleOffset and splits each point's x and y into
   * separate arrays, each with its own offset and stride.
   */
  public final void getPoints(EngineObject engineObject, int sampleOffset, int sampleCount, float[] x, int xOffset, int xStride, float[] y, int yOffset, int yStride)
  {
    final long enginePtr = engineObject.getEngine().getNativeReference();
    final long thisPtr = engineObject.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    // Unlike the value readers, GetPointsParameters carries no byte stride; only the first
    // element's address and the count are passed.
    voPoint[] a = voPoint.newArray(sampleCount);
    GetPointsParameters parameters = new GetPointsParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.sampleOffset.set(sampleOffset);
    parameters.sampleCount.set(sampleCount);
    parameters.points.set(a[0]);
    final boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, GET_POINTS, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
    // Example: xOffset 0, xStride 2, yOffset 1, yStride 2 with x and y the same array gives the
    // interleaved layout x0,y0,x1,y1,…
    for (int i = 0 ; i < sampleCount ; ++i)
    {
      x[xOffset + i * xStride] = a[i].x.get();
      y[yOffset + i * yStride] = a[i].y.get();
    }
  }

  /**
   * Overload that fills the first count entries of points from the same native function; the array
   * must hold at least count entries, and entries beyond count are left untouched.
   */
  public final void getPoints(EngineObject object, int offset, int count, Point[] points)
  {
    final long enginePtr = object.getEngine().getNativeReference();
    final long thisPtr = object.getNativeReference();
    final long interfacePtr = Library.getInterface(enginePtr, thisPtr, IFACE);
    final voPoint[] a = voPoint.newArray(count);
    final GetPointsParameters parameters = new GetPointsParameters();
    parameters.engine.set(enginePtr);
    parameters.target.set(thisPtr);
    parameters.sampleOffset.set(offset);
    parameters.sampleCount.set(count);
    parameters.points.set(a[0]);
    final boolean result = Library.invokeBooleanInterfaceFunction(enginePtr, interfacePtr, GET_POINTS, parameters);
    if(!result)
    {
      Library.getError(enginePtr);
    }
    for (int i = 0 ; i < count ; ++i)
    {
      // A null slot gets a new Point, while an existing Point is updated in place, so other
      // references to it see the new coordinates.
      if(points[i] == null)
      {
        points[i] = new Point(a[i].x.get(), a[i].y.get());
      }
      else
      {
        points[i].x = a[i].x.get();
        points[i].y = a[i].y.get();
      }
    }
  }

  /**
   * Parameter list for functions that take only the engine and target pointers.
   */
  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Shared by the three value readers; byteStride is a pointer-sized field that each caller sets
   * to its element size (4 or 8).
   */
  private static final class GetValuesParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 channelIndex = new Int32();
    final Int32 sampleOffset = new Int32();
    final Int32 sampleCount = new Int32();
    final Pointer firstValue = new Pointer();
    final OpaquePointer byteStride = new OpaquePointer();
  }

  /**
   * Parameter list for both getPoints overloads; points receives the first voPoint of the output
   * buffer.
   */
  private static final class GetPointsParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 sampleOffset = new Int32();
    final Int32 sampleCount = new Int32();
    final Pointer points = new Pointer();
  }
}
